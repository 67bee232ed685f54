/*
 * Draws and drives a home-screen widget that shows a camera frame for a stored site and camera.
 * updateWidget and renderWidget build each widget's views and attach three click targets that
 * broadcast back to this provider. onReceive decodes those broadcasts into a WidgetMessage, and
 * dispatchAction runs most commands on one static worker thread. A static busy flag, guarded by
 * lock, admits one camera change or image update at a time. Only a Done message or onDeleted
 * clears that flag, so every early exit on those paths dispatches Done.
 */
package com.zennenor.android.widgetx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.activity.SplashActivity;
import com.zennenor.android.rasmobile.activity.common.LaunchTarget;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.util.NetworkUtil;
import com.zennenor.android.rasmobile.util.StringUtil;
import com.zennenor.android.rasmobile.util.WorkerThread;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.widgetx.MainWidgetProvider.WidgetMessage.WidgetCommand;
import com.zennenor.android.widgetx.data.WidgetInfo;
import com.zennenor.android.widgetx.data.WidgetRepository;
import com.zennenor.android.widgetx.redx.WidgetUpdater;
import com.zennenor.android.widgetx.redx.WidgetWatcherController;
import com.tbeye.android.tbmobile.R;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class MainWidgetProvider extends AppWidgetProvider {

	public static final String TAG = MainWidgetProvider.class.getSimpleName();

	/**
	 * A widget command together with the id of the widget it is meant for.
	 */
	public static class WidgetMessage {

		public enum WidgetCommand {

			Unknown, RequestChangeCamera, UpdateImage, LaunchApp, ChangeOrientation, PerformUpdate, Done;

			/**
			 * The tag is the binary name of WidgetMessage, a dot, then the constant name, for
			 * example "com.zennenor.android.widgetx.MainWidgetProvider$WidgetMessage.UpdateImage".
			 * No tag is a prefix of another, so prefix matching in parseIntent is unambiguous.
			 */
			protected final String tag() {
				return WidgetMessage.class.getName() + "." + this.name();
			}
		}

		/**
		 * Stays Unknown when parseIntent finds no matching tag, and dispatchAction ignores
		 * Unknown.
		 */
		public WidgetCommand action = WidgetCommand.Unknown;

		/**
		 * Stays -1 when the intent has no recognised action.
		 */
		public int widgetId = -1;

		protected WidgetMessage() {
		}

		public WidgetMessage(WidgetCommand action, int widgetId) {

			this.action = action;
			this.widgetId = widgetId;
		}

		/**
		 * Creates an intent whose action carries the command tag followed by the widget id.
		 */
		public static final Intent createIntent(Context context, Class<?> cls, WidgetCommand command, int widgetId) {

			Intent intent = new Intent(context, cls);
			// Appending the id makes the action differ per command and per widget, so the pending
			// intents for different widgets and buttons do not match each other. For example,
			// UpdateImage on widget 7 gives the tag followed by "7".
			intent.setAction(command.tag() + widgetId);
			return intent;
		}

		/**
		 * Reads the command and the widget id back from an intent's action.
		 */
		public static WidgetMessage parseIntent(Intent intent) {

			WidgetMessage message = new WidgetMessage();

			if (intent != null) {

				final String action = intent.getAction();

				// Constants are tried in declaration order and the first matching tag wins. For a
				// tag followed by "12", the remainder "12" is parsed as the widget id, so the
				// suffix must be a decimal int.
				for (WidgetCommand command : WidgetCommand.values()) {

					final String tag = command.tag();

					if (action.startsWith(tag)) {

						message.action = command;
						message.widgetId = Integer.parseInt(action.substring(tag.length()));
						break;
					}
				}
			}

			return message;
		}

		@Override
		public String toString() {

			return String.format(Locale.getDefault(), "[%d] action = %s", widgetId, action.name());
		}
	}

	/**
	 * One thread, started when the class loads, receives every task posted through postTask.
	 * Widget work therefore runs off the broadcast caller's thread.
	 */
	private static WorkerThread worker = null;

	static {

		worker = new WorkerThread();
		worker.start();
	}

	public static void postTask(Runnable runnable) {

		worker.post(runnable);
	}

	/**
	 * Guards busy. This lock is separate from the class monitor used by the static synchronized
	 * methods.
	 */
	private static final Object lock = new Object();

	/**
	 * Set while a camera change or an image update is in progress.
	 */
	private static boolean busy = false;

	/**
	 * Loads settings and the site list only if they are not loaded yet, so repeated calls are
	 * cheap. Worker tasks call it before they look up a site by name.
	 */
	private static void ensureDataLoaded(Context context) {

		if (!AppSettings.getInstance().isInitialized()) {

			AppSettings.getInstance().load(context);
		}

		// Check the cached site data is valid.
		if (!SiteManager.getInstance().isLoaded()) {

			SiteManager.getInstance().load(context);
		}
	}

	/**
	 * Repaints the title and click targets first, then checks that the stored widget and its site
	 * still exist. If either is missing, it dispatches Done to release busy. Only a non-negative
	 * result from WidgetUpdater.start leaves busy set, and this method then sends no Done.
	 */
	private static synchronized void refreshWidget(Context context, int widgetId) {

		// -1 stands for "not started". It stays -1 when no network is found, so that case takes
		// the same failure branch as a negative start result.
		int resultCode = -1;

		ComponentName thisWidget = new ComponentName(context, MainWidgetProvider.class);
		MainWidgetProvider.updateWidget(context, thisWidget, AppWidgetManager.getInstance(context), widgetId);

		WidgetInfo widgetInfo = WidgetRepository.getInstance().loadWidget(context, widgetId);

		if (widgetInfo == null) {

			Log.v(TAG, "something wrong");
			MainWidgetProvider.dispatchAction(new WidgetMessage(WidgetCommand.Done, widgetId), context);
		}
		else {

			SiteInfo siteInfo = SiteManager.getInstance().getSite(widgetInfo.getSiteName());
			if (siteInfo == null) {

				Toast.makeText(context, context.getString(R.string.RS_WIDGET_IPC_FAIL_INFO_NULL), Toast.LENGTH_SHORT).show();
				MainWidgetProvider.dispatchAction(new WidgetMessage(WidgetCommand.Done, widgetId), context);
			}
			else {

				// The update is only started when a network is available.
				final boolean networkAvailable = (NetworkUtil.isMobileConnected() || NetworkUtil.isWifiAvailable() || NetworkUtil.isWimaxConnected());
				if (networkAvailable) {

					resultCode = WidgetUpdater.getInstance().start(context, widgetId, widgetInfo.getSiteName(), widgetInfo.getSelectedCamera());
				}

				if (resultCode < 0) {

					// Status 0 makes renderWidget draw the network-error bitmap. Setting
					// image-updated to false shows the refresh button, and the timestamp records
					// when the failure happened.
					widgetInfo.setCameraStatus(0);
					widgetInfo.setImageUpdated(false);
					widgetInfo.setDateTime(new RDateTime());
					WidgetRepository.getInstance().saveWidget(context, widgetId, widgetInfo);
					renderWidget(context, thisWidget, AppWidgetManager.getInstance(context), widgetId);
					MainWidgetProvider.dispatchAction(new WidgetMessage(WidgetCommand.Done, widgetId), context);
				}
			}
		}
	}

	/**
	 * Builds the widget's views without touching the frame image. The top label requests a camera
	 * change, the middle area and the frame request an image update, and the bottom button
	 * launches the app. Each pending intent uses the widget id as its request code and
	 * FLAG_UPDATE_CURRENT. If no record is stored for the id, only the click targets are set.
	 * getCameraTitle must not return null.
	 */
	public static synchronized void updateWidget(Context context, ComponentName widget, AppWidgetManager widgetManager, int widgetId) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		remoteViews.setOnClickPendingIntent(R.id.widgetViewUp, PendingIntent.getBroadcast(context, widgetId, WidgetMessage
		        .createIntent(context, MainWidgetProvider.class, WidgetCommand.RequestChangeCamera, widgetId), PendingIntent.FLAG_UPDATE_CURRENT));

		PendingIntent broadcast = PendingIntent.getBroadcast(context, widgetId, WidgetMessage.createIntent(context, MainWidgetProvider.class, WidgetCommand.UpdateImage,
		        widgetId), PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widgetViewMiddle, broadcast);
		remoteViews.setOnClickPendingIntent(R.id.widgetImageViewFrame, broadcast);

		remoteViews.setOnClickPendingIntent(R.id.widgetViewDownImageButton, PendingIntent.getBroadcast(context, widgetId, WidgetMessage.createIntent(context,
		        MainWidgetProvider.class, WidgetCommand.LaunchApp, widgetId), PendingIntent.FLAG_UPDATE_CURRENT));
		final WidgetInfo widgetInfo = WidgetRepository.getInstance().loadWidget(context, widgetId);
		if (widgetInfo != null) {

			if (!widgetInfo.getCameraTitle().isEmpty()) {

				remoteViews.setTextViewText(R.id.widgetViewUp, new StringBuilder().append(widgetInfo.getSiteName()).append(" ").append(widgetInfo.getCameraTitle()).toString());
			}
			else {

				// Without a camera title, the label uses the camera string resource and a
				// one-based index. A selected camera of 2 shows as 3.
				remoteViews.setTextViewText(R.id.widgetViewUp, new StringBuilder().append(widgetInfo.getSiteName()).append(" ").append(StringUtil.getString(R.string.RS_CAM))
				        .append(widgetInfo.getSelectedCamera() + 1).toString());
			}

			// show refresh button or not.
			remoteViews.setViewVisibility(R.id.widgetRefresh, widgetInfo.isImageUpdated() ? View.GONE : View.VISIBLE);
		}

		widgetManager.updateAppWidget(widgetId, remoteViews);
	}

	/**
	 * Does the same work as updateWidget and also replaces the loading image with a frame bitmap
	 * chosen from the stored camera status.
	 */
	public static synchronized void renderWidget(Context context, ComponentName widget, AppWidgetManager widgetManager, int widgetId) {

		Bitmap frameBitmap = null;

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		remoteViews.setOnClickPendingIntent(R.id.widgetViewUp, PendingIntent.getBroadcast(context, widgetId, WidgetMessage
		        .createIntent(context, MainWidgetProvider.class, WidgetCommand.RequestChangeCamera, widgetId), PendingIntent.FLAG_UPDATE_CURRENT));

		PendingIntent broadcast = PendingIntent.getBroadcast(context, widgetId, WidgetMessage.createIntent(context, MainWidgetProvider.class, WidgetCommand.UpdateImage,
		        widgetId), PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widgetViewMiddle, broadcast);
		remoteViews.setOnClickPendingIntent(R.id.widgetImageViewFrame, broadcast);
		remoteViews.setOnClickPendingIntent(R.id.widgetViewDownImageButton, PendingIntent.getBroadcast(context, widgetId, WidgetMessage.createIntent(context,
		        MainWidgetProvider.class, WidgetCommand.LaunchApp, widgetId), PendingIntent.FLAG_UPDATE_CURRENT));

		final WidgetInfo widgetInfo = WidgetRepository.getInstance().loadWidget(context, widgetId);
		if (widgetInfo != null) {

			if (!widgetInfo.getCameraTitle().isEmpty()) {

				remoteViews.setTextViewText(R.id.widgetViewUp, new StringBuilder().append(widgetInfo.getSiteName()).append(" ").append(widgetInfo.getCameraTitle()).toString());
			}
			else {

				remoteViews.setTextViewText(R.id.widgetViewUp, new StringBuilder().append(widgetInfo.getSiteName()).append(" ").append(StringUtil.getString(R.string.RS_CAM))
				        .append(widgetInfo.getSelectedCamera() + 1).toString());
			}

			// 0 selects the network-error image, 1 the cached frame for this widget id, and 2 the
			// no-video image. Any other value selects the deprecated image.
			switch (widgetInfo.getCameraStatus()) {

				case 0:

					// There is network error.
					frameBitmap = com.zennenor.android.widgetx.redx.BitmapCache.getNetworkErrorBitmap(context);
					break;

				case 1:

					// It is normal state: use the cached frame.
					frameBitmap = com.zennenor.android.widgetx.data.BitmapCache.getInstance().getCachedBitmap(widgetId);
					break;

				case 2:

					// There is no video.
					frameBitmap = com.zennenor.android.widgetx.redx.BitmapCache.getNoVideoBitmap(context);
					break;

				default:

					// The state is something wrong.
					frameBitmap = com.zennenor.android.widgetx.redx.BitmapCache.getDeprecatedBitmap(context);
					break;
			}

			// The bitmap is null?
			if (frameBitmap == null) {

				// But we must show the image frame
				frameBitmap = com.zennenor.android.widgetx.redx.BitmapCache.getDeprecatedBitmap(context);
			}

			// show refresh button or not.
			remoteViews.setViewVisibility(R.id.widgetRefresh, widgetInfo.isImageUpdated() ? View.GONE : View.VISIBLE);

			// Hide the loading image and show the frame.
			remoteViews.setViewVisibility(R.id.widgetLoadingImage, View.GONE);

			remoteViews.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
			remoteViews.setImageViewBitmap(R.id.widgetImageViewFrame, frameBitmap);
			remoteViews.setTextViewText(R.id.widgetOSDStatus, WidgetInfo.formatDateTime(context, widgetInfo.getDateTime()));
			remoteViews.setViewVisibility(R.id.widgetRefresh, widgetInfo.isImageUpdated() ? View.GONE : View.VISIBLE);
		}

		widgetManager.updateAppWidget(widgetId, remoteViews);
	}

	/**
	 * Routes one decoded command. A null message or a null action is ignored. RequestChangeCamera
	 * and UpdateImage are refused silently while busy is set. The other commands run regardless of
	 * busy.
	 */
	public static void dispatchAction(final WidgetMessage message, final Context context) {

		if (message == null || message.action == null) {

			return;
		}

		switch (message.action) {

			case RequestChangeCamera:

				// The check and the set happen under one lock, so two quick taps cannot both start
				// work. The second tap returns without queuing anything.
				synchronized (MainWidgetProvider.lock) {

					if (MainWidgetProvider.busy) {

						return;
					}

					MainWidgetProvider.busy = true;
				}

				postTask(new Runnable() {

					@Override
					public void run() {

						// On battery saving
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {

							// The widget cannot run in battery saving.
							Log.e(TAG, "The widget cannot run on Power Save Mode");
							Toast.makeText(context, context.getString(R.string.RS_WIDGET_CANNOT_RUN_ON_POWER_SAVING_MODE), Toast.LENGTH_SHORT).show();
							// Done releases busy, because this path ends without opening the
							// activity.
							MainWidgetProvider.dispatchAction(new WidgetMessage(WidgetCommand.Done, message.widgetId), context);
						}
						else {

							MainWidgetProvider.ensureDataLoaded(context);
							final WidgetInfo widgetInfo = WidgetRepository.getInstance().loadWidget(context, message.widgetId);
							if (widgetInfo == null) {

								Log.v(TAG, "something wrong");
								MainWidgetProvider.dispatchAction(new WidgetMessage(WidgetCommand.Done, message.widgetId), context);
							}
							else {

								SiteInfo siteInfo = SiteManager.getInstance().getSite(widgetInfo.getSiteName());
								if (siteInfo == null) {

									Toast.makeText(context, context.getString(R.string.RS_WIDGET_IPC_FAIL_INFO_NULL), Toast.LENGTH_SHORT).show();
									MainWidgetProvider.dispatchAction(new WidgetMessage(WidgetCommand.Done, message.widgetId), context);
								}
								else {

									// Passes the widget id, site name and selected camera to the
									// transparent activity. busy stays set after the start, and
									// WidgetSiteListActivity later dispatches Done when it is
									// created and when it is destroyed.
									Intent intent = new Intent(context, WidgetTransparentActivity.class);
									intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetInfo.getWidgetId());
									intent.putExtra("WATCH_SITENAME", widgetInfo.getSiteName());
									intent.putExtra("WATCH_CAMERA", widgetInfo.getSelectedCamera());
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									context.startActivity(intent);
								}
							}
						}
					}
				});

				break;

			case UpdateImage:

				synchronized (MainWidgetProvider.lock) {

					if (MainWidgetProvider.busy) {

						return;
					}

					MainWidgetProvider.busy = true;
				}

				// On a cold start the app is initialised and busy is released at once with widget
				// id 0, so this tap refreshes nothing. The Done case never reads the id.
				if (!MainApp.isInitialized()) {

					MainApp.initialize(context.getApplicationContext());
					// Done is queued to the worker thread, so busy clears only after the tasks
					// already posted before it have run.
					dispatchAction(new WidgetMessage(WidgetCommand.Done, 0), context);
				}
				else {

					postTask(new Runnable() {

						@Override
						public void run() {

							// On battery saving
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {

								// The widget cannot run in battery saving.
								Log.e(TAG, "The widget cannot run on Power Save Mode");
								Toast.makeText(context, context.getString(R.string.RS_WIDGET_CANNOT_RUN_ON_POWER_SAVING_MODE), Toast.LENGTH_SHORT).show();
								MainWidgetProvider.dispatchAction(new WidgetMessage(WidgetCommand.Done, message.widgetId), context);
							}
							else {

								MainWidgetProvider.ensureDataLoaded(context);
								MainWidgetProvider.refreshWidget(context, message.widgetId);
							}
						}
					});
				}

				break;

			case PerformUpdate:

				// Repaints the views without a frame image and without taking busy.
				postTask(new Runnable() {

					@Override
					public void run() {

						ComponentName thisWidget = new ComponentName(context, MainWidgetProvider.class);
						MainWidgetProvider.updateWidget(context, thisWidget, AppWidgetManager.getInstance(context), message.widgetId);
					}
				});

				break;

			// Not guarded by busy, so the app can be opened while an update runs.
			case LaunchApp:

				postTask(new Runnable() {

					@Override
					public void run() {

						MainWidgetProvider.ensureDataLoaded(context);
						WidgetInfo widgetInfo = WidgetRepository.getInstance().loadWidget(context, message.widgetId);
						if (widgetInfo == null) {

							Log.v(TAG, "something wrong");
						}
						else {

							SiteInfo siteInfo = SiteManager.getInstance().getSite(widgetInfo.getSiteName());

							if (siteInfo == null) {

								Toast.makeText(context, context.getString(R.string.RS_WIDGET_IPC_FAIL_INFO_NULL), Toast.LENGTH_SHORT).show();
							}
							else {

								final Bundle bundle = new Bundle();
								bundle.putString("WATCH_SITENAME", widgetInfo.getSiteName());
								bundle.putInt("WATCH_CAMERA", widgetInfo.getSelectedCamera());
								// The launcher destination is passed as its ordinal, which the
								// receiving side must map back to the enum.
								bundle.putInt("BACKWARD_ACTIVITY_DESTINATION", LaunchTarget.ANDROID_LAUNCHER.ordinal());

								final Intent intent = new Intent(context, SplashActivity.class);
								intent.putExtras(bundle);
								intent.setAction(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
								        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								context.startActivity(intent);
							}
						}
					}
				});

				break;

			case ChangeOrientation:

				postTask(new Runnable() {

					@Override
					public void run() {

						ComponentName thisWidget = new ComponentName(context, MainWidgetProvider.class);

						// Redraws every widget the system currently has for this provider,
						// including its frame, which updateWidget would not restore.
						for (int widgetId : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MainWidgetProvider.class))) {

							MainWidgetProvider.renderWidget(context, thisWidget, AppWidgetManager.getInstance(context), widgetId);
						}
					}
				});

				break;

			case Done:

				postTask(new Runnable() {

					@Override
					public void run() {

						// The flag is cleared under the same lock used for the check-and-set
						// above.
						synchronized (MainWidgetProvider.lock) {

							MainWidgetProvider.busy = false;
						}
					}
				});

				break;

			// Unknown, from unrecognised intents, ends here.
			default:

				break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager widgetManager, int widgetId, Bundle newOptions) {

		// Only updateWidget runs afterwards, so the widget keeps its click targets but not a new
		// frame image.
		super.onAppWidgetOptionsChanged(context, widgetManager, widgetId, newOptions);

		// Read the new dimensions.
		final int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		final int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

		ComponentName thisWidget = new ComponentName(context, MainWidgetProvider.class);
		MainWidgetProvider.updateWidget(context, thisWidget, widgetManager, widgetId);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		super.onDeleted(context, appWidgetIds);

		// Removes the stored record for each deleted id.
		for (int widgetId : appWidgetIds) {

			WidgetRepository.getInstance().removeWidget(context, widgetId);
		}

		// Stops the watcher and resets the updater for all widgets, not just the deleted ones.
		// Clearing busy then lets the remaining widgets accept taps even if the deleted widget was
		// mid-update.
		WidgetWatcherController.getInstance().clearCallbackAndStop();
		WidgetUpdater.getInstance().reset();

		synchronized (MainWidgetProvider.lock) {

			MainWidgetProvider.busy = false;
		}
	}

	@Override
	public void onDisabled(Context context) {

		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {

		super.onEnabled(context);

		// Ids come from the repository's saved records rather than from AppWidgetManager.
		Set<Integer> widgetIds = WidgetRepository.getInstance().getWidgetIds(context, new TreeSet<Integer>());
		if (widgetIds != null && !widgetIds.isEmpty()) {

			ComponentName thisWidget = new ComponentName(context, MainWidgetProvider.class);

			for (int widgetId : widgetIds) {

				MainWidgetProvider.renderWidget(context, thisWidget, AppWidgetManager.getInstance(context), widgetId);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// super runs first so the framework's onUpdate, onDeleted and similar callbacks still
		// fire. This method then skips those standard actions so they are not parsed as widget
		// commands.
		super.onReceive(context, intent);

		String action = intent.getAction();

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_BIND) || action.equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
		        || action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED) || action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
		        || action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED) || action.equals(AppWidgetManager.ACTION_APPWIDGET_HOST_RESTORED)
		        || action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED) || action.equals(AppWidgetManager.ACTION_APPWIDGET_PICK)
		        || action.equals(AppWidgetManager.ACTION_APPWIDGET_RESTORED) || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

			// Nothing to do for the standard app widget actions.
		}
		else if (action.equals("android.intent.action.BOOT_COMPLETED")) {

			// Boot completed. Clear camera status information, and make widget refresh button show.

			final Set<Integer> widgetIds = WidgetRepository.getInstance().getWidgetIds(context, new TreeSet<Integer>());
			// After a boot, no image from before the reboot is shown as current. Each stored
			// widget is reset to status 0, not updated, stamped with the current time, and
			// repainted without a frame.
			if (widgetIds != null && !widgetIds.isEmpty()) {

				final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
				ComponentName thisWidget = new ComponentName(context, MainWidgetProvider.class);

				for (int widgetId : widgetIds) {

					final WidgetInfo widgetInfo = WidgetRepository.getInstance().loadWidget(context, widgetId);
					widgetInfo.setCameraStatus(0);
					widgetInfo.setImageUpdated(false);
					widgetInfo.setDateTime(new RDateTime());
					WidgetRepository.getInstance().saveWidget(context, widgetId, widgetInfo);
					updateWidget(context, thisWidget, widgetManager, widgetId);
				}
			}
		}
		else {

			// The action is adopted for this app widget.
			MainWidgetProvider.dispatchAction(WidgetMessage.parseIntent(intent), context);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {

		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {

		super.onUpdate(context, widgetManager, appWidgetIds);

		// Perform this loop procedure for each App Widget that belongs to this provider
		ComponentName thisWidget = new ComponentName(context, MainWidgetProvider.class);

		// Only updateWidget runs here, so periodic updates refresh labels and click targets but
		// not frames.
		for (int widgetId : appWidgetIds) {

			MainWidgetProvider.updateWidget(context, thisWidget, widgetManager, widgetId);
		}
	}
}
