/*
 * Checks how the process-wide SiteManager stores its site list in sitelist.xml, in the app's files
 * directory, and reads it back. Each test starts from an empty list set through setSites, then
 * calls save and load with AppHost's application context. The tests also read or write the file
 * directly, to inspect the format or to feed in older or broken content. Sites are looked up by
 * name, so the name rules of addSite, addSitesUniqueNames and replaceSite are checked too.
 */
package com.zennenor.android.rasmobile.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.redx.util.REncryptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The site list's storage in sitelist.xml: what is written, what is read back, and the rules of
 * reading.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteManagerTest {
	/**
	 * The singleton is shared by every test, which is why emptyList runs before each one.
	 */
	private final SiteManager manager = SiteManager.getInstance();

	@Before
	public void emptyList() {
		// Clears the in-memory list only; a sitelist.xml left by an earlier save in the same test
		// stays on disk.
		manager.setSites(new ArrayList<SiteInfo>());
	}

	@Test
	public void everyStoredFieldSurvivesSaveAndLoad() throws Exception {
		// Each setter below gets a value other than its default, so a field dropped on save or
		// load shows up as a mismatch.
		SiteInfo site = SiteInfo.create("Front Door", "admin", "s3cret!", "dvr.example", "0A1B2C3D4E5F", true, 9000, 9001, 9002, true);
		site.setLocked(true);
		site.setFavorite(true);
		site.setPinned(true);
		site.setUnity(true);
		site.setAddressType(2);
		site.setGateway(3);
		site.setSubnetMask(4);
		site.setCameraCount(16);
		site.setProductName("NVR 16CH");
		site.setSupportsPush(true);
		site.setDeviceType(7);
		site.setSupportsTfa(true);
		site.setTfaStatus(5);
		site.setPasswordEncrypted(true);
		// Model and device port are set here but expected back as defaults, since the file does
		// not store them.
		site.setModel("not stored");
		site.setDevicePort(8300);
		manager.addSite(site);
		manager.save(AppHost.app());

		String file = read("sitelist.xml");
		// The file starts with the XML declaration and a SITELIST root at version 1.3. Name and
		// address are written base64-encoded in the _WITH_BASE64 elements, and the gateway and
		// subnet mask follow each other directly.
		assertTrue(file.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SITELIST VERSION=\"1.3\">"));
		assertTrue(file.contains("<NAME_WITH_BASE64>" + REncryptor.encodeBase64("Front Door") + "</NAME_WITH_BASE64>"));
		assertTrue(file.contains("<ADDRESS_WITH_BASE64>" + REncryptor.encodeBase64("dvr.example") + "</ADDRESS_WITH_BASE64>"));
		assertTrue(file.contains("<GATEWAY>3</GATEWAY><SUBNETMASK>4</SUBNETMASK>"));
		// The password is not written in clear text.
		assertFalse("the password is stored encrypted", file.contains("s3cret!"));

		// Emptying the list before load makes every value checked below come from the file.
		emptyList();
		manager.load(AppHost.app());
		SiteInfo loaded = manager.getSite("Front Door");
		assertNotNull(loaded);
		assertEquals("admin", loaded.getUserId());
		assertEquals("s3cret!", loaded.getPassword());
		assertEquals("dvr.example", loaded.getAddress());
		// The 12-hex-digit MAC string given to create comes back as six bytes.
		assertArrayEquals(new byte[] { 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F }, loaded.getMacAddress());
		assertTrue(loaded.isUsedVrns());
		assertEquals(9000, loaded.getPort());
		assertEquals(9001, loaded.getSearchPort());
		assertEquals(9002, loaded.getAudioPort());
		assertTrue(loaded.isUsePushService());
		assertTrue(loaded.isLocked());
		assertTrue(loaded.isFavorite());
		assertTrue(loaded.isPinned());
		assertTrue(loaded.isUnity());
		assertEquals(2, loaded.getAddressType());
		assertEquals(16, loaded.getCameraCount());
		assertEquals("NVR 16CH", loaded.getProductName());
		assertTrue(loaded.isSupportsPush());
		assertEquals(7, loaded.getDeviceType());
		assertTrue(loaded.isSupportsTfa());
		assertEquals(5, loaded.getTfaStatus());
		assertTrue(loaded.isPasswordEncrypted());
		// The admin port and the model are not written, so a loaded site has the defaults.
		assertEquals(8200, loaded.getDevicePort());
		assertEquals("", loaded.getModel());
		// A push site with a MAC counts as enabled, and only those are kept from deletion.
		assertEquals(1, manager.getEnabledCount());
		assertFalse(manager.hasNonEnabledSites());
	}

	@Test
	public void readingRules() throws Exception {
		// Plain NAME and ADDRESS of older files, blank values that keep the defaults, and flags
		// where only "0" is false.
		write("sitelist.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SITELIST VERSION=\"1.0\">\n"
				+ "<SITEINFO>\n<NAME>Old</NAME><ADDRESS>127.0.0.1</ADDRESS><USERID>u</USERID><PORT> </PORT>"
				+ "<USEDVRNS>no</USEDVRNS><IS_UNITY>0</IS_UNITY><MAC_ADDRESS>00-11-22-33-44-55</MAC_ADDRESS></SITEINFO>\n"
				+ "<SITEINFO>\n<NAME_WITH_BASE64>" + REncryptor.encodeBase64("Caf\u00e9") + "</NAME_WITH_BASE64>"
				+ "<MAC_ADDRESS>123</MAC_ADDRESS></SITEINFO>\n</SITELIST>");
		// The file has two SITEINFO blocks. The first uses the plain NAME and ADDRESS elements.
		// The second has only a base64 name containing a non-ASCII character, which must decode as
		// UTF-8 for the lookup by name to find it.
		manager.load(AppHost.app());
		assertEquals(2, manager.size());
		SiteInfo old = manager.getSite("Old");
		assertEquals("127.0.0.1", old.getAddress());
		// PORT holds only a space, so the default 8016 stays.
		assertEquals(8016, old.getPort());
		// USEDVRNS is "no", which is not "0", so the flag reads as true.
		assertTrue(old.isUsedVrns());
		assertFalse(old.isUnity());
		// The dash-separated MAC is read as six bytes and printed back without separators.
		assertEquals("001122334455", old.getMacString());
		SiteInfo cafe = manager.getSite("Caf\u00e9");
		assertNotNull(cafe);
		// A MAC of another length is no MAC.
		assertFalse(cafe.hasMac());
	}

	@Test
	public void brokenFileIsReadFromItsPreviousCopy() throws Exception {
		// Each save keeps the previous file as a copy, so after the second save the copy holds
		// only First. The truncated sitelist.xml written afterwards cannot be parsed, and load
		// falls back to that copy.
		Context context = AppHost.app();
		manager.addSite(SiteInfo.create("First", "admin", "pw", "127.0.0.1", "", false, 8016, 10019, 8116, false));
		manager.save(context);
		manager.addSite(SiteInfo.create("Second", "admin", "pw", "127.0.0.1", "", false, 8016, 10019, 8116, false));
		manager.save(context);
		// An unclosed document that the parser rejects.
		write("sitelist.xml", "<?xml version=\"1.0\"?><SITELIST><SITEINFO>");

		emptyList();
		manager.load(context);
		// Only First comes back, showing that the list was read from the copy made before the
		// second save.
		assertEquals(Arrays.asList("First"), names());
		assertEquals("pw", manager.getSite("First").getPassword());
	}

	@Test
	public void mergedSitesGetFreeNamesAndRenameKeepsOneEntry() {
		manager.addSite(SiteInfo.create("Gate", "admin", "pw", "127.0.0.1", "", false, 8016, 10019, 8116, false));
		ArrayList<SiteInfo> imported = new ArrayList<>(Arrays.asList(
				SiteInfo.create("Gate", "a", "1", "localhost", "", false, 8016, 10019, 8116, false),
				SiteInfo.create("Gate", "b", "2", "localhost", "", false, 8016, 10019, 8116, false),
				SiteInfo.create("Yard", "c", "3", "localhost", "", false, 8016, 10019, 8116, false)));
		// Each imported site whose name is taken gets the next free numbered suffix, in list
		// order. The first imported Gate becomes Gate (1), the second becomes Gate (2), and Yard
		// keeps its name.
		manager.addSitesUniqueNames(imported);
		assertEquals(Arrays.asList("Gate", "Gate (1)", "Gate (2)", "Yard"), names());
		// Gate (2) holds user b, the second imported site, so the numbering follows import order.
		assertEquals("b", manager.getSite("Gate (2)").getUserId());

		// A second site under a taken name is not added; a rename to a free name replaces the old entry.
		assertFalse(manager.addSite(SiteInfo.create("Yard", "d", "4", "localhost", "", false, 8016, 10019, 8116, false)));
		// copyOf gives a separate SiteInfo, so renaming it leaves the stored entry untouched until
		// replaceSite swaps it in under the old name.
		SiteInfo renamed = SiteInfo.copyOf(manager.getSite("Yard"));
		renamed.setName("Back Yard");
		assertTrue(manager.replaceSite("Yard", renamed));
		assertNull(manager.getSite("Yard"));
		// Putting Gate's copy under Back Yard would give two sites named Gate, so replaceSite
		// returns false and Back Yard stays.
		assertFalse("a rename onto a taken name fails", manager.replaceSite("Back Yard", SiteInfo.copyOf(manager.getSite("Gate"))));
		assertNotNull(manager.getSite("Back Yard"));
	}

	private ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<>();
		// Sorting by name, ascending, keeps the assertions independent of insertion order.
		for (SiteInfo site : manager.getSortedSites(SiteComparator.SortKey.NAME, true)) {
			names.add(site.getName());
		}
		return names;
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(AppHost.app().getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
	}

	private static void write(String name, String text) throws Exception {
		// mkdirs makes sure the files directory exists, for tests that write before any save.
		AppHost.app().getFilesDir().mkdirs();
		Files.write(new File(AppHost.app().getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
