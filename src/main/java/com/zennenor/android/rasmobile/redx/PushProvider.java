package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.redx.push.RPush;

/**
 * Push Provider
 * Holds a lazily created shared RPush instance.
 */
public class PushProvider
{
    private static RPush pushInstance = null;

    public static RPush getPush()
    {
        // Created on the first call. Later calls return the same instance.
        if(pushInstance == null)
            pushInstance = new RPush();
        return pushInstance;
    }
}
