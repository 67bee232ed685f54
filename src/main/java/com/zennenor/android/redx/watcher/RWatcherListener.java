/*
 * Declares the callbacks that a live session delivers to one implementer: connection and audio
 * state, loaded events, frames and status, audio formats and data, and answers to password,
 * two-factor, remote upgrade, push, PTZ and raw protocol requests. None has a default body, so an
 * implementer must define every method, even ones it ignores. Most answers lead with an int error
 * code or a long sequence number.
 */
package com.zennenor.android.redx.watcher;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RPtzPreset;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RUpgradeDevice;
import com.zennenor.android.redx.RUpgradeFile;

/**
 * Callbacks of a live session (RWatcher). They come on the watcher's own thread, not on the main
 * thread.
 */
public interface RWatcherListener {

    void onConnected();

    void onDisconnected(int cameraId, int disconnectedCameraCount, RDisconnectInfo disconnectInfo);

    void onAudioConnected();

    void onAudioDisconnected(int cameraId);

    void onEventLoaded(REvent event);

    /**
     * captureTime is an RDateTime; DateConverter.toMillis turns it into milliseconds since 1970
     * and gives 0 when the value is invalid.
     */
    void onFrameLoaded(int paneIndex, RString hashedID, RDateTime captureTime, long seqNumber,
            RSize frameSize, RSize frameResolution);

    void onStatusLoaded(RStatus status);

    void onReceiveReceivingAudioFormat(RAudioFormat format);

    void onReceiveAudioData(byte[] data);

    void onReceiveSendingAudioFormat(RAudioFormat format);

    void onReceiveFormatResult(int errorCode);

    void onReceivePasswordResetResponse(int errorCode, int[] errorInfo);

    void onReceivePasswordResetStartResponse(RString userId);

    void onReceivePasswordReissueResponse(int errorCode, RString oldPassword, RString newPassword);

    void onReceivePasswordReissueStatusResponse(int errorCode, RString reqCode, int status);

    void onReceivePasswordReissueCancelResponse(int errorCode, RString userId);

    void onReceivePasswordReissueStartResponse(int errorCode, RString userId, int keyType);

    void onReceivePasswordReissueAuthConfirmResponse(int errorCode, RString reqCode, RString hashedPassword);

    void onReceiveTwoFactorAuthenticationVerificationResult(int errorCode, int retryCount);

    void onReceiveTwoFactorAuthenticationRegisterResult(int errorCode, int retryCount);

    void onReceiveRemoteUpgradeDeviceCheck(int errorCode, RUpgradeDevice[] devices);

    void onReceiveRemoteUpgradeStatus(int errorCode, int upgradeState, boolean isDownloading, int percent);

    void onReceiveRemoteUpgradeDeviceCancel(int cameraId, int deviceId);

    void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] files);

    void onReceivePushEnabledStatus(boolean enabled);

    void onReceivePushEnabledResult(int errorCode);

    void onReceivePtzPreset(int paneIndex, RPtzPreset[] presets);

    /**
     * Auto focus reports its begin and end here, while PtzCommands.toStopCommand gives it no stop
     * command of its own: 17 comes back unchanged, unlike zoom, focus and iris.
     */
    void onReceivePtzAutoFocusBegin(int errorCode);

    void onReceivePtzAutoFocusEnd(int errorCode);

    void onReceiveRawProtocol(long seqNumber, int responseCode);

    void onReceiveResponseGpbSetup(long seqNumber, int gpString);

    void onReceiveResponseModifyGpbSetupResult(long seqNumber, int responseCode);

    void onReceiveUwbCommandResponse(long seqNumber, int responseCode);
}
