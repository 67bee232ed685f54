/*
 * Drives one RWatcher as a ConnectionSession. The base class's connect, disconnect and release
 * reach the watcher through doConnect, doDisconnect and onStop, and the watcher's onConnected and
 * onDisconnected callbacks feed handleConnected and handleDisconnect. On connect the pane count is
 * read from the watcher; a count of zero forces a disconnect, which is reported as -1000 when the
 * watcher gives code 1. Commands and audio requests reach the watcher only while it is non-null
 * and watcher.d() returns true; otherwise they return false or do nothing. Listening and talking
 * flags, including extra flags for indexes at or past the pane count, are kept under their own
 * locks.
 */
package com.zennenor.android.rasmobile.redx;

import android.util.Log;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RPtzPreset;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RUpgradeDevice;
import com.zennenor.android.redx.RUpgradeFile;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

import java.util.Arrays;

/**
 * A ConnectionSession backed by one RWatcher. Frame, audio, status and PTZ preset callbacks are
 * forwarded to watchListener, tagged with this session's channel id.
 */
public class WatcherSession extends ConnectionSession implements RWatcherListener
{
    //==============================================================================================
    // Constants
    //==============================================================================================
    public static final String TAG = WatcherSession.class.getSimpleName();

    //==============================================================================================
    // Types
    //==============================================================================================
    public interface WatcherListener
    {
        /**
         * id is always this session's channel id. Frame and preset callbacks carry the pane index
         * from the watcher, while the audio callbacks carry channelIndex instead.
         */
        void onFrameReceived(int id, int paneIndex, RString hashedID, RDateTime captureTime,
                             long frameNumber, RSize frameSize, RSize frameResolution);
        void onAudioFormatReceived(int id, int paneIndex, RAudioFormat audioFormat);
        void onAudioDataReceived(int id, int paneIndex, byte[] data);
        void onPresetsReceived(int id, int paneIndex, String[] presets);
        void onStatusChanged(int id, RStatus status);
        void onAudioChannelConnected(int id, int paneIndex);
        void onAudioChannelDisconnected(int id, int paneIndex, int disconnectedCameraCount);
        void onSendingAudioFormat(int id, int paneIndex, RAudioFormat audioFormat);
    }

    //==============================================================================================
    // Factory Methods
    //==============================================================================================
    public static WatcherSession create(int id, ConnectionListener listener, WatcherListener watchListener)
    {
        // The constructor is private, so this is the only way to build a session; watchListener
        // may be null, because every forwarder checks it.
        return new WatcherSession(id, listener, watchListener);
    }

    //==============================================================================================
    // Attributes
    //==============================================================================================
    private RWatcher watcher;
    /**
     * Cleared by onStop, after which all WatcherListener callbacks are dropped.
     */
    private WatcherListener watchListener;
    /**
     * Read from watcher.e() in onConnected and set to zero by resetState. It sizes
     * clearSelection's array and is the boundary for the extra listening and talking flags.
     */
    private int paneCount;
    /**
     * Set to the first selected pane by selectChannels, and to 0 on each connect and by
     * resetState; audio callbacks report it as their pane, and isRecordingChannel queries it.
     */
    private int channelIndex;
    /**
     * Null until start runs resetState, then replaced by each onStatusLoaded.
     */
    private RStatus status;
    /**
     * Set by onConnected when no panes are reported, and consumed by the next onDisconnected whose
     * code is 1.
     */
    private boolean awaitingRetry;

    /**
     * Listening and talking have separate locks, so toggling one does not wait on the other.
     */
    private final Object talkLock = new Object();
    private boolean talking;
    private final Object listenLock = new Object();
    private boolean listening;
    /**
     * Set when enableListening succeeds for an index at or past paneCount. Cleared by
     * disableListening and by an audio disconnect.
     */
    private boolean extraListening;
    /**
     * Set by enableTalking for an index at or past paneCount. It is cleared by disableTalking only
     * while the watcher is usable, and by an audio disconnect; while it is set, sendAudioData
     * sends paneCount in place of range.
     */
    private boolean extraTalking;

