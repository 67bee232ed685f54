/*
 * Maps the build's OEM id, read through BuildInfo.getOemId() on every call, to feature switches,
 * brand strings, UI labels and splash screen settings. Nothing is cached, so each answer reflects
 * whatever id BuildInfo reports at call time. Most predicates compare that id against OemIdType
 * constants, and a few also read the SDK level, DebugFlags or DateHelper. OemChecks and
 * OemFeatures hold the boolean tests and the brand key, name, label and icon lookups. OemLabels
 * builds localized strings through StringUtil, several of them by formatting the name from
 * getFenName into a template. SplashConfig starts from constructor defaults, and
 * createSplashConfig overwrites them per OEM, choosing a drawable and size from the landscape
 * screen ratio for two ids.
 */
package com.zennenor.android.rasmobile;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import com.zennenor.android.rasmobile.util.DateHelper;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.rasmobile.util.StringUtil;
import com.tbeye.android.tbmobile.R;

public class OemBranding {
    private static final String logTag = OemBranding.class.getSimpleName();

    /**
     * Keeps the given width and derives the height with integer division, so any fraction is
     * dropped. For example, 1280 at 16:9 gives 11520 / 16 = 720, and 2340 at 16:9 gives 21060 / 16
     * = 1316 rather than 1316.25. An aspectW of zero throws ArithmeticException.
     */
    private static Point sizeForAspect(int maxWidth, int aspectW, int aspectH)
    {
        int w = maxWidth;
        int h = (w * aspectH) / aspectW;
        return new Point(w, h);
    }

    /**
     * OEM capability checks and brand string lookups; each method reads the current OEM id afresh.
     */
    public static class OemChecks
    {
        public static boolean isNotKtOem()
        {
            return OemIdType.OEM_ID_KT != BuildInfo.getOemId();
        }

        /**
         * Is true only when all three hold: the id is OEM_ID_ATV, sdkVersion is below 107, and the
         * two version strings are not equal. For example, (106, "1.2", "1.3") gives true, while
         * (106, "1.3", "1.3") or any sdkVersion of 107 gives false. For ATV builds with a low
         * sdkVersion, a null minuimumVer or currentVer makes compareTo throw.
         */
        public static boolean isAtvOutdated(int sdkVersion, String currentVer, String minuimumVer)
        {
            return OemIdType.OEM_ID_ATV == BuildInfo.getOemId() && sdkVersion < 107 && minuimumVer.compareTo(currentVer) != 0;
        }

        /**
         * The OEM list and the platform check must both pass, so a listed id still gets false when
         * Build.VERSION.SDK_INT is below 8.
         */
        public static boolean isLegacyOemSupported()
        {
            return (OemIdType.OEM_ID_REVO == BuildInfo.getOemId() ||
                OemIdType.OEM_ID_SYSCOM == BuildInfo.getOemId() ||
                OemIdType.OEM_ID_SECURIX == BuildInfo.getOemId() ||
                OemIdType.OEM_ID_S1 == BuildInfo.getOemId() ||
                OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() ||
                OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId() ||
                OemIdType.OEM_ID_KT == BuildInfo.getOemId() ||
                OemIdType.OEM_ID_PACOM == BuildInfo.getOemId() ||
                OemIdType.OEM_ID_COSTAR == BuildInfo.getOemId()
            ) && 8 <= Build.VERSION.SDK_INT;
        }

        /**
         * Because it goes through isLegacyOemSupported, OEM_ID_IDIS_KOREA alone is not enough: the
         * SDK_INT check there must also pass.
         */
        public static boolean isIdisKorea()
        {
            return isLegacyOemSupported() && OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId();
        }

        public static boolean isNotSiemensOrSkt()
        {
            return OemIdType.OEM_ID_SIEMENS != BuildInfo.getOemId() &&
                   OemIdType.OEM_ID_SKT != BuildInfo.getOemId();
        }

        /**
         * Reads the SDK level from DeviceUtil.SdkLevel.sdkVersion rather than Build.VERSION, and
         * needs both an IDIS id and a level of at least 16.
         */
        public static boolean isIdisAndApi16()
        {
            return DeviceUtil.SdkLevel.sdkVersion >= 16 && (OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() || OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId());
        }

        public static boolean isInitOem()
        {
            return OemIdType.OEM_ID_INIT == BuildInfo.getOemId();
        }

