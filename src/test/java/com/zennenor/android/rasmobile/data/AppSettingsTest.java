/*
 * Checks the AppSettings singleton in two ways: by writing settings.xml straight into the app's
 * files directory and calling load, and by calling save and reading the file's text back.
 * cleanState runs before and after every test and loads an empty SETTINGS element, so no value set
 * by one test reaches another. The tests cover first-start defaults when neither settings.xml nor
 * _settings.xml exists, a round trip of every saved field including XML-special and non-ASCII
 * text, the parsing rules for booleans, blanks and the two password forms, and recovery when the
 * main file is malformed.
 */
package com.zennenor.android.rasmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * AppSettings' rules: the defaults of a first start, what settings.xml keeps and how it is read.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
	/**
	 * The instance is shared by all tests, so its fields keep whatever the last load or setter
	 * left.
	 */
	private final AppSettings settings = AppSettings.getInstance();

	/** Every field back at its default: the settings read from a file that holds none (after each test too). */
	@Before
	@After
	public void cleanState() throws Exception {
		// Removes any listener a test set before the reload below.
		settings.setListener(null);
		// A root element with no children gives load no values, so every field takes its default.
		load("<SETTINGS></SETTINGS>");
	}

	@Test
	public void firstStartSetsResourceDefaultsAndSavesThem() throws Exception {
		// Removing both files makes load act as on a first start; the asserts show the defaults it
		// applies and that it writes them out.
		new File(AppHost.app().getFilesDir(), "settings.xml").delete();
		new File(AppHost.app().getFilesDir(), "_settings.xml").delete();
		settings.load(AppHost.app());

		assertTrue(settings.isInitialized());
		assertEquals("127.0.0.1", settings.getDvrnsAddress());
		assertEquals(10088, settings.getDvrnsPort());
		assertTrue(settings.isDisclaimerAccepted());
		assertTrue(settings.isWifiOnly());
		assertTrue(settings.isUseLowNetwork());
		assertTrue(settings.isUsePushVibrate());
		assertTrue(settings.isUsePushSound());
		assertFalse(settings.isUsePtzReverseGesture());
		assertFalse(settings.isUsePasswordLock());
		assertEquals("", settings.getPassword());
		assertEquals(DeviceUtil.DeviceName.getDeviceName(), settings.getDeviceName());
		// The first load has saved the file itself: the version tag is written, and address and
		// port follow each other directly.
		String xml = read("settings.xml");
		assertTrue(xml, xml.contains("<VERSION>112</VERSION>"));
		assertTrue(xml, xml.contains("<DVRNS_ADDRESS>127.0.0.1</DVRNS_ADDRESS><DVRNS_PORT>10088</DVRNS_PORT>"));
	}

	@Test
	public void savedValuesReadBack() throws Exception {
		// The query characters ? and & check that XML-special text survives the save and the
		// reload unchanged.
		settings.setDvrnsAddressAndPort("ns.example.com?a=1&b=2", 10090);
		settings.setIsWifiOnly(false);
		settings.setUseLowNetwork(false);
		settings.setUsePushVibrate(false);
		settings.setUsePushSound(false);
		settings.setUsePtzReverseGesture(true);
		settings.setUsePasswordLock(true);
		// A non-ASCII letter and a space check that the Base64 password round trip keeps the exact
		// characters.
		settings.setPassword("p\u00e4ss 1");
		settings.setPhoneNumber("0101234");
		settings.setDeviceName("Tom & Ann's <phone>");
		settings.save(AppHost.app());
		String xml = read("settings.xml");
		// The password is kept only in Base64; text that XML marks up is kept as typed.
		assertFalse(xml, xml.contains("p\u00e4ss"));
		// Booleans are written as 1 or 0.
		assertTrue(xml, xml.contains("<USE_PASSWORD_LOCK>1</USE_PASSWORD_LOCK>"));

		// Resetting first shows wifi-only back at its default of true, so the asserts after the
		// next load can only come from the saved text.
		load("<SETTINGS></SETTINGS>");
		assertTrue(settings.isWifiOnly());
		load(xml);

		assertEquals("ns.example.com?a=1&b=2", settings.getDvrnsAddress());
		assertEquals(10090, settings.getDvrnsPort());
		assertFalse(settings.isWifiOnly());
		assertFalse(settings.isUseLowNetwork());
		assertFalse(settings.isUsePushVibrate());
		assertFalse(settings.isUsePushSound());
		assertTrue(settings.isUsePtzReverseGesture());
		assertTrue(settings.isUsePasswordLock());
		assertEquals("p\u00e4ss 1", settings.getPassword());
		assertEquals("0101234", settings.getPhoneNumber());
		assertEquals("Tom & Ann's <phone>", settings.getDeviceName());
	}

	@Test
	public void readingRules() throws Exception {
		// Only "0" is false; a blank value keeps the default; an empty device name is the device's.
		load("<SETTINGS><IS_WIFI_ONLY>false</IS_WIFI_ONLY><USE_LOW_NETWORK>0</USE_LOW_NETWORK>"
				+ "<DVRNS_PORT> </DVRNS_PORT><DEVICE_NAME></DEVICE_NAME></SETTINGS>");
		// Only "0" reads as false, so "false" leaves wifi-only at true, while the "0" on the next
		// line turns low network off.
		assertTrue(settings.isWifiOnly());
		assertFalse(settings.isUseLowNetwork());
		// A port holding only whitespace leaves the port at 0.
		assertEquals(0, settings.getDvrnsPort());
		assertEquals(DeviceUtil.DeviceName.getDeviceName(), settings.getDeviceName());

		// The older plain password is read; where both forms stand, the later one wins.
		load("<SETTINGS><PASSWORD>1234</PASSWORD></SETTINGS>");
		assertEquals("1234", settings.getPassword());
		// The Base64 element comes after the plain one, and the Base64 value is the one
		// getPassword returns.
		load("<SETTINGS><PASSWORD>1234</PASSWORD><PASSWORD_WITH_BASE64>NTY3OA==</PASSWORD_WITH_BASE64></SETTINGS>");
		assertEquals("5678", settings.getPassword());

		// An empty device name typed in is the device's own name.
		settings.setDeviceName("");
		assertEquals(DeviceUtil.DeviceName.getDeviceName(), settings.getDeviceName());
	}

	@Test
	public void damagedFileIsReadFromItsBackup() throws Exception {
		settings.setDeviceName("Lobby phone");
		settings.save(AppHost.app());
		settings.setDeviceName("Gate phone");
		settings.save(AppHost.app());
		// An unclosed element makes settings.xml unparsable. load then comes back with the first
		// save's "Lobby phone", not the last save's "Gate phone".
		write("<SETTINGS><DEVICE_NAME>broken");
		settings.load(AppHost.app());
		assertEquals("Lobby phone", settings.getDeviceName());
	}

	// ---------------------------------------------------------------------------------------------

	private void load(String xml) throws Exception {
		// Every load goes through a file written here, so a test's state comes from exactly the
		// XML it gives.
		write(xml);
		settings.load(AppHost.app());
	}

	private static void write(String xml) throws Exception {
		// Overwrites settings.xml as UTF-8, the same encoding read decodes.
		try (FileOutputStream out = new FileOutputStream(new File(AppHost.app().getFilesDir(), "settings.xml"))) {
			out.write(xml.getBytes("UTF-8"));
		}
	}

	private static String read(String name) throws Exception {
		try (InputStream in = AppHost.app().openFileInput(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// Decoding as UTF-8 keeps non-ASCII characters comparable with the Java strings in the
			// asserts.
			return out.toString("UTF-8");
		}
	}
}
