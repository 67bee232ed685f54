package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zennenor.android.rasmobile.activity.common.MotionHandler;
import com.zennenor.android.redx.RMotionCommand;

/**
 * Touch panel of the PTZ area. A one-finger drag turns the camera the way it points (commands 0..7
 * while held), a two-finger pinch zooms (11 in, 10 out while held), a drag of a dewarped picture is
 * sent as a motion, and a double tap resets the view.
 */
public class ControlPanel implements View.OnTouchListener {
	private static final String TAG = ControlPanel.class.getSimpleName();

	private final MotionHandler handler;
	private final GestureDetector tapDetector;
	private final int touchSlop;

	private boolean enabled = false;
	private boolean moveEnabled = false;
	private boolean zoomEnabled = false;
	private boolean pagingEnabled = false;

	private final PointF start = new PointF();
	private final PointF last = new PointF();
	private float startSpan = 0;
	/** Command held down, or -1. */
	private int direction = -1;
	private int zoom = -1;

	public ControlPanel(final Context context, final MotionHandler handler) {
		this.handler = handler;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (ControlPanel.this.handler != null) {
					ControlPanel.this.handler.onResetView();
				}
				return true;
			}
		});
	}

	/**
	 * @param enabled	panel takes touches at all
	 * @param move		drags turn the camera
	 * @param zoom		pinches zoom the camera
	 * @param paging	drags move a dewarped picture
	 */
	public void setOptions(final boolean enabled, final boolean move, final boolean zoom, final boolean paging) {
		this.enabled = enabled;
		this.moveEnabled = move;
		this.zoomEnabled = zoom;
		this.pagingEnabled = paging;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (!enabled || handler == null) {
			return false;
		}
		tapDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			start.set(event.getX(), event.getY());
			last.set(start);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			releaseDirection();
			if (event.getPointerCount() == 2) {
				startSpan = span(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			releaseZoom();
			if (event.getPointerCount() == 2) {
				final int remaining = event.getActionIndex() == 0 ? 1 : 0;
				start.set(event.getX(remaining), event.getY(remaining));
				last.set(start);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				if (zoomEnabled) {
					final float ratio = span(event) / Math.max(startSpan, 1);
					if (ratio > 1.2f) {
						pressZoom(11);
					} else if (ratio < 0.8f) {
						pressZoom(10);
					}
				}
			} else if (pagingEnabled) {
				final PointF current = new PointF(event.getX(), event.getY());
				handler.onMotion(RMotionCommand.createDrag(new PointF(last.x, last.y), current));
				last.set(current);
			} else if (moveEnabled) {
				final float dx = event.getX() - start.x;
				final float dy = event.getY() - start.y;
				if (Math.hypot(dx, dy) > touchSlop) {
					pressDirection(toDirection(dx, dy));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			releaseDirection();
			releaseZoom();
			break;
		default:
			break;
		}
		return true;
	}

	private static float span(final MotionEvent event) {
		final float dx = event.getX(0) - event.getX(1);
		final float dy = event.getY(0) - event.getY(1);
		return (float) Math.hypot(dx, dy);
	}

	/**
	 * Eight sectors of 45 degrees around the start point, e.g. a drag straight up gives 0.
	 */
	private static int toDirection(final float dx, final float dy) {
		final double angle = Math.toDegrees(Math.atan2(dy, dx));
		final int sector = (int) Math.round(angle / 45.0);
		switch (sector) {
		case 0:			return 3;	// right
		case 1:			return 7;	// down-right
		case 2:			return 1;	// down
		case 3:			return 6;	// down-left
		case -1:		return 5;	// up-right
		case -2:		return 0;	// up
		case -3:		return 4;	// up-left
		default:		return 2;	// left
		}
	}

	private void pressDirection(final int command) {
		if (command != direction) {
			releaseDirection();
			if (handler.onPtzButton(command, true)) {
				direction = command;
			}
		}
	}

	private void releaseDirection() {
		if (direction != -1) {
			handler.onPtzButton(direction, false);
			direction = -1;
		}
	}

	private void pressZoom(final int command) {
		if (command != zoom) {
			releaseZoom();
			if (handler.onExtendedPtzButton(command, true)) {
				zoom = command;
			}
		}
	}

	private void releaseZoom() {
		if (zoom != -1) {
			handler.onExtendedPtzButton(zoom, false);
			zoom = -1;
		}
	}
}