        /**
         * Either the KT id or the debug flag turns this on, so a debug build can enable
         * multi-channel search for any OEM.
         */
        public static boolean isKtOrMultiChannelSearch()
        {
            return OemIdType.OEM_ID_KT == BuildInfo.getOemId() || DebugFlags.multiChannelSearchEnabled;
        }

        public static boolean isKtOrMultiCameraWatch()
        {
            return OemIdType.OEM_ID_KT == BuildInfo.getOemId() || DebugFlags.multiCameraWatchEnabled;
        }

        public static boolean isIdisFamily()
        {
            return OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() ||
                   OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId() ||
                   OemIdType.OEM_ID_TYPE1 == BuildInfo.getOemId() ||
                   OemIdType.OEM_ID_PACOM == BuildInfo.getOemId() ||
                   OemIdType.OEM_ID_COSTAR == BuildInfo.getOemId() ||
                   OemIdType.OEM_ID_TBEYE == BuildInfo.getOemId();
        }

        public static boolean isIdisOrPacom()
        {
            return OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() ||
                   OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId() ||
                   OemIdType.OEM_ID_PACOM == BuildInfo.getOemId();
        }

        /**
         * Every id other than KT returns false without calling DateHelper; for KT the result is
         * whatever DateHelper.isBeforeDate returns for the arguments below.
         */
        public static boolean isKtAfterDate()
        {
            boolean result = false;
            if (OemIdType.OEM_ID_KT == BuildInfo.getOemId()) {
                // Date check against Jan 01 2017 (months count from 0)
                result = DateHelper.isBeforeDate(1, 0, 2017);
            }
            return result;
        }

        /**
         * Returns the same fixed address whatever the OEM id is.
         */
        public static String getServiceAppUrl()
        {
            return "https://www.service-portal.example/front/customer/serviceApp.jsp";
        }


        /**
         * Key used to identify the brand; it mostly matches getBrandName, but TYPE1 maps to "ras"
         * here and "rasmobile" there, and SIEMENS maps to "Vectis" here and "siemens" there.
         */
        public static String getBrandKey()
        {
            // Starting value for every id that no case below lists, such as OEM_ID_INIT, which
            // falls through to the default branch.
            String brandKey = "ras";
            switch (BuildInfo.getOemId()) {
                case OEM_ID_S1:
                    brandKey = "s1";
                    break;
                case OEM_ID_KT:
                    brandKey = "kttelecop";
                    break;
                case OEM_ID_HDPRO:
                    brandKey = "hdpro";
                    break;
                case OEM_ID_REVO:
                    brandKey = "revo";
                    break;
                case OEM_ID_SPECO:
                    brandKey = "speco";
                    break;
                case OEM_ID_ADT:
                    brandKey = "adt";
                    break;
                case OEM_ID_TIS:
                    brandKey = "tis";
                    break;
                case OEM_ID_ATV:
                    brandKey = "atv";
                    break;
                case OEM_ID_TYPE1:
                    brandKey = "ras";
                    break;
                case OEM_ID_SECURIX:
                    brandKey = "securix";
                    break;
                case OEM_ID_PACOM:
                    brandKey = "pacom";
                    break;
                case OEM_ID_SIEMENS:
                    // The only key here with an upper-case letter, so callers that compare keys
                    // must match case exactly.
                    brandKey = "Vectis";
                    break;
                case OEM_ID_SYSCOM:
                    brandKey = "syscom";
                    break;
                case OEM_ID_SKT:
                    brandKey = "skt";
                    break;
                case OEM_ID_IDIS:
                    brandKey = "idis";
                    break;
                // Both IDIS ids share one key, while getBrandLabel keeps them apart.
                case OEM_ID_IDIS_KOREA:
                    brandKey = "idis";
                    break;
                case OEM_ID_APOLLO:
                    brandKey = "apollo";
                    break;
                case OEM_ID_COSTAR:
                    brandKey = "costar";
                    break;
                case OEM_ID_TBEYE:
                    brandKey = "tbeye";
                    break;
                default:
                    break;
            }
            return brandKey;
        }

