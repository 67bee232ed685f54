/*
 * Holds process-wide debug and feature switches as public static booleans, and builds
 * CommandRegistry commands that pair a phrase with an action. Some nested factories keep a
 * prebuilt static action whose Runnable flips one of these switches when run. Others offer only
 * createAction, so the caller supplies the Runnable or list callback. Each nested class also
 * publishes its fully qualified name in className, and applyTestFlags writes a fixed list of
 * labels and values to the log without changing any field.
 */
package com.zennenor.android.rasmobile;

import android.util.Log;

import com.zennenor.android.rasmobile.activity.common.CommandRegistry;

public class DebugFlags {
    public static final String TAG = DebugFlags.class.getSimpleName();

    public static boolean debugEnabled = false;

    public static boolean testEnabled = false;

    public static boolean demoSiteEnabled = false;
    public static boolean multiChannelSearchEnabled = false;
    public static boolean multiCameraWatchEnabled = false;
    /**
     * Starts true and is the only switch here that an action turns off; MultiDeviceWatchAction
     * clears it while enabling multi-camera watch.
     */
    public static boolean singleWatchMode = true;
    public static boolean experimentalEnabled = false;
    public static boolean uriSchemeCreated = false;
    public static boolean ipsCheckerEnabled = false;
    /**
     * Gates the frame and play-speed meters of the watch and search screens.
     */
    public static boolean speedMeterEnabled = false;
    public static boolean showDataRatio = false;
    /**
     * Set only by FenConnectionAction.action.
     */
    public static boolean showConnectionType = false;

    /**
     * Every label is logged with a literal value, so the output never reflects runtime state.
     * MainApp.initialize calls this during each initialize call.
     */
    public static void applyTestFlags() {
        logFlag("TEST_PREREGISTERED_SITE_FOR_EVENT_PUSH", false);

        logFlag("TEST_ADD_PREDEFINED_SITE", false);

        logFlag("TEST_PUSH_SERVER", false);

        logFlag("TEST_EXPORT_SITE_PASSWORD_ENCRYPTION", false);
        logFlag("TEST_EXPORT_SITE_PASSWORD_DECRYPTION", false);

        logFlag("LOAD_NATIVE_AV_LIBRARY", false);
        logFlag("ENABLE_DEVICE_SCANNING", true);
        logFlag("ENABLE_DEVICE_AUTHENTIFICATION", true);
        logFlag("ENABLE_IMAGE_FRAME_CAPTURE", true);
        logFlag("ENABLE_SEARCH_SPEED", false);

        logFlag("ENABLE_EXPORT_SITE_PASWORD_ENCRYPTED", true);

        logFlag("ENABLE_EDIT_PUSH_SERVER", true);

        logFlag("ENABLE_TOP_MOST_LIST_ITEM", true);
        logFlag("ENABLE_EXCLUDING_DEMO_SITE_IN_DELETE_SITE_LIST", false);

        logFlag("ENABLE_WATCH_CONNECTION_TO_PUSH_NOTIFICATION_SITE", true);

        logFlag("ENABLE_SEARCH_REQUEST_MOVE_TO_HOUR_UNTIL_FRAME_LOADED", true);

        logFlag("DEPRECATION_3G_NETWORK_WARNING", true);

        logFlag("ENABLE_PUSH_DEVICE_SYNC", true);

        logFlag("ANIMATION_ON_WATCH_SUB_TOOLBAR_FOR_LANDSCAPE", true);
        logFlag("ANIMATION_ON_WATCH_SUB_TOOLBAR_FOR_PORTRAIT", true);
        logFlag("ANIMATION_ON_WATCH_PTZ_BUTTONS", true);
    }

    /**
     * True values go to the info level and false ones to verbose, so filtering at info level keeps
     * only the enabled labels, e.g. "* ENABLE_DEVICE_SCANNING = true".
     */
    private static void logFlag(String flagLabel, boolean flagValue) {
        if (flagValue) {
            Log.i(TAG, "* " + flagLabel + " = " + flagValue);
        }
        else {
            Log.v(TAG, "* " + flagLabel + " = " + flagValue);
        }
    }

    public static final class ActionFactories {
        public static final class FenConnectionAction {
            /**
             * Resolves to the binary name of the nested class, e.g.
             * com.zennenor.android.rasmobile.DebugFlags$ActionFactories$FenConnectionAction.
             */
            public static final String className = FenConnectionAction.class.getName();

            /**
             * Lets callers attach their own Runnable to the same phrase; only the prebuilt action
             * below sets showConnectionType.
             */
            public static final CommandRegistry.Command createAction(Runnable command) {
                return new CommandRegistry.Command("fen connection type please", command);
            }

