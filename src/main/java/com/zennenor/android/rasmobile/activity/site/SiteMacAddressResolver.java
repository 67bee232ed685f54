/*
 * Runs as a thread that also serves as a scanner listener: each scanned device is merged into the
 * DeviceInfoStore given at construction, and when a scan finishes, message 1114115 is dispatched
 * with the reason under "SITEINFO_REASON". run prepares a Looper on the thread and loops until it
 * is quit. getHandler returns the handler of the activity given at construction.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennenor.android.rasmobile.activity.MessageBaseActivity;
import com.zennenor.android.rasmobile.activity.common.HandlerProvider;
import com.zennenor.android.rasmobile.data.DeviceInfoStore;
import com.zennenor.android.rasmobile.data.DeviceSessionRegistry.RegistryEntry;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.scanner.RScannerListener;

import java.util.ArrayList;
import java.util.List;

public class SiteMacAddressResolver extends Thread implements HandlerProvider, RScannerListener {
	private static final String TAG = SiteMacAddressResolver.class.getName();

	private MessageBaseActivity activity;
	private DeviceInfoStore siteRegistry;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that initializes this
	 * class; messages only reach the default handling.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public SiteMacAddressResolver(MessageBaseActivity activity, DeviceInfoStore siteRegistry) {
		this.activity = activity;
		this.siteRegistry = siteRegistry;
	}

	@Override
	public Handler getHandler() {
		// Delegates to the activity given at construction.
		return activity.getHandler();
	}

	@Override
	public void onScanProgress(int scanId, int progress) {

	}
	static private boolean scanning = false;
	static private ProgressDialog progressDialog = null;
	static private ResolverState state = null;
	static private ArrayList<String> macAddresses = new ArrayList<String>();
	static private List<RegistryEntry> siteList = null;
	static private boolean resolving = false;

	@Override
	public void onDeviceAuthenticated(boolean result, RDeviceInfo deviceInfo) {

	}

	@Override
	public void onDeviceScanned(int scanId, RDeviceInfo deviceInfo) {
		// Runs on whichever thread the scanner calls back on; every scanned device is passed to
		// addOrMerge.
		siteRegistry.addOrMerge(deviceInfo);
	}

	@Override
	public void onScanFinished(int scanId, int reason) {
		Bundle data = new Bundle();
		data.putInt("SITEINFO_REASON", reason);
		// Sent through the static dispatchMessage, so it does not go through the activity field.
		MessageBaseActivity.dispatchMessage(1114115, data);
	}

	@Override
	public void run() {
		// With no Runnable target, Thread.run does nothing, so the thread's work is the Looper
		// alone.
		super.run();
		Looper.prepare();
		// Blocks until the Looper is quit, which keeps the thread alive.
		Looper.loop();
	}

	private class ResolverState {
	}
}
