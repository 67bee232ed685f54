/*
 * Copies a file or attachment named by an Intent into the app's private storage and reports the
 * private file name. It can also check whether an Intent's URI uses the brand's own scheme and, if
 * so, hand the URI's parts to TemporalSiteInfo for parsing. importIntentData chooses either a
 * content-resolver read or a direct file read. Both paths end in copyToPrivateFile under the name
 * "Setup.import." plus the brand name, so each import replaces the previous one. isTemporalSiteUri
 * stands apart and returns only whether the TemporalSiteInfo parse succeeded.
 */
package com.zennenor.android.rasmobile.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zennenor.android.rasmobile.OemBranding;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IntentImporter {
	private static final String logTag = IntentImporter.class.getSimpleName();

	/**
	 * Returns the private file name after a successful copy. It returns an empty string when there
	 * is no intent, no data URI, or the copy fails. The first block only logs.
	 */
	public static String importIntentData(Context context, Intent intent) {
		if (intent != null) {
			Log.i(logTag, "action = " + intent.getAction());
			Log.i(logTag, "category = " + intent.getCategories());
			Log.i(logTag, "scheme = " + intent.getScheme());
			Log.i(logTag, "type = " + intent.getType());
			Log.i(logTag, "uri as encoded = " + intent.getDataString());
			if (intent.getData() != null) {
				Log.i(logTag, "data.host = " + intent.getData().getHost());
				Log.i(logTag, "data.path = " + intent.getData().getPath());
				for (String string : intent.getData().getPathSegments()) {
					Log.i(logTag, "data.path segments = " + string);
				}
			}
		}

		String editedUri = "";

		if (intent != null) {
			Uri uri = intent.getData();

			if (uri != null) {
				boolean isContent = false;

				String scheme = intent.getScheme();

				if (scheme != null && scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
					isContent = true;
				}

				// An octet-stream type sends the URI down the resolver path even when its scheme
				// is not content.
				if (intent.getType() != null && intent.getType().compareTo("application/octet-stream") == 0) {
					isContent = true;
				}

				if (isContent) {
					try {
						InputStream is = context.getContentResolver().openInputStream(uri);
						if (is == null) {
							Log.e(logTag, "cannot access attachment");
						} else {
							try {
								String fileName = "Setup.import." + OemBranding.OemChecks.getBrandName();

								copyToPrivateFile(context, is, fileName);

								// only report the file once it has been fully copied
								editedUri = fileName;
							} finally {
								is.close();
							}
						}
					}
					catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					String path = uri.getPath();
					if (path == null) {
						path = "";
					}

					editedUri = "Setup.import." + OemBranding.OemChecks.getBrandName();

					try {
						// The path is made canonical first, so that "..", symbolic links and
						// relative parts are resolved before isInAppDataDir compares it with the
						// app's data directory.
						File source = new File(path).getCanonicalFile();
						if (isInAppDataDir(context, source)) {
							Log.e(logTag, "cannot access attachment");
							editedUri = "";
						} else {
							FileInputStream fis = new FileInputStream(source);
							try {
								copyToPrivateFile(context, fis, editedUri);
							} finally {
								fis.close();
							}
						}
					}
					catch (FileNotFoundException e) {
						// nothing was copied, so no earlier import file is reported
						editedUri = "";
						e.printStackTrace();
					}
					catch (IOException e) {
						editedUri = "";
						e.printStackTrace();
					}
				}

				Log.i(logTag, "Given uri is = " + editedUri);
			}
		}

		return editedUri;
	}

	/**
	 * Copies the stream into the app's private file of that name. The stream is left open.
	 */
	private static void copyToPrivateFile(Context context, InputStream in, String fileName) throws IOException {
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			byte[] data = new byte[1024];
			int count;

			// read returns -1 at end of stream, which ends the loop; each pass writes only the
			// count bytes actually read.
			while ((count = in.read(data)) > 0) {
				fos.write(data, 0, count);
			}
		} finally {
			fos.close();
		}
	}

	/**
	 * Expects an already canonical file, because only the data directory is canonicalized here. A
	 * missing dataDir counts as outside.
	 */
	private static boolean isInAppDataDir(Context context, File file) throws IOException {
		String dataDir = context.getApplicationInfo().dataDir;
		if (dataDir == null) {
			return false;
		}
		String base = new File(dataDir).getCanonicalPath();
		String target = file.getPath();
		// Appending the separator keeps a sibling such as "/data/x/appx" from matching a base of
		// "/data/x/app", while the base itself still matches through equals.
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	public static boolean isTemporalSiteUri(Intent intent) {
		boolean result = false;

		if (intent != null) {
			Uri uri = intent.getData();

			if (uri == null) {
				Log.v(logTag, "Oops, Uri data is null!!!!");
			} else {
				String selfScheme = OemBranding.OemChecks.getBrandKey();
				String scheme = uri.getScheme();

				// The comparison is exact and case-sensitive through compareTo, and an empty brand
				// key never matches.
				if (scheme != null && scheme.length() != 0 && selfScheme.length() != 0 && selfScheme.compareTo(scheme) == 0) {
					String host = uri.getHost();
					int port = uri.getPort();
					String path = uri.getPath();
					String query = uri.getQuery();

					Log.v(logTag, "  scheme = " + scheme);
					Log.v(logTag, "  host = " + host);
					Log.v(logTag, "  path = " + path);
					Log.v(logTag, "  port = " + port);
					Log.v(logTag, "  query = " + query);

					// A non-empty query selects parseQuery. Otherwise host, port and path go to
					// parseLegacyQuery; port is -1 when the URI carries none.
					if (query != null && !query.isEmpty()) {
						result = TemporalSiteInfo.getInstance().parseQuery(host, port, path, query);
					} else {
						result = TemporalSiteInfo.getInstance().parseLegacyQuery(host, port, path);
					}
				}
			}
		}

		return result;
	}
}
