package com.zennenor.android.rasmobile.activity.common;

import com.zennenor.android.redx.RMotionCommand;

public abstract class MotionHandler {
	private int index = -1;
	
	public void setIndex(int i) {
		index = i;
	}
	
	public abstract boolean isReady();
	public abstract boolean onKey(int keyCode, boolean repeat);
	public abstract boolean onKeyRelease(int keyCode, boolean repeat);
	public abstract boolean onMotion(RMotionCommand c);
}
