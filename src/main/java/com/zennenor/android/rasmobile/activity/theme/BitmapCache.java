/*
 * Keeps one loaded Bitmap per resource id, so repeated lookups reuse it; finalize empties the map.
 */
package com.zennenor.android.rasmobile.activity.theme;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class BitmapCache {

    private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

    public Bitmap getBitmap(final int resourceId) {

        Bitmap bitmap = bitmaps.get(resourceId);
        // A null load result is also stored, but it reads back as null, so the next call for that
        // id loads again.
        if(bitmap == null) {
            bitmap = BitmapLoader.loadBitmap(resourceId);
            bitmaps.put(resourceId, bitmap);
        }

        return bitmap;
    }

    @Override
    protected void finalize() {

        try {
            super.finalize();
        }
        catch(Throwable tr) {
            tr.printStackTrace();
        }

        bitmaps.clear();
    }
}
