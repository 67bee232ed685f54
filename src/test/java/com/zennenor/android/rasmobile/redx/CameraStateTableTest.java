/*
 * Checks CameraStateTable, which ties each display slot to a session key and a channel id and
 * keeps that slot's status, label, audio flags and signal flags, plus extras per session. Every
 * setter takes a slot, an RStatus report and the camera index inside that report, so one report
 * can fill several slots. A slot past the table's size reads as INACTIVE, false or the default
 * label. copy() gives a table whose extras arrays are its own.
 */
package com.zennenor.android.rasmobile.redx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cameras' state in the live screen: what each recorder reports, slot by slot.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStateTableTest {
	/** Slots 0 and 1 are cameras 0 and 2 of session 0, slot 2 is camera 1 of session 1. */
	private final CameraStateTable table = new CameraStateTable(3, new String[] { "A", "A", "B" }, new int[] { 0, 0, 1 });

	/**
	 * Builds an RStatus from plain arrays, wrapping each label as an RString; the arrays are
	 * indexed by camera within the report.
	 */
	private static RStatus status(int[] statuses, int[] flagsA, int[] flagsB, String[] labels, int[] signals, int[] extras) {
		RString[] names = new RString[labels.length];
		for (int i = 0; i < labels.length; i++) {
			names[i] = new RString(labels[i]);
		}
		return new RStatus(statuses, flagsA, flagsB, names, signals, extras);
	}

	@Test
	public void statusesComeFromTheRecordersCodes() {
		// Every slot starts as CONNECTING before any report comes in.
		assertArrayEquals(new CameraStatus[] { CameraStatus.CONNECTING, CameraStatus.CONNECTING, CameraStatus.CONNECTING },
				table.getStatuses());
		// Session A's report gives camera 0 code 1 and camera 2 code 2, and these are what slots 0
		// and 1 read.
		RStatus first = status(new int[] { 1, 0, 2 }, new int[3], new int[3], new String[] { "", "", "" }, new int[3], new int[0]);
		// Session B's report gives camera 1 code 4, which slot 2 reads as COVERT_LV_2.
		RStatus second = status(new int[] { 3, 4 }, new int[2], new int[2], new String[] { "", "" }, new int[2], new int[0]);
		table.updateStatusFrom(0, first, 0);
		table.updateStatusFrom(1, first, 2);
		table.updateStatusFrom(2, second, 1);
		assertArrayEquals(new CameraStatus[] { CameraStatus.ACTIVE, CameraStatus.NO_VIDEO, CameraStatus.COVERT_LV_2 },
				table.getStatuses());
		// Slot 3 is past the three slots, so it reads as INACTIVE.
		assertEquals(CameraStatus.INACTIVE, table.getStatus(3));

		// An unknown code disables the camera once; a frame later makes it active again.
		RStatus unknown = status(new int[] { 9 }, new int[1], new int[1], new String[] { "" }, new int[1], new int[0]);
		// An unrecognised code makes the slot INACTIVE and disabled, and the call returns true
		// because something changed.
		assertTrue(table.updateStatusFrom(1, unknown, 0));
		assertEquals(CameraStatus.INACTIVE, table.getStatus(1));
		assertTrue(table.isDisabled(1));
		// The same unknown code again changes nothing, so the call returns false.
		assertFalse(table.updateStatusFrom(1, unknown, 0));
		// A direct status update clears the disabled state and returns true.
		assertTrue(table.updateStatus(1, CameraStatus.ACTIVE));
		assertEquals(CameraStatus.ACTIVE, table.getStatus(1));
	}

	@Test
	public void namesAudioAndPtzFollowEachSlotsCamera() {
		Application app = RuntimeEnvironment.getApplication();
		// Camera 0 has audio-in bit 1, camera 2 has audio-out bit 1 and signal 7, and camera 1 has
		// no label.
		RStatus status = status(new int[] { 1, 1, 1 }, new int[] { 1, 0, 0 }, new int[] { 0, 0, 1 },
				new String[] { "Door", "", "Yard" }, new int[] { 0, 0, 7 }, new int[0]);
		for (int slot = 0; slot < 2; slot++) {
			// Slot 0 reads camera 0 and slot 1 reads camera 2, as in the constructor's mapping.
			int camera = slot * 2;
			table.setLabel(slot, status, camera);
			table.setAudioIn(slot, status, camera);
			table.setAudioOut(slot, status, camera);
			table.setSignal(slot, status, camera);
		}
		// Slot 2 gets camera 1's empty label, so it falls back to CAM plus slot + 1, which gives
		// CAM3.
		table.setLabel(2, status, 1);
		// A camera without a name is called by its number.
		assertArrayEquals(new String[] { "Door", "Yard", "CAM3" }, table.getLabels(app));
		// The fallback also holds for a slot past the table: slot 4 gives CAM5.
		assertEquals("CAM5", table.getLabel(app, 4));
		assertTrue(table.hasAudioIn(0));
		assertFalse(table.hasAudioOut(0));
		assertTrue(table.hasAudioOut(1));
		// Slot 1 has only audio out, which is enough for hasAudio.
		assertTrue(table.hasAudio(1));
		// No audio setter ran for slot 2, so it has none.
		assertFalse(table.hasAudio(2));
		assertFalse(table.hasAudioIn(3));
		// A grid that is not the renderer's adds no dewarp bit.
		assertEquals(7, table.getSignalFlags(-1, 1));
		assertArrayEquals(new int[] { 0, 7, 0 }, table.getSignals(-1));
	}

	@Test
	public void alarmOutputsBelongToTheSlotsSession() {
		// Extras come from the report as a whole, not per camera, here {0, 3}.
		RStatus status = status(new int[] { 1 }, new int[1], new int[1], new String[] { "" }, new int[1], new int[] { 0, 3 });
		table.setExtras(0, status);
		assertArrayEquals(new int[] { 0, 3 }, table.getExtras(0));
		// Slots 0 and 1 share session A, so setting the extras through slot 0 also gives them to
		// slot 1.
		assertArrayEquals(new int[] { 0, 3 }, table.getExtras(1));
		// Slot 2 is in session B, which got no extras.
		assertNull(table.getExtras(2));
		// A copy keeps them apart from the table.
		CameraStateTable copy = table.copy();
		// Writing into the original table's array after the copy must leave the copy's values
		// unchanged.
		table.getExtras(0)[0] = 5;
		assertArrayEquals(new int[] { 0, 3 }, copy.getExtras(1));
		assertEquals(3, copy.getCameraCount());
		// The copy keeps the constructor's channel ids, so slot 2 still reads 1.
		assertEquals(1, copy.getChannelId(2));
	}
}
