package com.zennenor.android.redx.util;

import java.util.Locale;

public final class HexUtil {

    /**
     * '0'-'9', 'a'-'f' and 'A'-'F' give 0 to 15; any other character gives -1.
     */
    public static int hexCharToValue(char c) {
        return Character.digit(c, 16);
    }

    /**
     * Always two upper-case digits: 0x0A gives "0A", (byte) 0xFF gives "FF".
     */
    public static String byteToHex(byte b) {
        return String.format(Locale.US, "%02X", b & 0xff);
    }
}
