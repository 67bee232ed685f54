/*
 * Places the video cells of one page of a channel grid inside a frame, pinned by top-left margins,
 * and sizes the frame to the layout's canvas for the current orientation. The cell views belong to
 * the VideoGridPanel that VideoGridRegistry returns for windowId: layoutCells attaches them,
 * relayout only replaces their layout parameters, and removeCells passes each cell's id to the
 * panel's refresh. All three derive the same ids in the same row-major order, so they must work
 * from the same pageOffset and LayoutCell. Each method returns silently when no panel is
 * registered for the window.
 */
package com.zennenor.android.rasmobile.activity.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tbeye.android.tbmobile.R;

import java.util.concurrent.atomic.AtomicBoolean;

// =============================================================================
public class ChannelLayoutView extends FrameLayout {
	/**
	 * Maps a layout index from 0 to 3 to a display name and a text size; these four indices are
	 * also the only ones isValidLayout accepts.
	 */
	public static class LayoutNames {
		public static String getLayoutName(final Context context, final int layoutIndex) {
			final String 			layoutNameStr;
			switch (layoutIndex) {
			case  0: layoutNameStr = context.getString(R.string.RS_LAYOUT_1X1); break;
			case  1: layoutNameStr = context.getString(R.string.RS_LAYOUT_2X2); break;
			case  2: layoutNameStr = context.getString(R.string.RS_LAYOUT_3X3); break;
			case  3: layoutNameStr = context.getString(R.string.RS_LAYOUT_4X4); break;
			// Any index outside 0 to 3 falls through to this literal rather than to a resource
			// string.
			default: layoutNameStr = "Undefined"; break;
			}
			return layoutNameStr;
		}

		public static boolean isValidLayout(final int layoutIndex) {
			return layoutIndex>=0 && layoutIndex<4;
		}

		public static float getLayoutTextSize(final int layoutIndex) {
			final float				layoutTextSize;
			switch (layoutIndex) {
			case  0: layoutTextSize = 18; break;
			case  1: layoutTextSize = 16; break;
			case  2: layoutTextSize = 14; break;
			// Index 3 and every invalid index share the smallest size, 12.
			default: layoutTextSize = 12; break;
			}

			return layoutTextSize;
		}
	}

	// =========================================================================
	private static final String TAG         = ChannelLayoutView.class.getSimpleName();

	// =========================================================================
	private int					windowId;
	/**
	 * Orientation last applied, kept so onConfigurationChanged can skip a relayout when some other
	 * configuration value changed.
	 */
	private AtomicBoolean		portrait;
	private int 				pageOffset;
	private LayoutCell			layoutInfo;

	// =========================================================================
	public ChannelLayoutView(final Context context, final int windowId, final int pageOffset, final LayoutCell layoutInfo, final boolean portrait) {
		super(context);

		this.portrait   = new AtomicBoolean();
		this.pageOffset = 0;
		this.layoutInfo = null;

		this.windowId   = windowId;
		this.pageOffset = pageOffset;
		this.layoutInfo = layoutInfo;

		// The parameter, not the field, decides orientation here; the field is set only after the
		// cells are placed.
		layoutCells(pageOffset, this.layoutInfo, portrait);

		this.portrait.set(portrait);
	}

	// =========================================================================
	public void removeCells() {
		final VideoGridPanel 		videoGrid = VideoGridRegistry.getInstance().getGrid(windowId);		
		if (videoGrid==null) {
			return;
		}

		int							cellIndex = 0;
		for (int row = 0; row < layoutInfo.gridSize.y; row++) {
			for (int col = 0; col < layoutInfo.gridSize.x; col++) {
				// Ids continue on from earlier pages: with pageOffset 2 and paneCount 4, the cells
				// of a 2x2 page get ids 8, 9, 10 and 11.
				final int 			physicalId = (pageOffset * layoutInfo.paneCount) + (cellIndex++);
				videoGrid.refresh(physicalId);
			}
		}
	}

