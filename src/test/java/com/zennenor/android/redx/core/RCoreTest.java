package com.zennenor.android.redx.core;

import static org.junit.Assert.assertEquals;

import com.zennenor.android.redx.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RCore installs the translation of push event codes that EventType does not know by value.
 */
@RunWith(RobolectricTestRunner.class)
public class RCoreTest {

	@Test
	public void pushEventCodesMapThroughTheDelegateThatRCoreInstalls() {
		RCore.getInstance();
		// 1000 + n is event n; values below 1000 are not translated.
		assertEquals(EventType.MOTION, EventType.fromInteger(1003));
		assertEquals(EventType.RAID_DEGRADE_OFF, EventType.fromInteger(1115));
		assertEquals(EventType.UNKNOWN, EventType.fromInteger(1103));
		assertEquals(EventType.MOTION, EventType.fromInteger(3));
	}
}
