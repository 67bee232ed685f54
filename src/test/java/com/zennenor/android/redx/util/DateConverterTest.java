/*
 * Checks DateConverter's round trips between RDateTime and epoch milliseconds, that an invalid
 * date-time maps to 0 and back, and that toDate reads months as 1-based and returns the day's
 * midnight.
 */
package com.zennenor.android.redx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;

import org.junit.Test;

import java.util.Calendar;

public class DateConverterTest {

	@Test
	public void millisRoundTripKeepsEveryField() {
		RDateTime dt = new RDateTime(2024, 1, 31, 9, 5, 7);
		// The millis are read in the default time zone; the round trip holds whatever that zone
		// is.
		long millis = DateConverter.toMillis(dt);
		RDateTime back = DateConverter.fromMillis(millis);
		assertEquals(dt.getDate(), back.getDate());
		assertEquals("09:05:07", back.getTime().toString());
		// format() writes the fields as yyyyMMddHHmmss with zero padding, e.g. 2024-01-31 09:05:07
		// gives 20240131090507.
		assertEquals("20240131090507", back.format());
		// A frame's millis give its date and its time apart.
		assertEquals(new RDate(2024, 1, 31), DateConverter.toRDate(millis));
		// toRDate and toRTime split the same millis into the date part and the time part.
		assertEquals("09:05:07", DateConverter.toRTime(millis).toString());
	}

	@Test
	public void invalidDateTimeIsZeroMillisAndBack() {
		// A default RDateTime is invalid and maps to 0 rather than to a real instant.
		assertEquals(0, DateConverter.toMillis(new RDateTime()));
		// Going back, 0 gives an invalid value rather than the epoch date.
		assertFalse(DateConverter.fromMillis(0).isValid());
	}

	@Test
	public void monthsAreOneBasedAndADateIsItsMidnight() {
		Calendar c = Calendar.getInstance();
		// 2024 is a leap year, so February 29 is a real date here.
		c.setTime(DateConverter.toDate(new RDate(2024, 2, 29)));
		// RDate month 2 becomes Calendar.FEBRUARY, whose value is 1 because Calendar months count
		// from 0.
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
		// The time fields are zero: a date converts to its midnight.
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, c.get(Calendar.MINUTE));
	}
}
