/*
 * Checks the JSON round trip of the exported site list. buildSiteListJson writes a versioned
 * document from SiteInfo objects, and parseSiteList reads it back into a SiteListData that holds
 * the accepted sites, the rejected sites and the DVRNS address and port. Some documents come from
 * the codec itself. Others are built by hand with document and entry, so parsing can meet versions
 * and malformed entries that the export never writes. Passwords pass through legacyCodec or
 * currentCodec according to the document's version, so the tests compare decrypted values and
 * never the stored text.
 */
package com.zennenor.android.rasmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The exported site list (Settings' export, the app's import): the JSON document, the passwords in
 * it, and what an import refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteListCodecTest {

	@Test
	public void exportedSitesComeBackWithTheirPasswords() throws Exception {
		// Office's password has a colon and a space, so the round trip shows that such characters
		// survive encryption and parsing. Its three ports differ from each other, so a swapped
		// port field would fail an assertion below.
		SiteInfo office = SiteInfo.create("Office", "admin", "pa:ss w0rd", "127.0.0.1", "", true, 9000, 9001, 9002, false);
		office.setModel("memo");
		office.setDevicePort(8300);
		office.setCameraCount(8);
		office.setDeviceType(7);
		office.setFavorite(true);
		// Cam has an empty password, and its first two ports are equal; it is the site expected
		// back with isUnity true.
		SiteInfo camera = SiteInfo.create("Cam", "guest", "", "localhost", "", false, 8016, 8016, 8116, false);
		camera.setDeviceType(3);
		// A site that uses push with a known MAC is not exported.
		SiteInfo pushed = SiteInfo.create("Pushed", "admin", "pw", "localhost", "0A1B2C3D4E5F", false, 8016, 10019, 8116, true);

		// Three sites go in but only two entries come out, because the push site with a MAC is
		// dropped. The order of the rest is kept, so entry 0 is Office.
		String json = SiteListCodec.buildSiteListJson(Arrays.asList(office, camera, pushed));
		JSONObject body = new JSONObject(json);
		// The format version and the DVRNS port, the latter taken from AppSettings, are written as
		// strings, not numbers.
		assertEquals("4001", body.getString("KEY_Version"));
		assertEquals(String.valueOf(AppSettings.getInstance().getDvrnsPort()), body.getString("KEY_DvrnsPort"));
		JSONArray entries = body.getJSONArray("KEY_SiteList");
		assertEquals(2, entries.length());
		// Searching the raw JSON text for the clear password shows that it was encrypted before
		// writing.
		assertFalse("passwords are not exported in clear", json.contains("pa:ss w0rd"));
		// Product info is exported as a text label, here the NVR one for Office.
		assertEquals("SiteInfo_ProductInfo_NVR", entries.getJSONObject(0).getString("KEY_SiteProductInfo"));

		// Parsing the codec's own output must give the same sites back, with DVRNS values equal to
		// the AppSettings values that the export copied in.
		SiteListCodec.SiteListData data = SiteListCodec.parseSiteList(json);
		assertEquals(AppSettings.getInstance().getDvrnsAddress(), data.dvrnsAddress);
		assertEquals(AppSettings.getInstance().getDvrnsPort(), data.dvrnsPort);
		assertTrue(data.invalidSites.isEmpty());
		assertEquals(2, data.sites.size());
		SiteInfo back = data.sites.get(0);
		assertEquals("Office", back.getName());
		assertEquals("admin", back.getUserId());
		assertEquals("pa:ss w0rd", back.getPassword());
		assertEquals("127.0.0.1", back.getAddress());
		assertTrue(back.isUsedVrns());
		assertEquals(9000, back.getPort());
		assertEquals(9001, back.getSearchPort());
		assertEquals(9002, back.getAudioPort());
		// Device port, model and camera count all travel in the export, so they come back exactly
		// as they were set.
		assertEquals(8300, back.getDevicePort());
		assertEquals("memo", back.getModel());
		assertEquals(8, back.getCameraCount());
		assertEquals(7, back.getDeviceType());
		assertFalse(back.isUnity());
		assertTrue(back.isFavorite());
		SiteInfo cam = data.sites.get(1);
		// An empty password comes back as an empty string; the entry is not placed in
		// invalidSites.
		assertEquals("", cam.getPassword());
		assertEquals(3, cam.getDeviceType());
		assertTrue(cam.isUnity());
	}

	@Test
	public void olderVersionsUseTheirOwnCipherAndNewerOnesAreRefused() throws Exception {
		// encrypt takes the site name as its first argument, and the entry below uses the same
		// name. Under version 3000 the parser reads the password with legacyCodec and gets the
		// original back.
		String legacyPassword = SiteListCodec.legacyCodec.encrypt("Gate", "pw1");
		SiteListCodec.SiteListData data = SiteListCodec.parseSiteList(document("3000", entry("Gate", "admin", legacyPassword, "127.0.0.1")));
		assertEquals("pw1", data.sites.get(0).getPassword());

		// 4002 is one above the version that the export writes, and parseSiteList throws
		// UnsupportedVersionException for it instead of returning data.
		try {
			SiteListCodec.parseSiteList(document("4002", entry("Gate", "admin", legacyPassword, "127.0.0.1")));
			fail("a newer version is refused");
		} catch (SiteListCodec.UnsupportedVersionException expected) {
		}
	}

	@Test
	public void entriesWithoutUserAddressOrReadablePasswordAreInvalid() throws Exception {
		String good = SiteListCodec.currentCodec.encrypt("Good", "pw");
		// Entries are checked one at a time. Rejected ones go to invalidSites in document order,
		// and accepted ones go to sites.
		SiteListCodec.SiteListData data = SiteListCodec.parseSiteList(document("4001",
				entry("Good", "admin", good, "127.0.0.1"),
				entry("NoUser", "", good, "127.0.0.1"),
				entry("NoAddress", "admin", good, ""),
				entry("BadPassword", "admin", "not base64!", "127.0.0.1")));
		// Only Good survives; an empty user, an empty address and a password that cannot be read
		// each reject an entry.
		assertEquals(1, data.sites.size());
		assertEquals("pw", data.sites.get(0).getPassword());
		assertEquals(3, data.invalidSites.size());
		assertEquals("NoUser", data.invalidSites.get(0).getName());
		assertEquals("NoAddress", data.invalidSites.get(1).getName());
		assertEquals("BadPassword", data.invalidSites.get(2).getName());
	}

	/**
	 * Builds a document by hand with fixed DVRNS values, so a test can choose its own version and
	 * entries.
	 */
	private static String document(String version, JSONObject... entries) throws Exception {
		JSONObject body = new JSONObject();
		body.put("KEY_DvrnsPort", "10088");
		body.put("KEY_DvrnsAddress", "127.0.0.1");
		body.put("KEY_Version", version);
		body.put("KEY_SiteList", new JSONArray(Arrays.asList(entries)));
		return body.toString();
	}

	/**
	 * Builds one site entry with ports as strings and the camera count as a number. Only name,
	 * user, password and address vary between the tests.
	 */
	private static JSONObject entry(String name, String user, String password, String address) throws Exception {
		JSONObject entry = new JSONObject();
		entry.put("KEY_SiteUseDvrns", false);
		entry.put("KEY_SiteMemo", "");
		entry.put("KEY_SiteSearchPort", "10019");
		entry.put("KEY_SiteWatchPort", "8016");
		entry.put("KEY_SiteAudioPort", "8116");
		entry.put("KEY_SiteName", name);
		entry.put("KEY_SiteUserId", user);
		entry.put("KEY_SitePassword", password);
		entry.put("KEY_SiteProductInfo", "");
		entry.put("KEY_SiteCameraCount", 4);
		entry.put("KEY_SiteUseUnityPort", false);
		entry.put("KEY_SiteIsFavorite", false);
		entry.put("KEY_SiteAdminPort", "8200");
		entry.put("KEY_SiteAddress", address);
		return entry;
	}
}
