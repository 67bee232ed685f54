package com.zennenor.android.rasmobile.activity.layout;

import com.zennenor.android.rasmobile.activity.gesture.model.TouchPoint;

/**
 * Receives the pinch and drag steps of the single pane that a video screen relays, so they can be
 * sent to the recorder as motion commands.
 */
public interface MotionListener {
	/**
	 * Called when a relayed gesture ends. True while the screen is not digitally zoomed.
	 */
	public boolean canScale();

	/**
	 * One gesture step: the movement of the gesture centre and the scale factors of the step.
	 */
	public boolean onScale(TouchPoint first, TouchPoint second);

	/**
	 * Ends any motion the gesture started.
	 */
	public boolean reset();
}
