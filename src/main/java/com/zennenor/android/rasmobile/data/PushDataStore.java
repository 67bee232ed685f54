/*
 * Keeps received push messages and the last message checked, loading them once from a private XML
 * file and saving a fresh snapshot after each change. init must run first; it parses the file with
 * PushDataXmlHandler, which appends into the store's list. addMessage, clearMessages and
 * setLastChecked change the state and then call scheduleSave. scheduleSave renders toXml under the
 * store's lock and hands the text to one writer thread at a time.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;

import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.activity.MessageBaseActivity;
import com.zennenor.android.rasmobile.push.PushManager.PushMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PushDataStore {
	
	private static final String TAG = PushDataStore.class.getSimpleName();
	/**
	 * Public and changeable; addMessage drops the oldest messages until the list is no larger than
	 * this.
	 */
	public static int maxMessages = 300;

	private static PushDataStore instance = new PushDataStore();
	private ArrayList<PushMessage> messages;
	private PushMessage lastChecked;
	
	/**
	 * 1 while a writer thread is running, 0 otherwise; read and changed only under the store's
	 * lock.
	 */
	private int pendingWrites = 0;
	/**
	 * Newest XML waiting to be written; the writer takes it and sets it back to null.
	 */
	private String pendingXml = null;
	
	private Context context = null;
	
	private PushDataStore()
	{
		this.messages = new ArrayList<PushMessage>();
		lastChecked = null;
		this.pendingWrites = 0;
	}
	
	public static PushDataStore getInstance() {
		synchronized (instance) {
			return instance;
		}
	}
	
	private synchronized void loadFromFile(Context context) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// PushDataXmlHandler matches on localName, which a parser fills only when namespace-aware.
		spf.setNamespaceAware(true);
        if (hasSavedFile(context)) {
            try {
                SAXParser sp = spf.newSAXParser();

                XMLReader xr = sp.getXMLReader();

                PushDataXmlHandler pushDataHandler = new PushDataXmlHandler();

                // A new list replaces the old one before parsing, and the handler fills it
                // directly. If parsing fails partway, the messages read so far stay and
                // lastChecked keeps its previous value.
                messages = new ArrayList<PushMessage>();
                pushDataHandler.setMessages(messages);
                xr.setContentHandler(pushDataHandler);

                DataInputStream is = openSavedStream();
                if (is != null) {
                	try {
                		xr.parse(new InputSource(is));
                		lastChecked = pushDataHandler.getLastChecked();
                	} finally {
                		is.close();
                	}
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
	// Writes the latest XML snapshot on a single background thread
	private void scheduleSave() {
		synchronized (this) {
			// The snapshot is taken while holding the lock, so it matches the state the caller
			// just changed.
			final String xml = toXml();
			Thread writeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Loops until no snapshot is pending. Saves requested while a write runs
					// collapse into one write of the newest text, and older pending snapshots are
					// never written.
					while (true) {
						
						byte[] data;
						
						synchronized (PushDataStore.this) {
							if (pendingXml == null) {
								// Decrementing under the same lock that scheduleSave checks means
								// a later call either has its text picked up here or starts a new
								// writer.
								--pendingWrites;
								return;
							}
							data = pendingXml.getBytes();
							pendingXml = null;
						}
						
						FileOutputStream fos;
						try {
							// Each write replaces the whole file. Errors are only printed, and the
							// loop moves on to the next snapshot.
							fos = MainApp.getAppContext().openFileOutput("pushData.xml", Context.MODE_PRIVATE);
							try {
								fos.write(data);
							} finally {
								fos.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			synchronized (this) {
				pendingXml = xml;
				// A thread object is built on every call but started only when no writer is
				// running; otherwise the running writer picks up pendingXml.
				if (pendingWrites == 0) {
					pendingWrites++;
					writeThread.start();
				}
			}
		}
	}
	
	private static synchronized DataInputStream openSavedStream() {
		DataInputStream dis = null;
		
		FileInputStream fis;
		try {
			// Opens through the application context, not the one given to init; a missing file
			// gives null.
			fis = MainApp.getAppContext().openFileInput("pushData.xml");
			dis = new DataInputStream(fis); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		
		return dis;
	}
	
	public PushMessage getLastChecked() {
		return lastChecked;
	}

	public void init(Context context) {
		synchronized (this) {
			// Only the first context is kept and the file is read only once; later calls do
			// nothing.
			if (this.context == null) {
				this.context = context;
				loadFromFile(this.context);
			}
		}
	}
	
	public void setLastChecked(PushMessage lastChecked) {
		this.lastChecked = lastChecked;
		scheduleSave();
	}
	
	protected boolean hasSavedFile(Context context){
		File file = context.getFileStreamPath("pushData.xml");

		return (file != null && file.exists());
	}
	
	public synchronized boolean addMessage(PushMessage pushMsg){
		// Duplicates are found with PushMessage.equals against every stored message. A duplicate
		// returns false, and nothing is saved or dispatched.
		for (int i = messages.size() - 1; i >= 0; --i) {
			if (messages.get(i).equals(pushMsg)) {
				return false;
			}
		}
		
		messages.add(pushMsg);
		
		// Oldest messages sit at index 0. With maxMessages at 300 and 301 stored, one is removed.
		while (maxMessages < messages.size()) {
			messages.remove(0);
		}
		
		PushSourceCache.getInstance().addDevice(pushMsg);
		
		// dispatchMessage is shared by every MessageBaseActivity, so one call reaches both the push
		// message list and the site list.
		MessageBaseActivity.dispatchMessage(908531225, null);
		
		scheduleSave();
		
		return true;
	}
	
	public synchronized void clearMessages() {
		messages.clear();
		scheduleSave();
	}
	
	/**
	 * Returns the live list, not a copy; changes made through it reach the file only with the next
	 * save.
	 */
	public synchronized ArrayList<PushMessage> getMessages(){
		return messages;
	}
	
	public synchronized String toXml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\"?>\n");
        sb.append("<PUSH_DATA_LIST>");
        for(int i = 0; i < messages.size(); i++){
        	sb.append("\n\t<PUSH_DATA>");

            sb.append("\n\t\t<MESSAGE>" + messages.get(i).toJson() + "</MESSAGE>");
            sb.append("\n\t</PUSH_DATA>");
        }
        
        if (!messages.isEmpty()) {
        	// Written only when there are messages. With no lastChecked, the oldest message at
        	// index 0 is written in its place. The JSON goes in as text between the tags.
        	sb.append("\n\t<PUSH_DATA_LAST_CHECKED>" + (lastChecked == null ? messages.get(0) : lastChecked).toJson() + "</PUSH_DATA_LAST_CHECKED>");
        }
        
        sb.append("</PUSH_DATA_LIST>");
        
		return sb.toString();
	}
}
