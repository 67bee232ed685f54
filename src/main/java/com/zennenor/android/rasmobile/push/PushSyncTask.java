/*
 * Gathers site entries keyed by DeviceSessionRegistry.buildKey(mac, user), then on a new thread
 * either registers or unregisters the lowest-keyed entry (REGISTRATION) or sends all entries in
 * one request (SYNC). Either way it updates DeviceSessionRegistry and reports the outcome to the
 * callback. All enqueue calls should finish before start, since run reads the map from the worker
 * thread without locking. PushManager must already be initialized, as run reads its OEM settings.
 */
package com.zennenor.android.rasmobile.push;

import android.util.Log;

import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.OemBranding;
import com.zennenor.android.rasmobile.data.DeviceSessionRegistry;
import com.zennenor.android.redx.RPushDevice;
import com.zennenor.android.rasmobile.redx.PushProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A task to perform a batch of push interactions: either registering or unregistering the first
 * enqueued site with the push server, or syncing all enqueued sites with it.
 */

public class PushSyncTask implements Runnable {
	private static final String TAG = PushSyncTask.class.getSimpleName();

	public enum SyncMode {
		REGISTRATION,
		SYNC
	}

	/**
	 * Invoked on the worker thread started by start, not on the caller's thread.
	 */
	public interface SyncCallback {
		void onSuccess(String site, boolean registration);
		void onFailure(String site, boolean registration);
	}

	private SyncMode mode = SyncMode.REGISTRATION;

	/**
	 * Copies the first six bytes of the given address, so an array shorter than six makes the
	 * constructor throw.
	 */
	private class PushDeviceEntry {
		private String site = "";
		private String user = "";
		private byte[] macAddress = new byte[6];
		private boolean register = false;

		public PushDeviceEntry(String site, String user, byte[] macAddress, boolean register) {
			this.site = site;
			this.user = user;
			System.arraycopy(macAddress, 0, this.macAddress, 0, 6);
			this.register = register;
		}

		public String getSite() {
			return site;
		}

		public String getUser() {
			return user;
		}

		public final byte[] getMacAddress() {
			return macAddress;
		}

		public boolean isRegister() {
			return register;
		}
	};

	/**
	 * Sorted by key, so firstEntry is the lowest key, not the first one enqueued.
	 */
	private TreeMap<String, PushDeviceEntry> devices = new TreeMap<String, PushDeviceEntry>();
	private SyncCallback callback = null;

	public PushSyncTask(SyncMode mode, SyncCallback callback) {
		this.mode = mode;
		this.callback = callback;
	}

	/**
	 * When the legacy check fails, run never happens and the callback is never called.
	 */
	public void start() {
		if(OemBranding.OemChecks.isLegacyOemSupported()) {
			new Thread(this).start();
		}
	}

	/**
	 * A second entry with the same address and user is rejected and the first one kept, e.g.
	 * register true then false leaves only the registration.
	 */
	public boolean enqueue(String site, String user, byte[] macAddress, boolean register) {
		String key = DeviceSessionRegistry.buildKey(macAddress, user);

		if(devices.containsKey(key)) {
			return false;
		}

		PushDeviceEntry item = new PushDeviceEntry(site, user, macAddress, register);

		devices.put(key, item);

		return true;
	}

	@Override
	public void run() {
		// The server address must be set before any of the provider calls below.
		PushProvider.getPush().setPushManageServer(PushManager.getInstance().getOemInfo().getHost(), PushManager.getInstance().getOemInfo().getPort());

		// In REGISTRATION mode only this entry is processed and the rest are ignored.
		Map.Entry<String, PushDeviceEntry> entry = devices.firstEntry();

		boolean ok = false;
		String androidId = PushManager.getInstance().getAndroidId();
		String pushId = PushManager.getInstance().getStoredRegistrationKey(MainApp.getAppContext());
		String packageName = PushManager.getInstance().getOemInfo().getPackageName();
		String site = "";
		boolean register = false;


		if(mode == SyncMode.REGISTRATION) {
			PushDeviceEntry item = entry.getValue();

			site = item.getSite();
			register = item.isRegister();

			// Defaults to true so that when the server is not contacted the local registry is
			// still updated; e.g. a second site using the same user and address skips the server
			// call but is still added.
			boolean isInService = true;

			// Only contact the push server for the first registration or the last unregistration
			if((item.isRegister() && DeviceSessionRegistry.getInstance().isNew(item.getUser(), item.getMacAddress())) ||
					(!item.isRegister() && DeviceSessionRegistry.getInstance().isUnique(item.getUser(), item.getMacAddress()))) {
				isInService = PushProvider.getPush().registerPushService(androidId, pushId, item.getUser(), item.getMacAddress(), item.isRegister(), packageName);
			}

			if(isInService) {
				if(item.isRegister()) {
					DeviceSessionRegistry.getInstance().add(item.getUser(), item.getMacAddress(), item.getSite());
				} else {
					DeviceSessionRegistry.getInstance().remove(item.getUser(), item.getMacAddress(), item.getSite());
				}
			}

			ok = isInService;
		} else {
			// Each entry is recorded as registered before the request result is known, whatever
			// its register flag.
			List<RPushDevice> list = new ArrayList<RPushDevice>();

			// Collect all enqueued sites to be sent to the push service in one request
			for(PushDeviceEntry value : new ArrayList<PushDeviceEntry>(devices.values())) {
				RPushDevice pushDevice = new RPushDevice();

				pushDevice.setValues(packageName, androidId, pushId, value.getUser(), value.getMacAddress());

				list.add(pushDevice);

				// record the site as registered
				DeviceSessionRegistry.getInstance().add(value.getUser(), value.getMacAddress(), value.getSite());
			}

			RPushDevice[] remoteDevices = list.toArray(new RPushDevice[list.size()]);

			ok = PushProvider.getPush().registerPushOnDeviceList(androidId, pushId, packageName, remoteDevices);

			Log.i(TAG, "sync result = " + ok);
		}

		// In SYNC mode site stays "" and register stays false, so success reports ("", false) and
		// failure ("", true).
		if(this.callback != null) {
			if(ok) {
				this.callback.onSuccess(site, register);
			} else {
				this.callback.onFailure(site, !register);
			}
		}
	}
}