            /**
             * Built when the nested class is first initialized. createAction is a static method,
             * so it can be called from this field initializer.
             */
            public static final CommandRegistry.Command action = createAction(new Runnable() {
                @Override
                public void run() {
                    showConnectionType = true;
                }
            });
        }

        public static final class CreateUriSchemeAction {
            public static final String className = CreateUriSchemeAction.class.getName();
            /**
             * Sets uriSchemeCreated when run; nothing in this class clears the flag again.
             */
            public static final CommandRegistry.Command action = new CommandRegistry.Command("create uri scheme", new Runnable() {
                @Override
                public void run() {
                    uriSchemeCreated = true;
                }
            });
        }

        public static final class PimpMyRedAction {
            public static final String className = PimpMyRedAction.class.getName();

            /**
             * Unlike the Runnable factories, this one hands the command a ListArgCallback, so it
             * goes through a different CommandRegistry.Command constructor.
             */
            public static final CommandRegistry.Command createAction(CommandRegistry.ListArgCallback callback) {
                return new CommandRegistry.Command("pimp my red", callback);
            }
        }

        public static final class MultiDeviceWatchAction {
            public static final String className = MultiDeviceWatchAction.class.getName();
            /**
             * Enables multi-camera watch and also leaves single watch mode, whereas
             * MultiCameraWatchAction below sets only the first switch.
             */
            public static final CommandRegistry.Command action = new CommandRegistry.Command("multi device watch please", new Runnable() {
                @Override
                public void run() {
                    multiCameraWatchEnabled = true;
                    singleWatchMode = false;
                }
            });
        }

        public static final class MultiCameraWatchAction {
            public static final String className = MultiCameraWatchAction.class.getName();
            public static final CommandRegistry.Command action = new CommandRegistry.Command("multi camera watch please", new Runnable() {
                @Override
                public void run() {
                    multiCameraWatchEnabled = true;
                }
            });
        }

        public static final class MultiChannelSearchAction {
            public static final String className = MultiChannelSearchAction.class.getName();
            public static final CommandRegistry.Command action = new CommandRegistry.Command("multi channel search please", new Runnable() {
                @Override
                public void run() {
                    multiChannelSearchEnabled = true;
                }
            });

            /**
             * Uses the same phrase as the prebuilt action but runs the caller's Runnable instead
             * of setting multiChannelSearchEnabled.
             */
            public static final CommandRegistry.Command createAction(Runnable action) {
                return new CommandRegistry.Command("multi channel search please", action);
            }
        }

        public static final class DemoModeAction {
            public static final String className = DemoModeAction.class.getName();
            /**
             * Built with the constructor that takes no phrase, unlike the phrase-based commands
             * above.
             */
            public static final CommandRegistry.Command action = new CommandRegistry.Command(new Runnable() {
                @Override
                public void run() {
                    demoSiteEnabled = true;
                }
            });
        }

        public static final class IpsAction {
            public static final String className = IpsAction.class.getName();

            /**
             * Like the phrase factories that follow, this fixes only the phrase; what the command
             * does is entirely the caller's Runnable, and no switch is touched here.
             */
            public static final CommandRegistry.Command createAction(Runnable action) {
                return new CommandRegistry.Command("ips please", action);
            }
        }

        public static final class ScannerAction {
            public static final String className = ScannerAction.class.getName();

            public static final CommandRegistry.Command createAction(Runnable action) {
                return new CommandRegistry.Command("show me the scanner", action);
            }
        }

        public static final class HowAmIAction {
            public static final String className = HowAmIAction.class.getName();

            public static final CommandRegistry.Command createAction(Runnable action) {
                return new CommandRegistry.Command("how am i", action);
            }
        }

        public static final class QueryAction {
            public static final String className = QueryAction.class.getName();

            public static final CommandRegistry.Command createAction(Runnable action) {
                return new CommandRegistry.Command("show me the query", action);
            }
        }

        public static final class PlainRunnableAction {
            public static final String className = PlainRunnableAction.class.getName();

            /**
             * Builds a command from the Runnable alone, with no phrase.
             */
            public static final CommandRegistry.Command createAction(Runnable action) {
                return new CommandRegistry.Command(action);
            }
        }

        public static final class DeferredRunnableAction {
            public static final String className = DeferredRunnableAction.class.getName();

            /**
             * Builds the command exactly as PlainRunnableAction does; the two differ only in
             * className.
             */
            public static final CommandRegistry.Command createAction(Runnable action) {
                return new CommandRegistry.Command(action);
            }
        }
    }
}
