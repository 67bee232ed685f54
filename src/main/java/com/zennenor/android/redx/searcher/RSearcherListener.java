package com.zennenor.android.redx.searcher;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RString;

/**
 * Callbacks of a search session (RSearcher). They come on the searcher's own thread.
 */
public interface RSearcherListener {

    void onConnected();

    void onDisconnected(int channelId, int loginId, RDisconnectInfo disconnectInfo);

    void onReceiveDateList(RDate[] dates);

    /**
     * One entry an hour of the selected date, 24 in all.
     */
    void onReceiveTimeList(boolean[] availableTimes);

    void onReceiveMinuteList(RDateTime dateAndTime, byte[] minutes);

    void onReceiveEventList(REvent[] events);

    void onFrameLoaded(int cameraIndex, RString cameraName, RDateTime time, long errorCode,
            RSize frameSize, RSize frameResolution);

    void onFrameStopped(int cameraIndex);

    void onNoFrameLoaded();

    void onReceiveWaitingForTwoFactorAuthenticationVerification(int channelId, int loginPermission);
}
