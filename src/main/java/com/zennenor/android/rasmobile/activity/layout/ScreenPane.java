/*
 * Shows one video channel tile. A centred content frame holds a ScreenView and, above it, an
 * OverlayMessageView that stays hidden until the first overlay message. Changes to video size,
 * aspect mode, view mode or pane size all end in requestRelayout, which posts layoutRunnable; that
 * runnable sizes the content frame from the pane bounds recorded in onLayout and from the video or
 * dewarp size, then reports both rectangles to the camera-rect delegate. Most display updates are
 * posted to one static handler. Taps and long presses from TouchGestureController go to the
 * ScreenPaneListener with this pane's index, while pinch and drag reach the video-scale delegate
 * only when relay is enabled.
 */
package com.zennenor.android.rasmobile.activity.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.activity.gesture.TouchGestureController;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureController.GesturePoint;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureController.OnDoubleTapListener;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureController.OnDragListener;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureController.OnLongPressListener;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureController.OnPinchListener;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureController.OnTapListener;
import com.zennenor.android.rasmobile.activity.layout.OverlayItem.OverlayListener;
import com.zennenor.android.rasmobile.redx.CameraStatus;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.tbeye.android.tbmobile.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

// =============================================================================
public class ScreenPane extends FrameLayout {
	// =========================================================================
	private static final String TAG = ScreenPane.class.getSimpleName();

	/**
	 * Shared by every pane; the no-argument Handler binds to the looper of the thread that
	 * initialises this class, and each posted runnable runs there. Messages are ignored because
	 * only posted runnables are used.
	 */
	private static Handler 		mainHandler = new Handler() {
		public void handleMessage(Message msg) {}
	};

	public interface ScreenPaneListener {
		public void onScreenSelected(final int screenIndex);
		public void onScreenDoubleTapped(final int screenIndex);
		public void onScreenLongPressed(final int screenIndex);
	}

	private ScreenPaneListener	listener;
	private MotionListener	videoScaleDelegate = null;
	private OverlayListener	cameraRectDelegate = null;
	
	private TouchGestureController	touchController    = null;

	private int					screenIndex;
	private AtomicLong			parentHashCode;
	private FrameLayout			contentFrame = null;
	private ScreenView			screenView = null;
	private OverlayMessageView	overlayView = null;
	/**
	 * Set by setStatus; setCameraInfo updates camera info only while it is true.
	 */
	private AtomicBoolean		active;
	/**
	 * Last pane bounds in the parent. Starting at -1 on every side gives a width and height of 0,
	 * so the first layout pass with a real size always triggers a relayout.
	 */
	private Rect				bounds;
	private Point				videoSize;
	private Point				dewarpSize;
	/**
	 * 17 and 18 make layoutRunnable use the dewarp size; bit 0x10 decides whether a change needs a
	 * relayout.
	 */
	private int					viewMode = 1;
	private boolean				relayEnabled = false;
	/**
	 * 0 after construction or reset, 1 to keep the aspect ratio, 2 to fill; only 1 letterboxes the
	 * content.
	 */
	private AtomicInteger 		aspectMode;
	/**
	 * Set when setViewSize changes size or aspect, and cleared at the end of each relayout.
	 */
	private AtomicBoolean		dirty;
	/**
	 * Applied to the screen view only at the next relayout.
	 */
	private float				textSize = 1;