    //==============================================================================================
    // Properties
    //==============================================================================================
    public RStatus getStatus()
    {
        return status;
    }

    public int getPaneCount()
    {
        return paneCount;
    }

    public boolean isListening()
    {
        synchronized (listenLock)
        {
            return listening;
        }
    }

    public boolean isTalking()
    {
        synchronized (talkLock)
        {
            return talking;
        }
    }

    /**
     * Unlike isListening, this reads the flag without taking listenLock.
     */
    public boolean isExtraListening()
    {
        return extraListening;
    }

    public int getChannelIndex()
    {
        return channelIndex;
    }

    //==============================================================================================
    // Constructor
    //==============================================================================================
    private WatcherSession(int id, ConnectionListener connListener, WatcherListener watchListener)
    {
        super(id, connListener);

        // Defaults are set first. Then the watcher is created and given the id and this listener
        // through watcher.a before watchListener is stored; only this constructor creates a
        // watcher.
        watcher = null;
        this.watchListener = null;
        paneCount = 0;
        channelIndex = 0;
        status = null;
        awaitingRetry = false;

        talking = false;
        listening = false;
        extraListening = false;
        extraTalking = false;

        watcher = new RWatcher();
        watcher.a(id);
        watcher.a(this);
        this.watchListener = watchListener;

        Log.i(TAG, String.format("[%d] getBasePaneIndex = %d", id, watcher.b()));
    }

    //==============================================================================================
    // Methods
    //==============================================================================================
    @Override
    protected boolean supportsRemoteType(int remoteSupportType)
    {
        return watcher.b(remoteSupportType);
    }

    public void stopWatching()
    {
        if(watcher != null && watcher.d())
            watcher.g();
    }

    /**
     * Each command wrapper from here on returns false without touching the watcher when the
     * watcher is null, as it is after onStop, or when watcher.d() is false; otherwise it returns
     * the watcher's result.
     */
    public boolean setPtzPreset(int channel, int value)
    {
        boolean result = false;
        if(watcher != null && watcher.d())
            result = watcher.a(channel, value);
        return result;
    }

    public boolean sendPtzCommand(int channel, int command, int action)
    {
        boolean result = false;
        if(watcher != null && watcher.d())
            result = watcher.a(channel, command, action);
        return result;
    }

    public boolean sendMotionCommand(int channel, RMotionCommand motionCommand)
    {
        boolean result = false;
        if(watcher != null && watcher.d())
            result = watcher.a(channel, motionCommand);
        return result;
    }

    public boolean setAlarmOut(int output, boolean on)
    {
        boolean result = false;
        if(watcher != null && watcher.d())
            result = watcher.a(output, on);
        return result;
    }

    public boolean setNetworkUsage(RNetworkUsage networkUsage)
    {
        boolean result = false;
        if(watcher != null && watcher.d())
            result = watcher.a(networkUsage);
        return result;
    }

    public boolean setEnabled(boolean enable)
    {
        boolean result = false;
        if(watcher != null && watcher.d())
            result = watcher.a(enable);
        return result;
    }

    public boolean sendAudioData(byte[] data, int size, int range)
    {
        boolean result = false;
        // While extraTalking is set, the pane count replaces range. For example, with 4 panes
        // and range 1, 4 is sent.
        if(watcher != null && watcher.d())
            result = watcher.a(data, size, extraTalking ? getPaneCount() : range);
        return result;
    }

    public boolean selectChannels(boolean[] selection, int range)
    {
        // channelIndex changes only while the watcher is usable. If no entry is true it keeps its
        // old value: after pane 2 is selected, an all-false selection leaves it at 2.
        boolean result = false;
        if(watcher != null && watcher.d())
        {
            // Remember the first selected pane as the current channel
            for(int i = 0; i < selection.length; ++i)
            {
                if(selection[i])
                {
                    this.channelIndex = i;
                    break;
                }
            }
            result = watcher.a(selection, range);
        }
        return result;
    }