        /**
         * @return The lowercase brand name of the current OEM.
         */
        public static String getBrandName()
        {
            // Same case list as getBrandKey; unlisted ids, and TYPE1 only in the other method,
            // keep a "ras"-style default.
            String brandName = "ras";
            switch (BuildInfo.getOemId()) {
                case OEM_ID_S1:
                    brandName = "s1";
                    break;
                case OEM_ID_KT:
                    brandName = "kttelecop";
                    break;
                case OEM_ID_HDPRO:
                    brandName = "hdpro";
                    break;
                case OEM_ID_REVO:
                    brandName = "revo";
                    break;
                case OEM_ID_SPECO:
                    brandName = "speco";
                    break;
                case OEM_ID_ADT:
                    brandName = "adt";
                    break;
                case OEM_ID_TIS:
                    brandName = "tis";
                    break;
                case OEM_ID_ATV:
                    brandName = "atv";
                    break;
                case OEM_ID_TYPE1:
                    // Differs from getBrandKey, so the MIME type for TYPE1 becomes
                    // "application/rasmobile".
                    brandName = "rasmobile";
                    break;
                case OEM_ID_SECURIX:
                    brandName = "securix";
                    break;
                case OEM_ID_PACOM:
                    brandName = "pacom";
                    break;
                case OEM_ID_SIEMENS:
                    brandName = "siemens";
                    break;
                case OEM_ID_SYSCOM:
                    brandName = "syscom";
                    break;
                case OEM_ID_SKT:
                    brandName = "skt";
                    break;
                case OEM_ID_IDIS:
                    brandName = "idis";
                    break;
                case OEM_ID_IDIS_KOREA:
                    brandName = "idis";
                    break;
                case OEM_ID_APOLLO:
                    brandName = "apollo";
                    break;
                case OEM_ID_COSTAR:
                    brandName = "costar";
                    break;
                case OEM_ID_TBEYE:
                    brandName = "tbeye";
                    break;
                default:
                    break;
            }
            return brandName;
        }

        /**
         * @return MIME type built from the brand name.
         */
        public static String getMimeType()
        {
            // For example, OEM_ID_SIEMENS yields "application/siemens" and any id with no case in
            // getBrandName yields "application/ras".
            return "application/" + getBrandName();
        }

        /**
         * @return Upper-case brand label of the current OEM.
         */
        public static String getBrandLabel()
        {
            // Unlisted ids get "RAS", the same label that OEM_ID_TYPE1 gets explicitly.
            String brandLabel = "RAS";
            switch (BuildInfo.getOemId()) {
                case OEM_ID_S1:
                    brandLabel = "S1";
                    break;
                case OEM_ID_KT:
                    brandLabel = "KTTELECOP";
                    break;
                case OEM_ID_HDPRO:
                    brandLabel = "HDPRO";
                    break;
                case OEM_ID_REVO:
                    brandLabel = "REVO";
                    break;
                case OEM_ID_SPECO:
                    brandLabel = "SPECO";
                    break;
                case OEM_ID_ADT:
                    brandLabel = "ADT";
                    break;
                case OEM_ID_TIS:
                    brandLabel = "TIS";
                    break;
                case OEM_ID_ATV:
                    brandLabel = "ATV";
                    break;
                case OEM_ID_TYPE1:
                    brandLabel = "RAS";
                    break;
                case OEM_ID_SECURIX:
                    brandLabel = "SECURIX";
                    break;
                case OEM_ID_PACOM:
                    brandLabel = "PACOM";
                    break;
                case OEM_ID_SIEMENS:
                    brandLabel = "SIEMENS";
                    break;
                case OEM_ID_SYSCOM:
                    brandLabel = "SYSCOM";
                    break;
                case OEM_ID_SKT:
                    brandLabel = "SKT";
                    break;
                case OEM_ID_IDIS:
                    // The two IDIS ids get distinct labels here, "IDISGLOBAL" and "IDISKOR",
                    // although getBrandKey and getBrandName give both "idis".
                    brandLabel = "IDISGLOBAL";
                    break;
                case OEM_ID_IDIS_KOREA:
                    brandLabel = "IDISKOR";
                    break;
                case OEM_ID_APOLLO:
                    brandLabel = "APOLLO";
                    break;
                case OEM_ID_COSTAR:
                    brandLabel = "COSTAR";
                    break;
                case OEM_ID_TBEYE:
                    brandLabel = "TBEYE";
                    break;
                default:
                    break;
            }
            return brandLabel;
        }

        public static boolean isCallAvailable()
        {
            return OemIdType.OEM_ID_KT == BuildInfo.getOemId();
        }

