/*
 * Maps an integer to a back-navigation target by enum position; an index at or past the count,
 * such as 3, gives PREVIOUS_ACTIVITY.
 */
package com.zennenor.android.rasmobile.activity.common;

/**
 * Defines possible targets of back navigation.
 */
public enum LaunchTarget {
	PREVIOUS_ACTIVITY,
	ANDROID_LAUNCHER,
	SITE_LIST_ACTIVITY;
	
	public static LaunchTarget fromInt(int n) {
		LaunchTarget[] els = LaunchTarget.values();
		if (n < els.length) {
			return els[n];
		}
		else {
			return PREVIOUS_ACTIVITY;
		}
	}
}
