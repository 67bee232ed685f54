package com.zennenor.android.rasmobile.activity.password;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Stored forms of the lock password in settings.xml. PASSWORD_WITH_BASE64 holds the UTF-8 bytes
 * in Base64; the older PASSWORD tag holds the password as it is. This is an encoding, not
 * encryption.
 */
public class PasswordCodec {

    public static String encodeBase64(String password) {
        try {
            return Base64.encodeToString(password.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decodeBase64(String stored) {
        try {
            return new String(Base64.decode(stored, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decodeLegacy(String stored) {
        return stored;
    }
}