	// =========================================================================
	private ScreenPane(final Context context, final int screenIndex) {
		super(context);

		this.listener 		= null;

		// Gesture callbacks read the screenIndex field when they fire, so assigning it later in
		// the constructor still takes effect.
		setupTouchGestures(context);

		this.screenIndex  	= 0;
		this.parentHashCode = new AtomicLong(0);
		this.contentFrame	= null;
		this.screenView		= null;
		this.overlayView    = null;
		this.active			= new AtomicBoolean(true);
		this.bounds			= new Rect(-1, -1, -1, -1);
		this.videoSize		= new Point(0, 0);
		this.dewarpSize     = new Point(0, 0);
		this.aspectMode 	= new AtomicInteger(0);
		this.dirty			= new AtomicBoolean(false);

		this.setBackgroundColor(Color.TRANSPARENT);

		this.screenIndex = screenIndex;
		// The id is the index plus a fixed offset, so each pane index gets its own id.
		this.setId(0x00ff0000 + this.screenIndex);

		// Content frame - centered
		this.contentFrame = new FrameLayout(context);
		this.contentFrame.setBackgroundColor(Color.TRANSPARENT);
		final FrameLayout.LayoutParams 	contentLayoutParams = new FrameLayout.LayoutParams(
																		LayoutParams.MATCH_PARENT,
																		LayoutParams.MATCH_PARENT);
		contentLayoutParams.setMargins(0, 0, 0, 0);
		this.contentFrame.setLayoutParams(contentLayoutParams);
		this.addView(this.contentFrame);

		// Screen view - squeezed into contentFrame
		final FrameLayout.LayoutParams screenViewLayoutParams = new FrameLayout.LayoutParams(
																		LayoutParams.MATCH_PARENT,
																		LayoutParams.MATCH_PARENT);
		screenViewLayoutParams.gravity = Gravity.CENTER;

		this.screenView = new ScreenView(context);
		this.screenView.setLayoutParams(screenViewLayoutParams);
		contentFrame.addView(this.screenView);

		// Overlay view - squeezed into contentFrame
		final FrameLayout.LayoutParams overlayViewLayoutParams = new FrameLayout.LayoutParams(
																		LayoutParams.MATCH_PARENT,
																		LayoutParams.MATCH_PARENT);
		overlayViewLayoutParams.gravity = Gravity.CENTER;

		this.overlayView = new OverlayMessageView(context);
		this.overlayView.setLayoutParams(overlayViewLayoutParams);
		// Stays hidden until setOverlayMessage shows it.
		this.overlayView.setVisibility(View.GONE);
		contentFrame.addView(this.overlayView);
	}

	// =========================================================================
	public static ScreenPane create(final Context context, final int screenIndex) {
		return new ScreenPane(context, screenIndex);
	}

	// =========================================================================
	private void setupTouchGestures(final Context context) {
		touchController = new TouchGestureController(context);
		touchController.setOnTapListener(new OnTapListener() {
			@Override
			public void onTap(GesturePoint event) {
				if (listener!=null) {
					listener.onScreenSelected(screenIndex);
				}
			}
		});
		touchController.setOnDoubleTapListener(new OnDoubleTapListener() {
			@Override
			public void onDoubleTap(GesturePoint event) {
				if (listener!=null) {
					listener.onScreenDoubleTapped(screenIndex);
				}
			}
		});
		touchController.setOnLongPressListener(new OnLongPressListener() {
			@Override
			public void onLongPress(GesturePoint event) {
				if (listener!=null) {
					listener.onScreenLongPressed(screenIndex);
				}
			}
		});
		touchController.setOnPinchListener(new OnPinchListener() {
			@Override
			public void onPinchStart(GesturePoint event) { /* ignore */ }

			@Override
			public void onPinch(GesturePoint center, GesturePoint deltaCenter, GesturePoint scale) {
				// Pinch scaling is forwarded only while relay is enabled and a delegate is set;
				// dragging uses the same check.
				if (relayEnabled && videoScaleDelegate!=null) {
					videoScaleDelegate.onScale(deltaCenter, scale);
				}
			}
		});
		touchController.setOnDragListener(new TouchGestureController.OnDragListener() {
			@Override
			public void onDragEnd(GesturePoint event) {
				if (relayEnabled && videoScaleDelegate!=null) { videoScaleDelegate.canScale(); }
			}

			@Override
			public void onDrag(GesturePoint center, GesturePoint deltaCenter, GesturePoint scale) {
				if (relayEnabled && videoScaleDelegate!=null) { videoScaleDelegate.onScale(deltaCenter, scale); }
			}
		});
	}

	// =========================================================================
	private void requestRelayout() {
		// Relayouts always go through the handler, so layoutRunnable runs after the caller
		// returns, and several requests can queue several runs.
		mainHandler.post(layoutRunnable);
	}
	
