/*
 * Checks EventType: each constant's wire value maps back to it, values it does not know become
 * UNKNOWN, the attribute checks read flag bits, and a static delegate can translate codes from
 * 1000 up before the lookup.
 */
package com.zennenor.android.redx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class EventTypeTest {

	@After
	public void clearDelegate() {
		// The delegate is static, so it is cleared after each test; otherwise it would change
		// lookups in later tests.
		EventType.setEventCompatDelegate(null);
	}

	@Test
	public void everyConstantRoundTripsThroughItsWireValue() {
		for (EventType type : EventType.values()) {
			// fromInteger must return the constant whose toInteger gave the value.
			assertEquals(type, EventType.fromInteger(type.toInteger()));
		}
	}

	@Test
	public void wireValueIsNotTheOrdinal() {
		assertEquals(50, EventType.RECORDER_BAD_OFF.toInteger());
		assertEquals(51, EventType.TEXT_IN_OFF.toInteger());
		// TEXT_IN_OFF comes first in declaration order but has the higher wire value, so the wire
		// value must not be taken from ordinal().
		assertTrue(EventType.TEXT_IN_OFF.ordinal() < EventType.RECORDER_BAD_OFF.ordinal());
	}

	@Test
	public void gapsNegativesAndUntranslatedCodesAreUnknown() {
		// Values in gaps between wire values, negative values, and codes from 1000 that no
		// delegate translates all give UNKNOWN.
		assertEquals(EventType.UNKNOWN, EventType.fromInteger(103));
		assertEquals(EventType.UNKNOWN, EventType.fromInteger(112));
		assertEquals(EventType.UNKNOWN, EventType.fromInteger(113));
		assertEquals(EventType.UNKNOWN, EventType.fromInteger(-5));
		assertEquals(EventType.UNKNOWN, EventType.fromInteger(1003));
	}

	@Test
	public void attributesAreBits() {
		assertTrue(EventType.DISK_FULL.isQueryable());
		assertTrue(EventType.DISK_FULL.isSystemEvent());
		// One event can be a system event without being queryable, so each attribute is its own
		// bit.
		assertFalse(EventType.FAN_ERROR_OFF.isQueryable());
		assertTrue(EventType.FAN_ERROR_OFF.isSystemEvent());
		assertTrue(EventType.VA_LOSS_ON.isQueryable());
		assertTrue(EventType.VA_LOSS_ON.isVABoxEvent());
		// An event with none of the bits set answers false to every attribute.
		assertFalse(EventType.RECORDING.isQueryable() || EventType.RECORDING.isSystemEvent()
				|| EventType.RECORDING.isVABoxEvent());
	}

	@Test
	public void delegateTranslatesOnlyCodesFrom1000AndOnlyOnce() {
		EventType.setEventCompatDelegate(new EventType.EventCompatDelegate() {
			@Override
			public int toCompatibleEvent(int vaEventIndex) {
				// 1001 is translated to 3; every other code is translated to 1002.
				return vaEventIndex == 1001 ? 3 : 1002;
			}
		});
		// 1001 becomes 3, which is MOTION's wire value.
		assertEquals(EventType.MOTION, EventType.fromInteger(1001));
		// 1002 is translated to 1002 again; it is not passed through a second time and stays
		// unmatched, so it gives UNKNOWN.
		assertEquals(EventType.UNKNOWN, EventType.fromInteger(1002));
		// Codes below 1000 skip the delegate entirely, otherwise 1 would have become 1002.
		assertEquals(EventType.ALARM_IN, EventType.fromInteger(1));
	}
}
