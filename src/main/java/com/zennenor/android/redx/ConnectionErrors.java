package com.zennenor.android.redx;

/**
 * Groups the error codes that a connection attempt ends with.
 */
public final class ConnectionErrors {

    /**
     * Errors of the name server (DVRNS, "Fen") and of the connection through it are -101 to -399
     * (e.g. -101 to -105, -301, -302); device errors are 0 and up.
     */
    public static boolean isFenError(int errorCode) {
        return errorCode <= -101 && errorCode >= -399;
    }
}
