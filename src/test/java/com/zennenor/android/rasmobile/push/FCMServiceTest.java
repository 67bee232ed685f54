/*
 * Checks how FCMService handles delivered messages. The test calls onMessageReceived directly and
 * inspects PushDataStore and the notifications that Robolectric records. setUp resets the shared
 * push state through PushJobsTest, stores a push-enabled site at PushJobsTest.ADDRESS and stores
 * Office at localhost with push off. A message is matched to a site by its deviceAddress. tearDown
 * restores the sound and vibrate settings, which live in the AppSettings singleton and would
 * otherwise carry over into later tests.
 */
package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.PushDataStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The rules by which FCMService turns a delivered message into a stored message and a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
	private FCMService service;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		PushJobsTest.resetPushState();
		PushJobsTest.addPushSite();
		// Office has a MAC but push off, so messages for localhost must be ignored.
		SiteManager.getInstance().putSite(SiteInfo.create("Office", "admin", "", "localhost", "001A2B3C4D5F", false, 8200, 8200, 8200, false));
		// create() runs the service's onCreate before any message is handled.
		service = Robolectric.buildService(FCMService.class).create().get();
		notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		AppSettings.getInstance().setUsePushSound(true);
		AppSettings.getInstance().setUsePushVibrate(true);
		PushJobsTest.tearDownPush();
	}

	@Test
	public void onlyNewMessagesOfPushSitesAreKeptAndNotified() {
		// A site with push off, an address of no site, and a message without data
		service.onMessageReceived(PushJobsTest.message("3", "localhost", "Door", "2024-05-01 10:00:00", "0"));
		service.onMessageReceived(PushJobsTest.message("3", "dvr.example", "Door", "2024-05-01 10:00:00", "0"));
		service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage("push-server", new HashMap<String, String>()));
		// Notification id 0 is the one checked throughout, and none of the three messages above
		// posted it.
		assertEquals(0, PushDataStore.getInstance().getMessages().size());
		assertNull(shadowOf(notifications).getNotification(0));

		service.onMessageReceived(PushJobsTest.message("3", PushJobsTest.ADDRESS, "Door", "2024-05-01 10:00:00", "0"));
		assertEquals(1, PushDataStore.getInstance().getMessages().size());
		assertNotNull(shadowOf(notifications).getNotification(0));

		// The same message delivered again is neither stored nor notified again
		notifications.cancelAll();
		// cancelAll removes the earlier notification, so a null at id 0 proves that nothing new
		// was posted. Meanwhile the store still holds one message, so a repeat with identical
		// content is recognised.
		service.onMessageReceived(PushJobsTest.message("3", PushJobsTest.ADDRESS, "Door", "2024-05-01 10:00:00", "0"));
		assertEquals(1, PushDataStore.getInstance().getMessages().size());
		assertNull(shadowOf(notifications).getNotification(0));
	}

	@Test
	public void notificationSoundsAndVibratesAsSet() {
		// With sound and vibrate both on, the notification requests every default.
		service.onMessageReceived(PushJobsTest.message("3", PushJobsTest.ADDRESS, "Door", "2024-05-01 10:00:00", "0"));
		assertEquals(Notification.DEFAULT_ALL, shadowOf(notifications).getNotification(0).defaults);

		AppSettings.getInstance().setUsePushSound(false);
		// Each message gets a later time, so it is not taken as a repeat of the one before.
		service.onMessageReceived(PushJobsTest.message("3", PushJobsTest.ADDRESS, "Door", "2024-05-01 10:00:01", "0"));
		// Turning sound off removes only DEFAULT_SOUND from the defaults bitmask.
		assertEquals(Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND, shadowOf(notifications).getNotification(0).defaults);

		AppSettings.getInstance().setUsePushVibrate(false);
		service.onMessageReceived(PushJobsTest.message("3", PushJobsTest.ADDRESS, "Door", "2024-05-01 10:00:02", "0"));
		Notification last = shadowOf(notifications).getNotification(0);
		assertEquals(Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND & ~Notification.DEFAULT_VIBRATE, last.defaults);
		// Each new message replaces the one shown before; a tap clears it
		assertEquals(1, shadowOf(notifications).size());
		// Masking the flags keeps just the auto-cancel bit, which must be set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, last.flags & Notification.FLAG_AUTO_CANCEL);
	}
}
