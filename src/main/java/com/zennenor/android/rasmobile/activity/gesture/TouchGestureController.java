package com.zennenor.android.rasmobile.activity.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.zennenor.android.rasmobile.activity.gesture.model.TouchPoint;

/**
 * Turns the touch events of one view into tap, double tap, long press, pinch and drag callbacks.
 * Pinch and drag report the gesture centre, the centre's movement since the previous event and the
 * scale factor of that step (1, 1 for a drag), each as a GesturePoint.
 */
public class TouchGestureController {
	private static final String TAG = TouchGestureController.class.getSimpleName();

	/**
	 * A point or a pair of factors of a gesture step; x and y are in view pixels for positions and
	 * movements.
	 */
	public static class GesturePoint extends TouchPoint {
		public GesturePoint(final float x, final float y) {
			super(x, y);
		}
	}

	public interface OnTapListener {
		public void onTap(GesturePoint event);
	}

	public interface OnDoubleTapListener {
		public void onDoubleTap(GesturePoint event);
	}

	public interface OnLongPressListener {
		public void onLongPress(GesturePoint event);
	}

	public interface OnPinchListener {
		public void onPinchStart(GesturePoint event);
		public void onPinch(GesturePoint center, GesturePoint deltaCenter, GesturePoint scale);
	}

	public interface OnDragListener {
		public void onDrag(GesturePoint center, GesturePoint deltaCenter, GesturePoint scale);
		public void onDragEnd(GesturePoint event);
	}

	private OnTapListener			tapListener = null;
	private OnDoubleTapListener		doubleTapListener = null;
	private OnLongPressListener		longPressListener = null;
	private OnPinchListener			pinchListener = null;
	private OnDragListener			dragListener = null;

	private GestureDetector			gestureDetector = null;
	private ScaleGestureDetector	scaleDetector = null;

	/** Set while a pinch runs, so the drag callbacks stay quiet until every finger is up. */
	private boolean					pinching = false;
	private boolean					dragging = false;
	private float					lastFocusX = 0;
	private float					lastFocusY = 0;

	// =========================================================================
	public TouchGestureController(final Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onTap(new GesturePoint(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleTapListener != null) {
					doubleTapListener.onDoubleTap(new GesturePoint(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (longPressListener != null && !pinching) {
					longPressListener.onLongPress(new GesturePoint(e.getX(), e.getY()));
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (pinching || e2.getPointerCount() > 1) {
					return false;
				}
				dragging = true;
				if (dragListener != null) {
					// The detector reports the distance from the new position to the old one, so
					// the movement of the finger is its negation.
					dragListener.onDrag(new GesturePoint(e2.getX(), e2.getY()),
							new GesturePoint(-distanceX, -distanceY),
							new GesturePoint(1, 1));
				}
				return true;
			}
		});

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				pinching = true;
				lastFocusX = detector.getFocusX();
				lastFocusY = detector.getFocusY();
				if (pinchListener != null) {
					pinchListener.onPinchStart(new GesturePoint(lastFocusX, lastFocusY));
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				final float focusX = detector.getFocusX();
				final float focusY = detector.getFocusY();
				final float factor = detector.getScaleFactor();
				if (pinchListener != null) {
					pinchListener.onPinch(new GesturePoint(focusX, focusY),
							new GesturePoint(focusX - lastFocusX, focusY - lastFocusY),
							new GesturePoint(factor, factor));
				}
				lastFocusX = focusX;
				lastFocusY = focusY;
				return true;
			}
		});
	}

	// =========================================================================
	/**
	 * Feeds one touch event to the detectors. Returns true when the event belongs to a gesture
	 * this controller follows.
	 */
	public boolean handleTouchEvent(final MotionEvent event) {
		boolean handled = scaleDetector.onTouchEvent(event);
		handled = gestureDetector.onTouchEvent(event) || handled;

		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A drag or pinch ends when the last finger leaves the view.
			if (dragging || pinching) {
				if (dragListener != null) {
					dragListener.onDragEnd(new GesturePoint(event.getX(), event.getY()));
				}
			}
			dragging = false;
			pinching = false;
			handled = true;
		}
		return handled;
	}

	// =========================================================================
	public void setOnTapListener(final OnTapListener listener) {
		this.tapListener = listener;
	}

	public void setOnDoubleTapListener(final OnDoubleTapListener listener) {
		this.doubleTapListener = listener;
	}

	public void setOnLongPressListener(final OnLongPressListener listener) {
		this.longPressListener = listener;
	}

	public void setOnPinchListener(final OnPinchListener listener) {
		this.pinchListener = listener;
	}

	public void setOnDragListener(final OnDragListener listener) {
		this.dragListener = listener;
	}
}
