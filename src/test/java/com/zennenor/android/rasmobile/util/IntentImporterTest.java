/*
 * Checks IntentImporter's two jobs. isTemporalSiteUri parses a site link into the shared
 * TemporalSiteInfo and returns whether it was one. importIntentData copies a setup file from a
 * content or file URI into private storage and returns the stored name, or "" when nothing is
 * imported. A link's route comes from its path (w, s, register). A name parameter turns the host
 * and port into the name server's, while basic_auth or encrypt_auth carry Base64 text that splits
 * into user and password at the colon.
 */
package com.zennenor.android.rasmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the app takes from an intent that opens it: a setup file (copied into private storage) or
 * a site link in each of its forms.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentImporterTest {
	/**
	 * Gives a folder outside the app's files directory, as a downloaded file would be.
	 */
	@Rule
	public TemporaryFolder outside = new TemporaryFolder();

	/**
	 * A singleton, so every parse writes over the same object.
	 */
	private final TemporalSiteInfo link = TemporalSiteInfo.getInstance();

	@Before
	public void noLink() {
		// Clearing sets the route back to EMPTY, which the rejected-link checks depend on.
		link.clear();
	}

	@Test
	public void directLinkWithRouteTrackAndAccount() {
		// The w path gives the WATCH route, 9000 is the port, trackID is 3, and the auth text
		// decodes to admin:secret.
		assertTrue(parse("tbeye://127.0.0.1:9000/w?trackID=3&basic_auth=" + auth("admin:secret")));
		assertEquals(TemporalSiteInfo.SiteType.WATCH, link.getRoute());
		// With no name parameter the host itself is kept as the name, and hasName is false.
		assertFalse(link.hasName());
		assertEquals("127.0.0.1", link.getName());
		assertEquals(9000, link.getPort());
		assertEquals("admin", link.getUsername());
		assertEquals("secret", link.getPassword());
		assertFalse(link.isEncrypted());
		assertEquals(3, link.getTrackId());
		// A link that gives a track gets track state 0.
		assertEquals(0, link.getTrackState());

		// Without a port or a track the defaults hold.
		assertTrue(parse("tbeye://127.0.0.1/s?basic_auth=" + auth("viewer")));
		assertEquals(TemporalSiteInfo.SiteType.SEARCH, link.getRoute());
		assertEquals(8016, link.getPort());
		assertEquals("viewer", link.getUsername());
		assertEquals("", link.getPassword());
		assertEquals(0, link.getTrackId());
		// No trackID leaves track 0 with state -1.
		assertEquals(-1, link.getTrackState());
	}

	@Test
	public void namedLinkPointsAtTheNameServer() {
		// With a name, the link's host and port describe the name server rather than the recorder.
		assertTrue(parse("tbeye://127.0.0.1:10100/register?name=dvr1&encrypt_auth=" + auth("admin:sealed")));
		assertEquals(TemporalSiteInfo.SiteType.REGISTER, link.getRoute());
		assertTrue(link.hasName());
		assertEquals("dvr1", link.getName());
		assertEquals("127.0.0.1", link.getHost());
		assertEquals(10100, link.getNamedPort());
		// The recorder's own port stays at the default 8016.
		assertEquals(8016, link.getPort());
		// encrypt_auth marks the account as encrypted, yet its Base64 text still splits into the
		// same user and password.
		assertTrue(link.isEncrypted());
		assertEquals("sealed", link.getPassword());

		assertTrue(parse("tbeye://127.0.0.1/w?name=dvr2"));
		// A named link without a port takes 10088 for the name server.
		assertEquals(10088, link.getNamedPort());
	}

	@Test
	public void legacyLinkWithoutQueryIsAWatchLink() {
		// The parameters sit in the path with no query mark and no route letter, and this form is
		// read as a watch link.
		assertTrue(parse("tbeye://127.0.0.1:9000/name=dvr1&trackID=1&basic_auth=" + auth("admin:secret")));
		assertEquals(TemporalSiteInfo.SiteType.WATCH, link.getRoute());
		assertTrue(link.hasName());
		assertEquals("dvr1", link.getName());
		// As a name is given, 9000 becomes the name server's port here too.
		assertEquals(9000, link.getNamedPort());
		assertEquals(1, link.getTrackId());
		assertEquals("secret", link.getPassword());
	}

	@Test
	public void otherLinksAreNotSiteLinks() {
		// A route letter that is not known rejects the whole link.
		assertFalse("unknown route", parse("tbeye://127.0.0.1/x?trackID=1"));
		// The failed parse did not write a route, so the one set by clearing is still there.
		assertEquals("the last link is kept", TemporalSiteInfo.SiteType.EMPTY, link.getRoute());
		assertFalse("the scheme is case-sensitive", parse("TBEYE://127.0.0.1/w?trackID=1"));
		assertFalse("another scheme", parse("http://127.0.0.1/w?trackID=1"));
		// An intent without a data URI is rejected.
		assertFalse("no data", IntentImporter.isTemporalSiteUri(new Intent(Intent.ACTION_VIEW)));
	}

	@Test
	public void setupFileIsCopiedIntoPrivateStorage() throws Exception {
		// The shadow content resolver serves this stream, as a mail app's attachment provider
		// would.
		Uri attachment = Uri.parse("content://mail.attachments/7");
		shadowOf(AppHost.app().getContentResolver()).registerInputStream(attachment,
				new ByteArrayInputStream("{\"from\":\"mail\"}".getBytes(StandardCharsets.UTF_8)));
		// Whatever the source URI, the file is stored under this fixed name, and the name is
		// returned.
		assertEquals("Setup.import.tbeye", importData(new Intent(Intent.ACTION_VIEW).setDataAndType(attachment, "application/tbeye")));
		assertEquals("{\"from\":\"mail\"}", readPrivate("Setup.import.tbeye"));

		File download = outside.newFile("sites.tbeye");
		Files.write(download.toPath(), "{\"from\":\"file\"}".getBytes(StandardCharsets.UTF_8));
		// A second import replaces the first file's contents under the same name.
		assertEquals("Setup.import.tbeye", importData(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(download), "application/tbeye")));
		assertEquals("{\"from\":\"file\"}", readPrivate("Setup.import.tbeye"));
	}

	@Test
	public void filesOfTheAppOrMissingOnesAreNotImported() throws Exception {
		File own = new File(AppHost.app().getFilesDir(), "sitelist.xml");
		own.getParentFile().mkdirs();
		Files.write(own.toPath(), "<SITELIST/>".getBytes(StandardCharsets.UTF_8));
		// A file already in the app's own files directory is not imported.
		assertEquals("", importData(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(own), "application/tbeye")));
		// A file URI that points at nothing gives "" rather than an error.
		assertEquals("", importData(new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.fromFile(new File(outside.getRoot(), "gone.tbeye")), "application/tbeye")));
		// An intent with no data gives "" as well.
		assertEquals("", importData(new Intent(Intent.ACTION_MAIN)));
	}

	/**
	 * NO_WRAP keeps the encoded text on one line, so no newline ends up in the link.
	 */
	private static String auth(String userAndPassword) {
		return Base64.encodeToString(userAndPassword.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Builds a VIEW intent with the URI as its data, which is the form the importer reads.
	 */
	private static boolean parse(String uri) {
		return IntentImporter.isTemporalSiteUri(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	private static String importData(Intent intent) {
		return IntentImporter.importIntentData(AppHost.app(), intent);
	}

	/**
	 * Reads the imported copy back from the app's files directory as UTF-8.
	 */
	private static String readPrivate(String name) throws Exception {
		return new String(Files.readAllBytes(new File(AppHost.app().getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
	}
}
