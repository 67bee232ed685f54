/*
 * A process-wide singleton that hands out bitmaps from one BitmapPool of RGB_565 bitmaps keyed by
 * index. The budget 4*1024*1024*3/8 works out to 1,572,864 bytes, measured by BitmapPool.sizeOf.
 */
package com.zennenor.android.widgetx.data;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class BitmapCache
{
	private static BitmapCache instance = null;
	private BitmapPool pool = new BitmapPool(4 * 1024 * 1024 * 3 / 8, Bitmap.Config.RGB_565);
	private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
	
	public static BitmapCache getInstance()
	{
		if(instance == null)
		{
			instance = new BitmapCache();
		}
		return instance;
	}

	private BitmapCache()
	{}
	
	public Bitmap getCachedBitmap(int index)
	{
		return pool.getCached(index);
	}
	
	public Bitmap obtainBitmap(int index, int width, int height)
	{
		return pool.obtainBitmap(index, width, height);
	}
}
