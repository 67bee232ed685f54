package com.zennenor.android.widgetx.data;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.zennenor.android.rasmobile.util.DeviceUtil;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * LRU cache of bitmaps keyed by int and limited by byte size. Bitmaps leaving the cache are erased
 * and kept as soft references, so obtainBitmap can reuse them instead of allocating.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public final class BitmapPool
{
	private static final String TAG = BitmapPool.class.getSimpleName();
	
	private Set<SoftReference<Bitmap>> bitmapSet = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
	private LruCache<Integer, Bitmap> lruCache = null;
	private Bitmap.Config config = null;

	/**
	 * Returns the number of bytes per pixel required to store a bitmap in the pool.
	 * @param config  The configuration of the bitmap.
	 */
	public static int bytesPerPixel(Bitmap.Config config)
	{
		// ARGB_8888 uses 4 bytes, RGB_565 and ARGB_4444 use 2, and any other config, null
		// included, uses 1.
		int bytesPerPixel = 2;
		
		if(config == Bitmap.Config.ARGB_8888)
		{
			bytesPerPixel = 4;
		}
		else if(config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444)
		{
			bytesPerPixel = 2;
		}
		else
		{
			bytesPerPixel = 1;
		}		
		return bytesPerPixel;
	}	
	
	/**
	 * Returns the number of bytes required to store the given bitmap's pixels.
	 * @param bitmap  A handle to a bitmap to be measured.
	 */
	@TargetApi(19)
	public static int sizeOf(Bitmap bitmap)
	{
		int size = 0;
		
		if(bitmap != null)
		{
			// From KitKat the allocation size is used, which can exceed the current dimensions
			// after reconfigure. A null bitmap measures 0.
			if(DeviceUtil.isKitKatOrLater())
			{
				size = bitmap.getAllocationByteCount();	
			}
			else if(DeviceUtil.isHoneycombMr1OrLater())
			{
				size = bitmap.getByteCount();
			}
			else
			{
				size = bitmap.getRowBytes() * bitmap.getHeight();
			}
		}
		return size;
	}	
	
	/**
	 * Performs a construction of the pool using the given size and configuration
	 */	
	public BitmapPool(int cacheSize, Bitmap.Config config)
	{	
		this.config = config;
		initCache(cacheSize, config);
	}
	
	private void initCache(int cacheSize, Bitmap.Config config)
	{
		lruCache = new LruCache<Integer, Bitmap>(cacheSize)
		{	
			@Override
			protected int sizeOf(Integer key, Bitmap value)
			{
				int size = BitmapPool.sizeOf(value);
				// A zero-byte bitmap counts as 1 so every entry still weighs against the limit.
				size = size == 0 ? 1 : size;
			
				// The cache size will be measured in bytes rather than number of items.
				return size;
			}			
			
			@Override
			protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) 
			{	
	        	// Called on eviction and also when a key is replaced or removed. In every case the
	        	// old bitmap is blanked and pooled.
	        	oldValue.eraseColor(Color.BLACK);
				bitmapSet.add(new SoftReference<Bitmap>(oldValue));
				
				super.entryRemoved(evicted, key, oldValue, newValue);
			}			
		};
	}

	/**
	 * Returns true if a bitmap can be reused.
	 * @param candidate  The candidate reusable bitmap.
	 * @param width   The requested width of the bitmap to reuse.
	 * @param height  The requested height of the bitmap to reuse.
	 * @param config  The requested configuration for an associated bitmap.
	 */
	@TargetApi(19)
	public static boolean canReuse(Bitmap candidate, int width, int height, Bitmap.Config config)
	{
		boolean canReuse = false;
	
		if(candidate != null)
		{
			// On KitKat a larger buffer is enough, e.g. 320x240 RGB_565 needs 153,600 bytes.
			// Earlier versions need exact dimensions, and older ones never reuse.
			if(DeviceUtil.isKitKatSupported())
		    {
		        canReuse = candidate.getAllocationByteCount() >= width * height * bytesPerPixel(config);
		    }
		    else if(DeviceUtil.isIceCreamSandwichSupported())
		    {
		        canReuse = candidate.getWidth() == width && candidate.getHeight() == height;
		    }
		    else
		    {
		    	canReuse = false;
		    }
		}		
		
		return canReuse;
	}	
	
	/**
	 * Returns the bitmap matching the specified key.
	 * @param key  The key to identify the desired bitmap.
	 */
	public Bitmap getCached(int key)
	{	
		return lruCache.get(key);
	}
	
	@SuppressLint("NewApi")
	protected Bitmap findReusable(int width, int height) 
	{
        // Scan through the set of reusable bitmaps, looking for one we can use.
		synchronized(bitmapSet)
		{    	
	        if (!bitmapSet.isEmpty()) 
	        {
	            Iterator<SoftReference<Bitmap>> iterator = bitmapSet.iterator();

	            Bitmap bitmap = null;
	            while (iterator.hasNext()) 
	            {
	                bitmap = iterator.next().get();
	                
	                // Cleared or immutable references are dropped while scanning.
	                if (bitmap != null && bitmap.isMutable()) 
	                {
	                    if (canReuse(bitmap, width, height, config)) 
	                    {
	                    	if (DeviceUtil.isKitKatSupported())
	                    	{
	                    		// A larger KitKat bitmap is reshaped to the requested size and
	                    		// config.
	                    		if(bitmap.getWidth() != width || bitmap.getHeight() != height)
	                    		{
	                    			bitmap.eraseColor(Color.BLACK);
	                    			bitmap.reconfigure(width, height, config);
	                    		}
	                    	}
	                   		
	                    	// Removed from the pool so the same bitmap is never handed out twice.
	                    	iterator.remove();
	                        return bitmap;
	                    }
	                } 
	                else 
	                {
	                    iterator.remove();
	                }
	            }
	        }
	        
	        return null;
		}		
	}
	
	/**
	 * Returns a bitmap with the specified width and height.
	 * @param key  The key to identify the desired bitmap.
	 * @param width   The requested width of the bitmap to reuse.
	 * @param height  The requested height of the bitmap to reuse.
	 */
	public Bitmap obtainBitmap(int key, int width, int height) 
	{        
	    Bitmap result = findReusable(width, height);
	     
	    if(result == null)
	    {
        	result = Bitmap.createBitmap(width, height, config);
	    }

	    // Add the bitmap to the LRU cache, which will place it into 
	    // the pool if it's ejected from the collection.
	    lruCache.put(key, result);
	    
	    // Returns null when the bitmap alone exceeds the cache size, because put evicts it
	    // straight back into the pool.
	    return lruCache.get(key);
	}
	
}
