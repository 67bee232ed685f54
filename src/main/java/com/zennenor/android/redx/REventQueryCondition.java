package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * The filter of an event search. The app only stores it and hands it to the searcher.
 */
@JNIimplement
public class REventQueryCondition {

    @JNIimplement
    public REventQueryCondition() {
    }
}
