/*
 * Handles incoming Firebase messages by turning their data map into a PushManager.PushMessage,
 * keeping only events whose device address matches a saved site that has push enabled, and showing
 * a notification when PushDataStore accepts the message. Site and settings data are loaded on
 * demand before filtering, because both the site check and the notification flags read them.
 */
package com.zennenor.android.rasmobile.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zennenor.android.rasmobile.activity.PushMessageActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.PushDataStore;
import com.zennenor.android.rasmobile.data.SiteComparator;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.util.EventMessages;
import com.zennenor.android.redx.EventType;
import com.tbeye.android.tbmobile.R;

/**
 * FCMService receives push notifications that are sent by Google Play services.
 */
public class FCMService extends FirebaseMessagingService {
	private static final String TAG = FCMService.class.getSimpleName();

	/**
	 * A null message (fromMap returns null for a missing or empty map) is dropped before any
	 * logging or lookups.
	 */
	private void handlePushEvent(PushManager.PushMessage info) {
		if(info == null) {
			return;
		}

		Log.i(TAG, "\teventType = " + info.eventType);
		Log.i(TAG, "\taddress = " + info.deviceAddress);
		Log.i(TAG, "\tchannel = " + info.eventChannel);
		Log.i(TAG, "\tlabel = " + info.eventLabel);
		Log.i(TAG, "\ttime = " + info.time);

		// Only show events relevant to the current registered sites
		boolean bInSiteList = false;

		// Only a yes/no membership result is needed, so sort order does not matter here; the loop
		// stops at the first site with the same address and push enabled.
		for(SiteInfo site : SiteManager.getInstance().getSortedSites(SiteComparator.SortKey.NAME, true)) {
			if(site.getAddress().equals(info.deviceAddress) && site.isUsePushService()) {
				bInSiteList = true;
				break;
			}
		}

		if(!bInSiteList) {
			Log.v(TAG, "Oops, not in site list.");
			return;
		}

		// A notification is shown only when addMessage reports true; otherwise the event is
		// silently ignored.
		if(PushDataStore.getInstance().addMessage(info)) {
			String event = EventMessages.describeEvent(EventType.fromInteger(Integer.parseInt(info.eventType)));

			showNotification(event, info.deviceAddress + " - " + info.eventLabel);
		}
	}

	private void showNotification(String title, String message) {
		Intent resultIntent = new Intent(this, PushMessageActivity.class);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

		// Starts from every default (sound, vibration, lights) and clears one bit per disabled
		// setting; with vibration off only DEFAULT_VIBRATE is removed.
		int defaultFlags = Notification.DEFAULT_ALL;

		if(!AppSettings.getInstance().isUsePushVibrate()) {
			// Turn off vibration
			defaultFlags &= ~Notification.DEFAULT_VIBRATE;
		}

		if(!AppSettings.getInstance().isUsePushSound()) {
			// Turn off sound notification
			defaultFlags &= ~Notification.DEFAULT_SOUND;
		}

		NotificationCompat.Builder mBuilder =
				(NotificationCompat.Builder) new NotificationCompat.Builder(this)
						.setContentIntent(resultPendingIntent)
						.setSmallIcon(R.mipmap.icon)
						.setDefaults(defaultFlags)
						.setTicker(message)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentTitle(title)
						.setContentText(message);

		NotificationManager mNotifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		// A fixed id means each new notification replaces the one still shown, so at most one is
		// visible at a time.
		int mId = 0;
		mNotifyMgr.notify(mId, mBuilder.build());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		Log.d(TAG, "From: " + remoteMessage.a());

		if (remoteMessage.b().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.b());
		}

		if (remoteMessage.c() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.c().a());
		}

		// Loading happens only when not already done, and must precede handlePushEvent, which
		// reads the site list and push settings.
		if (!SiteManager.getInstance().isLoaded()) {
			SiteManager.getInstance().load(this);
		}

		if (!AppSettings.getInstance().isInitialized()) {
			AppSettings.getInstance().load(this);
		}

		handlePushEvent(PushManager.PushMessage.fromMap(remoteMessage.b()));
	}
}
