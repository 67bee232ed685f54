/*
 * Owns the one RWatcher and the one WatcherCallback allowed to use it, and turns watcher listener
 * events into callback calls. startWatching claims the callback slot and starts the watcher. The
 * slot is freed when a disconnect is forwarded, when start fails, or by clearCallbackAndStop. A
 * connect with state 0 and a frame wider than 512 both end the session early. createWatcher must
 * run before startWatching succeeds.
 */
package com.zennenor.android.widgetx.redx;

import android.os.Bundle;

import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.CaptureInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RPtzPreset;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RUpgradeDevice;
import com.zennenor.android.redx.RUpgradeFile;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.ConnectionUtil;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

class WidgetWatcherWrapper implements RWatcherListener {
	@SuppressWarnings("unused")
	private static final String TAG = WidgetWatcherWrapper.class.getSimpleName();
	
	private static WidgetWatcherWrapper instance = null;
	
    public static final WidgetWatcherWrapper getInstance() {
    	if (instance == null)
    		instance = new WidgetWatcherWrapper();
    	
    	return instance;
    }
    
    private WidgetWatcherWrapper() {
    }
    
    /**
     * Implemented in this package by WidgetUpdater and WidgetWatcherController. Only one can be
     * held in the callback field at a time.
     */
    public interface WatcherCallback {
    	void onConnectFailed(int error);
    	void onDisconnected(int condition, int streamError, RDisconnectInfo di);		
    	void onFrameLoaded(CaptureInfo ci);
    	void onStatusLoaded(RStatus status);
    };
    
    /**
     * Single callback slot. While it is non-null, other startWatching calls return -1.
     */
    private WatcherCallback callback = null;

	private RWatcher watcher = null;

	/**
	 * Returns -1 without starting when no watcher exists, a callback is already set, the site is
	 * null, or the watcher is connecting or starting. Otherwise it returns the watcher's own start
	 * result.
	 */
	public int startWatching(SiteInfo si, WatcherCallback callback) {
		int error = -1;
		
		if (watcher == null || this.callback != null)
			return error;
		
		if (si == null || isConnecting() || isStarting())
			return error;
		// Set before start so that events raised during start reach the caller. It is cleared
		// again if start returns a negative value.
		this.callback = callback;
				
		// The DVRNS address and port from AppSettings are given to RCore only when the network is
		// available and the site uses VRNS. The first start argument is 1 for such sites and 0
		// otherwise.
		if (ConnectionUtil.isNetworkAvailable()) {
			if (si.isUsedVrns())
				RCore.getInstance().setDvrnsServer(AppSettings.getInstance().getDvrnsAddress(), AppSettings.getInstance().getDvrnsPort());
		}
		
		error = watcher.start(si.isUsedVrns() ? 1 : 0, si.getAddress(), si.getPort(), si.getUserId(),
				si.getPassword(), si.isUnity());
				
		if (error < 0)
			this.callback = null;
		
		return error;
	}
	
	/**
	 * Does nothing when no watcher exists or another callback holds the slot; with an empty slot
	 * any caller can stop. The slot itself is freed only by onDisconnected or
	 * clearCallbackAndStop.
	 */
	public void stopWatching(WatcherCallback callback) {
		if (watcher == null || (this.callback != null && callback != this.callback))
			return;
		
		watcher.stop();
	}
	
    public boolean setChannelsEnabled(boolean [] enables, int ch) {
    	return (watcher == null) ? false : watcher.setChannelsEnabled(enables, ch);
    }
	
	public boolean isWatcherCreated() {
		return (watcher != null);
	}
	
	public synchronized void createWatcher() {
		if (watcher == null) {
			watcher = new RWatcher();
			watcher.setListener(this);
		}
	}
	
	/**
	 * The listener is detached and the field nulled, so isWatcherCreated returns false and
	 * startWatching returns -1 until createWatcher runs again.
	 */
	public synchronized void destroyWatcher() {
		if (watcher != null) {
			watcher.setListener((RWatcherListener)null);
			watcher.release();
			watcher = null;			
		}
	}
	
	public boolean isConnecting() {
		return (watcher != null) ? watcher.isConnecting() : false;
	}

	public boolean isStarting() {
		return (watcher != null) ? watcher.isStarting() : false;
	}
	
	/**
	 * 0 when there is no watcher, the same value that onConnected treats as ending the session.
	 */
	public int getWatcherState() {
		return (watcher != null) ? watcher.getState() : 0;
	}

	/**
	 * The slot is emptied before stop, so a disconnect reported after this point is not forwarded.
	 */
	public void clearCallbackAndStop() {
		if (watcher != null) {
			callback = null;
			watcher.stop();
		}
	}
	
	/**
	 * This and the other empty handlers receive audio, event, PTZ, password, upgrade, push, setup
	 * and authentication events that the widget code does not use.
	 */
	@Override
	public void onAudioConnected() {
	}

