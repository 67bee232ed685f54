/*
 * Process-wide holder of push client state: the Android id, the OEM push settings and the
 * registration key, which lives in the app's private SharedPreferences under
 * "PUSH_REGISTRATION_KEY". initialize must run before anything calls getOemInfo, since that stays
 * null until then. Access to this state is serialized on the instance's own monitor. The nested
 * PushMessage is the event record built from a Firebase data map or JSON and written back as JSON.
 */
package com.zennenor.android.rasmobile.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zennenor.android.rasmobile.OemIdType;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * simplify push client interactions
 */
public final class PushManager {
	private static PushManager instance = null;

	/**
	 * Every synchronized block below uses this same monitor, so key reads, key swaps and field
	 * access never interleave.
	 */
	private final PushManager lock = this;

	private String androidId = "";
	private OemPushConfig.OemInfo oemInfo = null;

	private PushManager() { }

	public static PushManager getInstance() {
		if(instance == null) {
			instance = new PushManager();
		}

		return instance;
	}

	// stores the new registration key and returns the previously stored one
	public String replaceRegistrationKey(Context context, String newKey) {
		// The first call returns "" because nothing is stored yet; commit() writes synchronously,
		// so the new key is persisted before the old one is returned.
		synchronized(lock) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

			String oldKey = prefs.getString("PUSH_REGISTRATION_KEY", "");

			prefs.edit().putString("PUSH_REGISTRATION_KEY", newKey).commit();

			return oldKey;
		}
	}

	/**
	 * Fields start as "" so a partly filled message still has usable values; ordering is by time
	 * only.
	 */
	public static class PushMessage implements Comparable {
		public String  eventType = "";
		public String  deviceAddress = "";
		public String  eventChannel = "";
		public String  eventLabel = "";
		public String  time = "";

		/**
		 * A missing key throws and stops the remaining reads, keeping fields already set; e.g.
		 * JSON without "time" keeps type, address and label, leaves time and channel "", and is
		 * still returned because eventType is set.
		 */
		public static PushMessage fromJson(String json) {
			PushMessage msg = new PushMessage();

			try {
				JSONObject obj = new JSONObject(json);

				msg.eventType = obj.getString("eventType");
				msg.deviceAddress = obj.getString("deviceAddress");
				msg.eventLabel = obj.getString("eventLabel");
				msg.time = obj.getString("time");
				msg.eventChannel = obj.getString("eventCh");
			} catch(JSONException ex) {
				ex.printStackTrace();
				Log.e(PushMessage.class.getSimpleName(), json);
				Log.e(PushMessage.class.getSimpleName(), ex.toString());
			}

			return (msg.eventType == null || msg.eventType.isEmpty()) ? null : msg;
		}

		/**
		 * Unlike fromJson, absent keys become null here (Map.get), and no eventType check is made;
		 * the channel is read from "eventCh".
		 */
		public static PushMessage fromMap(Map<String, String> data) {
			if(data != null && !data.isEmpty()) {
				PushMessage msg = new PushMessage();

				msg.eventType = data.get("eventType");
				msg.deviceAddress = data.get("deviceAddress");
				msg.eventLabel = data.get("eventLabel");
				msg.time = data.get("time");
				msg.eventChannel = data.get("eventCh");

				return msg;
			}

			return null;
		}

		/**
		 * Plain string order with null treated as "", so "9" sorts after "10".
		 */
		public int compareByTime(PushMessage other) {
			return (this.time != null ? this.time : "").compareTo(other.time != null ? other.time : "");
		}

		/**
		 * Uses the same keys as fromJson, so a message written here can be read back by it.
		 */
		public String toJson() {
			JSONObject obj = new JSONObject();

			try {
				obj.put("eventType", eventType);
				obj.put("deviceAddress", deviceAddress);
				obj.put("eventLabel", eventLabel);
				obj.put("time", time);
				obj.put("eventCh", eventChannel);
			} catch(Exception ex) {
				ex.printStackTrace();
				Log.e(PushMessage.class.getSimpleName(), ex.toString());
			}

			return obj.toString();
		}

		private PushMessage() { }


		@Override
		public int compareTo(Object o) {
			return compareByTime((PushMessage)o);
		}

		/**
		 * TextUtils.equals treats two nulls as equal, so messages built from maps with the same
		 * missing keys still match.
		 */
		@Override
				public boolean equals(Object o) {
			PushMessage other = (PushMessage)o;

			return (other != null) ?
					(TextUtils.equals(eventType, other.eventType) &&
						TextUtils.equals(deviceAddress, other.deviceAddress) &&
						TextUtils.equals(eventChannel, other.eventChannel) &&
						TextUtils.equals(eventLabel, other.eventLabel) &&
						TextUtils.equals(time, other.time))
					:

					super.equals(o);
		};
	}

	/**
	 * Reads the same preferences file and key that replaceRegistrationKey writes; "" if no key was
	 * ever stored.
	 */
	public final String getStoredRegistrationKey(Context context) {
		synchronized(lock) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

			return prefs.getString("PUSH_REGISTRATION_KEY", "");
		}
	}

	public final String getAndroidId() {
		synchronized(lock) {
			return androidId;
		}
	}

	public void loadAndroidId(Context context) {
		synchronized(lock) {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	/**
	 * Only the first call with a non-null id has effect; later calls are ignored once oemInfo is
	 * set. registerPushToken may run inline and call getOemInfo on this thread, which works
	 * because Java monitors are reentrant.
	 */
	public void initialize(Context context, OemIdType oemId) {
		OemPushConfig.CustomOemInfo oemInfo = new OemPushConfig.CustomOemInfo(oemId);

		synchronized(lock) {
			if(this.oemInfo == null) {
				if(oemId != null) {
					this.oemInfo = oemInfo;
					loadAndroidId(context);

					String token = FirebaseInstanceId.getInstance().d();

					FCMInstanceIDService.registerPushToken(token, PushManager.getInstance().replaceRegistrationKey(context, token));
				}
			}
		}
	}

	/**
	 * Null until initialize has succeeded.
	 */
	public OemPushConfig.OemInfo getOemInfo() {
		synchronized(lock) {
			return oemInfo;
		}
	}
}
