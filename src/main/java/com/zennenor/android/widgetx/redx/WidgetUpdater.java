/*
 * Runs a single widget refresh over the shared watcher. start records the context, widget and
 * channel, shows a loading image and begins watching the site with this object as the callback.
 * The first status report then either posts a placeholder image or enables only the widget's
 * channel at a reduced size. The resulting frame is drawn with its time, and watching is stopped.
 * A disconnect clears the state, shows a network error unless the condition is 1, sends
 * PerformUpdate and Done to the provider and destroys the watcher. start accepts one refresh at a
 * time, and the callbacks read the context, widgetId and channelIndex under lock.
 */
package com.zennenor.android.widgetx.redx;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.zennenor.android.rasmobile.data.CaptureInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.DateConverter;
import com.zennenor.android.redx.util.PeerMemory;
import com.zennenor.android.widgetx.MainWidgetProvider;
import com.zennenor.android.widgetx.MainWidgetProvider.WidgetMessage;
import com.zennenor.android.widgetx.MainWidgetProvider.WidgetMessage.WidgetCommand;
import com.zennenor.android.widgetx.data.WidgetInfo;
import com.zennenor.android.widgetx.data.WidgetRepository;
import com.tbeye.android.tbmobile.R;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class WidgetUpdater implements WidgetWatcherWrapper.WatcherCallback {
	private static final String TAG = WidgetUpdater.class.getSimpleName();
	
	/**
	 * Size requested from RCore while a widget frame is captured. The previous size is kept in
	 * savedSize and restored after the frame.
	 */
	private static final RSize DEFAULT_SIZE = new RSize(512, 256);
	
	private static WidgetUpdater instance = null;
	
    /**
     * Created on first call, so every caller shares the one updater and its refresh state.
     */
    public static WidgetUpdater getInstance() {
    	if (instance == null)
    		instance = new WidgetUpdater();
    	
    	return instance;
    }

    private final Object lock = new Object();
    private Context context = null;			// guarded by lock
    /**
     * Nonzero while a refresh is running. start refuses with -1 until reset() sets it back to 0.
     */
    private int widgetId = 0;
    private int channelIndex = 0;
    /**
     * Set by the first onStatusLoaded of a refresh, so only one status-driven UI task is posted.
     * start and reset clear it.
     */
    private AtomicBoolean updatePending = new AtomicBoolean(false);
    /**
     * Image size RCore had before onStatusLoaded switched to DEFAULT_SIZE. It is non-null only
     * from that switch until the next onFrameLoaded, which restores it.
     */
    private RSize savedSize = null;
    
    /**
     * Returns -1 while another refresh is active. Otherwise it returns the wrapper's startWatching
     * result, which is negative when watching could not begin, for example with no watcher, a
     * callback already registered or a null site.
     */
    public int start(Context ctx, int widget, String siteName, int channel) {
    	// The watcher is created here if needed, and onDisconnected destroys it at the end of each
    	// refresh that still has a context.
    	if (!WidgetWatcherWrapper.getInstance().isWatcherCreated()) {
    		WidgetWatcherWrapper.getInstance().createWatcher();
    	}
    	
		int error = (widgetId != 0) ? -1 : 0;
		if (error == 0) {
			synchronized (lock) {
				this.context = ctx;
				this.widgetId = widget;
				this.channelIndex = channel;
			}
			// Cleared so that the first status report of this refresh may post its UI task.
			updatePending.set(false);
			
			final int widgetId = widget;
			final Context context = ctx;
			
			// Shows the loading image and hides the previous frame and time text while the
			// connection is made.
			MainWidgetProvider.postTask(new Runnable() {
				@Override
				public void run() {
					RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
					views.setViewVisibility(R.id.widgetLoadingImage, View.VISIBLE);
					views.setViewVisibility(R.id.widgetImageViewFrame, View.GONE);
					views.setTextViewText(R.id.widgetOSDStatus, "");
					
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					appWidgetManager.updateAppWidget(widgetId, views);
				}
			});	

			SiteInfo si = SiteManager.getInstance().getSite(siteName);
			error = WidgetWatcherWrapper.getInstance().startWatching(si, this);
			// A negative result leaves this updater unregistered in the wrapper, so no disconnect
			// will come from the watcher. Calling onDisconnected on the task queue resets the
			// state, shows the network error and still sends PerformUpdate and Done.
			if (error < 0) {
				MainWidgetProvider.postTask(new Runnable() {
					@Override
					public void run() {
						WidgetUpdater.this.onDisconnected(0, 0, null);
					}
				});				
			}
		}
		
		return error;
    }
    
	@Override
	public void onConnectFailed(int error) {
	}

	@Override
	public void onDisconnected(int condition, int streamError, RDisconnectInfo di) {
		// Context and widget are copied under the lock before reset clears them. A null context
		// means the refresh was already reset, and then nothing below runs, so a repeated
		// disconnect has no effect.
		Context ctx = null;
		int widget = 0;
		
		synchronized (lock) {
			ctx = this.context;
			widget = this.widgetId;
		}
		
		reset();
		
		if (ctx != null) {
			// Condition 1 skips the network error image and leaves the last drawn view in place.
			// Any other condition, including -1000 from the wrapper, shows the error.
			if (condition != 1) {
				final Context context = ctx;				
				final int widgetId = widget;
				MainWidgetProvider.postTask(new Runnable() {
					@Override
					public void run() {
						RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
						views.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
						views.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
						views.setImageViewBitmap(R.id.widgetImageViewFrame, BitmapCache.getNetworkErrorBitmap(context));
						
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						appWidgetManager.updateAppWidget(widgetId, views);
					}
				});				
			}
			
			// Both messages are sent for every disconnect that finds a context, whatever the
			// condition, PerformUpdate first.
			MainWidgetProvider.dispatchAction(
					new WidgetMessage(WidgetCommand.PerformUpdate, widget),
					ctx);

			MainWidgetProvider.dispatchAction(
					new WidgetMessage(WidgetCommand.Done, widget),
					ctx);
			
			// The watcher is destroyed from the provider's task runner rather than inside this
			// watcher callback.
			MainWidgetProvider.postTask(new Runnable() {
				@Override
				public void run() {
					WidgetWatcherWrapper.getInstance().destroyWatcher();
				}
			});
		}
	}

	@Override
	public void onFrameLoaded(CaptureInfo ci) {
		Context ctx = null;
		int widget = 0;
		
		synchronized (lock) {
			ctx = this.context;
			widget = this.widgetId;
		}
		
		Bitmap bitmap = null;
		try {
			// Pixels are read from peer memory by the frame's timestamp and data size, then copied
			// into a pooled bitmap of the converted size. Any failure leaves bitmap null, so
			// nothing is drawn and watching stops.
			byte [] buffer = PeerMemory.allocateByteArray(ci.timestamp, ci.dataSize);
			ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
			byteBuffer.position(0);
			
			// This is the data package's BitmapCache, keyed by widget id and sized to the
			// converted width and height, not the placeholder cache in this package.
			bitmap = com.zennenor.android.widgetx.data.BitmapCache.getInstance().obtainBitmap(
					widget, ci.convertedSize.getWidth(), ci.convertedSize.getHeight());
			bitmap.copyPixelsFromBuffer(byteBuffer);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
			// A failed read or copy stops watching, and no image is drawn for this frame.
			releaseCallback();
		}
		
		final String siteText;
		
		if (bitmap != null) {
			// The stored widget record is marked as having a fresh image and stamped with the
			// frame time, then saved before the view is updated.
			WidgetInfo wi = WidgetRepository.getInstance().loadWidget(ctx, widget);
			wi.setImageUpdated(true);
			wi.setDateTime(DateConverter.fromTicks(ci.ticks));
			
			WidgetRepository.getInstance().saveWidget(ctx, widget, wi);
			
			siteText = WidgetInfo.formatDateTime(ctx, ci.ticks);
			
			final Bitmap finalBitmap = bitmap;
			final int widgetId = widget;
			final Context context = ctx;

			// Draws the frame with its formatted time, hides the refresh control and then stops
			// watching, so each refresh shows one frame.
			MainWidgetProvider.postTask(new Runnable() {
				@Override
				public void run() {
					RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
					views.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
					views.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
					views.setImageViewBitmap(R.id.widgetImageViewFrame, finalBitmap);
					views.setTextViewText(R.id.widgetOSDStatus, siteText);
					views.setViewVisibility(R.id.widgetRefresh, View.GONE);
					
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					appWidgetManager.updateAppWidget(widgetId, views);
					
					releaseCallback();
				}
			});
		}

		// Runs for every frame, whether it was drawn or not: a one-element all-false array with
		// count 1 asks the watcher to enable no channels.
		boolean [] enables = new boolean[1];
		Arrays.fill(enables, false);
		WidgetWatcherWrapper.getInstance().setChannelsEnabled(enables, 1);
		
		// Restores the size saved by onStatusLoaded and picks format 2 on OpenGL ES 2 capable
		// devices, 1 otherwise. Clearing savedSize makes a later frame skip this step.
		if (savedSize != null) {
			RCore.getInstance().setImageSize(savedSize);
			if (DeviceUtil.isOpenGlEs2Capable())
				RCore.getInstance().setImageFormat(2);
			else
				RCore.getInstance().setImageFormat(1);

			savedSize = null;
		}
	}

	@Override
	public void onStatusLoaded(RStatus status) {
		Context ctx = null;
		int widget = 0;
		int channel = 0;
		
		synchronized (lock) {
			ctx = this.context;
			widget = this.widgetId;
			channel = this.channelIndex;
		}
		
		Runnable task = null;
		
		int [] states = status.getChannelStatuses();
		// A missing status array, or one with no entry for this channel, stops watching without
		// drawing. For example, channel 4 with 4 statuses has no entry, since the indices run from
		// 0 to 3.
		if (states == null || states.length <= channel) {
			releaseCallback();
			
			return;
		}
		
		// The raw channel status is saved in the widget record before any UI work.
		WidgetInfo wi = WidgetRepository.getInstance().loadWidget(ctx, widget);
		wi.setCameraStatus(states[channel]);

	    WidgetRepository.getInstance().saveWidget(ctx, widget, wi);		
		final int channel_capture = channel;
		
		// Statuses 3 and 4 show the deprecated image with no text. 2 shows the no-video image and
		// text, and 1 requests a live frame. Any other value shows the deprecated image with the
		// not-connected text. Every case except 1 stops watching after drawing; case 1 waits for
		// onFrameLoaded.
		switch (states[channel]) {
		case 3:
		case 4:
			{
				final Context context = ctx;
				final int widgetId = widget;
				
				task = new Runnable() {
					@Override
					public void run() {
						RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
						views.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
						views.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
						views.setImageViewBitmap(R.id.widgetImageViewFrame, BitmapCache.getDeprecatedBitmap(context));
						views.setTextViewText(R.id.widgetOSDStatus, "");
						
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						appWidgetManager.updateAppWidget(widgetId, views);
						
						releaseCallback();
					}
				};
			}
			break;
			
		case 2:
			{
				final Context context = ctx;
				final int widgetId = widget;
				
				task = new Runnable() {
					@Override
					public void run() {
						RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
						views.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
						views.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
						views.setImageViewBitmap(R.id.widgetImageViewFrame, BitmapCache.getNoVideoBitmap(context));
						views.setTextViewText(R.id.widgetOSDStatus, context.getString(R.string.RS_NO_VIDEO));
						
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						appWidgetManager.updateAppWidget(widgetId, views);		
						
						releaseCallback();
					}
				};
			}
			break;

		case 1:
			{
				// No view is drawn here, so the loading image stays until a frame or a disconnect
				// replaces it. If the channel is not below the channel count, neither the channels
				// nor the view are changed.
				final RStatus task_status = status;

				task = new Runnable() {
					@Override
					public void run() {
						// Enables only this channel, at DEFAULT_SIZE and format 1. For example,
						// channel 2 of 4 gives {false, false, true, false}. The previous size is
						// kept for onFrameLoaded to restore.
						if (channel_capture < task_status.getChannelCount()) {
							boolean [] enables = new boolean [task_status.getChannelCount()];
							Arrays.fill(enables, false);
							enables[channel_capture] = true;
				    		
							savedSize = RCore.getInstance().getImageSize();
							RCore.getInstance().setImageSize(DEFAULT_SIZE);
							RCore.getInstance().setImageFormat(1);
				    		WidgetWatcherWrapper.getInstance().setChannelsEnabled(enables, task_status.getChannelCount());
			            }
					}
				};
			}
			break;
			
		default:
			{
				final Context context = ctx;
				final int widgetId = widget;
				
				task = new Runnable() {
					@Override
					public void run() {
						RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
						views.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
						views.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
						views.setImageViewBitmap(R.id.widgetImageViewFrame, BitmapCache.getDeprecatedBitmap(context));
						views.setTextViewText(R.id.widgetOSDStatus, context.getString(R.string.RS_NOT_CONNECTED));
						
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						appWidgetManager.updateAppWidget(widgetId, views);
						
						releaseCallback();
					}
				};		
			}
			break;
		}
		
		// getAndSet lets only the first status report of a refresh post its task. Later reports
		// still update the widget record above but change nothing on screen until start or reset
		// clears the flag.
		if (!updatePending.getAndSet(true) && task != null)
			MainWidgetProvider.postTask(task);
	}

	/**
	 * Asks the wrapper to stop the watcher. The wrapper ignores the request when a different
	 * callback is registered.
	 */
	public void releaseCallback() {
		WidgetWatcherWrapper.getInstance().stopWatching(this);
	}
	
	/**
	 * Frees the updater so the next start is accepted.
	 */
	public void reset() {
		synchronized (lock) {
			context = null;
			widgetId = 0;
			channelIndex = 0;
		}
		updatePending.set(false);		
	}
}