        public static boolean isSecureOptionSupported()
        {
            return OemIdType.OEM_ID_SIEMENS != BuildInfo.getOemId();
        }

        public static boolean isAudioAllowed()
        {
            return OemIdType.OEM_ID_KT != BuildInfo.getOemId();
        }

        public static boolean supportsMenuButton()
        {
            return OemIdType.OEM_ID_KT == BuildInfo.getOemId();
        }

        /**
         * The same OEM list as isIdisFamily. The device name in the settings is the name this
         * phone registers under, so it is shown only with this check.
         */
        public static boolean supportsTfa()
        {
            return isIdisFamily();
        }

        public static boolean supportsRecipientPhoneNumber()
        {
            return OemIdType.OEM_ID_KT == BuildInfo.getOemId() ||
                   OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId();
        }
    }

    /**
     * Per-OEM UI switches; several methods run an identical id test, such as isKt, isKtOem and
     * isKtBrand, or the five IDIS/IDIS Korea checks.
     */
    public static class OemFeatures
    {
        public static boolean isOtherOem()
        {
            // The exact negation of isDefaultBrand, so exactly one of the two is true for any id.
            boolean isNewProject = !isIdis() && !isKt() && !isHdpro();
            return isNewProject;
        }

        public static boolean isIdis()
        {
            return (OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() ||
                    OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId()
            );
        }
        public static boolean isKt()
        {
            return (OemIdType.OEM_ID_KT == BuildInfo.getOemId());
        }
        public static boolean isHdpro()
        {
            return (OemIdType.OEM_ID_HDPRO == BuildInfo.getOemId());
        }

        /**
         * @return <code>true</code> for the IDIS and IDIS Korea OEMs.
         */
        public static boolean isIdisVariant()
        {
            // Same test as isIdis, isIdisOrKorea, useCustomTypefaces and useListLogo; changing one
            // does not change the others.
            return (OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() ||
                    OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId());
        }

        public static boolean isKtOrSpeco()
        {
            return (OemIdType.OEM_ID_KT == BuildInfo.getOemId() ||
                    OemIdType.OEM_ID_SPECO == BuildInfo.getOemId());
        }

        public static boolean isKtOem()
        {
            return (OemIdType.OEM_ID_KT == BuildInfo.getOemId());
        }

        public static boolean isKtBrand()
        {
            return (OemIdType.OEM_ID_KT == BuildInfo.getOemId());
        }

        public static boolean isSecurix()
        {
            return (OemIdType.OEM_ID_SECURIX == BuildInfo.getOemId());
        }

        public static boolean isSpeco()
        {
            return OemIdType.OEM_ID_SPECO == BuildInfo.getOemId();
        }


        public static boolean isNotSiemensSktKt()
        {
            return (OemIdType.OEM_ID_SIEMENS != BuildInfo.getOemId() &&
                    OemIdType.OEM_ID_SKT != BuildInfo.getOemId() &&
                    OemIdType.OEM_ID_KT != BuildInfo.getOemId()
            );
        }

        public static boolean isNotKt()
        {
            return (OemIdType.OEM_ID_KT != BuildInfo.getOemId());
        }

        public static boolean isNotKtAlt()
        {
            return (OemIdType.OEM_ID_KT != BuildInfo.getOemId());
        }

        /**
         * Returns a constant and reads no OEM id, so the answer is the same for every build.
         */
        public static boolean isFeatureDisabled()
        {
            return false;
        }

        /**
         * Constant true for every OEM, as is isAlwaysEnabled below.
         */
        public static boolean isFeatureEnabled()
        {
            return true;
        }

        public static boolean isAlwaysEnabled()
        {
            return true;
        }

        public static boolean isIdisOrKorea()
        {
            return (OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() ||
                    OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId()
            );
        }

        /**
         * Get the OEM launcher icon.
         * @return The app icon or the company logo drawable
         */
        public static int getLauncherIcon()
        {
            // Only OEM_ID_SECURIX and OEM_ID_SIEMENS get R.drawable.company_logo, and every other
            // id gets R.mipmap.icon; hasLogoBackground tests the same two ids.
            int drawableId = OemIdType.OEM_ID_SECURIX != BuildInfo.getOemId() &&
                             OemIdType.OEM_ID_SIEMENS != BuildInfo.getOemId() ? R.mipmap.icon : R.drawable.company_logo;
            return drawableId;
        }

