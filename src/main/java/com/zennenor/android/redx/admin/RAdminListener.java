package com.zennenor.android.redx.admin;

/**
 * Callbacks of a remote administration session. Nothing in the app sets RAdmin's listener, so no
 * callback is called yet.
 */
public interface RAdminListener {
}