	// =========================================================================
	public void layoutCells(final int pageOffset, final LayoutCell layoutInfo, final boolean portrait) {
		final VideoGridPanel 		videoGrid = VideoGridRegistry.getInstance().getGrid(windowId);		
		if (videoGrid==null) {
			return;
		}

		final int					cellWidth  = portrait ? layoutInfo.portraitPaneSize.x : layoutInfo.landscapePaneSize.x;
		final int					cellHeight = portrait ? layoutInfo.portraitPaneSize.y : layoutInfo.landscapePaneSize.y;

		int 						cellIndex = 0;
		for (int row = 0; row < layoutInfo.gridSize.y; row++) {
			for (int col = 0; col < layoutInfo.gridSize.x; col++) {
				final LayoutParams	cellParams = new LayoutParams(cellWidth, cellHeight);
				// Each cell is placed only by its top-left margin: with 180x120 panes, the cell at
				// row 1, column 2 sits at (360, 120).
				cellParams.setMargins(cellWidth*col, cellHeight*row, 0, 0);
				cellParams.gravity = Gravity.TOP | Gravity.LEFT;

				final int 			physicalId = (pageOffset * layoutInfo.paneCount) + (cellIndex++);
				videoGrid.attachView(physicalId, layoutInfo.layoutId, this, cellParams);
			}
		}

		// The frame takes the whole canvas size for the orientation, not the sum of the cell
		// sizes.
		final LinearLayout.LayoutParams	selfParams = new LinearLayout.LayoutParams(
															portrait ? layoutInfo.portraitCanvasSize.x : layoutInfo.landscapeCanvasSize.x,
															portrait ? layoutInfo.portraitCanvasSize.y : layoutInfo.landscapeCanvasSize.y);
		this.setLayoutParams(selfParams);
	}

	// =========================================================================
	public void relayout(final boolean portrait) {
		// Repeats the geometry of layoutCells for the given orientation but only updates the
		// params of views already attached, then requests a layout pass so the new sizes take
		// effect.
		final VideoGridPanel 		videoGrid = VideoGridRegistry.getInstance().getGrid(windowId);		
		if (videoGrid==null) {
			return;
		}

		final LayoutCell			currLayout = layoutInfo;
		final int					cellWidth  = portrait ? currLayout.portraitPaneSize.x : currLayout.landscapePaneSize.x;
		final int					cellHeight = portrait ? currLayout.portraitPaneSize.y : currLayout.landscapePaneSize.y;

		int							cellIndex = 0;
		for (int row = 0; row < currLayout.gridSize.y; row++) {
			for (int col = 0; col < currLayout.gridSize.x; col++) {
				final LayoutParams	cellParams = new LayoutParams(cellWidth, cellHeight);
				cellParams.setMargins(cellWidth*col, cellHeight*row, 0, 0);

				final int 			physicalId = (pageOffset * currLayout.paneCount) + (cellIndex++);
				videoGrid.setLayoutParams(physicalId, cellParams);
			}
		}

		final LinearLayout.LayoutParams	selfParams = new LinearLayout.LayoutParams(
				portrait ? currLayout.portraitCanvasSize.x : currLayout.landscapeCanvasSize.x,
				portrait ? currLayout.portraitCanvasSize.y : currLayout.landscapeCanvasSize.y);
		this.setLayoutParams(selfParams);
		this.requestLayout();
	}

	// =========================================================================
	public int getVideoPageType() {
		// Returns the layoutId of the LayoutCell given at construction.
		return layoutInfo.layoutId;
	}

	// =========================================================================
	@Override
	protected void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final boolean	lastPortrait = portrait.get();
		// Any orientation other than portrait, including undefined, is handled as landscape.
		final boolean	currPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

		portrait.set(currPortrait);
		// Only a real flip between portrait and landscape triggers a relayout.
		if (lastPortrait!=currPortrait) {
			relayout(currPortrait);
		}
	}

	// =========================================================================
	@Override
	protected void onLayout(final boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	}
}
