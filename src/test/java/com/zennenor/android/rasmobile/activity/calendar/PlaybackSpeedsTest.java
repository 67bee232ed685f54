package com.zennenor.android.rasmobile.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.rasmobile.activity.calendar.PlaybackSpeeds.PlaySpeed;

import org.junit.Test;

/**
 * The play speeds that the search screen's toolbar steps through and sends to the searcher.
 */
public class PlaybackSpeedsTest {
	@Test
	public void forwardAndBackwardSpeedsCycleThroughTheirThreeSteps() {
		assertEquals(PlaySpeed.FASTFORWARD_X4, PlaySpeed.FASTFORWARD.stepUpFastforward());
		assertEquals(PlaySpeed.FASTFORWARD_X16, PlaySpeed.FASTFORWARD_X4.stepUpFastforward());
		assertEquals(PlaySpeed.FASTFORWARD, PlaySpeed.FASTFORWARD_X16.stepUpFastforward());
		assertEquals(PlaySpeed.REWIND_X4, PlaySpeed.REWIND.stepDownRewind());
		assertEquals(PlaySpeed.REWIND_X16, PlaySpeed.REWIND_X4.stepDownRewind());
		assertEquals(PlaySpeed.REWIND, PlaySpeed.REWIND_X16.stepDownRewind());
		// Stepping from another direction stops.
		assertEquals(PlaySpeed.PAUSE, PlaySpeed.REWIND.stepUpFastforward());
		assertEquals(PlaySpeed.PAUSE, PlaySpeed.PLAY.stepDownRewind());
	}

	@Test
	public void speedsMapToTheSearchersValuesAndBack() {
		for (PlaySpeed speed : new PlaySpeed[] { PlaySpeed.REWIND_X16, PlaySpeed.REWIND_X4, PlaySpeed.REWIND,
				PlaySpeed.FASTFORWARD, PlaySpeed.FASTFORWARD_X4, PlaySpeed.FASTFORWARD_X16 }) {
			assertEquals(speed.value(), speed.toPlaySpeed());
			assertEquals(speed, PlaySpeed.fromPlaySpeed(speed.toPlaySpeed()));
		}
		// Play and the steps play at normal speed (10); an unknown value shows as play.
		assertEquals(10, PlaySpeed.PLAY.toPlaySpeed());
		assertEquals(10, PlaySpeed.NEXT.toPlaySpeed());
		assertEquals(PlaySpeed.PLAY, PlaySpeed.fromPlaySpeed(10));
		assertEquals(PlaySpeed.PAUSE, PlaySpeed.fromValue(7));
		assertEquals(PlaySpeed.PREV, PlaySpeed.fromValue(-1));
		// A single step back is no rewind, and pause is neither direction.
		assertFalse(PlaySpeed.PREV.isRewind());
		assertTrue(PlaySpeed.REWIND_X16.isRewind());
		assertFalse(PlaySpeed.PAUSE.isFastforward());
		assertTrue(PlaySpeed.FASTFORWARD_X16.isFastforward());
	}
}
