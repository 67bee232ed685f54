/*
 * Exposes build and branding details read from string resources and from the platform's
 * PackageInfo for the app's own package. The OEM id and the PackageInfo are cached in static
 * fields. They are filled in the static initializer and filled again on demand by the ensure
 * helpers, so a later call can still succeed if the class loaded before MainApp stored its
 * context. Version text combines the cached version name with resource strings.
 */
package com.zennenor.android.rasmobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennenor.android.rasmobile.util.StringUtil;
import com.tbeye.android.tbmobile.R;

public class BuildInfo {
    private static final String TAG = BuildInfo.class.getSimpleName();

    private static Context appContext = null;
    private static PackageInfo packageInfo = null;
    private static OemIdType oemId = OemIdType.UNKNOWN;

    static {
        // May still be null if this class loads before MainApp.initialize has run;
        // ensurePackageInfo then retries the lookup on later calls.
        appContext = MainApp.getAppContext();
        ensureOemId();
        ensurePackageInfo();
    }

    public static OemIdType getOemId() {
        ensureOemId();
        return oemId;
    }

    /**
     * Returns "Unknown" when PackageInfo could not be loaded. Otherwise it returns "<RS_VERSION>
     * <versionName> (<prefix>)", and verbose mode adds a newline, then the postfix and the build
     * date joined with no separator.
     */
    public static String getVersionString(boolean verbose) {
        ensurePackageInfo();

        String ret = null;
        if (packageInfo == null) {
            ret = "Unknown";
        }
        else {
            if (!verbose) {
                ret = StringUtil.getString(R.string.RS_VERSION)
                        + " "
                        + BuildInfo.getVersionName()
                        + " (" + BuildInfo.getBuildNumPrefix() + ")";
            }
            else {
                ret = StringUtil.getString(R.string.RS_VERSION)
                        + " "
                        + BuildInfo.getVersionName()
                        + " (" + BuildInfo.getBuildNumPrefix() + ")"
                        + "\n" + BuildInfo.getBuildNumPostfix() + BuildInfo.getBuildDate();
            }
        }

        return ret;
    }

    public static String getAppName() {
        return StringUtil.getString(R.string.APP_NAME);
    }

    public static String getPackageName() {
        return StringUtil.getString(R.string.APP_PACKAGE_NAME);
    }

    public static String getVersionName() {
        ensurePackageInfo();
        return (packageInfo == null ? null : packageInfo.versionName);
    }

    public static String getBuildNumPrefix() {
        return StringUtil.getString(R.string.APP_BUILD_NUM_PREFIX);
    }

    public static String getBuildNumPostfix() {
        return StringUtil.getString(R.string.APP_BUILD_NUM_POSTFIX);
    }

    public static String getBuildDate() {
        return StringUtil.getString(R.string.APP_BUILD_DATE);
    }

    public static String getCopyrightInfo() {
        return StringUtil.getString(R.string.APP_COPYRIGHT_INFO);
    }

    private static void ensureOemId() {
        // Only UNKNOWN triggers a lookup. Because fromName returns OEM_ID_TYPE1 for an unmatched
        // or null resource string, the cache is normally settled after the first call.
        if (oemId == OemIdType.UNKNOWN) {
            oemId = OemIdType.fromName(StringUtil.getString(R.string.OEM_ID));
        }
    }

    private static void ensurePackageInfo() {
        if (appContext == null) {
            appContext = MainApp.getAppContext();

            if (appContext == null) {
                return;
            }
        }

        // populate package info
        if (packageInfo == null) {
            // The package name comes from a resource string, not from the context. A
            // NameNotFoundException leaves packageInfo null, so the next call tries again.
            String appPackageName = StringUtil.getString(R.string.APP_PACKAGE_NAME);
            try {
                int flag = 0 | PackageManager.GET_META_DATA;
                packageInfo = appContext.getPackageManager().getPackageInfo(appPackageName, flag);
            } catch (PackageManager.NameNotFoundException error) {
            }
        }
    }
}
