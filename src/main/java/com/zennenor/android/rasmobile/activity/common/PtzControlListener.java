package com.zennenor.android.rasmobile.activity.common;

import android.os.Bundle;

/**
 * Receives a control id (toolbar button, PTZ key or lens key) with optional extras such as
 * "REPEAT" for a key held down.
 */
public interface PtzControlListener {
	public void onControlCommand(int commandId, Bundle data);
}