    public boolean openAudioChannel(int port)
    {
        boolean result = false;
        if(watcher != null && watcher.d())
            result = watcher.d(port);
        return result;
    }

    public boolean sendExtendedPtzCommand(int channel, int command, int action)
    {
        boolean result = false;
        if(watcher != null && watcher.d())
            result = watcher.b(channel, command, action);
        return result;
    }

    public boolean enableListening(int index)
    {
        boolean result = false;
        synchronized (listenLock)
        {
            if (watcher != null && watcher.d())
            {
                // Both writes happen under listenLock, which isListening also takes, so readers
                // see only the result of watcher.e. A failed call leaves extraListening as it was.
                listening = true;
                listening = watcher.e(index);
                // Only indexes at or past paneCount mark extra listening. With 4 panes, index 4 sets it
                // and index 3 does not.
                if (listening && paneCount <= index)
                    extraListening = true;
                result = listening;
            }
        }
        return result;
    }

    public void disableListening(int index)
    {
        synchronized (listenLock)
        {
            // Cleared even when the watcher is not usable, so a disable request always leaves
            // listening false.
            listening = false;
            // With 4 panes, indexes 0 to 4 clear extraListening here. Larger indexes clear it only
            // after watcher.f runs.
            if(paneCount >= index)
                extraListening = false;
            if (watcher != null && watcher.d())
            {
                watcher.f(index);
                if(paneCount <= index)
                    extraListening = false;
            }
        }
    }

    public boolean enableTalking(int index)
    {
        boolean result = false;
        synchronized (talkLock)
        {
            if (watcher != null && watcher.d())
            {
                // Same pattern under talkLock: the final value is watcher.g's result, and a failed
                // call leaves extraTalking untouched.
                talking = true;
                talking = watcher.g(index);
                // Uses the same boundary as listening: with 4 panes, index 4 or higher sets
                // extraTalking, which changes what sendAudioData sends.
                if(talking && paneCount <= index)
                    extraTalking = true;
                result = talking;
            }
        }
        return result;
    }

    public void disableTalking(int index)
    {
        synchronized (talkLock)
        {
            // talking is cleared up front, but extraTalking is cleared only when the
            // watcher is usable.
            talking = false;
            if (watcher != null && watcher.d())
            {
                // Unlike disableListening, low indexes do not clear the flag: with 4 panes,
                // disableTalking(3) leaves extraTalking set, and only an index of 4 or more clears
                // it.
                watcher.h(index);
                if(paneCount <= index)
                    extraTalking = false;
            }
        }
    }

    @Override
    protected void resetState() {
        // Called by start. Only the pane data, status and retry flag are reset here; the listening
        // and talking flags are left as they are.
        paneCount = 0;
        channelIndex = 0;
        status = new RStatus();

        awaitingRetry = false;
    }

    @Override
    protected void onStop()
    {
        // Called by release. Nothing creates the watcher again, so afterwards doConnect returns
        // -1, and so do connect and reconnect.
        if(watcher != null)
        {
            // watchListener is dropped and the listener is detached before watcher.a(). watcher is
            // nulled last, so every later guarded call becomes a no-op.
            watchListener = null;
            watcher.a((RWatcherListener) null);
            watcher.a();
            watcher = null;
        }
    }

    @Override
    protected int doConnect()
    {
        // -1 is also what connect returns when no transition happens.
        if(watcher == null)
            return -1;

        // The tracker is reset before every attempt; onConnected starts it.
        getTracker().reset();
        // start must have set getConfig() first. The first argument is 1 when isUsedVrns is true
        // and 0 otherwise, followed by the address, port, credentials, and the unity and
        // password-encryption flags.
        return watcher.a(getConfig().isUsedVrns() ? 1 : 0, getConfig().getAddress(), getConfig().getPort(),
                getConfig().getUserId(), getConfig().getPassword(), getConfig().isUnity(), getConfig().isPasswordEncrypted());
    }

