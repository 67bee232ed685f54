/*
 * Turns pixel format codes 0, 1 and 2 into display names, returning UNKNOWN for any other code.
 */
package com.zennenor.android.redx;

public class PixelFormat {

    public static String formatName(int format) {
        switch (format) {
        case 0:
            return "RGB32";
        case 1:
            return "RGB565";
        case 2:
            return "YUV420";
        default:
            return "UNKNOWN";
        }
    }
}
