/*
 * Runs a one-shot camera picker for a home-screen widget. onCreate reads the widget id, site name
 * and starting camera from the intent extras into fields that the dialog callback later reads and
 * overwrites. It sets this activity as the watcher listener before starting connection context 1,
 * and every connection call here uses that same context. Picking, cancelling and leaving the app
 * all end in cancelConnection(1). onDestroy detaches the listener and sends MainWidgetProvider a
 * PerformUpdate and then a Done message for the widget id.
 */
package com.zennenor.android.widgetx;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.NetworkBaseActivity;
import com.zennenor.android.rasmobile.activity.dialog.CameraListDialog;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.StringUtil;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.widgetx.data.WidgetInfo;
import com.zennenor.android.widgetx.data.WidgetRepository;
import com.zennenor.android.widgetx.redx.WidgetWatcherController;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;

/**
 * Transparent activity that connects to one site, shows its camera list and stores the chosen
 * camera for the widget whose id arrives in the launching intent. Connection callbacks are
 * repackaged as Bundles and sent through dispatchMessage, so the real handling happens in
 * onAppMessage.
 */
public class WidgetTransparentActivity extends NetworkBaseActivity implements WidgetWatcherController.InfoListener
{
	public static final String TAG = WidgetTransparentActivity.class.getSimpleName();

	/**
	 * Message ids for dispatchMessage. Each is passed to subscribe in subscribeMessages and to
	 * unsubscribe in unsubscribeMessages, so a new id needs both.
	 */
	private static final int HID_CONNECTED = 0x00400001;
	private static final int HID_ON_DISCONNECTED = 0x00400002;
	private static final int HID_SELECT_CAMERA = 0x00400003;

	private ProgressOverlay progressOverlay = null;
	/**
	 * Set in onCreate from WATCH_SITENAME, or empty when the intent has no extras; it names the
	 * SiteManager site and is saved with the chosen camera.
	 */
	private String siteName = "";
	/**
	 * The starting selection from WATCH_CAMERA, 0 when absent; onSelect replaces it with the
	 * chosen index before saving.
	 */
	private int cameraIndex = 0;
	/**
	 * INVALID_APPWIDGET_ID when the intent lacks the extra; onSelect and onDestroy use the value
	 * as it stands.
	 */
	private int widgetId = 0;

	/**
	 * A half-transparent black layer (alpha 128 of 255) with a centred spinner, filling the
	 * otherwise see-through window from onCreate on.
	 */
	private class ProgressOverlay extends RelativeLayout
	{
		private ProgressBar progressBar = null;

		public ProgressOverlay(Context context)
		{
			super(context);

			setBackgroundColor(Color.argb(128, 0, 0, 0));

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			progressBar = new ProgressBar(context);
			progressBar.setLayoutParams(params);
			addView(progressBar);
		}

		/**
		 * Fades over 250 ms between alpha 0 and 1. clearAnimation first stops any running fade,
		 * and nothing animates when the visibility already matches, so repeated calls with the
		 * same value change nothing.
		 */
		public void setProgressVisible(boolean visible)
		{
			clearAnimation();
			int visibility = visible ? VISIBLE : GONE;
			if (visibility != getVisibility())
			{
				setVisibility(visibility);
				float fromAlpha = visible ? 0.0f : 1.0f;
				float toAlpha = visible ? 1.0f : 0.0f;
				AnimationSet animation = new AnimationSet(false);
				animation.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
				animation.setDuration(250);
				startAnimation(animation);
			}
		}
	}

	@Override
	public void onConnectionStatus(int connectType, int status) {
		dismissConnectingDialog();
	}
	