	@Override
	public void onAudioDisconnected(int condition) {
	}

	@Override
	public void onConnected() {
		// State 0 on connect ends the session: the callback is captured, the slot cleared and the
		// watcher stopped. Then the captured callback gets onDisconnected with condition -1000 on
		// a new thread. Any other state is passed to onConnectFailed.
		int state = getWatcherState();
		if (state == 0) {
			final WatcherCallback cb = callback;
			clearCallbackAndStop();
			
			(new Thread() {
				public void run() {
					if (cb != null)
						cb.onDisconnected(-1000, 0, null);
				}
			}).start();
		} else {
			if (callback != null)
				callback.onConnectFailed(state);
		}
	}

	@Override
	public void onDisconnected(int nCondition, int nStreamError, RDisconnectInfo di) {
		// Forwarded once, then the slot is freed so that the next startWatching is accepted.
		if (callback != null)
			callback.onDisconnected(nCondition,  nStreamError, di);
		
		callback = null;
	}

	@Override
	public void onEventLoaded(REvent arg0) {
	}

	@Override
	public void onFrameLoaded(int ch, RString evt, RDateTime rdt,
							long timestamp, RSize capSize, RSize bitmapSize) {
		// frames wider than 512 end the session
		if (capSize.getWidth() > 512) {
			// The callback is dropped before stopping, so it is told of neither this frame nor a
			// later disconnect. Instead, the reason -1000 is posted to WatchActivity on a new
			// thread.
			clearCallbackAndStop();
			
			(new Thread() {
				public void run() {
					Bundle data = new Bundle();					
					data.putInt("DISCONNECTED_REASON", -1000);
					WatchActivity.dispatchMessage(80160002, data);
				}
			}).start();
		} else {
			// A width of exactly 512 still passes. The frame is wrapped with its channel, event
			// text, time, timestamp and both sizes, and dropped if no callback is set.
			CaptureInfo captured = new CaptureInfo(ch,
					evt, rdt, timestamp, capSize,
					bitmapSize);
			
			if (callback != null)
				callback.onFrameLoaded(captured);
		}
	}

	@Override
	public void onReceiveAudioData(byte[] arg0) {
	}

	@Override
	public void onReceiveFormatResult(int arg0) {
	}

	@Override
	public void onReceivePasswordReissueAuthConfirmResponse(int arg0,
			RString arg1, RString arg2) {
	}	

	@Override
	public void onReceivePasswordReissueCancelResponse(int arg0, RString arg1) {
	}

	@Override
	public void onReceivePasswordReissueResponse(int arg0, RString arg1,
			RString arg2) {
	}

	@Override
	public void onReceivePasswordReissueStartResponse(int arg0, RString arg1,
			int arg2) {
	}

	@Override
	public void onReceivePasswordReissueStatusResponse(int arg0, RString arg1,
			int arg2) {
	}

	@Override
	public void onReceivePasswordResetResponse(int arg0, int[] arg1) {
	}

	@Override
	public void onReceivePasswordResetStartResponse(RString arg0) {
	}

	@Override
	public void onReceivePtzAutoFocusBegin(int arg0) {
	}

	@Override
	public void onReceivePtzAutoFocusEnd(int arg0) {
	}

	@Override
	public void onReceivePtzPreset(int arg0, RPtzPreset[] arg1) {
	}

	@Override
	public void onReceivePushEnabledResult(int arg0) {
	}

	@Override
	public void onReceivePushEnabledStatus(boolean arg0) {
	}

	@Override
	public void onReceiveRawProtocol(long ticks, int nProtocol) {
	}

	@Override
	public void onReceiveReceivingAudioFormat(RAudioFormat arg0) {
	}

	@Override
	public void onReceiveRemoteUpgradeDeviceCancel(int recv, int res) {
	}

	@Override
	public void onReceiveRemoteUpgradeDeviceCheck(int recv, RUpgradeDevice[] devs) {
	}

	@Override
	public void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] info) {
	}
	
	@Override
	public void onReceiveRemoteUpgradeStatus(int channel, int progress,
			boolean live_connected, int status_check_count) {
	}

	@Override
	public void onReceiveResponseGpbSetup(long arg0, int arg1) {
	}

	@Override
	public void onReceiveResponseModifyGpbSetupResult(long arg0, int arg1) {
	}

	@Override
	public void onReceiveSendingAudioFormat(RAudioFormat arg0) {
	}

	@Override
	public void onReceiveTwoFactorAuthenticationRegisterResult(int arg0,
			int arg1) {
	}	

	@Override
	public void onReceiveTwoFactorAuthenticationVerificationResult(int arg0,
			int arg1) {
	}

	@Override
	public void onReceiveUwbCommandResponse(long arg0, int arg1) {
	}

	@Override
	public void onStatusLoaded(RStatus status) {		
		// Forwarded unchanged; with an empty slot the status is dropped.
		if (callback != null)
			callback.onStatusLoaded(status);
	}	
}
