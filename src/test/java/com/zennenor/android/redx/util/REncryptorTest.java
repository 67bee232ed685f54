/*
 * Checks that REncryptor's Base64 encodes a string's UTF-8 bytes on one line and decodes them
 * back, that encrypted text decrypts only with the key it was sealed with, and that the same input
 * encrypts differently on each call.
 */
package com.zennenor.android.redx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric because REncryptor uses android.util.Base64.
 */
@RunWith(RobolectricTestRunner.class)
public class REncryptorTest {

	@Test
	public void base64IsOfTheUtf8BytesOnOneLine() {
		// Three ASCII bytes give four Base64 characters with no padding.
		assertEquals("YWJj", REncryptor.encodeBase64("abc"));
		// Each of the two characters is three UTF-8 bytes, so six bytes give eight characters.
		assertEquals("7ZWc6riA", REncryptor.encodeBase64("\ud55c\uae00"));
		assertEquals("\ud55c\uae00 site", REncryptor.decodeBase64(REncryptor.encodeBase64("\ud55c\uae00 site")));
	}

	@Test
	public void encryptedTextComesBackOnlyWithTheSameKey() {
		// Name and password are sealed as one joined string.
		String sealed = REncryptor.encrypt("Lobby" + "secret", "BRAND");
		assertEquals("Lobbysecret", REncryptor.decrypt(sealed, "BRAND"));
		// A different key must not give back the plain text.
		assertNotEquals("Lobbysecret", REncryptor.decrypt(sealed, "OTHER"));
	}

	@Test
	public void sameTextEncryptsDifferentlyEachTime() {
		// Two calls with the same text and key give different output, so tests cannot compare
		// ciphertext with a fixed string.
		assertNotEquals(REncryptor.encrypt("data", "key"), REncryptor.encrypt("data", "key"));
	}
}
