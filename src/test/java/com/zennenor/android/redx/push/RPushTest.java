/*
 * Checks that RPush's register calls return false for an empty or null token, and that
 * registerDeviceToken also refuses a missing android id or push key, or one equal to the other.
 */
package com.zennenor.android.redx.push;

import static org.junit.Assert.assertFalse;

import com.zennenor.android.redx.RPushDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native stand-in answers every non-empty token with success, so a false for such a token
 * shows that RPush refused the call before reaching native code.
 */
@RunWith(RobolectricTestRunner.class)
public class RPushTest {
	private RPush push;

	@Before
	public void setUp() {
		// Each test gets a new RPush with a server address already set, so refusals come from the
		// arguments alone.
		push = new RPush();
		push.setPushManageServer("127.0.0.1", 9000);
	}

	@After
	public void tearDown() {
		// Released after each test so the next test's instance starts fresh.
		push.release();
	}

	@Test
	public void emptyTokenIsRefused() {
		// Both empty and null tokens are refused.
		assertFalse(push.registerDeviceToken("", "android-id", "push-key", null));
		assertFalse(push.registerDeviceToken(null, "android-id", "push-key", null));
		assertFalse(push.registerPushService("", "push-key", "user", new byte[6], true, "package"));
		// The list call is refused on the token alone, even with an empty device list.
		assertFalse(push.registerPushOnDeviceList("", "push-key", "package", new RPushDevice[0]));
	}

	@Test
	public void missingOrEqualIdsAreRefusedBeforeNativeCode() {
		// Null and empty android ids are refused alike.
		assertFalse(push.registerDeviceToken("token", null, "push-key", null));
		assertFalse(push.registerDeviceToken("token", "", "push-key", null));
		assertFalse(push.registerDeviceToken("token", "android-id", null, null));
		assertFalse(push.registerDeviceToken("token", "android-id", "", null));
		// An android id equal to the push key is refused even though neither is empty.
		assertFalse(push.registerDeviceToken("token", "same", "same", null));
	}
}
