package com.zennenor.android.rasmobile.activity.gesture.model;

import android.graphics.PointF;

/**
 * A point of a touch gesture in view pixels.
 */
public class TouchPoint {
	private final PointF position = new PointF();

	public TouchPoint(final float x, final float y) {
		position.set(x, y);
	}

	public PointF getPosition() {
		return new PointF(position.x, position.y);
	}
}