	private Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {			
			final int			aspectModeEnum   = aspectMode.get();
			final int			layoutwidth      = bounds.width();
			final int			layoutheight     = bounds.height();
			final int			videoWidth;
			final int			videoHeight;

			// Video size is read under the same lock that setViewSize writes it with, so width and
			// height come from one update.
			synchronized (videoSize) {
				// ★ dewarp video mode
				if (viewMode == 17 || 
				    viewMode == 18) {
					videoWidth  = dewarpSize.x;		// dewarp need double
					videoHeight = dewarpSize.y;
				} else {
					videoWidth  = videoSize.x;
					videoHeight = videoSize.y;
				}
			}

			// ★ check aspect ratio
			final FrameLayout.LayoutParams contentLayoutParams;		
			int				finalWidth = layoutwidth;
			int				finalHeight = layoutheight;
			if (aspectModeEnum==1 && videoWidth!=0 && videoHeight!=0) {
				// Compares aspect ratios by cross-multiplying instead of dividing: when the video
				// is at least as wide as the pane, the width is kept. Pane 800x600 with video
				// 1920x1080 gives 864000 <= 1152000, so the frame becomes 800x450.
				if (videoHeight * finalWidth <= videoWidth * finalHeight) {
					// 동영상 width가 layout에 맞춰지도록 hegith scale 조정
					final float tmpRatio = (float)(videoHeight) / videoWidth;
					finalHeight = (int)(tmpRatio * finalWidth);
				} else {
					// 동영상 height가 layout에 맞춰지도록 width scale 조정
					final float tmpRatio = (float)(videoWidth) / videoHeight;
					// A taller video keeps the height: pane 800x600 with video 1080x1920 gives a
					// width of 0.5625 x 600 = 337 and a height of 600.
					finalWidth = (int)(tmpRatio * finalHeight);
				}
				contentLayoutParams = new FrameLayout.LayoutParams(finalWidth, finalHeight);
			} else {
				// Fill mode, mode 0 and a zero video size all stretch the frame over the pane, and
				// the delegate then receives the full pane size.
				contentLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			contentLayoutParams.gravity = Gravity.CENTER;

			screenView.setTextSizes(textSize);
			contentFrame.setLayoutParams(contentLayoutParams);
			contentFrame.requestLayout();

			if (cameraRectDelegate!=null) {
				// The first rectangle is the pane in its parent's coordinates; the second is the
				// content size measured from the origin.
				cameraRectDelegate.onCameraRectChanged(
						screenIndex,
						new RectF(bounds),
						new RectF(0, 0, finalWidth, finalHeight));
			}
			dirty.set(false);
		}
	};

	// =========================================================================
	public void setViewMode(final int mode) {
		// Switch to dewarp
		final int lastViewMode = viewMode;
		viewMode = mode;

		// Only crossing bit 0x10 triggers a relayout: 1 to 17 does, while 17 to 18 does not, since
		// both use the dewarp size.
		if ((lastViewMode & 0x10)!=
				(mode & 0x10)) {
			requestRelayout();
		}		
	}
	
	// =========================================================================
	public void setViewSize(final int videoWidth, final int videoHeight, final boolean bKeepAspectRatio) {
		synchronized (videoSize) {
			if ((videoSize.x != videoWidth || videoSize.y != videoHeight)) {
				dirty.set(true);
				videoSize.set(videoWidth, videoHeight);
			}
			final int newAspectMode = bKeepAspectRatio? 1 : 2;
			if (aspectMode.get()!=newAspectMode) {
				dirty.set(true);
				aspectMode.set(bKeepAspectRatio? 1 : 2);
			}
		}
		// A relayout is requested only when dirty is set.
		if (dirty.get()) {
			requestRelayout();
		}
	}

