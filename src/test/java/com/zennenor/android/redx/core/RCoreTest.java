package com.zennenor.android.redx.core;

import static org.junit.Assert.assertEquals;

import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.RSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RCore's values go through the native stand-in (libREDX_jni) and come back from its getters.
 */
@RunWith(RobolectricTestRunner.class)
public class RCoreTest {

	@Test
	public void imageSizeAndFormatReadBack() {
		RCore core = RCore.getInstance();
		core.setImageSize(new RSize(640, 480));
		core.setImageFormat(1);

		RSize size = core.getImageSize();
		assertEquals(640, size.getWidth());
		assertEquals(480, size.getHeight());
		assertEquals(1, core.getImageFormat());
	}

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
