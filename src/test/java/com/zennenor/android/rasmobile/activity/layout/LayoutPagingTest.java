package com.zennenor.android.rasmobile.activity.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.util.DisplayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The arithmetic of layouts (1, 4, 9 and 16 panes) and of their pages, as the live screen uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutPagingTest {
	/** The registry is a singleton that other screens' tests fill too; it holds two grids at most. */
	@Before
	public void emptyRegistry() throws Exception {
		Field grids = VideoGridRegistry.class.getDeclaredField("grids");
		grids.setAccessible(true);
		((SparseArray<?>) grids.get(VideoGridRegistry.getInstance())).clear();
	}

	@Test
	public void pagesAndLayoutsFollowTheCameraCount() {
		// Pages round up; no camera still needs one page.
		assertEquals(1, LayoutCalculator.getPageCount(0, 0));
		assertEquals(4, LayoutCalculator.getPageCount(0, 4));
		assertEquals(3, LayoutCalculator.getPageCount(1, 10));
		assertEquals(2, LayoutCalculator.getPageCount(2, 16));
		assertEquals(1, LayoutCalculator.getPageCount(3, 16));
		assertEquals(2, LayoutCalculator.getPageCount(3, 17));
		assertEquals(1, LayoutCalculator.getRow(2, 9));

		// A layout is offered once the smaller one can't hold all cameras.
		assertEquals(Arrays.asList(), LayoutCalculator.getCellIds(0));
		assertEquals(Arrays.asList(0), LayoutCalculator.getCellIds(1));
		assertEquals(Arrays.asList(0, 1), LayoutCalculator.getCellIds(4));
		assertEquals(Arrays.asList(0, 1, 2), LayoutCalculator.getCellIds(5));
		assertEquals(Arrays.asList(0, 1, 2, 3), LayoutCalculator.getCellIds(10));

		// Grids of 1, 2, 3 and 4 panes a side, on the screen's short side in portrait; an unknown
		// layout is the single pane.
		Point real = DisplayUtil.getRealScreenSize();
		int shortSide = Math.min(real.x, real.y);
		for (int layout = 0; layout < 4; layout++) {
			LayoutCell cell = LayoutCalculator.getCell(layout);
			int side = layout + 1;
			assertEquals(layout, cell.layoutId);
			assertEquals(side * side, cell.paneCount);
			assertEquals(shortSide / side, cell.portraitPaneSize.x);
			assertEquals(shortSide / side * side, cell.portraitCanvasSize.x);
		}
		assertSame(LayoutCalculator.getCell(0), LayoutCalculator.getCell(-1));
		assertSame(LayoutCalculator.getCell(0), LayoutCalculator.getCell(4));
		assertEquals(0, LayoutCalculator.getAlignedAxisLength(true, 2) % 3);
	}

	@Test
	public void aPageLaysItsCellsRowByRowFromItsFirstPane() {
		Application app = RuntimeEnvironment.getApplication();
		int gridId = VideoGridRegistry.getInstance().addGrid(app);
		VideoGridPanel grid = VideoGridRegistry.getInstance().getGrid(gridId);
		grid.registerChannels(new int[] { 0, 1, 2, 3, 4, 5 });
		LayoutCell cell = LayoutCalculator.getCell(1);
		int w = cell.portraitPaneSize.x;
		int h = cell.portraitPaneSize.y;

		// Page 1 of 2x2 holds panes 4 to 7, two a row.
		ChannelLayoutView page = new ChannelLayoutView(app, gridId, 1, cell, true);
		assertEquals(1, page.getVideoPageType());
		assertEquals(cell.portraitCanvasSize.x, page.getLayoutParams().width);
		assertEquals(cell.portraitCanvasSize.y, page.getLayoutParams().height);
		assertEquals(4, page.getChildCount());
		int[][] margins = { { 0, 0 }, { w, 0 }, { 0, h }, { w, h } };
		for (int i = 0; i < 4; i++) {
			ScreenPane pane = (ScreenPane) page.getChildAt(i);
			assertEquals(0x00ff0000 + 4 + i, pane.getId());
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pane.getLayoutParams();
			assertArrayEquals(margins[i], new int[] { params.leftMargin, params.topMargin });
			assertEquals(w, params.width);
		}

		// Turned to landscape, the same cells take the landscape size.
		page.relayout(false);
		assertEquals(cell.landscapeCanvasSize.x, page.getLayoutParams().width);
		FrameLayout.LayoutParams last = (FrameLayout.LayoutParams) page.getChildAt(3).getLayoutParams();
		assertEquals(cell.landscapePaneSize.x, last.leftMargin);
		assertEquals(cell.landscapePaneSize.y, last.topMargin);

		// The layouts' names and text sizes.
		assertEquals(app.getString(R.string.RS_LAYOUT_3X3), ChannelLayoutView.LayoutNames.getLayoutName(app, 2));
		assertEquals("Undefined", ChannelLayoutView.LayoutNames.getLayoutName(app, 4));
		assertFalse(ChannelLayoutView.LayoutNames.isValidLayout(-1));
		assertTrue(ChannelLayoutView.LayoutNames.isValidLayout(3));
		assertEquals(18f, ChannelLayoutView.LayoutNames.getLayoutTextSize(0), 0f);
		assertEquals(12f, ChannelLayoutView.LayoutNames.getLayoutTextSize(3), 0f);
		VideoGridRegistry.getInstance().removeGrid(gridId);
	}

	@Test
	public void pagesOfTheGridHoldTheirCameras() {
		VideoGridPanel grid = new VideoGridPanel(RuntimeEnvironment.getApplication());
		assertTrue(grid.registerChannels(new int[] { 10, 11, 12, 13, 14, 15 }));
		assertFalse(grid.registerChannels(new int[] { 20 }));
		assertEquals(Integer.valueOf(2), grid.getSlot(12));
		assertNull(grid.getSlot(20));

		// Page 1 of 2x2 holds the last two cameras; a page's first slot past them is empty.
		assertArrayEquals(new int[] { 14, 15 }, grid.getIdsOfPage(1, 1));
		assertEquals(4, grid.getActiveIdsOfPage(1, 1).length);
		assertEquals(14, grid.getIdAt(1, 1));
		assertEquals(-1, grid.getIdAt(1, 2));
		assertArrayEquals(new int[] { 15 }, grid.getIdsOfPage(0, 5));
		assertArrayEquals(new int[] { 10, 11, 12, 13, 14, 15 }, grid.getIdsOfPage(3, 0));

		// The page of a pane, and the first pane of a page.
		assertEquals(1, grid.getPageIndex(1, 5));
		assertEquals(0, grid.getPageIndex(2, 5));
		assertEquals(9, grid.getPageStartId(2, 1));

		// After a reset the grid takes cameras again.
		grid.reset();
		assertTrue(grid.registerChannels(new int[] { 20 }));
		assertArrayEquals(new int[] { 20 }, grid.getIdsOfPage(1, 0));
	}
}
