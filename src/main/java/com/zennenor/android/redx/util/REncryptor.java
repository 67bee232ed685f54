package com.zennenor.android.redx.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encodings and the cipher that the app's saved data use.
 */
public final class REncryptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    /**
     * Base64 of the text's UTF-8 bytes, on one line.
     */
    public static String encodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * Reverses encodeBase64. Throws IllegalArgumentException for text that is not Base64.
     */
    public static String decodeBase64(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF8);
    }

    /**
     * AES with a 128-bit key made from the SHA-256 of key and a fresh random IV, so the same data
     * encrypts differently each time. The result is the Base64 of the IV followed by the cipher
     * text. Returns "" if the cipher cannot be had.
     */
    public static String encrypt(String data, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(data.getBytes(UTF8));

            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reverses encrypt. Returns "" when data was not made by encrypt with the same key.
     */
    public static String decrypt(String data, String key) {
        try {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, toKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException e) {
            return "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static SecretKeySpec toKey(String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
