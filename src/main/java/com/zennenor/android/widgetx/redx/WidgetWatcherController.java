/*
 * Gives a listener-based client access to the shared watcher. startWatching registers this
 * controller as the wrapper's single callback. Disconnects are passed on with their condition, and
 * each status report becomes a list of channel name strings plus the raw status array. Frame and
 * connect-failure events are ignored. The other methods delegate to the wrapper, so its one
 * callback slot is shared with WidgetUpdater, and startWatching returns -1 while that slot is
 * held.
 */
package com.zennenor.android.widgetx.redx;

import com.zennenor.android.rasmobile.data.CaptureInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;

import java.util.ArrayList;

public class WidgetWatcherController implements WidgetWatcherWrapper.WatcherCallback {
	@SuppressWarnings("unused")
	private static final String TAG = WidgetWatcherController.class.getSimpleName();
	
	private static WidgetWatcherController instance = null;
	
    public static WidgetWatcherController getInstance() {
    	if (instance == null)
    		instance = new WidgetWatcherController();
    	
    	return instance;
    }
    
    public static interface InfoListener {
    	void onDisconnected(int cond, RDisconnectInfo di);
    	void onInfoLoaded(ArrayList<String> names, int [] stats);
    };
    
    /**
     * While null, disconnect and status events are dropped. It is set through setListener.
     */
    private InfoListener listener = null;
    
	public int startWatching(SiteInfo si) {
		return WidgetWatcherWrapper.getInstance().startWatching(si, this);
	}
	
	@Override
	public void onConnectFailed(int error) {
	}

	@Override
	public void onDisconnected(int cond, int streamError, RDisconnectInfo di) {
		if (listener != null)
			listener.onDisconnected(cond, di);
	}

	@Override
	public void onFrameLoaded(CaptureInfo ci) {
	}

	@Override
	public void onStatusLoaded(RStatus status) {
		if (listener != null) {
			RString [] strings = status.getChannelNames();
			ArrayList<String> names = new ArrayList<String>();
			
			// Names are added in the order of getChannelNames, each converted with toString.
			for (RString string : strings)
				names.add(string.toString());
			
			listener.onInfoLoaded(names, status.getChannelStatuses());
		}
	}

	public void setListener(InfoListener listener) {
		this.listener = listener;
	}

	public void createWatcher() {
		WidgetWatcherWrapper.getInstance().createWatcher();
	}
	
	public void destroyWatcher() {
		WidgetWatcherWrapper.getInstance().destroyWatcher();
	}
	
	public boolean isWatcherCreated() {
		return WidgetWatcherWrapper.getInstance().isWatcherCreated();
	}
	
	/**
	 * Calls stopWatching with this controller. The wrapper stops the watcher when no callback is
	 * registered or when this controller is the registered one.
	 */
	public void registerCallback() {
		WidgetWatcherWrapper.getInstance().stopWatching(this);
	}

	/**
	 * Drops whichever callback is registered, WidgetUpdater's included, before stopping the
	 * watcher.
	 */
	public void clearCallbackAndStop() {
		WidgetWatcherWrapper.getInstance().clearCallbackAndStop();
	}

	/**
	 * False when no watcher exists; otherwise true while the watcher reports starting or
	 * connecting.
	 */
	public boolean isActive() {
		return WidgetWatcherWrapper.getInstance().isStarting() || WidgetWatcherWrapper.getInstance().isConnecting();
	}
}