	@Override
	public void onAppMessage(int messageType, Bundle data)
	{
        if (messageType == HID_CONNECTED) {
			// Context 1 is disconnected as soon as camera info arrives; the dialog works only from
			// the titles and statuses in the Bundle.
			disconnect(1);

			if (data != null) {
				ArrayList<String> oldCameraTitles = data.getStringArrayList("STRING_ARRAY");
				if (oldCameraTitles != null) {
					int[] cameraStatusArray = data.getIntArray("INT_ARRAY");
					// Both arrays must be present, or no dialog is shown.
					if (cameraStatusArray != null) {
						for (int i = 0; i < oldCameraTitles.size(); i++) {
							// A blank title gets the localized camera label plus a 1-based number,
							// so an empty third entry becomes that label followed by 3.
							if (oldCameraTitles.get(i).isEmpty()) {
								oldCameraTitles.set(i, StringUtil.getString(R.string.RS_CAM) + (i + 1));
							}
						}

						final String[] cameraTitles = oldCameraTitles.toArray(new String[oldCameraTitles.size()]);
						// Both callbacks end in cancelConnection(1), whether or not a camera was
						// chosen.
						CameraListDialog.show(this, cameraIndex, 1, cameraTitles, new CameraListDialog.CameraListCallback() {
							@Override
							public void onCancel() {
								cancelConnection(1);
							}

							@Override
							public void onSelect(int which, int count) {
								// The result indexes both cameraTitles and cameraStatusArray, so
								// both must hold at least cameraIndex + 1 entries. The list shows
								// one camera a page, so which 2 with count 1 gives camera 2.
								cameraIndex = which * count;

								Intent result = new Intent();
								// The result repeats the site and camera under the same extra keys
								// onCreate reads, and puts the widget id under INT.
								result.putExtra("INT", widgetId);
								result.putExtra("WATCH_SITENAME", siteName);
								result.putExtra("WATCH_CAMERA", cameraIndex);

								// Save the current widget
								WidgetInfo updatedWidget = WidgetRepository.getInstance().loadWidget(WidgetTransparentActivity.this, widgetId);
								// loadWidget returns null when no site name is stored for this id;
								// a fresh WidgetInfo then keeps the default values of the fields
								// not set below, such as its date-time.
								if(updatedWidget == null)
								{
									updatedWidget = new WidgetInfo(widgetId);
								}

								updatedWidget.setSiteName(siteName);
								updatedWidget.setSelectedCamera(cameraIndex);
								updatedWidget.setCameraCount(cameraTitles.length);
								updatedWidget.setCameraTitle(cameraTitles[cameraIndex]);
								updatedWidget.setCameraStatus(cameraStatusArray[cameraIndex]);
								// Cleared on every selection, even when the same camera is picked
								// again.
								updatedWidget.setImageUpdated(false);
								WidgetRepository.getInstance().saveWidget(WidgetTransparentActivity.this, widgetId, updatedWidget);


								// Only this path sets RESULT_OK; onCancel leaves whatever result
								// was set before.
								setResult(RESULT_OK, result);
								cancelConnection(1);
							}
						});
					}
				}
			}
        } else if (messageType == HID_ON_DISCONNECTED) {
			int reason = 0;
			RDisconnectInfo attachment = null;

			if (data != null) {
				reason = data.getInt("DISCONNECTED_REASON");
				attachment = (RDisconnectInfo) data.getParcelable("DISCONNECTED_INFO_ATTACHMENT");
			}
			
			reportDisconnected(1, reason, attachment);
		} else if(messageType == HID_SELECT_CAMERA) {
			// Reached from handleAppBackground, so leaving the app ends the pick with
			// RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			cancelConnection(1);
		}
	}

	/**
	 * The int argument is stored as the disconnect reason and the RDisconnectInfo as the
	 * attachment, under the keys onAppMessage reads.
	 */
	@Override
	public void onDisconnected(int reason, RDisconnectInfo info) {
		Bundle bundle = new Bundle();
		bundle.putInt("DISCONNECTED_REASON", reason);
		// A null info leaves the attachment key out, and onAppMessage then reads null for it from
		// getParcelable.
		if(info != null)
		{
			bundle.putParcelable("DISCONNECTED_INFO_ATTACHMENT", info);
		}
		dispatchMessage(HID_ON_DISCONNECTED, bundle);
	}

	@Override
	public void onInfoLoaded(ArrayList<String> oldCameraTitles, int[] cameraStatusArray) {
        Bundle bundle = new Bundle();
		bundle.putStringArrayList("STRING_ARRAY", oldCameraTitles);
		bundle.putIntArray("INT_ARRAY", cameraStatusArray);
		dispatchMessage(HID_CONNECTED, bundle);
	}
	
	@Override
	public boolean allowLock()
	{
		return false;
	}

