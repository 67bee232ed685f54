package com.zennenor.android.rasmobile.activity.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Loads drawable and mipmap resources as bitmaps, through the Resources that MainApp keeps in
 * ResourceHolder. Returns null while no Resources are set.
 */
public class BitmapLoader {

    @SuppressWarnings("deprecation")
    public static Bitmap loadBitmap(final int resId) {
        Resources res = ResourceHolder.getInstance().getResources();
        if (res == null) {
            return null;
        }

        Drawable drawable = res.getDrawable(resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // A drawable that is not a bitmap (shape, vector, ...) is drawn once into a bitmap of its
        // own size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
