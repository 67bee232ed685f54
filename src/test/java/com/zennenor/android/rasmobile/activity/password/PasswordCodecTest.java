package com.zennenor.android.rasmobile.activity.password;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stored forms of the lock password: Base64 of the UTF-8 bytes, and the older plain form.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordCodecTest {
	@Test
	public void base64FormRoundTripsAndLegacyFormIsAsStored() {
		assertEquals("MjU4MA==", PasswordCodec.encodeBase64("2580"));
		assertEquals("", PasswordCodec.encodeBase64(""));
		for (String password : new String[] { "2580", "", "p\u00e4ss w\u00f6rd", "\ube44\ubc00", "a+b/c=" }) {
			assertEquals(password, PasswordCodec.decodeBase64(PasswordCodec.encodeBase64(password)));
		}
		assertEquals("1234", PasswordCodec.decodeLegacy("1234"));
	}
}