    @Override
    protected void doDisconnect()
    {
        if(watcher != null)
        {
            // clearSelection runs before watcher.f(), and it needs watcher.d() to be true itself.
            clearSelection();
            watcher.f();
        }
    }

    @Override
    protected int getChannelCount()
    {
        // This is the same watcher.e() value that onConnected stores in paneCount; handleConnected
        // uses it to update the SiteInfo camera count.
        return watcher.e();
    }

    //==============================================================================================
    // Methods
    //==============================================================================================
    public void clearSelection()
    {
        if(watcher != null && watcher.d())
        {
            // An all-false array of length paneCount is sent, with that length as the range; with
            // 0 panes, an empty array and range 0 are sent. channelIndex is left unchanged.
            boolean[] selection = new boolean[paneCount];
            Arrays.fill(selection, false);
            watcher.a(selection, selection.length);
        }
    }

    public boolean isRecordingChannel()
    {
        boolean result = false;
        // Asks the watcher only about channelIndex, so the answer follows the last selectChannels.
        if(watcher != null && watcher.d())
            result = watcher.c(channelIndex);
        return result;
    }

    //==============================================================================================
    // RWatcherListener Interface
    //==============================================================================================
    @Override
    public void onConnected()
    {
        // channelIndex and paneCount are set before handleConnected, so listeners notified there
        // already see them through getChannelIndex and getPaneCount.
        channelIndex = 0;
        paneCount = watcher.e();
        handleConnected();
        getTracker().start();

        if(paneCount == 0)
        {
            // No panes reported yet: mark the session for a retry and force a disconnect
            awaitingRetry = true;
            // disconnect moves the state from CONNECTED to DISCONNECTING and calls doDisconnect;
            // the DISCONNECTED state comes later through onDisconnected.
            disconnect();
        }
    }

    @Override
    public void onDisconnected(int cameraId, int disconnectedCameraCount, RDisconnectInfo disconnectInfo)
    {
        // A disconnect after an empty pane list is reported with its own error code
        if(cameraId == 1 && awaitingRetry)
        {
            // cameraId reaches handleDisconnect as the error code. A code of 1 after an empty pane
            // list becomes -1000; any other code passes through and leaves awaitingRetry set.
            cameraId = -1000;
            awaitingRetry = false;
        }
        // disconnectedCameraCount becomes the disconnect reason.
        handleDisconnect(cameraId, disconnectedCameraCount, disconnectInfo);
        // The tracker is stopped and reset whether or not the state changed.
        getTracker().stop();
        getTracker().reset();
    }

    @Override
    public void onAudioConnected()
    {
        if(watchListener != null)
            watchListener.onAudioChannelConnected(getChannelId(), channelIndex);
    }

    @Override
    public void onAudioDisconnected(int cameraId)
    {
        // cameraId is passed on as the listener's disconnectedCameraCount argument, with
        // channelIndex as the pane.
        if(watchListener != null)
            watchListener.onAudioChannelDisconnected(getChannelId(), channelIndex, cameraId);
        // The flags are cleared after the listener call, so during onAudioChannelDisconnected,
        // isTalking and isListening still report their old values.
        synchronized (talkLock)
        {
            talking = false;
            extraTalking = false;
        }
        synchronized (listenLock)
        {
            listening = false;
            extraListening = false;
        }
    }

    @Override
    public void onEventLoaded(REvent rEvent) {
    }

    @Override
    public void onFrameLoaded(int paneIndex, RString hashedID, RDateTime captureTime, long seqNumber,
                              RSize frameSize, RSize frameResolution)
    {
        // The watcher's own pane index is forwarded here, not channelIndex.
        if(watchListener != null)
            watchListener.onFrameReceived(getChannelId(), paneIndex, hashedID, captureTime, seqNumber,
                    frameSize, frameResolution);
    }

    @Override
    public void onStatusLoaded(RStatus rStatus)
    {
        // Stored even when no watchListener is set, so getStatus stays current.
        this.status = rStatus;
        if(watchListener != null)
            watchListener.onStatusChanged(getChannelId(), this.status);
    }

