/*
 * Application subclass whose onCreate runs the static initialize. That method stores the context
 * used by the rest of the app, logs device and test-flag details, prepares shared singletons and
 * settings, and then configures the core engine once. Several steps depend on this order: the
 * context is stored before anything reads BuildInfo, whose static initializer fetches it, and
 * settings are loaded before initRedx reads the low-network option. The initialized flag guards
 * only the engine setup, so a repeated initialize call redoes the other steps.
 */
package com.zennenor.android.rasmobile;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.zennenor.android.rasmobile.activity.layout.LayoutCalculator;
import com.zennenor.android.rasmobile.activity.theme.ResourceHolder;
import com.zennenor.android.rasmobile.data.AppContexts;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.PushDataStore;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.util.CodePageUtil;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.widgetx.MainWidgetProvider;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainApp extends Application {
    private static final String TAG = MainApp.class.getSimpleName();
    /**
     * Set once initRedx has run, even when its body threw, so isInitialized reports that setup was
     * attempted rather than that it succeeded.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    private static Context appContext = null;

    public static Context getAppContext() {
        return appContext;
    }

    public static synchronized void initialize(Context context) {
        try {
            // Load the AsyncTask class early, on this thread
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException error) {
            // A failure is only printed; initialization continues.
            error.printStackTrace();
        }

        appContext = context;

        Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n" +
                "\tresource dip description = " + DeviceUtil.getDipDescription() + "\n" +
                "\tresource isTablet = " + DeviceUtil.isTablet() + "\n" +
                "\tisTablet = " + DeviceUtil.isTablet() + "\n" +
                "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        DebugFlags.applyTestFlags();

        // Create the RED core instance up front
        RCore.getInstance();

        ResourceHolder.getInstance().setAssetManager(context.getAssets());
        ResourceHolder.getInstance().setResources(context.getResources());

        // Push storage and the push manager are set up only when this check passes; on that path,
        // BuildInfo.getOemId here is the first read of BuildInfo.
        if (OemBranding.OemChecks.isLegacyOemSupported()) {
            PushDataStore.getInstance().init(context);
            PushManager.getInstance().initialize(context, BuildInfo.getOemId());
        }

        AppSettings.getInstance().load(appContext);
        LayoutCalculator.init(context);

        Locale.getDefault();
        initRedx();
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Synchronized on the same class lock as initialize, so the check and the setting of
     * initialized cannot interleave across threads. Any exception inside is printed and swallowed
     * before the flag is set.
     */
    private static synchronized void initRedx() {
        if (!initialized.get()) {
            Locale currentLocale = Locale.getDefault();
            try {
                CodePage codePage = CodePageUtil.codePageFor(
                        CodePageUtil.currentLanguage(),
                        CodePageUtil.currentCountry());

                RCore.getInstance().setDefaultCharSet(codePage);

                String clientDeviceId = AppContexts.getDeviceId(getAppContext());
                // A missing id is logged as an error but is still passed to the core unchanged.
                if (clientDeviceId == null || clientDeviceId.isEmpty()) {
                    Log.e(TAG, "Invalid deviceId");
                }
                else {
                    Log.i(TAG, "client device id : " + clientDeviceId);
                }
                RCore.getInstance().setClientDeviceId(clientDeviceId);

                RCore.getInstance().setOEM(BuildInfo.getOemId().toREDOEMID());
                RCore.getInstance().setLowNetwork(AppSettings.getInstance().isUseLowNetwork());

                if (DeviceUtil.isOpenGlEs2Capable()) {
                    Log.i(TAG, String.format(currentLocale, "supports OpenGL ES version larger than 2.0"));

                    RCore.getInstance().setImageFormat(2);
                    RCore.getInstance().setImageSize(new RSize(0, 0));

                    RCore.getInstance().setDecodedBufferPoolSize(4);
                    // Four decoded buffers of 16 * 1024 * 1024 = 16,777,216 bytes each, about 64
                    // MiB in total, are requested only on devices that pass the OpenGL ES 2 check.
                    RCore.getInstance().setDecodedBufferSize(16 * 1024 * 1024);
                }
                else {
                    RCore.getInstance().setImageFormat(1);
                }

                if (OemBranding.OemChecks.isIdisFamily()) {
                    RCore.getInstance().setDewarpingEnable(true);
                }
            }
            catch (Exception err) {
                err.printStackTrace();
            }

            initialized.set(true);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The widget is told about the orientation change before the framework handler runs.
        if (OemBranding.OemChecks.isIdisAndApi16()) {
            MainWidgetProvider.dispatchAction(new MainWidgetProvider.WidgetMessage(
                    MainWidgetProvider.WidgetMessage.WidgetCommand.ChangeOrientation,
                    0), this);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The base context passed here is the one later given to the package manager lookup and to
        // the settings load.
        initialize(getBaseContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
