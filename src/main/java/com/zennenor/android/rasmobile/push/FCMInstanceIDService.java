package com.zennenor.android.rasmobile.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.redx.PushProvider;

/**
 * FCMInstanceIDService is a service that is called from the Google Play services, to handle an
 * asynchronous token refresh for the 'application'.
 */

public class FCMInstanceIDService extends FirebaseInstanceIdService {
	private static final String TAG = FCMInstanceIDService.class.getSimpleName();

	/**
	 * Sends newToken and oldToken to the push server. If MainApp is already initialized this runs
	 * on the calling thread; otherwise a new thread polls every 100 ms and registers once it is.
	 */
	public static void registerPushToken(final String newToken, final String oldToken) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				PushProvider.getPush().setPushManageServer(PushManager.getInstance().getOemInfo().getHost(),
										 PushManager.getInstance().getOemInfo().getPort());

				PushProvider.getPush().registerDeviceToken(newToken, PushManager.getInstance().getAndroidId(), PushManager.getInstance().getOemInfo().getPackageName(), oldToken);
			}
		};

		// Wait for the application to be initialized before talking to the push server
		if(!MainApp.isInitialized()) {
			Thread t = new Thread() {
				@Override
				public void run() {
					// An interrupt is only logged and the loop keeps waiting, so this thread ends
					// only after initialization.
					while(!MainApp.isInitialized()) {
						try {
							Thread.sleep(100);
						} catch(InterruptedException ex) {
							ex.printStackTrace();
						}
					}

					runnable.run();
				}
			};

			t.start();
		} else {
			runnable.run();
		}
	}

	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		/*
		 * Get updated InstanceID token.
		 */
		String token = FirebaseInstanceId.getInstance().d();

		// replaceRegistrationKey stores the new token and returns the previous one, so the server
		// receives both.
		registerPushToken(token, PushManager.getInstance().replaceRegistrationKey(this, token));
	}
}
