package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.BuildInfo;
import com.zennenor.android.rasmobile.OemBranding;
import com.zennenor.android.rasmobile.activity.PushMessageActivity;
import com.zennenor.android.rasmobile.activity.theme.BitmapLoader;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.DeviceSessionRegistry;
import com.zennenor.android.rasmobile.data.PushDataStore;
import com.zennenor.android.rasmobile.data.PushSourceCache;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.redx.PushProvider;
import com.zennenor.android.rasmobile.util.EventMessages;
import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.RPushDevice;
import com.zennenor.android.redx.push.RPush;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The push jobs, run from their hosts. Firebase's stand-in sends no events: the test plays the push
 * service by creating the services and calling onTokenRefresh / onMessageReceived, as Firebase
 * would. OEM_ID_TBEYE is not a legacy push OEM (OemBranding.OemChecks.isLegacyOemSupported() is
 * false): MainApp skips PushManager.initialize, the site list hides its event button and
 * PushSyncTask.start() runs nothing. Where a job only runs past that gate, the test runs the step
 * below it as the gated caller would, and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	static final String ANDROID_ID = "3f2a9c04b1d7e685";
	static final String SITE = "Shop";
	static final String ADDRESS = "127.0.0.1";
	static final byte[] MAC = { 0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e };

	/** RPush (its native side is the stand-in), recording what the app sends and what it answers. */
	static class RecordingPush extends RPush {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void setPushManageServer(String server_ip, int server_port) {
			calls.add("server " + server_ip + ":" + server_port);
			super.setPushManageServer(server_ip, server_port);
		}

		@Override
		public boolean registerDeviceToken(String device_token, String watch_manager_id, String push_key, String register_server_address) {
			boolean ok = super.registerDeviceToken(device_token, watch_manager_id, push_key, register_server_address);
			calls.add("token " + device_token + " " + watch_manager_id + " [" + push_key + "] " + register_server_address + " -> " + ok);
			return ok;
		}

		@Override
		public boolean registerPushService(String device_token, String push_key, String dvrns_server_address, byte[] event_Filter, boolean enable_evt_img, String push_register_server) {
			boolean ok = super.registerPushService(device_token, push_key, dvrns_server_address, event_Filter, enable_evt_img, push_register_server);
			calls.add("device " + device_token + " " + push_key + " " + dvrns_server_address + " " + DeviceSessionRegistry.buildKey(event_Filter, "")
					+ " " + enable_evt_img + " -> " + ok);
			return ok;
		}

		@Override
		public boolean registerPushOnDeviceList(String dvrns_server_address, String push_key, String push_register_server, RPushDevice[] device_list) {
			boolean ok = super.registerPushOnDeviceList(dvrns_server_address, push_key, push_register_server, device_list);
			calls.add("devices " + dvrns_server_address + " " + push_key + " " + device_list.length + " -> " + ok);
			return ok;
		}
	}

	static RecordingPush push;

	/** Clean push state for each test: the stores are process-wide singletons. */
	static void resetPushState() {
		Context app = AppHost.app();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		push = new RecordingPush();
		ReflectionHelpers.setStaticField(PushProvider.class, "pushInstance", push);
		PushSourceCache.getInstance().saveAndClear();
		PushDataStore.getInstance().clearMessages();
		PushDataStore.getInstance().setLastChecked(null);
		DeviceSessionRegistry.getInstance().clear();
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		// Settings outlive a test when no settings file is there to load
		AppSettings.getInstance().setUsePasswordLock(false);
		AppSettings.getInstance().setUsePushSound(true);
		AppSettings.getInstance().setUsePushVibrate(true);
	}

	/**
	 * MainApp.initialize's push step, which runs only past isLegacyOemSupported(), and the push
	 * server address of Settings (AppSettings.setPushAddress, past the same gate) set to this machine.
	 */
	static void initializePushBelowGate() {
		assertFalse(OemBranding.OemChecks.isLegacyOemSupported());
		PushManager.getInstance().initialize(AppHost.app(), BuildInfo.getOemId());
		// initialize takes effect once a process; the device id is read again for this test's device
		PushManager.getInstance().loadAndroidId(AppHost.app());
		((OemPushConfig.CustomOemInfo) PushManager.getInstance().getOemInfo()).setHost(ADDRESS);
	}

	/** A stored site that has push on (the site list as saved before the app starts). */
	static SiteInfo addPushSite() {
		return addSite(true);
	}

	static SiteInfo addSite(boolean pushOn) {
		SiteInfo site = SiteInfo.create(SITE, "admin", "", ADDRESS, "001A2B3C4D5E", false, 8200, 8200, 8200, pushOn);
		SiteManager.getInstance().putSite(site);
		SiteManager.getInstance().save(AppHost.app());
		return site;
	}

	static RemoteMessage message(String eventType, String address, String label, String time, String channel) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("eventType", eventType);
		data.put("deviceAddress", address);
		data.put("eventLabel", label);
		data.put("time", time);
		data.put("eventCh", channel);
		return new RemoteMessage("push-server", data);
	}

	@Before
	public void setUp() {
		resetPushState();
	}

	@After
	public void tearDown() {
		tearDownPush();
	}

	static void tearDownPush() {
		ReflectionHelpers.setStaticField(PushProvider.class, "pushInstance", null);
	}

	/** Job 1: Firebase refreshes the token; the new token goes to the push server with the old one. */
	@Test
	public void tokenRefreshRegistersTheNewTokenForTheInstall() throws Exception {
		initializePushBelowGate();
		AppHost.app().getSharedPreferences(AppHost.app().getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("PUSH_REGISTRATION_KEY", "old-token").commit();
		push.calls.clear();

		Robolectric.buildService(FCMInstanceIDService.class).create().get().onTokenRefresh();

		String token = FirebaseInstanceId.getInstance().d();
		assertEquals(token, PushManager.getInstance().getStoredRegistrationKey(AppHost.app()));
		// OemPushConfig has no package for OEM_ID_TBEYE (the OEM has no push), so RPush refuses the
		// registration before its native side is asked.
		assertEquals(Arrays.asList("server " + ADDRESS + ":8211", "token " + token + " " + ANDROID_ID + " [] old-token -> false"), push.calls);
	}

	/**
	 * Job 2: a delivered message is stored, notified and marks the site list's event button; the
	 * notification and the button open the message list, which marks it read.
	 */
	@Test
	public void deliveredMessageIsStoredNotifiedAndListed() throws Exception {
		addPushSite();
		Activity siteList = AppHost.next(AppHost.launch());
		PushableIcon eventButton = new PushableIcon(siteList);
		assertTrue(eventButton.shows(R.drawable.list_btn_event));

		Robolectric.buildService(FCMService.class).create().get()
				.onMessageReceived(message("3", ADDRESS, "Door", "2024-05-01 10:00:00", "2"));
		AppHost.idle();

		assertEquals(1, PushDataStore.getInstance().getMessages().size());
		assertEquals(1, PushSourceCache.getInstance().count());
		String motion = EventMessages.describeEvent(EventType.MOTION);
		NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertNotNull(notification);
		assertEquals(motion, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(ADDRESS + " - Door", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(eventButton.shows(R.drawable.list_btn_event_new));

		// Tapping the notification
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PushMessageActivity.class.getName(), tapped.getComponent().getClassName());
		ActivityController<PushMessageActivity> messages = open(tapped);
		List<String> shown = AppHost.texts(messages.get().getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains(motion + " (2)\n" + ADDRESS + " - Door"));
		assertTrue(shown.contains("2024-05-01 10:00:00"));
		assertEquals(0, PushSourceCache.getInstance().count());
		close(messages);

		// The event button (hidden for this OEM by the gate; its listener is the site list's own)
		siteList.findViewById(11211112).performClick();
		ShadowActivity.IntentForResult started = shadowOf(siteList).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		assertEquals(PushMessageActivity.class.getName(), started.intent.getComponent().getClassName());
		close(open(started.intent));
	}

	/** Opens the message list as the system does; close() ends it as Back and the system do. */
	static ActivityController<PushMessageActivity> open(Intent intent) throws Exception {
		ActivityController<PushMessageActivity> screen = Robolectric.buildActivity(PushMessageActivity.class, intent).setup();
		AppHost.idle();
		return screen;
	}

	static void close(ActivityController<PushMessageActivity> screen) {
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
	}

	/** Job 3: a site whose push is turned on is registered with the push server for this install. */
	@Test
	public void deviceSyncRegistersTheSiteThatHasPushOn() throws Exception {
		initializePushBelowGate();
		String token = FirebaseInstanceId.getInstance().d();
		PushManager.getInstance().replaceRegistrationKey(AppHost.app(), token);
		SiteInfo site = addSite(false);
		push.calls.clear();

		// As SiteInfoActivity enqueues a site whose push box is turned on
		List<String> results = runTask(PushSyncTask.SyncMode.REGISTRATION, site.getName(), site.getAddress(), true);

		assertEquals(Arrays.asList("success " + SITE + " true"), results);
		assertEquals(Arrays.asList("server " + ADDRESS + ":8211",
				"device " + ANDROID_ID + " " + token + " " + ADDRESS + " 001a2b3c4d5e: true -> true"), push.calls);
		assertFalse(DeviceSessionRegistry.getInstance().isNew(ADDRESS, MAC));
	}

	/**
	 * Runs a PushSyncTask of the given entries (site, user, register; the MAC is MAC) and returns what
	 * its callback was told. start() runs it on its own thread only past isLegacyOemSupported(), so
	 * the test runs it on its own thread as start() would.
	 */
	static List<String> runTask(PushSyncTask.SyncMode mode, Object... entries) throws Exception {
		final List<String> results = new ArrayList<String>();
		PushSyncTask task = new PushSyncTask(mode, new PushSyncTask.SyncCallback() {
			@Override
			public void onSuccess(String site, boolean registration) {
				results.add("success " + site + " " + registration);
			}

			@Override
			public void onFailure(String site, boolean registration) {
				results.add("failure " + site + " " + registration);
			}
		});
		for (int i = 0; i < entries.length; i += 3) {
			assertTrue(task.enqueue((String) entries[i], (String) entries[i + 1], MAC, (Boolean) entries[i + 2]));
		}
		Thread thread = new Thread(task);
		thread.start();
		thread.join(5000);
		return results;
	}

	/** The icon that a PushableButton of the screen shows. */
	static class PushableIcon {
		private final ImageView image;

		PushableIcon(Activity screen) {
			image = (ImageView) screen.findViewById(11211112).findViewById(8193);
		}

		boolean shows(int drawable) {
			Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
			return shown.sameAs(BitmapLoader.loadBitmap(drawable));
		}
	}
}
