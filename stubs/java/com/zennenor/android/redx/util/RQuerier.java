package com.zennenor.android.redx.util;

import com.zennenor.android.redx.RQueryResult;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.StandInRecorder;

/**
 * Stand-in for the recorder SDK's RQuerier, which asks the name server (DVRNS) where a registered
 * recorder is (the SDK's native library REDX_jni and the servers it talks to can't be had here).
 * It knows the one small recorder on this machine under its name (StandInRecorder.NAME) and
 * answers SUCCESS with this machine's address for both addresses, the app's default watch port
 * and the standard RTSP and web ports; any other name is not found. check finds any address with
 * a port above 0 reachable.
 */
public class RQuerier {
    private static final String LOCAL_ADDRESS = StandInRecorder.ADDRESS;
    private static final int WATCH_PORT = 8016;
    private static final int RTSP_PORT = 554;
    private static final int WEB_VIEWER_PORT = 80;
    private static final String NAT_TYPE = "Open Internet";

    public static boolean check(RString address, int port) {
        return !address.toString().isEmpty() && port > 0;
    }

    public static RQueryResult query(RString serverName) {
        if (!StandInRecorder.isAt(true, serverName.toString()))
            return new RQueryResult();
        return new RQueryResult(RQueryResult.Status.SUCCESS, LOCAL_ADDRESS, LOCAL_ADDRESS, WATCH_PORT, RTSP_PORT,
                WEB_VIEWER_PORT, NAT_TYPE);
    }
}
