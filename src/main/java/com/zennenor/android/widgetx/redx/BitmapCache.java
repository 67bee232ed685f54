/*
 * Lazily decodes three placeholder images from the app's drawable resources and keeps each one in
 * a static field. Every later call returns that same Bitmap without decoding again. The context is
 * used only on the first call for each image.
 */
package com.zennenor.android.widgetx.redx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tbeye.android.tbmobile.R;

public class BitmapCache {
	
	private static Bitmap noVideoBitmap = null;
	private static Bitmap networkErrorBitmap = null;
	private static Bitmap deprecatedBitmap = null;
	
	public static Bitmap getNoVideoBitmap(Context context) {
		if (noVideoBitmap == null)
			noVideoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_video);
		
		return noVideoBitmap;		
	}

	public static Bitmap getNetworkErrorBitmap(Context context) {
		if (networkErrorBitmap == null)
			networkErrorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.network_error);
		
		return networkErrorBitmap;		
	}

	public static Bitmap getDeprecatedBitmap(Context context) {
		if (deprecatedBitmap == null)
			deprecatedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.deprecated);
		
		return deprecatedBitmap;		
	}
	
}
