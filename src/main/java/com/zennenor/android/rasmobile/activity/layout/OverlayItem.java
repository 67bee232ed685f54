package com.zennenor.android.rasmobile.activity.layout;

import android.graphics.RectF;

/**
 * Callbacks between the panes of a video grid and the screen that shows them.
 */
public class OverlayItem {
	/**
	 * Reports where a pane lies in its page and the size of the video content inside it.
	 */
	public interface OverlayListener {
		public void onCameraRectChanged(int screenIndex, RectF paneBounds, RectF contentRect);
	}

	/**
	 * Moves the screen to a page of the current page type.
	 */
	public interface PageController {
		public void setPage(int page);
	}
}
