/*
 * Runs two-factor registration and verification over an RWatcher, which it creates in its
 * constructor and subscribes to as its RWatcherListener. The owner calls setListener, then
 * startWatcher with a SiteInfo, then register or verify. The watcher's connect, disconnect and
 * two-factor result callbacks are forwarded to the TwoFactorListener, and every other
 * RWatcherListener callback is ignored. stopWatcher detaches this object from the watcher before
 * calling watcher.a(). The static helpers turn result codes into localized strings.
 */
package com.zennenor.android.rasmobile.redx;

import android.content.Context;

import com.zennenor.android.rasmobile.data.SiteInfo;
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
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;
import com.tbeye.android.tbmobile.R;

public class TwoFactorAuthenticator implements RWatcherListener
{
    public static final String TAG = TwoFactorAuthenticator.class.getSimpleName();

    //==============================================================================================
    // Types
    //==============================================================================================
    public enum TwoFactorMode
    {
        /**
         * value() returns the constructor code; fromValue maps 0 to Register and every other
         * value, not only 1, to Verify, so fromValue(7) is Verify.
         */
        Register(0),
        Verify(1);

        private int _val = 0;

        TwoFactorMode(int val)
        {
            _val = val;
        }

        public static TwoFactorMode fromValue(int val)
        {
            switch (val)
            {
                case 0:     return Register;
                case 1:
                default:    return Verify;
            }
        }

        public int value()
        {
            return _val;
        }

        public String toTranslationString(Context context)
        {
            String trStr;

            // Only Verify gets the verification text; every other mode, whether through the
            // Register case or the default, gets the register text.
            switch (this)
            {
                case Register:
                    trStr = context.getString(R.string.RS_TFA_REGISTER);
                    break;
                case Verify:
                    trStr = context.getString(R.string.RS_TFA_VERIFICATION);
                    break;
                default:
                    trStr = context.getString(R.string.RS_TFA_REGISTER);
                    break;
            }

            return trStr;
        }
    }

    public interface TwoFactorListener
    {
        /**
         * The two result methods receive the watcher's errorCode as id and its retry count as
         * result, as the forwarders at the end of this class pass them.
         */
        void onWatcherConnected();
        void onWatcherDisconnected(int reason, int detail, RDisconnectInfo info);
        void onRegisterResult(int id, int result);
        void onVerificationResult(int id, int result);
    }

    //==============================================================================================
    // Attributes
    //==============================================================================================
    private RWatcher watcher;
    /**
     * Null until setListener is called; every forwarding callback checks it, so events that arrive
     * before then are dropped.
     */
    private TwoFactorListener listener;
    /**
     * Set by startWatcher before the watcher call, even if that call fails, and returned by
     * getConfig.
     */
    private SiteInfo config;

    //==============================================================================================
    // Static
    //==============================================================================================
    public static String getResultText(Context context, int result)
    {
        // Codes 0 to 3 each have a string resource; any other code, such as 4 or -1, returns an
        // empty string.
        String resultText = "";
        switch (result)
        {
            case 0:
                resultText = context.getString(R.string.RS_TFA_RESULT_0);
                break;
            case 1:
                resultText = context.getString(R.string.RS_TFA_RESULT_1);
                break;
            case 2:
                resultText = context.getString(R.string.RS_TFA_RESULT_2);
                break;
            case 3:
                resultText = context.getString(R.string.RS_TFA_RESULT_3);
                break;
        }
        return resultText;
    }

    public static String getRegisterResultText(Context context, int result)
    {
        // Codes 1 to 4 have strings; 0 is not mapped here and returns an empty string, unlike in
        // getResultText.
        String resultText = "";
        switch (result)
        {
            case 1:
                resultText = context.getString(R.string.RS_TFA_REGISTER_RESULT_1);
                break;
            case 2:
                resultText = context.getString(R.string.RS_TFA_REGISTER_RESULT_2);
                break;
            case 3:
                resultText = context.getString(R.string.RS_TFA_REGISTER_RESULT_3);
                break;
            case 4:
                resultText = context.getString(R.string.RS_TFA_REGISTER_RESULT_4);
                break;
        }
        return resultText;
    }

    public static String getVerificationResultText(Context context, int result)
    {
        // Codes 1 to 3 have strings; 0, 4 and any other code return an empty string.
        String resultText = "";
        switch (result)
        {
            case 1:
                resultText = context.getString(R.string.RS_TFA_VERIFICATION_RESULT_1);
                break;
            case 2:
                resultText = context.getString(R.string.RS_TFA_VERIFICATION_RESULT_2);
                break;
            case 3:
                resultText = context.getString(R.string.RS_TFA_VERIFICATION_RESULT_3);
                break;
        }
        return resultText;
    }

    //==============================================================================================
    // Constructor
    //==============================================================================================
    public TwoFactorAuthenticator()
    {
        // After the defaults are set, watcher is created and this object is passed to watcher.a.
        // That is the RWatcherListener overload which stopWatcher later calls with null, and only
        // this constructor passes this object to it.
        watcher = null;
        listener = null;
        config = null;
        watcher = new RWatcher();
        watcher.a(this);
    }

