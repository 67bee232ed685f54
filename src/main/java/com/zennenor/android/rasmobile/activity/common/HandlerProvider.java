package com.zennenor.android.rasmobile.activity.common;

import android.os.Handler;

/**
 * Provides a Handler instance.
 */
public interface HandlerProvider {
	public Handler getHandler();
}
