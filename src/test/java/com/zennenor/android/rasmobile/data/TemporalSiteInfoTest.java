/*
 * Checks the link form of a site. buildSiteUrl turns a SiteInfo into a tbeye URL. IntentImporter
 * recognises that URL in a view intent and fills the TemporalSiteInfo singleton. scanSite then
 * builds a temporary SiteInfo from the parsed link. The singleton keeps the parsed route, host,
 * port and credentials between calls, so clear runs before each test.
 */
package com.zennenor.android.rasmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zennenor.android.rasmobile.util.IntentImporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The site of a link: the link made from a stored site, and the scan that finds the linked site.
 */
@RunWith(RobolectricTestRunner.class)
public class TemporalSiteInfoTest {
	private final TemporalSiteInfo link = TemporalSiteInfo.getInstance();

	@Before
	public void noLink() {
		link.clear();
	}

	@Test
	public void linkOfAStoredSiteLeadsBackToIt() {
		SiteInfo site = SiteInfo.create("Office", "admin", "secret", "127.0.0.1", "", false, 9000, 10019, 8116, false);
		String url = TemporalSiteInfo.buildSiteUrl(site);
		// The URL starts with the site's host and port, then trackID 0, then a basic_auth value
		// that carries the credentials.
		assertTrue(url, url.startsWith("tbeye://127.0.0.1:9000/trackID=0&basic_auth="));

		assertTrue(IntentImporter.isTemporalSiteUri(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
		// Recognising the URI also parses it into the singleton, and the route comes out as WATCH.
		assertEquals(TemporalSiteInfo.SiteType.WATCH, link.getRoute());
		assertEquals("127.0.0.1", link.getName());
		assertEquals(9000, link.getPort());
		assertEquals("admin", link.getUsername());
		assertEquals("secret", link.getPassword());
	}

	@Test
	public void scanFindsTheLinkedSiteOrReportsThatItDoesNotAnswer() {
		assertTrue(link.parseQuery("127.0.0.1", 9000, "/w", "trackID=1&basic_auth=YWRtaW46c2VjcmV0"));
		// A successful scan yields a site marked temporary, with the link's host, port and
		// credentials.
		assertTrue(link.scanSite());
		SiteInfo site = link.getSite();
		assertTrue(site.isTemporary());
		assertEquals("127.0.0.1", site.getAddress());
		assertEquals(9000, site.getPort());
		assertEquals("admin", site.getUserId());
		assertEquals("secret", site.getPassword());
		assertEquals(4, site.getCameraCount());

		// Port 0: nothing answers there.
		assertTrue(link.parseQuery("127.0.0.1", 0, "/w", "trackID=1"));
		// After a failed scan getSite returns null; the site from the previous scan is not kept.
		assertFalse(link.scanSite());
		assertNull(link.getSite());

		link.clear();
		// With no link parsed, scanSite returns false and the route is EMPTY.
		assertFalse("nothing to scan", link.scanSite());
		assertEquals(TemporalSiteInfo.SiteType.EMPTY, link.getRoute());
	}
}
