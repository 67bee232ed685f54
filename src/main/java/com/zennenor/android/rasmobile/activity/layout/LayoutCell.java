package com.zennenor.android.rasmobile.activity.layout;

import android.graphics.Point;

/**
 * Sizes of one grid layout (1x1 .. 4x4) for both orientations, filled by LayoutCalculator.
 */
public class LayoutCell {
	public int		layoutId = 0;
	public Point	gridSize = new Point(0, 0);
	public int		paneCount = 0;
	public Point	portraitPaneSize = new Point(0, 0);
	public Point	landscapePaneSize = new Point(0, 0);
	public Point	portraitCanvasSize = new Point(0, 0);
	public Point	landscapeCanvasSize = new Point(0, 0);

	public static LayoutCell create() {
		return new LayoutCell();
	}
}