	// =========================================================================
	public void setStatus(final CameraStatus status) {
		// Set before posting, so setCameraInfo calls made right after already see it. UNKNOWN
		// shows the active state in the view but leaves this flag false.
		active.set(status==CameraStatus.ACTIVE);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				switch(status) {
				case INACTIVE:  screenView.setStatusInactive(); break;
				case NO_VIDEO:  screenView.setStatusNoVideo(); break;
				case COVERT_LV_1: screenView.setStatusCovertLv1(); break;
				case COVERT_LV_2: {
					// Covert level 2 shows a label built from the RS_CAM string and the 1-based
					// pane index.
					final String cameraName = getContext().getString(R.string.RS_CAM) + (screenIndex+1);
					screenView.setStatusCovertLv2(cameraName);
					break;
				}
				case ACTIVE:
				case UNKNOWN:   screenView.setStatusActive(); break;
				default: break;
				}
			}			
		});
	}

	public void setDewarpInfo(final RVideoDewarpInfo dewarpInfo) {
		// The stored size is twice each radius: rx 480 and ry 480 give 960x960. A size of zero
		// makes layoutRunnable fill the pane in dewarp mode. No relayout is requested here, so the
		// size applies at the next one.
		if (dewarpInfo==null || !dewarpInfo.isEnabled()) {
			dewarpSize.set(0, 0);
		} else {
			dewarpSize.set(dewarpInfo.getRx()*2, dewarpInfo.getRy()*2);
		}
	}

	// =========================================================================
	public void setOverlayMessage(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (overlayView.getVisibility()!=View.VISIBLE) {
					overlayView.setVisibility(View.VISIBLE);
				}
				overlayView.setMessage(message);
			}
		});
	}

	// =========================================================================
	public void setCameraInfo(final String siteName, final String cameraName) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs, so the latest setStatus value decides.
				if (active.get()) {
					screenView.setCameraInfo(siteName, cameraName);
				}
			}
		});
	}

	// =========================================================================
	public void setLiveEnabled(final boolean enabled) {
		this.screenView.setLiveEnabled(enabled);
	}

	// =========================================================================
	public boolean hasParent() {
		// A stored value of 0 means no parent.
		return parentHashCode.get()!=0;
	}

	// =========================================================================
	public void reset() {
		// Returns video size, aspect mode and view mode to their starting values without
		// requesting a relayout; bounds, dewarp size, delegates and listeners are kept.
		overlayView.clear();
		screenView.reset();

		videoSize.set(0, 0);
		dirty.set(false);
		aspectMode.set(0);
		viewMode = 1;
	}

	// =========================================================================
	public void setTitle(final String title) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				screenView.setCameraTitle(title);
			}			
		});
	}

	// =========================================================================
	public void setOverlayEnabled(final boolean enabled) {
		screenView.setOverlayEnabled(enabled);
	}

	// =========================================================================
	public void refresh() {
		requestRelayout();
	}

	// =========================================================================
	public void setMuted(final boolean enabled) {
		screenView.setMuted(enabled);
	}
	
	// =========================================================================
	public void setHighlighted(final boolean highlighted) {
		screenView.setHighlighted(highlighted);
	}

	// =========================================================================
	public void setZoomEnabled(final boolean zoomEnabled) {
		screenView.setZoomEnabled(zoomEnabled);
	}

	// =========================================================================
	public boolean isTracking() {
		return (screenView.isTracking());
	}
	
	// =========================================================================
	public void setCaptureEnabled(boolean enabled) {
		screenView.setCaptureEnabled(enabled);	
	}

	// =========================================================================
	public void setRelayEnabled(boolean enabled) {
		relayEnabled = enabled;
	}
	
	// =========================================================================
	public void setPtzActive(final boolean active) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				screenView.setPTZ(active);
			}
		});		
	}

	// =========================================================================
	// Accessors
	public long getParentHashCode() {
		return parentHashCode.get();
	}

	public void setAspectRatio(final boolean bKeepAspectRatio) {
		// Uses the same mapping as setViewSize and relayouts only on a change.
		final int tmpAspectMode = bKeepAspectRatio ? 1 : 2;
		if (aspectMode.get()!=tmpAspectMode) {
			aspectMode.set(tmpAspectMode);
			requestRelayout();
		}
	}
	
	public void setCameraRectDelegate(OverlayListener delegate) {
		this.cameraRectDelegate = delegate;
	}

	public void setOnScreenPaneListener(final ScreenPaneListener listener) {
		this.listener = listener;
	}

	public void setParentHashCode(final long parentHashCode) {
		this.parentHashCode.set(parentHashCode);
	}

	public void setTextSize(final float textSize) {
		this.textSize = textSize;
	}

	public void setVideoScaleDelegate(MotionListener delegate) {
		this.videoScaleDelegate = delegate;
	}

	// =========================================================================
	@Override
	protected void onLayout(final boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Only a change in size updates bounds and triggers a relayout; a move that keeps the same
		// size leaves bounds as they were.
		if (changed) {
			final int		layoutwidth      = (bounds.width());
			final int		layoutheight     = (bounds.height());
			if (layoutwidth != (right - left) || layoutheight != (bottom - top)) {
				bounds.set(left, top, right, bottom);
				requestRelayout();
			}
		}
	}

	// =========================================================================
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The gesture controller sees every event first; any event it does not consume goes to the
		// default handling.
		if (touchController.handleTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