        public static boolean isCostar() {
            return (OemIdType.OEM_ID_COSTAR == BuildInfo.getOemId());
        }

        /**
         * The ids that isOtherOem leaves out. Only these reach the second theme switch in
         * BaseActivity.
         */
        public static boolean isDefaultBrand()
        {
            return isIdis() || isKt() || isHdpro();
        }

        /**
         * Covers the same three ids that isNotSiemensSktKt excludes, so the two always give
         * opposite answers.
         */
        public static boolean skipsDataUsageWarning()
        {
            return (OemIdType.OEM_ID_SIEMENS == BuildInfo.getOemId() ||
                    OemIdType.OEM_ID_SKT == BuildInfo.getOemId() ||
                    OemIdType.OEM_ID_KT == BuildInfo.getOemId()
            );
        }

        /**
         * The two ids whose launcher icon is the company logo (see getLauncherIcon) also show that
         * logo behind the site list.
         */
        public static boolean hasLogoBackground()
        {
            return (OemIdType.OEM_ID_SECURIX == BuildInfo.getOemId() ||
                    OemIdType.OEM_ID_SIEMENS == BuildInfo.getOemId()
            );
        }

        /**
         * Site rows are transparent wherever the list lies over the logo background.
         */
        public static boolean useTransparentBackground()
        {
            return hasLogoBackground();
        }

        /**
         * True only for KT and HDPRO, two of the three ids that make up isDefaultBrand.
         */
        public static boolean useBackgroundImage()
        {
            return (OemIdType.OEM_ID_KT == BuildInfo.getOemId() ||
                    OemIdType.OEM_ID_HDPRO == BuildInfo.getOemId()
            );
        }

        public static boolean highlightsSelection()
        {
            return (OemIdType.OEM_ID_KT == BuildInfo.getOemId());
        }

        public static boolean useCustomTypefaces()
        {
            return (OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() ||
                    OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId()
            );
        }

        /**
         * Only OEM_ID_SPECO has the demo sites, which are stored locked.
         */
        public static boolean hidesHiddenSiteDetails()
        {
            return OemIdType.OEM_ID_SPECO == BuildInfo.getOemId();
        }

        public static boolean showTitleIcon()
        {
            return (OemIdType.OEM_ID_KT != BuildInfo.getOemId());
        }

        /**
         * The list logo goes into the wide 68 x 40 dp icon slot that TitleBarView gives these two
         * ids.
         */
        public static boolean useListLogo()
        {
            return (OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() ||
                    OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId()
            );
        }

        public static boolean showTitleText()
        {
            // Title text and list logo are mutually exclusive: IDIS and IDIS Korea show the logo
            // and no text, and every other id shows text.
            return !useListLogo();
        }

        public static boolean useSmallTitleText()
        {
            // Follows isOtherOem, so every id outside IDIS, IDIS Korea, KT and HDPRO gets the
            // small title text.
            return isOtherOem();
        }

        /**
         * OEM_ID_SIEMENS gets no default DVRNS address (AppSettings.load), so its server entry is
         * always shown.
         */
        public static boolean isFenServerVisible()
        {
            return (OemIdType.OEM_ID_SIEMENS == BuildInfo.getOemId());
        }
    }

    public static class OemLabels
    {
        /**
         * Picks the localized FEN name string for the OEM; the other OemLabels methods that
         * mention the FEN format this result into their templates.
         */
        public static String getFenName()
        {
            String fenName = "";
            switch (BuildInfo.getOemId())
            {
                case OEM_ID_S1:
                    fenName = StringUtil.getString(R.string.FEN_S1);
                    break;
                case OEM_ID_KT:
                    fenName = StringUtil.getString(R.string.FEN_KT);
                    break;
                case OEM_ID_HDPRO:
                    fenName = StringUtil.getString(R.string.FEN_HDPRO);
                    break;
                case OEM_ID_REVO:
                // These five ids fall through to share the FEN_OLD string.
                case OEM_ID_SPECO:
                case OEM_ID_ADT:
                case OEM_ID_TIS:
                case OEM_ID_ATV:
                    fenName = StringUtil.getString(R.string.FEN_OLD);
                    break;
                // Every id not listed above, including both IDIS ids, SECURIX, SIEMENS and TYPE1,
                // gets FEN_IDIS.
                default:
                    fenName = StringUtil.getString(R.string.FEN_IDIS);
                    break;
            }
            return fenName;
        }

