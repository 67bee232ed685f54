/*
 * Holds the app's persisted preferences in one shared object and reads and writes them as an XML
 * document named settings.xml. On load, SettingsXmlHandler fills a fresh AppSettings from the
 * file's leaf elements. It is handed back through accept, which copies it into the shared object
 * and notifies the listener. If no file is loaded, defaults chosen per OEM are applied and written
 * out at once. Getters and setters lock on the object. Setters that take a reset flag also call
 * the single SettingsListener, while the other setters only store the value.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennenor.android.rasmobile.BuildInfo;
import com.zennenor.android.rasmobile.OemIdType;
import com.zennenor.android.rasmobile.activity.password.PasswordCodec;
import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.push.OemPushConfig;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.util.CodePageUtil;
import com.zennenor.android.rasmobile.util.DateHelper;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.tbeye.android.tbmobile.R;

import java.util.Calendar;
import java.util.Date;

public class AppSettings implements XmlElementHandler.ElementCallback<AppSettings> {
    private static final String tag = AppSettings.class.getSimpleName();

    /**
     * Created eagerly and shared by all callers. The constructor is private, so the only other
     * instances are the ones SettingsXmlHandler.createSettings builds while parsing.
     */
    private static AppSettings instance = new AppSettings();
    public static AppSettings getInstance() { return instance; }

    /**
     * Set to true at the end of load, whether the file was read or defaults were written instead.
     */
    private boolean initialized = false;

    private String dvrnsAddress = "";
    private int dvrnsPort = 0;
    /**
     * Read from COUNTRY_CODE and carried by copyFrom, but buildXml never writes it, so it is
     * dropped on the next save. LANGUAGE_CODE below behaves the same way.
     */
    @Deprecated
    private int countryCode = 0;
    @Deprecated
    private int languageCode = 0;
    /**
     * setCodePage never leaves 0 here, because 0 is swapped for the current locale's code page.
     */
    private int codePage = 0;
    private boolean disclaimerAccepted = true;
    private boolean networkBadWarning = true;
    private boolean usePushVibrate = true;
    private boolean usePushSound = true;
    private String pushAddress = "";
    private boolean isWifiOnly = true;
    private boolean useLowNetwork = true;
	private boolean usePtzReverseGesture = false;
    private boolean usePasswordLock = false;
    /**
     * Kept in plain form in memory. It is decoded when read from the file and encoded to base64
     * only when written.
     */
    private String password = "";

    @Deprecated
    private boolean enableUeip = false;
    @Deprecated
    private long lastUeipConfirmationTime = 0;

    private String phoneNumber = "";
    private String deviceName = DeviceUtil.DeviceName.getDeviceName();

    /**
     * Milliseconds since the epoch at which the notice was turned off. 0 means never, and then
     * isNoticeNeeded returns true.
     */
    private long noticeDisabledTime = 0;

    /**
     * The VERSION value read from the file. Saved files always carry 112 instead, so this only
     * reflects what was on disk.
     */
    private int version;

    private AppSettings() {
    }

    public static interface SettingsListener {
        void onSettingsChanged();
    }

    public void setListener(SettingsListener l) {
        this.listener = l;
    }

    /**
     * Only one listener is kept. setListener replaces any earlier one, and null stops all
     * notifications.
     */
    private SettingsListener listener;

    /**
     * Before copying, the parsed code page is overwritten with the one derived from the current
     * locale, so a stored CODEPAGE value never survives a load. copyFrom then notifies the
     * listener, and the push address is pushed on to the OEM push info through setPushAddress,
     * which may notify a second time.
     */
    @Override
    public void accept(AppSettings newSettings) {
        newSettings.setCodePage(CodePageUtil.codePageFor(
                CodePageUtil.currentLanguage(),
                CodePageUtil.currentCountry()).toCodePage());

        instance.copyFrom(newSettings, true);
        setPushAddress(this.pushAddress);
    }

    /**
     * Copies every persisted field under this object's lock. The listener is called after the lock
     * is released and only when reset is true.
     */
    private void copyFrom(AppSettings settings, boolean reset) {
        synchronized (this) {
            codePage = settings.codePage;
            countryCode = settings.countryCode;
            deviceName = settings.deviceName;
            dvrnsAddress = settings.dvrnsAddress;
            dvrnsPort = settings.dvrnsPort;
            enableUeip = settings.enableUeip;
            languageCode = settings.languageCode;
            lastUeipConfirmationTime = settings.lastUeipConfirmationTime;
            password = settings.password;
            phoneNumber = settings.phoneNumber;
            pushAddress = settings.pushAddress;
            networkBadWarning = settings.networkBadWarning;
            disclaimerAccepted = settings.disclaimerAccepted;
            isWifiOnly = settings.isWifiOnly;
            useLowNetwork = settings.useLowNetwork;
            usePtzReverseGesture = settings.usePtzReverseGesture;
            usePasswordLock = settings.usePasswordLock;
            usePushSound = settings.usePushSound;
            usePushVibrate = settings.usePushVibrate;
			version = settings.version;
            noticeDisabledTime = settings.noticeDisabledTime;
        }

        if (reset && listener != null)
            listener.onSettingsChanged();
    }

    /**
     * Maps the SETTINGS element to a new AppSettings and fills it from the text of each leaf
     * element, matched by leaf name alone.
     */
    public static final class SettingsXmlHandler extends XmlElementHandler {
        private static SettingsXmlHandler instance = new SettingsXmlHandler();
        public static SettingsXmlHandler getInstance() { return instance; }

        @Override
        protected String getElementName() {
            return "SETTINGS";
        }

        @Override
        protected Object createItem() {
            return createSettings();
        }

        @Override
        protected void applyElement(Object item, String childName) {
            endSection((AppSettings)item, childName);
        }

        @Override
        protected void onChildStart(Object item, String var) {
            startSection((AppSettings)item, var);
        }

        @Override
        protected void applyText(Object item, String childName, String str) {
            parseValue((AppSettings)item, childName, str);
        }

        /**
         * A new object rather than the shared one, so a parse in progress never changes live
         * values until accept copies them.
         */
        protected AppSettings createSettings() {
            AppSettings settings = new AppSettings();
            return settings;
        }

        /**
         * The nested DVRNS, LOCALE and PUSH sections need no handling, since values are matched by
         * their leaf tag.
         */
        protected void startSection(AppSettings settings, String startTag){
        }

        protected void endSection(AppSettings settings, String endTag){
        }

        /**
         * Each tag is matched case-insensitively, the first match stores its value and returns,
         * and unknown tags are ignored.
         */
        protected void parseValue(AppSettings settings, String tag, String value){
            // Blank or whitespace-only text is skipped, so the field keeps its constructor
            // default.
            if (value.trim().equals("")) {
                return;
            }

            if (tag.equalsIgnoreCase("VERSION")) {
                // This and the other numeric tags throw NumberFormatException on non-numeric text.
                settings.version = Integer.valueOf(value);
                return;
            }

            if (tag.equalsIgnoreCase("DVRNS_ADDRESS")) {
                settings.dvrnsAddress = value;
                return;
            }

            if (tag.equalsIgnoreCase("DVRNS_PORT")) {
                settings.dvrnsPort = Integer.valueOf(value);
                return;
            }

            if (tag.equalsIgnoreCase("COUNTRY_CODE")) {
                settings.countryCode = Integer.parseInt(value);
                return;
            }

            if (tag.equalsIgnoreCase("LANGUAGE_CODE")) {
                settings.languageCode = Integer.parseInt(value);
                return;
            }

            if (tag.equalsIgnoreCase("CODEPAGE")) {
                settings.codePage = Integer.valueOf(value);
                return;
            }

            if (tag.equalsIgnoreCase("DISCLAIMER")) {
                // Only the exact text "0" reads as false. Values such as "1", "true" or " 0" with
                // a space all read as true.
                settings.disclaimerAccepted = !("0".equals(value));
                return;
            }

            if (tag.equalsIgnoreCase("NETWORK_BAD_WARNNING")) {
                settings.networkBadWarning = !("0".equals(value));
                return;
            }

            if (tag.equalsIgnoreCase("USE_PUSH_VIBRATE")) {
                settings.usePushVibrate = !("0".equals(value));
                return;
            }

            if (tag.equalsIgnoreCase("USE_PUSH_SOUND")) {
                settings.usePushSound = !("0".equals(value));
                return;
            }

            if (tag.equalsIgnoreCase("IS_WIFI_ONLY")) {
                settings.isWifiOnly = !("0".equals(value));
                return;
            }

			if (tag.equalsIgnoreCase("USE_PTZ_REVERSE_GESTURE")) {
				settings.usePtzReverseGesture = !("0".equals(value));
				return;
			}

            if (tag.equalsIgnoreCase("PUSH_ADDRESS")) {
                settings.pushAddress = value;
                return;
            }

            if (tag.equalsIgnoreCase("USE_PASSWORD_LOCK")) {
                settings.usePasswordLock = !("0".equals(value));
                return;
            }

            // Older password format, only read.
            if (tag.equalsIgnoreCase("PASSWORD")) {
                // If both password tags appear, whichever comes later in the file wins. buildXml
                // writes only the base64 form, so the legacy tag disappears after the next save.
                settings.password = PasswordCodec.decodeLegacy(value);
                return;
            }

            if (tag.equalsIgnoreCase("PASSWORD_WITH_BASE64")) {
                settings.password = PasswordCodec.decodeBase64(value);
                return;
            }

            if (tag.equalsIgnoreCase("USE_LOW_NETWORK")) {
                settings.useLowNetwork = !("0".equals(value));
                return;
            }

            if (tag.equalsIgnoreCase("ENABLE_UEIP")) {
                settings.enableUeip = !("0".equals(value));
                return;
            }

            if (tag.equalsIgnoreCase("LAST_UEIP_CONFIRMATION_TIME")) {
                settings.lastUeipConfirmationTime = Long.parseLong(value);
                return;
            }

            if (tag.equalsIgnoreCase("PHONE_NUMBER")) {
                settings.phoneNumber = value;
                return;
            }

            if (tag.equalsIgnoreCase("DEVICE_NAME")) {
                settings.deviceName = value.isEmpty() ? DeviceUtil.DeviceName.getDeviceName() : value;
                return;
            }

            if (tag.equalsIgnoreCase("NOTICE_DISABLED_TIME")) {
                settings.noticeDisabledTime = Long.parseLong(value);
                return;
            }

        }

        /**
         * Builds the whole document while holding the settings lock, so the output is one
         * consistent snapshot of the fields.
         */
        static private String buildXml(AppSettings settings) {
            synchronized (settings) {
                String xml = "";
                StringBuffer sb = new StringBuffer(xml);
                sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
                appendOpenTag(sb, "SETTINGS");

                // Always writes 112, not settings.version. load's outdated check reads this number
                // back on the next start.
                appendIntElement(sb, "VERSION", 112);

                appendOpenTag(sb, "DVRNS");
                appendElement(sb, "DVRNS_ADDRESS", settings.dvrnsAddress);
                appendIntElement(sb, "DVRNS_PORT", settings.dvrnsPort);
                appendCloseTag(sb, "DVRNS");

                appendOpenTag(sb, "LOCALE");
                appendIntElement(sb, "CODEPAGE", settings.codePage);
                appendCloseTag(sb, "LOCALE");

                appendBoolElement(sb, "DISCLAIMER", settings.disclaimerAccepted);
                appendBoolElement(sb, "NETWORK_BAD_WARNNING", settings.networkBadWarning);
                appendBoolElement(sb, "USE_PUSH_VIBRATE", settings.usePushVibrate);
                appendBoolElement(sb, "USE_PUSH_SOUND", settings.usePushSound);
                appendBoolElement(sb, "IS_WIFI_ONLY", settings.isWifiOnly);
				appendBoolElement(sb, "USE_PTZ_REVERSE_GESTURE", settings.usePtzReverseGesture);

                // The push section is written only for legacy OEM builds. The host comes from
                // PushManager's OEM info, not from the pushAddress field.
                if (OemChecks.isLegacyOemSupported()) {
                    appendOpenTag(sb, "PUSH");
                    appendElement(sb, "PUSH_ADDRESS",
                            PushManager.getInstance().getOemInfo().getHost());
                    appendCloseTag(sb, "PUSH");
                }

                appendBoolElement(sb, "USE_PASSWORD_LOCK", settings.usePasswordLock);
                appendBoolElement(sb, "USE_LOW_NETWORK", settings.useLowNetwork);
                appendBoolElement(sb, "ENABLE_UEIP", settings.enableUeip);
                appendLongElement(sb, "LAST_UEIP_CONFIRMATION_TIME", settings.lastUeipConfirmationTime);

                appendElement(sb, "PHONE_NUMBER", settings.phoneNumber);
                appendElement(sb, "DEVICE_NAME", settings.deviceName);

                // Written only when OemChecks.isKtAfterDate holds. Otherwise the tag is absent and
                // the next load leaves the time at 0.
                if (OemChecks.isKtAfterDate()){
                    appendLongElement(sb, "NOTICE_DISABLED_TIME", settings.noticeDisabledTime);
                }

                // The password is always saved in base64 form, whatever form it was read in.
                appendElement(sb, "PASSWORD_WITH_BASE64", PasswordCodec.encodeBase64(settings.password));

                appendCloseTag(sb, "SETTINGS");
                return sb.toString();
            }
        }
    }

    /**
     * Runs entirely under this object's lock, and in both branches it ends with initialized set to
     * true.
     */
    public void load(Context context) {
        synchronized (this) {
            // The handler gets this object as its callback before loading, so the parsed settings
            // can come back through accept.
            SettingsXmlHandler.getInstance().setListener(this);
            if (SiteFileStore.loadXml(context, SettingsXmlHandler.getInstance(), "settings.xml")) {
                // On ATV builds, the loaded version and DVRNS address are compared with the
                // resource default. If outdated, the address is replaced in memory and the user is
                // shown a toast. Nothing is saved here, so the file keeps the old address until
                // the next save.
                if (BuildInfo.getOemId() == OemIdType.OEM_ID_ATV) {
                    int oldVersion = AppSettings.getInstance().getVersion();
                    String oldDvrns = AppSettings.getInstance().getDvrnsAddress();
                    String defaultDvrns = context.getString(R.string.APP_DVRNS_ADDRESS);

                    if (OemChecks.isAtvOutdated(oldVersion, oldDvrns, defaultDvrns)) {
                        Log.i(tag, "oldVersion = " + oldVersion);
                        Log.i(tag, "newVersion = 112");
                        Log.i(tag, "oldDvrns = " + oldDvrns);
                        Log.i(tag, "defaultDvrns = " + defaultDvrns);

						AppSettings.getInstance().setDvrnsAddress(defaultDvrns);
                        String msg = String.format("Default DVRNS server address has been changed from %s to %s", oldDvrns, defaultDvrns);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                // Reached when loadXml returns false. Siemens builds keep the empty address and
                // port 0, and all other builds take them from resources.
                if (BuildInfo.getOemId() != OemIdType.OEM_ID_SIEMENS) {
                    // Load App default values.
                    setDvrnsAddress(context.getString(R.string.APP_DVRNS_ADDRESS));

                    // The port resource is parsed as an integer and throws if it is not numeric.
                    setDvrnsPort(Integer.valueOf(context.getString(R.string.APP_DVRNS_PORT)));
                }

                // Securix builds start with the disclaimer not accepted, and every other OEM
                // starts with it accepted.
                if (BuildInfo.getOemId() != OemIdType.OEM_ID_SECURIX) {
                    setDisclaimerAccepted(true);
                } else {
                    setDisclaimerAccepted(false);
                }
                setCodePage(CodePageUtil.codePageFor(CodePageUtil.currentLanguage(), CodePageUtil.currentCountry()).toCodePage());

                // Writes the defaults out so that the next load takes the file branch.
                save(context);
            }
            initialized = true;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void save(Context context) {
        synchronized (this) {
            SiteFileStore.saveFile(context, SettingsXmlHandler.buildXml(this), "settings.xml");
        }
    }

    public int getVersion(){
        synchronized (this){
            return version;
        }
    }

    public void setIsWifiOnly(boolean isWifiOnly) {
        synchronized (this) {
            this.isWifiOnly = isWifiOnly;
        }
    }

    public boolean isWifiOnly()
    {
        synchronized (this) {
            return isWifiOnly;
        }
    }

    public boolean isUsePasswordLock()
    {
        // Returns false whenever OemFeatures.isAlwaysEnabled is false, whatever the stored flag
        // holds.
        if (OemFeatures.isAlwaysEnabled()) {
            synchronized (this) {
                return usePasswordLock;
            }
        }
        else
            return false;
    }

    public void setUsePasswordLock(boolean usePasswordLock) {
        synchronized (this) {
            this.usePasswordLock = usePasswordLock;
        }
    }

    public boolean isUsePushSound()
    {
        synchronized (this) {
            return usePushSound;
        }
    }

    public void setUsePushSound(boolean usePushSound) {
        synchronized (this) {
            this.usePushSound = usePushSound;
        }
    }

    public boolean isUsePushVibrate()
    {
        synchronized (this) {
            return usePushVibrate;
        }
    }

    public void setUsePushVibrate(boolean usePushVibrate) {
        synchronized (this) {
            this.usePushVibrate = usePushVibrate;
        }
    }

    public void setPushAddress(String push_address) {
        setPushAddress(push_address, true);
    }

    /**
     * Has an effect only on legacy OEM builds. It sets the host on the OEM push info, cast to
     * CustomOemInfo, and does not change the pushAddress field. The listener is called only inside
     * that branch and only when reset is true.
     */
    public void setPushAddress(String push_address, boolean reset) {
        if (OemChecks.isLegacyOemSupported()) {
            OemPushConfig.CustomOemInfo oemInfo = (OemPushConfig.CustomOemInfo) PushManager.getInstance().getOemInfo();
            synchronized (this) {
                if (oemInfo != null)
                    oemInfo.setHost(push_address);
            }

            if (reset && listener != null)
                listener.onSettingsChanged();
        }
    }

    public void setNetworkBadWarning(boolean warn){
        synchronized (this) {
            networkBadWarning = warn;
        }
    }

    public String getDvrnsAddress() {
        synchronized (this) {
            return dvrnsAddress;
        }
    }

    public void setDvrnsAddress(String address) { setDvrnsAddress(address, true); }

    /**
     * Both values are stored with reset false, so the listener hears one change instead of two.
     */
    public void setDvrnsAddressAndPort(String address, int port) {
        setDvrnsAddress(address, false);
        setDvrnsPort(port, false);

        if (listener != null)
            listener.onSettingsChanged();
    }

    /**
     * null is stored as an empty string, so getDvrnsAddress never returns null.
     */
    public void setDvrnsAddress(String address, boolean reset) {
        synchronized (this) {
            dvrnsAddress = address;
            if (dvrnsAddress == null)
                dvrnsAddress = "";
        }

        if (reset && listener != null)
            listener.onSettingsChanged();
    }

    public int getDvrnsPort() {
        synchronized (this) {
            return dvrnsPort;
        }
    }

    public void setDvrnsPort(int port) { setDvrnsPort(port, true); }

    public void setDvrnsPort(int port, boolean reset) {
        synchronized (this) {
            dvrnsPort = port;
        }
        if (reset && listener != null)
            listener.onSettingsChanged();
    }

    public boolean isUseLowNetwork()
    {
        synchronized (this) {
            return useLowNetwork;
        }
    }

    public void setUseLowNetwork(boolean value) {
        synchronized (this) {
            useLowNetwork = value;
        }
    }

	public boolean isUsePtzReverseGesture() {
		synchronized (this) {
			return usePtzReverseGesture;
		}
	}

	public void setUsePtzReverseGesture(boolean useReverseGesture) {
		synchronized (this) {
			usePtzReverseGesture = useReverseGesture;
		}
	}

    public boolean isDisclaimerAccepted()
    {
        synchronized (this) {
            return disclaimerAccepted;
        }
    }

    public void setDisclaimerAccepted(boolean accept) {
        synchronized (this) {
            disclaimerAccepted = accept;
        }
    }

    public String getPassword() {
        synchronized (this) {
            return password;
        }
    }

    public void setPassword(String password) {
        synchronized (this) {
            this.password = password;
        }
    }

    public int getCodePage() {
        synchronized (this) {
            return codePage;
        }
    }

    public void setCodePage(int value) { setCodePage(value, true); }

    /**
     * A value of 0 is replaced by the code page of the current locale. Unlike the other reset
     * setters, this one calls the listener while the lock is still held.
     */
    public void setCodePage(int value, boolean reset) {
        synchronized (this) {
            if (value == 0)
                codePage = CodePageUtil.codePageFor(CodePageUtil.currentLanguage(), CodePageUtil.currentCountry()).toCodePage();
            else
                codePage = value;

            if (reset && null != listener)
                listener.onSettingsChanged();
        }
    }

    public String getPhoneNumber(){
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
        if(listener != null)
            listener.onSettingsChanged();
    }

    public String getDeviceName(){
        return deviceName;
    }

    public void setDeviceName( String deviceName){
        // An empty name falls back to the default device name from DeviceUtil.
        this.deviceName = deviceName.isEmpty() ? DeviceUtil.DeviceName.getDeviceName() : deviceName;
        if(listener != null)
            listener.onSettingsChanged();
    }

    /**
     * Records the current time only when checked is false. When it is true, the earlier time is
     * kept.
     */
    public void updateNoticeTime(boolean checked){
        if(!checked)
            noticeDisabledTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Returns false outright unless OemChecks.isKtAfterDate holds. It returns true if the notice
     * was never turned off or was turned off on a day other than today.
     */
    public boolean isNoticeNeeded(){
        if(!OemChecks.isKtAfterDate())
            return false;

        if(noticeDisabledTime == 0L)
            return true;

        Date d = new Date();
        d.setTime(noticeDisabledTime);
        Log.v(tag, d.toString());

        // Date.getYear counts from 1900, hence the +1900. For example, a time recorded earlier
        // today gives false, and one from yesterday gives true.
        if(DateHelper.isToday(d.getDate(), d.getMonth(), d.getYear()+1900))
            return false;

        return true;
    }

}
