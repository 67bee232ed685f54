/*
 * Tests the push message screen against the shared push store and source cache, both emptied
 * before each test. It adds messages out of order and checks the times the screen shows. It then
 * checks that a message added while the screen is open appears on top and that the cache count
 * stays at zero.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.activity.widget.item.DualTextItemView;
import com.zennenor.android.rasmobile.data.PushDataStore;
import com.zennenor.android.rasmobile.data.PushSourceCache;
import com.zennenor.android.rasmobile.push.PushManager.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules of the push message screen: newest first, kept current while open, and everything it
 * shows is read.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageActivityTest {
	/**
	 * The store and cache are shared instances that outlive one test, so messages or counts left
	 * by another test would change the lists and counts checked here.
	 */
	@Before
	public void emptyStore() {
		PushSourceCache.getInstance().saveAndClear();
		PushDataStore.getInstance().clearMessages();
		PushDataStore.getInstance().setLastChecked(null);
	}

	/**
	 * Only the time differs between the messages a test adds, so the order of the rows depends on
	 * the time alone.
	 */
	private static PushMessage message(String time) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("eventType", "3");
		data.put("deviceAddress", "127.0.0.1");
		data.put("eventLabel", "Door");
		data.put("time", time);
		data.put("eventCh", "0");
		return PushMessage.fromMap(data);
	}

	/**
	 * Row times are picked from the screen's texts by their "2024-" prefix, in view order, so they
	 * reflect the list's order top to bottom.
	 */
	private static List<String> times(Activity screen) {
		List<String> times = new ArrayList<String>();
		for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
			if (text.startsWith("2024-")) {
				times.add(text);
			}
		}
		return times;
	}

	@Test
	public void listsNewestFirstAndKeepsCurrentWhileOpen() throws Exception {
		PushDataStore.getInstance().addMessage(message("2024-05-01 09:00:00"));
		PushDataStore.getInstance().addMessage(message("2024-05-01 11:00:00"));
		PushDataStore.getInstance().addMessage(message("2024-05-01 10:00:00"));
		// Added as 9, 11, then 10 o'clock, so a newest-first list cannot come from the order of
		// adding.
		ActivityController<PushMessageActivity> controller = Robolectric.buildActivity(PushMessageActivity.class,
				new Intent(AppHost.app(), PushMessageActivity.class)).setup();
		Activity screen = controller.get();
		assertEquals(Arrays.asList("2024-05-01 11:00:00", "2024-05-01 10:00:00", "2024-05-01 09:00:00"), times(screen));
		// A zero count shows that opening the list marked every message as read.
		assertEquals(0, PushSourceCache.getInstance().count());
		// Each row shows the event on one line and the recorder's address and label under it.
		TextView event = ((DualTextItemView) ((ListView) screen.findViewById(790)).getChildAt(0)).getLeftText();
		assertEquals(2, event.getLineCount());
		assertEquals("127.0.0.1 - Door", event.getText().toString().split("\n")[1]);

		// A message that arrives while the list is open is listed and read at once
		PushDataStore.getInstance().addMessage(message("2024-05-01 12:00:00"));
		// Lets the store's change reach the open screen through the main looper before its rows
		// are read.
		AppHost.idle();
		assertEquals("2024-05-01 12:00:00", times(screen).get(0));
		// Four rows: the three earlier messages and the new one.
		assertEquals(4, times(screen).size());
		assertEquals(0, PushSourceCache.getInstance().count());
		// Ends the activity so it does not stay open after the test.
		controller.pause().stop().destroy();
	}
}
