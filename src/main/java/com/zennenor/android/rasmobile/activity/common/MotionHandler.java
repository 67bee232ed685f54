/*
 * Abstract base for handlers of view reset, PTZ and extended PTZ buttons, and motion commands; it
 * keeps the command passed to setPressedCommand, starting at -1.
 */
package com.zennenor.android.rasmobile.activity.common;

import com.zennenor.android.redx.RMotionCommand;

public abstract class MotionHandler {
	private int pressedCommand = -1;
	
	public void setPressedCommand(int command) {
		pressedCommand = command;
	}
	
	public abstract boolean onResetView();
	public abstract boolean onPtzButton(int command, boolean pressed);
	public abstract boolean onExtendedPtzButton(int command, boolean pressed);
	public abstract boolean onMotion(RMotionCommand c);
}
