package com.zennenor.android.rasmobile.activity.lock;

/**
 * Told by BaseActivity about the password lock: onLocked when a resume started the lock screen,
 * onNotLocked on every other resume, and onUnlocked when the lock screen returned a match.
 */
public interface LockStateListener {
	public void onUnlocked();
	public void onLocked();
	public void onNotLocked();
}