        public static String getFenAddressLabel(Context context, boolean isRemote)
        {
            String addressLabel = "";
            // When remote, the label is the RS_FEN_NAME template filled with getFenName();
            // otherwise it is the plain RS_IP_ADDRESS string, with no OEM dependence.
            if (isRemote)
            {
                addressLabel = String.format(StringUtil.getString(R.string.RS_FEN_NAME), getFenName());
            }
            else
            {
                addressLabel = StringUtil.getString(R.string.RS_IP_ADDRESS);
            }

            return addressLabel;
        }

        public static String getFenNameOrAddress(boolean isRemote)
        {
            String addressLabel = "";
            if (isRemote)
            {
                addressLabel = String.format(StringUtil.getString(R.string.RS_FEN_NAME), getFenName());
            }
            else
            {
                // Same as getFenAddressLabel on the remote path, but the local branch uses
                // RS_ADDRESS instead of RS_IP_ADDRESS.
                addressLabel = StringUtil.getString(R.string.RS_ADDRESS);
            }

            return addressLabel;
        }

        public static String getUseFenText()
        {
            return String.format(StringUtil.getString(R.string.RS_USE_FEN), getFenName());
        }

        public static String getEditFenAddressText()
        {
            return String.format(StringUtil.getString(R.string.RS_EDIT_FEN_ADDRESS), getFenName());
        }

        public static String getEditFenPortText()
        {
            return String.format(StringUtil.getString(R.string.RS_EDIT_FEN_PORT), getFenName());
        }

        public static String getDataUsageWarning()
        {
            return StringUtil.getString(R.string.RS_DATA_USAGE_WARNING_MSG);
        }

        public static int getWatchOrLiveRes()
        {
            // The fallback and the selected resource both start from RS_WATCH, and the switch
            // below can overwrite either one.
            int fallbackRes = R.string.RS_WATCH;
            int oemRes;
            // The selector is fixed at 2 in this build
            switch (2) {
                case 1:
                case 2:
                    oemRes = R.string.RS_LIVE;
                    fallbackRes = R.string.RS_LIVE;
                    break;
                default:
                    oemRes = R.string.RS_WATCH;
                    break;
            }

            // REVO takes the fallback, which the switch has already set to RS_LIVE, so every id
            // ends with RS_LIVE.
            if (OemIdType.OEM_ID_REVO == BuildInfo.getOemId() ) {
                oemRes = fallbackRes;
            }
            return oemRes;
        }

        public static String getWatchOrLiveLabel() {
            // KT returns a literal string rather than a resource, so the word is not localized for
            // that id.
            if (BuildInfo.getOemId() == OemIdType.OEM_ID_KT) {
                return "Live";
            }
            return StringUtil.getString(getWatchOrLiveRes());
        }

        public static int getSearchOrPlayRes()
        {
            // Here fallbackRes is never reassigned, so it stays RS_SEARCH.
            int fallbackRes = R.string.RS_SEARCH;
            int oemRes;
            // The selector is fixed at 2 in this build
            switch (2) {
                case 1:
                    oemRes = R.string.RS_PLAY;
                    break;
                default:
                    oemRes = R.string.RS_SEARCH;
                    break;
            }

            // REVO takes fallbackRes, which is also RS_SEARCH, so the result is RS_SEARCH for
            // every id.
            if (OemIdType.OEM_ID_REVO == BuildInfo.getOemId() ) {
                oemRes = fallbackRes;
            }
            return oemRes;
        }

        public static String getSearchOrPlayLabel() {
            return StringUtil.getString(getSearchOrPlayRes());
        }

    }

    public static class SplashConfig
    {
        /**
         * Plain settings object: the constructor fills defaults and createSplashConfig overwrites
         * every field but screenMode per OEM, except on the KT/TYPE1 path.
         */
        public boolean hasCustomSplash;
        public int screenMode;
        public int splashImage;
        public int splashHeight;
        public int splashWidth;
        public int backgroundColor;
        public boolean useWebSplash;
        public int splashUrlRes;
        public int textColor;

        public SplashConfig() {
            hasCustomSplash = false;
            // Default screen mode depends only on the screen size check: -1 for Honeycomb-sized
            // screens and 1 otherwise.
            screenMode = DeviceUtil.isHoneycombSizedScreen() ? -1 : 1;
            splashImage = 0;
            splashHeight = 0;
            splashWidth = 0;
            backgroundColor = 0;
            useWebSplash = false;
            splashUrlRes = 0;
            textColor = 0;
        }

