package com.zennenor.android.rasmobile.activity.common;

import com.zennenor.android.redx.RMotionCommand;

public abstract class MotionHandler {
	private int index = -1;
	
	public void setIndex(int i) {
		index = i;
	}
	
	public abstract boolean onResetView();
	public abstract boolean onPtzButton(int keyCode, boolean repeat);
	public abstract boolean onExtendedPtzButton(int keyCode, boolean repeat);
	public abstract boolean onMotion(RMotionCommand c);
}
