/*
 * Accepts an integer mode only when it is 1, 2, 3 or 4; any other value returns false.
 */
package com.zennenor.android.redx;

public final class ModeValidator {

    // Only modes 1 to 4 are accepted
    public static boolean isValidMode(int mode) {
        switch (mode) {
        case 1:
        case 2:
        case 3:
        case 4:
            return true;
        default:
            return false;
        }
    }

}
