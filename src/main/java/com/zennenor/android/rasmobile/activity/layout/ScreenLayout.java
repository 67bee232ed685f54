package com.zennenor.android.rasmobile.activity.layout;

/**
 * Events of a paged video screen. Page types are the layout indexes 0..3 (1x1 .. 4x4).
 */
public class ScreenLayout {
	public interface OnScreenChangedListener {
		public void onPaneDoubleTapped(int pane);
		/**
		 * @param pageType	page type now shown
		 * @param pane		first pane of the page now shown
		 * @param byUser	true when the user scrolled to the page
		 */
		public void onPageChanged(int pageType, int pane, boolean byUser);
		public void onPaneLongPressed(int pane);
		public void onPaneTapped(int pane);
	}
}
