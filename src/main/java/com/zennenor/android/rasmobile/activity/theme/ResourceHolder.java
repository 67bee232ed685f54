/*
 * Holds a single process-wide instance, created eagerly, with an AssetManager and Resources that
 * stay null until their setters run. FontStyles reads the AssetManager from it, so setAssetManager
 * must be called before any typeface is requested.
 */
package com.zennenor.android.rasmobile.activity.theme;

import android.content.res.AssetManager;
import android.content.res.Resources;

public class ResourceHolder {

    private static ResourceHolder instance = new ResourceHolder();

    private AssetManager assetManager = null;
    private Resources resources       = null;

    private ResourceHolder() {}

    public static ResourceHolder getInstance() {
        return instance;
    }

    public void setAssetManager(final AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void setResources(final Resources resources) {
        this.resources = resources;
    }

    public final AssetManager getAssetManager() {
        return assetManager;
    }

    public final Resources getResources() {
        return resources;
    }
}