    @Override
    public void onReceiveReceivingAudioFormat(RAudioFormat rAudioFormat)
    {
        // The three audio forwarders tag their data with channelIndex, the last selected pane,
        // rather than with a pane from the watcher.
        if(watchListener != null)
            watchListener.onAudioFormatReceived(getChannelId(), channelIndex, rAudioFormat);
    }

    @Override
    public void onReceiveAudioData(byte[] bytes)
    {
        if(watchListener != null)
            watchListener.onAudioDataReceived(getChannelId(), channelIndex, bytes);
    }

    @Override
    public void onReceiveSendingAudioFormat(RAudioFormat rAudioFormat)
    {
        if(watchListener != null)
            watchListener.onSendingAudioFormat(getChannelId(), channelIndex, rAudioFormat);
    }

    /**
     * Format, password, two-factor, upgrade and push callbacks are ignored by this session.
     */
    @Override
    public void onReceiveFormatResult(int errorCode)
    {
    }

    @Override
    public void onReceivePasswordResetResponse(int errorCode, int[] errorInfo)
    {
    }

    @Override
    public void onReceivePasswordResetStartResponse(RString userId)
    {
    }

    @Override
    public void onReceivePasswordReissueResponse(int errorCode, RString oldPassword, RString newPassword)
    {
    }

    @Override
    public void onReceivePasswordReissueStatusResponse(int errorCode, RString otp, int expireTime)
    {
    }

    @Override
    public void onReceivePasswordReissueCancelResponse(int errorCode, RString reason)
    {
    }

    @Override
    public void onReceivePasswordReissueStartResponse(int errorCode, RString otp, int expireTime)
    {
    }

    @Override
    public void onReceivePasswordReissueAuthConfirmResponse(int errorCode, RString reason, RString expire)
    {
    }

    @Override
    public void onReceiveTwoFactorAuthenticationVerificationResult(int errorCode, int retryCount)
    {
    }

    @Override
    public void onReceiveTwoFactorAuthenticationRegisterResult(int errorCode, int retryCount)
    {
    }

    @Override
    public void onReceiveRemoteUpgradeDeviceCheck(int errorCode, RUpgradeDevice[] rUpgradeDevices)
    {
    }

    @Override
    public void onReceiveRemoteUpgradeStatus(int errorCode, int upgradeState, boolean isDownloading, int percent)
    {
    }

    @Override
    public void onReceiveRemoteUpgradeDeviceCancel(int cameraId, int deviceId)
    {
    }

    @Override
    public void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] rUpgradeFiles)
    {
    }

    @Override
    public void onReceivePushEnabledStatus(boolean enabled)
    {
    }

    @Override
    public void onReceivePushEnabledResult(int errorCode)
    {
    }

    @Override
    public void onReceivePtzPreset(int paneIndex, RPtzPreset[] rPtzPresets)
    {
        // A null array gives an empty presets array, and the listener is still called with it.
        // Otherwise each preset's a() value is copied in order, so 3 presets give 3 strings.
        String[] presets = new String[(rPtzPresets != null) ? rPtzPresets.length : 0];
        for(int i = 0; i < presets.length; ++i)
            presets[i] = rPtzPresets[i].a();
        if(watchListener != null)
            watchListener.onPresetsReceived(getChannelId(), paneIndex, presets);
    }

    /**
     * Auto-focus callbacks and the protocol responses below are ignored as well.
     */
    @Override
    public void onReceivePtzAutoFocusBegin(int errorCode)
    {
    }

    @Override
    public void onReceivePtzAutoFocusEnd(int errorCode)
    {
    }

    @Override
    public void onReceiveRawProtocol(long seqNumber, int responseCode)
    {
    }

    @Override
    public void onReceiveResponseGpbSetup(long seqNumber, int gpString)
    {
    }

    @Override
    public void onReceiveResponseModifyGpbSetupResult(long seqNumber, int responseCode)
    {
    }

    @Override
    public void onReceiveUwbCommandResponse(long seqNumber, int responseCode)
    {
    }
}
