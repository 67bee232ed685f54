/*
 * Computes and caches, once per process, the screen geometry for four square video grids (1x1,
 * 2x2, 3x3 and 4x4 panes) and answers paging and sizing queries from it. init must run before any
 * other method: it reads the display size, sorts the device into a layout mode and fills the
 * static cells array. getCell, getPageCount, getRow and getCellIds read that array, whose entries
 * are null until then. The axis-length methods read the same static sides, reserved pixel count
 * and mode.
 */
package com.zennenor.android.rasmobile.activity.layout;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class LayoutCalculator {
	
	private static final String TAG = LayoutCalculator.class.getSimpleName();	

	/**
	 * 0 when the raw screen size is not read (older platform), 1 for honeycomb-sized screens,
	 * which lose the reserved pixels on the short side in landscape, and 2 otherwise, which lose
	 * them on the long side.
	 */
	private static int layoutMode = 0;
	/**
	 * Raw size minus visible size along the long side, or along the short side when the long side
	 * shows no difference; stays 0 in mode 0.
	 */
	private static int reservedPixels = 0;
	private static int longSide = 0;
	private static int shortSide = 0;
	
	private static LayoutCell[] cells = new LayoutCell[4];
	
	// Number of pages needed for the given pane count; at least one
	public static final int getPageCount(int layout, int count) {
		int pageCount = 1;
		LayoutCell cell = getCell(layout);
		if (count != 0) {
			// Ceiling division: with 4 panes per page, 10 panes give 10/4 = 2 plus 1 for the
			// remainder, so 3 pages, while 8 give exactly 2.
			pageCount = count / cell.paneCount + (count % cell.paneCount == 0 ? 0 : 1);
		}
		return pageCount;
	}
	
	/**
	 * shift true selects the short side here, the reverse of getAvailableAxisLength; only mode 2
	 * takes the reserved pixels off the long side.
	 */
	private static int getAxisLength(boolean shift) {
		switch (layoutMode) {
		case 1:
			return shift ? shortSide : longSide;
		case 2:
			return shift ? shortSide : longSide - reservedPixels;
		default:
			return shift ? shortSide : longSide;
		}
	}
	
	public static int getAlignedAxisLength(boolean shift, int layout) {
		int length = getAxisLength(shift);
		switch(layout) {
		case 2:
			// Layout 2 is the 3x3 grid, so the length is rounded down to a multiple of 3, e.g.
			// 1280 becomes 1278.
			return length - (length % 3);
		}
		return length;
	}
	
	public static final LayoutCell getCell(int screenLayout) {
		// Unknown layout ids fall back to cell 0, the single-pane grid.
		int index = !ChannelLayoutView.LayoutNames.isValidLayout(screenLayout) ? 0 : screenLayout;		
		return cells[index];
	}
	
	public static void init(Context context) {
		// Runs only once: after the first call the sides are nonzero and later calls keep the
		// first values. Since max and min are used, the orientation at that moment does not change
		// them.
		if (!(longSide == 0 && shortSide == 0)) {
			return;
		}
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int width = metrics.widthPixels;
		final int height = metrics.heightPixels;
		final int visibleLong = Math.max(width, height);
		final int visibleShort = Math.min(width, height);
		
        if (DeviceUtil.isHoneycombMr2Supported()) {
            Point rawScreenSize;
            
     		// Determine screen size
     		if (DeviceUtil.isJellyBeanMr1Supported()) {
     			rawScreenSize = DisplayUtil.getRealScreenSize();
     		} else {
     			rawScreenSize = DisplayUtil.getRawScreenSize();
     		}

     		longSide = Math.max(rawScreenSize.x, rawScreenSize.y);
     		shortSide = Math.min(rawScreenSize.x, rawScreenSize.y);

     		// Example: raw 1920x1080 with visible 1776x1080 gives 144 reserved pixels on the long
     		// side.
     		reservedPixels = (longSide - visibleLong > 0) ? longSide - visibleLong : shortSide
     				- visibleShort;
            
			if (DeviceUtil.isHoneycombSizedScreen()) {
				layoutMode = 1;
			} else {
				layoutMode = 2;
			}
        } else {
        	longSide = Math.max(width, height);
			shortSide = Math.min(width, height);
			reservedPixels = 0;
        }

		// The array index doubles as the layout id, and the grid side is index + 1, giving 1, 4, 9
		// and 16 panes.
		for (int i = 0; i < 4; i++) {
			int id = i;
			LayoutCell cell = LayoutCell.create();
			
			cell.layoutId = id;
			
			switch(id) {
			case 0:
				cell.gridSize.x = cell.gridSize.y = 1;
				cell.paneCount = cell.gridSize.x * cell.gridSize.y;
				break;
			case 1:
				cell.gridSize.x = cell.gridSize.y = 2;
				cell.paneCount = cell.gridSize.x * cell.gridSize.y;
				break;
			case 2:
				cell.gridSize.x = cell.gridSize.y = 3;
				cell.paneCount = cell.gridSize.x * cell.gridSize.y;
				break;
			case 3:
				cell.gridSize.x = cell.gridSize.y = 4;
				cell.paneCount = cell.gridSize.x * cell.gridSize.y;
				break;
			}

			// Pane size for each orientation
			cell.portraitPaneSize.x = (shortSide / cell.gridSize.x);
			cell.portraitPaneSize.y = (shortSide / cell.gridSize.y);

			// Landscape panes share what is left after the reserved pixels, taken from the short
			// side in mode 1 and the long side in mode 2.
			switch (layoutMode) {
			case 1:
				cell.landscapePaneSize.x = longSide / cell.gridSize.x;
				cell.landscapePaneSize.y = (shortSide - reservedPixels) / cell.gridSize.y;
				break;
			case 2:
				cell.landscapePaneSize.x = (longSide - reservedPixels) / cell.gridSize.x;
				cell.landscapePaneSize.y = shortSide / cell.gridSize.y;
				break;
			default:
				cell.landscapePaneSize.x = longSide / cell.gridSize.x;
				cell.landscapePaneSize.y = shortSide / cell.gridSize.y;
				break;
			}
			
			// Canvas size covered by the whole grid
			cell.portraitCanvasSize.x = cell.portraitPaneSize.x * cell.gridSize.x;
			cell.portraitCanvasSize.y = cell.portraitPaneSize.y * cell.gridSize.y;
			// Integer division can leave the canvas smaller than the axis: (1280 - 96) / 3 = 394,
			// so the 3x3 canvas is 1182 px wide.
			cell.landscapeCanvasSize.x = cell.landscapePaneSize.x * cell.gridSize.x;
			cell.landscapeCanvasSize.y = cell.landscapePaneSize.y * cell.gridSize.y;
			
			cells[i] = cell;
		}
	}

	public static final int getRow(int layout, int position) {
		LayoutCell cell = getCell(layout);		
		// Gives the page that holds the position, e.g. position 9 with 4 panes per page is on page
		// 2.
		return position / cell.paneCount;
	}

	/**
	 * Here shift true selects the long side; mode 1 removes the reserved pixels from whichever
	 * side is returned.
	 */
	private static int getAvailableAxisLength(boolean shift) {
		switch (layoutMode) {
		case 1:
			return (shift ? longSide : shortSide) - reservedPixels;
		case 2:
			return shift ? longSide - reservedPixels : shortSide;
		default:
			return shift ? longSide : shortSide;
		}
	}
	
	public static int getAlignedAvailableAxisLength(boolean shift, int layout) {
		int length = getAvailableAxisLength(shift);
		switch (layout) {
		case 2:
			// Divides instead of rounding, so layout 2 yields one pane's length, e.g. 1184 becomes
			// 394.
			length /= 3;
			break;
		}
		return length;
	}
	
	/**
	 * Lists each layout whose previous, smaller grid holds fewer panes than count. For count 5:
	 * cell 0 (0 < 5), cell 1 (1 < 5) and cell 2 (4 < 5) are added, cell 3 (9 < 5) is not. A count
	 * of 0 gives an empty list.
	 */
	public static final List<Integer> getCellIds(int count) {
		List<Integer> list = new ArrayList<Integer>();
		int previousCount = 0;
		for (LayoutCell cell : cells) {
			if (previousCount < count) {
				list.add(Integer.valueOf(cell.layoutId));
			}
			previousCount = cell.paneCount;
		}
		
		return list;
	}
	
}
