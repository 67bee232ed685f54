/*
 * Tests the SiteGroupManager singleton and SiteGroup. Saving writes layoutlist.xml with a version
 * 1.2 header and Base64-encoded group names, and loading rebuilds the groups, pin flags and entry
 * order. An older 1.0 file with plain names is also read. renameSite, removeSite and replaceGroup
 * change every affected group. noGroups empties the manager before each test, and entries() turns
 * a group into a "name:camera" string so it can be compared in one assert.
 */
package com.zennenor.android.rasmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import java.util.List;

/**
 * Site groups: their storage in layoutlist.xml and how they follow renamed and deleted sites.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteGroupManagerTest {
	/**
	 * The manager is shared for the whole process, so groups from earlier tests stay unless
	 * removed.
	 */
	private final SiteGroupManager manager = SiteGroupManager.getInstance();

	@Before
	public void noGroups() {
		// Removes each group by name; the first test calls this again to clear memory before
		// loading.
		for (SiteGroup group : manager.getGroups()) {
			manager.removeGroup(group.getName());
		}
	}

	@Test
	public void groupSurvivesSaveAndLoad() throws Exception {
		SiteGroup group = SiteGroup.create("Caf\u00e9 & Lobby");
		group.addEntry("Dvr", 3);
		group.addEntry("Cam", 0);
		// A repeated name and camera pair is not stored twice, so the loaded group lists Dvr:3 and
		// Cam:0 once each.
		assertEquals("an entry is kept once", 1, group.addEntry("Cam", 0));
		group.setPinned(true);
		manager.putGroup(group);
		manager.putGroup(SiteGroup.create("Yard"));
		manager.save(AppHost.app());

		String file = read();
		// The file starts with this exact declaration, newline and root element.
		assertTrue(file.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<LAYOUTLIST VERSION=\"1.2\">"));
		// The expected text is computed with the same REncryptor encoder, so names with non-ASCII
		// letters or & are stored only in encoded form.
		assertTrue(file.contains("<_NAME_WITH_BASE64>" + REncryptor.encodeBase64("Caf\u00e9 & Lobby") + "</_NAME_WITH_BASE64>"));

		// Clearing memory first means every group checked below can only come from the file.
		noGroups();
		manager.load(AppHost.app());
		assertEquals(2, manager.groupCount());
		SiteGroup loaded = manager.getGroup("Caf\u00e9 & Lobby");
		assertTrue(loaded.isPinned());
		assertFalse(manager.getGroup("Yard").isPinned());
		// Entries keep the order they were added in.
		assertEquals("Dvr:3 Cam:0", entries(loaded));
	}

	@Test
	public void olderFilesAreRead() throws Exception {
		// Plain names, and an element that carries an index is left out.
		write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<LAYOUTLIST VERSION=\"1.0\">\n<SITEGROUPINFO>\n<_NAME>Old</_NAME><_SITEINFO_KEY_LIST>\n"
				+ "<_SITEINFO_KEY_ELEMENT>\n<_SITEINFO_KEY_ELEMENT_NAME>Dvr</_SITEINFO_KEY_ELEMENT_NAME><_SITEINFO_KEY_ELEMENT_CAMERA>2</_SITEINFO_KEY_ELEMENT_CAMERA></_SITEINFO_KEY_ELEMENT>\n"
				+ "<_SITEINFO_KEY_ELEMENT>\n<_SITEINFO_KEY_ELEMENT_NAME>Cam</_SITEINFO_KEY_ELEMENT_NAME><_SITEINFO_KEY_ELEMENT_INDEX>1</_SITEINFO_KEY_ELEMENT_INDEX></_SITEINFO_KEY_ELEMENT>\n"
				+ "</_SITEINFO_KEY_LIST>\n<_IS_FAVORITE>0</_IS_FAVORITE></SITEGROUPINFO>\n</LAYOUTLIST>");
		// The file was written directly, so this load parses the older format: an _IS_FAVORITE of
		// 0 reads as not pinned, and the entry that has an index instead of a camera is dropped.
		manager.load(AppHost.app());
		assertEquals("Dvr:2", entries(manager.getGroup("Old")));
		assertFalse(manager.getGroup("Old").isPinned());
	}

	@Test
	public void groupsFollowRenamedAndDeletedSites() {
		SiteGroup lobby = SiteGroup.create("Lobby");
		lobby.addEntry("Dvr", 0);
		lobby.addEntry("Dvr", 1);
		lobby.addEntry("Cam", 0);
		manager.putGroup(lobby);
		SiteGroup gate = SiteGroup.create("Gate");
		gate.addEntry("Cam", 0);
		manager.putGroup(gate);

		// Renaming changes the site name in every group that has it, keeping each entry's position
		// and camera.
		manager.renameSite("Cam", "Camera");
		assertEquals("Dvr:0 Dvr:1 Camera:0", entries(manager.getGroup("Lobby")));
		assertEquals("Camera:0", entries(manager.getGroup("Gate")));

		// Every camera of a deleted site leaves its groups, and a group left empty goes too.
		manager.removeSite("Camera");
		assertEquals("Dvr:0 Dvr:1", entries(manager.getGroup("Lobby")));
		// Gate held only Camera's entry, so removing the site removes the group too.
		assertNull(manager.getGroup("Gate"));

		// A group renamed onto a taken name is refused and stays as it was.
		SiteGroup hall = SiteGroup.create("Hall");
		hall.addEntry("Dvr", 2);
		manager.putGroup(hall);
		// Renaming Hall to the existing name Lobby returns false and leaves Hall's entries
		// untouched.
		assertFalse(manager.replaceGroup("Hall", SiteGroup.create("Lobby")));
		assertEquals("Dvr:2", entries(manager.getGroup("Hall")));
	}

	/**
	 * Joins the entries in stored order with single spaces, for example "Dvr:0 Dvr:1".
	 */
	private static String entries(SiteGroup group) {
		List<String> out = new ArrayList<>();
		for (SiteGroup.SiteEntry entry : group.getEntries()) {
			out.add(entry.getName() + ":" + entry.getCamera());
		}
		return String.join(" ", out);
	}

	private static File file() {
		return new File(AppHost.app().getFilesDir(), "layoutlist.xml");
	}

	private static String read() throws Exception {
		return new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8);
	}

	private static void write(String text) throws Exception {
		// Files.write does not create parent directories, so the files directory is made first.
		AppHost.app().getFilesDir().mkdirs();
		Files.write(file().toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
