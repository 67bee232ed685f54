package com.zennenor.android.redx.watcher;

/**
 * The extended PTZ commands (lens control) that are sent while a button is held, and the command
 * that ends each of them when it is let go.
 */
public final class PtzCommands {

    public static final int ZOOM_IN = 10;
    public static final int ZOOM_OUT = 11;
    public static final int FOCUS_NEAR = 12;
    public static final int FOCUS_FAR = 13;
    public static final int IRIS_OPEN = 14;
    public static final int IRIS_CLOSE = 15;
    public static final int ZOOM_STOP = 16;
    public static final int FOCUS_STOP = 18;
    public static final int IRIS_STOP = 19;

    /**
     * Maps a held command to the stop of its pair (zoom, focus or iris). Any other command, such as
     * auto focus (17), has no stop and is returned as it is.
     */
    public static int toStopCommand(int extendedCommand) {
        switch (extendedCommand) {
        case ZOOM_IN:
        case ZOOM_OUT:
            return ZOOM_STOP;
        case FOCUS_NEAR:
        case FOCUS_FAR:
            return FOCUS_STOP;
        case IRIS_OPEN:
        case IRIS_CLOSE:
            return IRIS_STOP;
        default:
            return extendedCommand;
        }
    }
}
