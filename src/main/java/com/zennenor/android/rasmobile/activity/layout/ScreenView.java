/*
 * Draws the on-screen display of one pane over the video. When the camera is not active it draws a
 * grey shade and a centred status message. The title sits at the top left. While the overlay is
 * on, the date, time and live label run along the bottom. Status marks line up leftwards from the
 * top right. Each setter stores one flag or string and calls postInvalidate, so it may be called
 * from any thread, and onDraw repaints everything from the stored state. The text size sets the
 * line height, the margins and the mark size.
 */
package com.zennenor.android.rasmobile.activity.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.tbeye.android.tbmobile.R;

/**
 * On-screen display of one pane: camera title, frame date and time, the camera status and small
 * marks for live, PTZ, audio listen and talk, zoom and capture. The video itself is drawn by the
 * renderer behind it.
 */
public class ScreenView extends View {
	private static final String TAG = ScreenView.class.getSimpleName();

	/**
	 * Its text size is the line height in onDraw; half of it is the margin, and each mark is drawn
	 * one line square.
	 */
	private final Paint		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint		shadePaint = new Paint();

	private String			title = "";
	private String			date = "";
	private String			time = "";
	/** Message for a pane without live video; empty while the camera is active. */
	private String			statusMessage = "";
	/** Inactive and covert cameras are shaded. */
	private boolean			shaded = false;

	/**
	 * The date, time and live label are drawn only while overlayEnabled is true, whatever
	 * liveEnabled holds.
	 */
	private boolean			overlayEnabled = false;
	private boolean			liveEnabled = false;
	private boolean			muted = true;
	private boolean			highlighted = false;
	private boolean			zoomEnabled = false;
	private boolean			captureEnabled = false;
	private boolean			ptz = false;
	/** True once a frame's date and time arrived after the last reset. */
	private boolean			tracking = false;

	// =========================================================================
	public ScreenView(final Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		textPaint.setColor(Color.WHITE);
		textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
		shadePaint.setColor(Color.DKGRAY);
		setTextSizes(12);
	}

	// =========================================================================
	public void setTextSizes(final float size) {
		// Converts sp to pixels with the display metrics, e.g. 12 sp at a scaled density of 2.0
		// gives 24 px, which makes the margin 12 px.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
		postInvalidate();
	}

	/**
	 * Inactive and first-level covert cameras look the same: shaded, with no message.
	 */
	public void setStatusInactive() {
		setStatus(true, "");
	}

	public void setStatusNoVideo() {
		setStatus(true, getContext().getString(R.string.RS_NO_VIDEO));
	}

	public void setStatusCovertLv1() {
		setStatus(true, "");
	}

	/**
	 * The second covert level shades the pane but shows the camera name where the status message
	 * goes.
	 */
	public void setStatusCovertLv2(final String cameraName) {
		setStatus(true, cameraName);
	}

	public void setStatusActive() {
		setStatus(false, "");
	}

	private void setStatus(final boolean shade, final String message) {
		shaded = shade;
		statusMessage = message;
		postInvalidate();
	}

	public void setCameraInfo(final String date, final String time) {
		this.date = date;
		this.time = time;
		// Only this method sets tracking, and only reset clears it, so isTracking reports whether
		// frame info has come since the last reset.
		tracking = true;
		postInvalidate();
	}

	public void setLiveEnabled(final boolean enabled) {
		liveEnabled = enabled;
		postInvalidate();
	}

	/**
	 * Returns the pane to the look of a pane with no camera; overlayEnabled and liveEnabled are
	 * left as they are.
	 */
	public void reset() {
		title = "";
		date = "";
		time = "";
		statusMessage = "";
		shaded = false;
		muted = true;
		highlighted = false;
		zoomEnabled = false;
		captureEnabled = false;
		ptz = false;
		tracking = false;
		postInvalidate();
	}

	public void setCameraTitle(final String title) {
		// A null title is stored as empty so onDraw can always pass it to drawText.
		this.title = (title != null) ? title : "";
		postInvalidate();
	}

	public void setOverlayEnabled(final boolean enabled) {
		overlayEnabled = enabled;
		postInvalidate();
	}

	public void setMuted(final boolean muted) {
		this.muted = muted;
		postInvalidate();
	}

	public void setHighlighted(final boolean highlighted) {
		this.highlighted = highlighted;
		postInvalidate();
	}

	public void setZoomEnabled(final boolean enabled) {
		zoomEnabled = enabled;
		postInvalidate();
	}

	public boolean isTracking() {
		return tracking;
	}

	public void setCaptureEnabled(final boolean enabled) {
		captureEnabled = enabled;
		postInvalidate();
	}

	public void setPTZ(final boolean enabled) {
		ptz = enabled;
		postInvalidate();
	}

	// =========================================================================
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final int width = getWidth();
		final int height = getHeight();
		final float line = textPaint.getTextSize();
		final float margin = line / 2;

		// The shade is painted first so the texts and marks drawn after it stay on top.
		if (shaded) {
			canvas.drawRect(0, 0, width, height, shadePaint);
		}
		if (statusMessage.length() > 0) {
			final float textWidth = textPaint.measureText(statusMessage);
			// Centred horizontally, e.g. width 400 and text width 100 give x = 150; the baseline
			// sits half a line below the vertical middle, which centres the text on it.
			canvas.drawText(statusMessage, (width - textWidth) / 2, (height + line) / 2, textPaint);
		}

		// Title baseline one line below the top margin, e.g. 12 + 24 = 36 px.
		canvas.drawText(title, margin, margin + line, textPaint);

		if (overlayEnabled) {
			if (liveEnabled) {
				final String live = getContext().getString(R.string.RS_LIVE);
				canvas.drawText(live, width - margin - textPaint.measureText(live), height - margin, textPaint);
			}
			// Bottom-left on a baseline one margin above the bottom edge, the same baseline as the
			// right-aligned live label.
			canvas.drawText(date + " " + time, margin, height - margin, textPaint);
		}

		// Marks are lined up from the top right corner leftwards.
		float right = width - margin;
		// The PTZ label goes first at the far right; right then moves left by its width plus one
		// margin.
		if (ptz) {
			final String label = getContext().getString(R.string.PTZ);
			right -= textPaint.measureText(label);
			canvas.drawText(label, right, margin + line, textPaint);
			right -= margin;
		}
		// Each drawMark returns the new right edge, so a hidden mark takes no room and the next
		// one moves over; the audio mark shows while not muted.
		right = drawMark(canvas, !muted, android.R.drawable.ic_lock_silent_mode_off, right, margin, line);
		right = drawMark(canvas, highlighted, android.R.drawable.ic_btn_speak_now, right, margin, line);
		right = drawMark(canvas, zoomEnabled, android.R.drawable.ic_menu_zoom, right, margin, line);
		drawMark(canvas, captureEnabled, android.R.drawable.ic_menu_camera, right, margin, line);
	}

	private float drawMark(final Canvas canvas, final boolean shown, final int drawableId,
			final float right, final float top, final float size) {
		if (!shown) {
			return right;
		}
		final Drawable mark = getResources().getDrawable(drawableId, null);
		// Square mark one line high with its top at the margin, e.g. right 500, top 12, size 24
		// gives bounds 476,12 to 500,36 and returns 464, leaving a margin of gap before the next
		// mark.
		final int left = (int) (right - size);
		mark.setBounds(left, (int) top, (int) right, (int) (top + size));
		mark.draw(canvas);
		return left - top;
	}
}