        /**
         * Chooses one of three branches by OEM id; only the IDIS pair turns on the web splash, and
         * only KT/TYPE1 changes screenMode or sizes the image in pixels.
         */
        public static SplashConfig createSplashConfig()
        {
            SplashConfig sc = new SplashConfig();
            if (OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() ||
                OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId()) {
                sc.hasCustomSplash = true;
                sc.splashImage = R.drawable.splash;
                sc.splashHeight = -2;
                sc.splashWidth  = -2;
                // Android ARGB colour ints; the high byte 0xFF makes them fully opaque.
                sc.backgroundColor = 0xFF00BFD1;
                sc.useWebSplash = true;
                sc.textColor = 0xFFCCF2F6;
                // Only this branch sets a URL resource; the other two leave it at 0 with
                // useWebSplash false.
                sc.splashUrlRes = R.string.APP_SPLASH_URL;
            }
            else if (OemIdType.OEM_ID_KT == BuildInfo.getOemId() ||
                     OemIdType.OEM_ID_TYPE1 == BuildInfo.getOemId()) {
                // Pick the splash drawable matching the landscape screen's aspect ratio
                int ww = DisplayUtil.getScreenWidth();
                int hh = DisplayUtil.getScreenHeight();
                // Taking the larger side as width makes the ratio the same in portrait and
                // landscape, so it is always at least 1. For example, 1080x1920 and 1920x1080 both
                // give 1.777…
                final int width = Math.max(ww, hh);
                final int height = Math.min(ww, hh);

                float displayRatio = (float)width / height;
                float commonRatios[] = {16f / 9, 16f / 10, 5f / 3};
                int commonDrawables[] = {R.drawable.splash, R.drawable.splash_16_10, R.drawable.splash_5_3};
                int ratioIndex = 0;
                float bestRatio = Float.MAX_VALUE;
                // Keeps the index of the smallest absolute difference; the strict less-than means
                // that on a tie the earlier entry wins. For example, 1280x800 gives 1.6, which
                // matches 16f/10 exactly, so the index is 1.
                for (int i = 0; i < commonRatios.length; ++i) {
                    float curRatio = Math.abs(displayRatio - commonRatios[i]);
                    if (curRatio < bestRatio) {
                        bestRatio = curRatio;
                        ratioIndex = i;
                    }
                }

                int splashImage = R.drawable.splash;
                int splashHeight = height;
                int splashWidth = width;

                // Only an exact float match swaps in the matching drawable. For 1920x1080 the
                // ratio equals 16f/9 and R.drawable.splash is kept at full screen size, and
                // 1280x800 picks splash_16_10.
                if (bestRatio == 0.0f) {
                    splashImage = commonDrawables[ratioIndex];
                } else {
                    // When no ratio matches exactly, the default 16:9 drawable stays and is sized
                    // to a 16:9 box that is as wide as the screen. For example, 2340x1080 gives
                    // width 2340 and height 2340 * 9 / 16 = 1316.
                    Point closestSize = sizeForAspect(width, 16, 9);
                    splashHeight = closestSize.y;
                    splashWidth = closestSize.x;
                }

                sc.hasCustomSplash = true;
                // This path picks 7 or 1 from the same screen size check the constructor uses, so
                // Honeycomb-sized screens end with 7 here instead of -1.
                sc.screenMode = DeviceUtil.isHoneycombSizedScreen() ? 7 : 1;
                sc.splashImage = splashImage;
                sc.splashHeight = splashHeight;
                sc.splashWidth = splashWidth;
                sc.backgroundColor = 0xFF000000;
                sc.useWebSplash = false;
                sc.textColor = 0x0;
                sc.splashUrlRes = 0;
            }
            else {
                // The fallback for every other id: hasCustomSplash stays false while the image,
                // sizes and colours are still filled in, with opaque white text on opaque black.
                sc.hasCustomSplash = false;
                sc.splashImage = R.drawable.splash;
                sc.splashHeight = -2;
                sc.splashWidth = -2;
                sc.backgroundColor = 0xFF000000;
                sc.useWebSplash = false;
                sc.textColor = 0xFFFFFFFF;
                sc.splashUrlRes = 0;
            }
            return sc;
        }
    }

}