    //==============================================================================================
    // Methods
    //==============================================================================================
    public int startWatcher(SiteInfo siteInfo)
    {
        this.config = siteInfo;

        // siteInfo must not be null. Its address type is passed directly, along with the address,
        // port, user id, password and unity flag, and watcher.a's int result is returned
        // unchanged.
        int result = watcher.a(siteInfo.getAddressType(), siteInfo.getAddress(), siteInfo.getPort(),
                siteInfo.getUserId(), siteInfo.getPassword(), siteInfo.isUnity());
        return result;
    }

    public void stopWatcher()
    {
        // The cast selects the RWatcherListener overload of watcher.a, so this object is detached
        // before watcher.a() is called, in the same order WatcherSession.onStop uses.
        watcher.a((RWatcherListener) null);
        watcher.a();
    }

    public void setListener(TwoFactorListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns watcher.a's boolean as is; the outcome comes back through
     * onReceiveTwoFactorAuthenticationRegisterResult, which forwards it to onRegisterResult.
     */
    public boolean register(String hashedID, String code)
    {
        return watcher.a(hashedID, code);
    }

    public SiteInfo getConfig()
    {
        return this.config;
    }

    public boolean verify(String hashedID, String password)
    {
        // Returns watcher.b's boolean as is; the outcome comes back through
        // onReceiveTwoFactorAuthenticationVerificationResult, which forwards it to
        // onVerificationResult.
        return watcher.b(hashedID, password);
    }

    public void cancelRequest()
    {
        watcher.f();
    }

    public boolean isConnecting()
    {
        return watcher.c();
    }

    public boolean isConnected()
    {
        return watcher.d();
    }

    //==============================================================================================
    // RWatcherListener Interface
    //==============================================================================================
    @Override
    public void onConnected()
    {
        // Forwarded only when a listener is set; no connection state is kept in this class.
        if(listener != null)
            listener.onWatcherConnected();
    }

    @Override
    public void onDisconnected(int reason, int detail, RDisconnectInfo disconnectInfo)
    {
        // reason, detail and disconnectInfo are passed through unchanged.
        if(listener != null)
            listener.onWatcherDisconnected(reason, detail, disconnectInfo);
    }

    /**
     * From here on, every callback has an empty body except the two two-factor results, so audio,
     * frame, status, password, upgrade, push, PTZ and protocol events are ignored.
     */
    @Override
    public void onAudioConnected()
    {

    }

    @Override
    public void onAudioDisconnected(int cameraId)
    {

    }

    @Override
    public void onEventLoaded(REvent rEvent)
    {

    }

    @Override
    public void onFrameLoaded(int cameraId, RString hashedID, RDateTime captureTime, long seqNumber,
                              RSize frameSize, RSize frameResolution)
    {
    }

    @Override
    public void onStatusLoaded(RStatus rStatus)
    {
    }

    @Override
    public void onReceiveReceivingAudioFormat(RAudioFormat rAudioFormat)
    {

    }

    @Override
    public void onReceiveAudioData(byte[] bytes)
    {

    }

    @Override
    public void onReceiveSendingAudioFormat(RAudioFormat rAudioFormat)
    {

    }

    @Override
    public void onReceiveFormatResult(int errorCode)
    {

    }

    @Override
    public void onReceivePasswordResetResponse(int errorCode, int[] minValue)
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
    public void onReceivePasswordReissueStatusResponse(int errorCode, RString reqCode, int status)
    {

    }

    @Override
    public void onReceivePasswordReissueCancelResponse(int errorCode, RString userId)
    {

    }

    @Override
    public void onReceivePasswordReissueStartResponse(int errorCode, RString userId, int keyType)
    {

    }

    @Override
    public void onReceivePasswordReissueAuthConfirmResponse(int errorCode, RString reqCode, RString hashedPassword)
    {

    }

    @Override
    public void onReceiveTwoFactorAuthenticationVerificationResult(int errorCode, int retry)
    {
        // errorCode becomes the listener's id and retry becomes its result, so a watcher report of
        // (2, 1) becomes onVerificationResult(2, 1).
        if(listener != null)
            listener.onVerificationResult(errorCode, retry);
    }

    @Override
    public void onReceiveTwoFactorAuthenticationRegisterResult(int errorCode, int retry)
    {
        // Same mapping as for verification: errorCode becomes id and retry becomes result.
        if(listener != null)
            listener.onRegisterResult(errorCode, retry);
    }

    @Override
    public void onReceiveRemoteUpgradeDeviceCheck(int errorCode, RUpgradeDevice[] rUpgradeDevices)
    {

    }

    @Override
    public void onReceiveRemoteUpgradeStatus(int errorCode, int totalDeviceCount, boolean upgradeStarted, int progress)
    {

    }

    @Override
    public void onReceiveRemoteUpgradeDeviceCancel(int errorCode, int upgradeCanceled)
    {

    }

    @Override
    public void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] rUpgradeFiles)
    {

    }

    @Override
    public void onReceivePushEnabledStatus(boolean pushEnabled)
    {

    }

    @Override
    public void onReceivePushEnabledResult(int result)
    {

    }

    @Override
    public void onReceivePtzPreset(int errorCode, RPtzPreset[] rPtzPresets)
    {

    }

    @Override
    public void onReceivePtzAutoFocusBegin(int errorCode)
    {

    }

    @Override
    public void onReceivePtzAutoFocusEnd(int errorCode)
    {

    }

    /**
     * Raw protocol, GPB setup and UWB command responses are ignored as well.
     */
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
