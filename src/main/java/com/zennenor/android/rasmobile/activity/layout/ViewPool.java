package com.zennenor.android.rasmobile.activity.layout;

import android.content.Context;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.activity.layout.OverlayItem.OverlayListener;

/**
 * A fixed set of panes, made once and reused by every page of a video grid.
 */
public class ViewPool {
	private ScreenPane[] panes = null;

	private ViewPool(final Context context, final int size) {
		panes = new ScreenPane[size];
		for (int i = 0; i < size; i++) {
			panes[i] = ScreenPane.create(context, i);
		}
	}

	public static ViewPool create(final Context context, final int size) {
		return new ViewPool(context, size);
	}

	public ScreenPane getPane(final int index) {
		return panes[index];
	}

	/**
	 * Takes every pane off its page and clears what it shows.
	 */
	public void clear() {
		for (ScreenPane pane : panes) {
			final ViewGroup parent = (ViewGroup) pane.getParent();
			if (parent != null) {
				parent.removeView(pane);
			}
			pane.setParentHashCode(0);
			pane.reset();
		}
	}

	public void setOverlayListener(final OverlayListener listener) {
		for (ScreenPane pane : panes) {
			pane.setCameraRectDelegate(listener);
		}
	}

	public void setPaneListener(final ScreenPane.ScreenPaneListener listener) {
		for (ScreenPane pane : panes) {
			pane.setOnScreenPaneListener(listener);
		}
	}

	public void setMotionListener(final MotionListener listener) {
		for (ScreenPane pane : panes) {
			pane.setVideoScaleDelegate(listener);
		}
	}
}
