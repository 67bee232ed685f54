/*
 * Checks that WidgetRepository keeps each widget's settings in a preferences file of its own,
 * named with the widget id, and lists the ids in a shared index file. It also checks that
 * BitmapPool keeps one picture per widget id. setUp removes every id the repository lists, so each
 * test starts with nothing stored.
 */
package com.zennenor.android.widgetx.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.redx.util.DateConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * The widget's stored settings (WidgetRepository, one preferences file per widget) and the pool
 * that keeps each widget's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRepositoryTest {
	/**
	 * The repository is a single instance shared by every test, which is why setUp must clear what
	 * earlier tests stored.
	 */
	private final WidgetRepository repository = WidgetRepository.getInstance();
	private Context context;

	@Before
	public void setUp() {
		context = AppHost.app();
		// Clearing every listed id first is what lets the index check further on expect exactly
		// the one entry "42".
		for (int id : repository.getWidgetIds(context, new TreeSet<Integer>())) {
			repository.removeWidget(context, id);
		}
	}

	@Test
	public void everySettingSurvivesSaveAndLoad() {
		WidgetInfo info = new WidgetInfo(42);
		info.setSiteName("Shop");
		info.setSelectedCamera(3);
		info.setCameraTitle("Back door");
		info.setCameraStatus(2);
		info.setCameraCount(16);
		// The time is built from fixed milliseconds, and the same milliseconds must come back
		// after loading.
		info.setDateTime(DateConverter.fromMillis(1714557600000L));
		info.setImageUpdated(true);
		repository.saveWidget(context, 42, info);

		WidgetInfo read = repository.loadWidget(context, 42);
		assertEquals(42, read.getWidgetId());
		assertEquals("Shop", read.getSiteName());
		assertEquals(3, read.getSelectedCamera());
		assertEquals("Back door", read.getCameraTitle());
		assertEquals(2, read.getCameraStatus());
		assertEquals(16, read.getCameraCount());
		assertEquals(1714557600000L, DateConverter.toMillis(read.getDateTime()));
		assertTrue(read.isImageUpdated());
		// The settings file is named "RASPlus_Android_Widget" plus the widget id, and the site
		// name is stored under the key "siteName".
		assertTrue(context.getSharedPreferences("RASPlus_Android_Widget42", Context.MODE_PRIVATE).contains("siteName"));
		assertEquals(new HashSet<String>(Arrays.asList("42")),
				context.getSharedPreferences("WidgetInfoRepository", Context.MODE_PRIVATE).getStringSet("WidgetIDs", null));

		// A widget that was never set up, and one whose time was never taken
		assertNull(repository.loadWidget(context, 7));
		// A widget saved without a time loads with an invalid date, and that date formats to an
		// empty string.
		WidgetInfo fresh = new WidgetInfo(8);
		fresh.setSiteName("Shop");
		repository.saveWidget(context, 8, fresh);
		assertFalse(repository.loadWidget(context, 8).getDateTime().isValid());
		assertEquals("", WidgetInfo.formatDateTime(context, repository.loadWidget(context, 8).getDateTime()));
	}

	@Test
	public void eachWidgetKeepsItsOwnPicture() {
		// 4*1024*1024*3/8 = 1,572,864, the same as 1024*768*2: one 1024x768 RGB_565 bitmap at two
		// bytes per pixel. Each 320x240 picture takes 153,600.
		BitmapPool pool = new BitmapPool(4 * 1024 * 1024 * 3 / 8, Bitmap.Config.RGB_565);
		Bitmap first = pool.obtainBitmap(1, 320, 240);
		Bitmap second = pool.obtainBitmap(2, 320, 240);
		assertNotSame(first, second);
		assertSame(first, pool.getCached(1));
		assertSame(second, pool.getCached(2));
		assertEquals(Bitmap.Config.RGB_565, first.getConfig());

		// A new picture of a widget takes its old one's place; one larger than the pool is not kept
		Bitmap next = pool.obtainBitmap(1, 320, 240);
		assertSame(next, pool.getCached(1));
		// 1024x769 is one row over the 1024x768 worked out above. The pool returns null and caches
		// nothing for widget 3.
		assertNull(pool.obtainBitmap(3, 1024, 769));
		assertNull(pool.getCached(3));
	}
}