	@Override
	public boolean connectSite(ListItem item, int context)
	{
		boolean success = false;
		// Only context 1 with a DEVICE item is handled; anything else returns false without
		// touching the watcher.
		if (context == 1)
		{
			if (item.getType() == ListItem.ItemType.DEVICE)
			{
				int code = WidgetWatcherController.getInstance().startWatching((SiteInfo) item);
				// A negative code means the start failed: registerCallback is called, and the code
				// is stored as the disconnect reason only when isUsedVrns is true, otherwise the
				// reason is 0.
				if (code < 0)
				{
					WidgetWatcherController.getInstance().registerCallback();
					setDisconnectInfo(context, ((SiteInfo) item).isUsedVrns() ? code : 0, null);
				}
				else
				{
					success = true;
				}
			}
		}
		return success;
	}
	
	@Override
	protected void handleAppBackground()
	{
		// Clearing the listener before destroyWatcher stops onInfoLoaded calls to this activity;
		// the HID_SELECT_CAMERA message then cancels the pick through onAppMessage.
		WidgetWatcherController.getInstance().setListener(null);
		WidgetWatcherController.getInstance().registerCallback();
		WidgetWatcherController.getInstance().destroyWatcher();
		dispatchMessage(HID_SELECT_CAMERA, null);
		super.handleAppBackground();
	}
	
	@Override
	protected void handleAppForeground()
	{
		super.handleAppForeground();
	}
	  
	@Override
	protected int getBackgroundResId()
	{
		return R.drawable.deprecated;
	}

	@Override
	protected ViewGroup createContainer()
	{
		return null;
	}

	@Override
	public void subscribeMessages()
	{
		subscribe(HID_CONNECTED);
		subscribe(HID_ON_DISCONNECTED);
		subscribe(HID_SELECT_CAMERA);
	}

	@Override
	protected void unsubscribeMessages()
	{
		unsubscribe(HID_CONNECTED);
		unsubscribe(HID_ON_DISCONNECTED);
		unsubscribe(HID_SELECT_CAMERA);
	}
	
	@Override
	public boolean onConnectionClosed(int context)
	{
		// Context 1 reports true whether or not the watcher is active; other contexts return
		// false.
		if (context == 1)
		{
			if (WidgetWatcherController.getInstance().isActive())
			{
				WidgetWatcherController.getInstance().registerCallback();
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onConnectionEnded(int context)
	{
		dismissConnectingDialog();
	}

	@Override
	public void onBackPressed()
	{
		// Back does nothing while DialogManager reports a dialog showing.
		if (!DialogManager.getInstance().isShowing())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Unless DeviceUtil reports a Honeycomb-sized screen, the window is locked to portrait.
		if(!DeviceUtil.isHoneycombSizedScreen())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		LinearLayout container = new LinearLayout(this);
		container.setBackgroundColor(Color.argb(0, 0, 0, 0));
		setContentView(container);

		progressOverlay = new ProgressOverlay(this);
		container.addView(progressOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		progressOverlay.setProgressVisible(true);
		
    	Bundle extras = getIntent().getExtras();
    	widgetId = extras != null ? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;
		siteName = extras != null ? extras.getString("WATCH_SITENAME") : "";
		cameraIndex = extras != null ? extras.getInt("WATCH_CAMERA", 0) : 0;

		SiteInfo site = null;
		if(!siteName.isEmpty())
		{
			site = SiteManager.getInstance().getSite(siteName);
		}

		// An empty name, or one SiteManager does not return, ends here with RESULT_CANCELED and no
		// connection.
		if (site == null)
		{
			setResult(RESULT_CANCELED);
		}
		else
		{
			// The watcher is created only once and then reused. The listener has to be set before
			// startConnection so that info loaded during the connection reaches onInfoLoaded.
			if (!WidgetWatcherController.getInstance().isWatcherCreated())
			{
				WidgetWatcherController.getInstance().createWatcher();
			}
			WidgetWatcherController.getInstance().setListener(this);
			startConnection(this, 1, site);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Detaching here stops the controller singleton from keeping a reference to this destroyed
		// activity.
		WidgetWatcherController.getInstance().setListener(null);

		// PerformUpdate goes out before Done for the same id, including INVALID_APPWIDGET_ID when
		// the intent had none.
		MainWidgetProvider.dispatchAction(new MainWidgetProvider.WidgetMessage(MainWidgetProvider.WidgetMessage.WidgetCommand.PerformUpdate, widgetId), this);
		MainWidgetProvider.dispatchAction(new MainWidgetProvider.WidgetMessage(MainWidgetProvider.WidgetMessage.WidgetCommand.Done, widgetId), this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
}
