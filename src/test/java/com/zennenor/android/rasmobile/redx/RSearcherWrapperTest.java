package com.zennenor.android.rasmobile.redx;

import static org.junit.Assert.assertEquals;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The hour-retry rule behind a "go to" time: when the chosen time has no frame, the searcher tries
 * the chosen hour's neighbours with recordings, nearest first, and at last reports no time.
 */
@RunWith(RobolectricTestRunner.class)
public class RSearcherWrapperTest {
	private final RSearcherWrapper wrapper = RSearcherWrapper.getInstance();
	private final List<String> calls = new ArrayList<>();

	@Before
	@After
	public void cleanState() {
		wrapper.setCallback(null);
		wrapper.disconnect();
		wrapper.getSearchState().reset();
	}

	@Test
	public void timeCursorTriesTheChosenHourThenTheNearestRecordedHours() {
		boolean[] hours = new boolean[24];
		hours[9] = true;
		hours[12] = true;
		hours[23] = true;
		wrapper.onReceiveTimeList(hours);

		RSearcherWrapper.TimeSlotCursor cursor = new RSearcherWrapper.TimeSlotCursor(new RTime(10, 30, 15));
		List<String> tried = new ArrayList<>();
		for (RTime time = cursor.next(); time != null; time = cursor.next()) {
			tried.add(time.getHour() + ":" + time.getMinute() + ":" + time.getSecond());
		}
		// The minute and second of the chosen time are kept; backward is nearer for 9, forward for 12.
		assertEquals("[10:30:15, 9:30:15, 12:30:15, 23:30:15]", tried.toString());
	}

	@Test
	public void noFrameEndsInNoCameraWithoutDatesAndInNoTimeWithoutHoursLeft() {
		wrapper.setCallback(callback());
		wrapper.onNoFrameLoaded();
		wrapper.onReceiveDateList(new RDate[] { new RDate(2024, 5, 1) });
		wrapper.onNoFrameLoaded();
		assertEquals("[onNoCameraSelected, onDateListReceived, onNoTimeAvailable]", calls.toString());
	}

	/** A search screen that notes which of its calls came. */
	private RSearcherWrapper.SearcherCallback callback() {
		return (RSearcherWrapper.SearcherCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { RSearcherWrapper.SearcherCallback.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						calls.add(method.getName());
						return null;
					}
				});
	}
}
