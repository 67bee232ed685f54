package com.zennenor.android.rasmobile.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads and writes XML files in the app's private file storage. Before a
 * file is overwritten, its previous copy is kept as {@code "_" + filename};
 * that backup is read when the primary file fails to parse.
 */
public class SiteFileStore {
    private static final String TAG = SiteFileStore.class.getSimpleName();

    public static boolean loadXml(Context context, XmlElementHandler<?> xmlHandler, String filename) {
        boolean loadOk = false;
        DataInputStream dis = null;

        if (SiteFileStore.fileExists(context, filename)) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handlers match on localName, which a parser fills only when namespace-aware.
            spf.setNamespaceAware(true);

            try {
                dis = SiteFileStore.openFile(context, filename);
                SAXParser parser = spf.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();
                xmlReader.setContentHandler(xmlHandler);
                xmlReader.parse(new InputSource(dis));
                loadOk = true;
            } catch (Exception e) { e.printStackTrace(); }

            if (!loadOk){
                try{
                    if (dis != null){
                        dis.close();
                    }
                    SAXParser parser = spf.newSAXParser();
                    XMLReader xmlReader = parser.getXMLReader();

                    // If site list file is corrupted read it back up file
                    xmlReader.setContentHandler(xmlHandler);
                    dis = SiteFileStore.openBackupFile(context, filename);
                    xmlReader.parse(new InputSource(dis));

                    loadOk = true;
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        try {
            if (dis != null) {
                dis.close();
            }
        } catch (IOException e) { e.printStackTrace(); }

        return loadOk;
    }

    protected static boolean fileExists(Context context, String filename) {
        File file = context.getFileStreamPath(filename);
        return (file != null && file.exists());
    }

    /**
     * Replaces {@code filename} contents with {@code document}.
     * If the prior copy exists it is first saved as {@code "_" + filename}
     * as a one-deep backup that {@link #loadXml} reads when the primary
     * load fails. The new content is written via
     * {@link Context#openFileOutput} in private storage.
     */
    public static boolean saveFile(Context context, String document, String filename) {
        if (SiteFileStore.fileExists(context, filename)) {
            SiteFileStore.copyFile(context, filename, ("_" + filename));
        }

        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                fos.write(document.getBytes());
            } finally {
                fos.close();
            }
        }
        catch (FileNotFoundException e) { e.printStackTrace(); return false; }
        catch (IOException e) { e.printStackTrace(); return false; }

        return true;
    }

    /**
     * Opens {@code filename} in private storage as a
     * {@link DataInputStream}, or returns {@code null} if it cannot be opened.
     */
    private static DataInputStream openFile(Context context, String filename) {
        DataInputStream dis = null;
        try {
            FileInputStream fis = context.openFileInput(filename);
            dis = new DataInputStream(fis);
        }
        catch (FileNotFoundException e) { e.printStackTrace(); }
        return dis;
    }

    private static boolean copyFile(Context context, String srcFileName, String destFileName) {
        boolean copyResult = true;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = context.openFileInput(srcFileName);
            outStream = context.openFileOutput(destFileName, Context.MODE_PRIVATE);

            byte[] buffer = new byte[1024];
            int length;
            // copy the file content in byte
            while ((length = inStream.read(buffer, 0, 1024)) != -1){
                outStream.write(buffer, 0, length);
            }

            outStream.close();
            inStream.close();
        }catch(Exception e){
            e.printStackTrace();
            copyResult = false;
        } finally {
            try { if (outStream != null) outStream.close(); } catch (IOException e) { e.printStackTrace(); }
            try { if (inStream != null) inStream.close(); } catch (IOException e) { e.printStackTrace(); }
        }

        return copyResult;
    }

    private static DataInputStream openBackupFile(Context context, String filename) {
        DataInputStream dis = null;
        try {
            FileInputStream fis = context.openFileInput("_" + filename);
            dis = new DataInputStream(fis);
        }
        catch (FileNotFoundException e) { e.printStackTrace(); }
        return dis;
    }

}
