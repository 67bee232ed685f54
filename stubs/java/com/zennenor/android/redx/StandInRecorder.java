package com.zennenor.android.redx;

/**
 * Stand-in: the one small recorder on this machine that the stand-ins of the recorder SDK play
 * (RScanner, RWatcher, RSearcher, RQuerier and RAdmin's native connect), with its one account and
 * the name that the DVRNS name server knows it by. The recorders themselves can't be had here.
 */
public final class StandInRecorder {
    public static final String USER = "admin";
    public static final String PASSWORD = "secret";
    /** The recorder's name at the DVRNS name server. */
    public static final String NAME = "office-dvr";
    public static final String ADDRESS = "127.0.0.1";
    private static final String HOST_NAME = "localhost";

    // Reasons a connect is refused with: the host could not be found, the account is not valid
    public static final int REASON_NOT_FOUND = 4;
    public static final int REASON_LOGIN_FAILED = 10;

    private StandInRecorder() {
    }

    /**
     * Whether the address reaches the recorder: this machine, or by DVRNS its name.
     */
    public static boolean isAt(boolean byName, String address) {
        return byName ? NAME.equals(address) : ADDRESS.equals(address) || HOST_NAME.equals(address);
    }

    /**
     * 0 when the recorder takes a login at the address with the account, otherwise the reason
     * that it refuses it with.
     */
    public static int refusal(boolean byName, String address, String user, String password) {
        if (!isAt(byName, address))
            return REASON_NOT_FOUND;
        return (USER.equals(user) && PASSWORD.equals(password)) ? 0 : REASON_LOGIN_FAILED;
    }
}
