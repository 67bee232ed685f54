package com.zennenor.android.redx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RTime;

import org.junit.Test;

import java.util.Calendar;

public class DateConverterTest {

	@Test
	public void millisRoundTripKeepsEveryField() {
		RDateTime dt = new RDateTime(2024, 1, 31, 9, 5, 7);
		RDateTime back = DateConverter.fromMillis(DateConverter.toMillis(dt));
		assertEquals(dt.getDate(), back.getDate());
		assertEquals("09:05:07", back.getTime().toString());
		assertEquals("20240131090507", back.format());
	}

	@Test
	public void invalidDateTimeIsZeroMillisAndBack() {
		assertEquals(0, DateConverter.toMillis(new RDateTime()));
		assertFalse(DateConverter.fromMillis(0).isValid());
	}

	@Test
	public void dateAndTimeComeFromTheMillisOfAFrame() {
		long millis = DateConverter.toMillis(new RDateTime(2023, 12, 24, 23, 59, 58));
		RDate date = DateConverter.toRDate(millis);
		RTime time = DateConverter.toRTime(millis);
		assertEquals(new RDate(2023, 12, 24), date);
		assertEquals(23, time.getHour());
		assertEquals(59, time.getMinute());
		assertEquals(58, time.getSecond());
	}

	@Test
	public void monthsAreOneBasedAndADateIsItsMidnight() {
		Calendar c = Calendar.getInstance();
		c.setTime(DateConverter.toDate(new RDate(2024, 2, 29)));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, c.get(Calendar.MINUTE));
	}
}
