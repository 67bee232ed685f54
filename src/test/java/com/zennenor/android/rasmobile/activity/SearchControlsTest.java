package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.zennenor.android.rasmobile.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen's control state machine (SearchActivity.updateControls): which transport and
 * menu buttons each state leaves on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchControlsTest {
	// FIRST, backward, PREV, play/pause, NEXT, forward, LAST, then the menu's Event, Calendar, Camera
	private static final int[] IDS = { 11213611, 11213613, 11213612, 11213614, 11213616, 11213615, 11213617,
			11213512, 11213513, 11213514 };

	private final List<Activity> opened = new ArrayList<>();

	@Before
	public void cleanState() {
		SearchJobsTest.clean();
	}

	@After
	public void closeAll() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			AppHost.close(opened.get(i));
		}
	}

	@Test
	public void eachStateEnablesTheControlsItAllows() throws Exception {
		SearchActivity search = SearchJobsTest.search(opened);
		assertControls(search, "1111111111");

		// Connecting, selecting cameras, changing page or seeking: nothing to press.
		for (int state : new int[] { -200, 100, 101 }) {
			search.applyCommand(state);
			assertControls(search, "0000000000");
		}
		// No recorded data: no transport, but the menu still offers the recorded dates.
		search.applyCommand(-100);
		assertControls(search, "0000000111");
		// A step or jump waits for its frame.
		for (int state : new int[] { -4, -1, 1, 4 }) {
			search.applyCommand(-10);
			search.applyCommand(state);
			assertControls(search, "0000000000");
		}
		// A pause during play switches off the play buttons until the frames stop.
		search.applyCommand(-10);
		search.applyCommand(-3);
		search.applyCommand(0);
		assertControls(search, "0000000000");
		// A pause from ready leaves the controls as they were.
		search.applyCommand(-10);
		search.applyCommand(0);
		assertControls(search, "1111111111");

		// Ready after play shows the play button released.
		search.findViewById(11213615).performClick();
		assertEquals(3, SearchJobsTest.state());
		search.applyCommand(-10);
		assertFalse(search.findViewById(11213614).isSelected());
		assertControls(search, "1111111111");
	}

	private static void assertControls(Activity search, String enabled) {
		StringBuilder actual = new StringBuilder();
		for (int id : IDS) {
			actual.append(search.findViewById(id).isEnabled() ? '1' : '0');
		}
		assertEquals(enabled, actual.toString());
	}
}
