package com.zennenor.android.rasmobile.util;

import static org.junit.Assert.assertEquals;

import com.zennenor.android.redx.RTime;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Times in the recorded-search lists follow the phone's language.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimeFormatterTest {
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void eachLanguageGetsItsTimeFormatAndOthersTheFirst() {
		RTime time = new RTime(9, 5, 7);
		Locale.setDefault(new Locale("pt", "BR"));
		assertEquals("9h05:07", DateTimeFormatter.getInstance().formatTime(time, true));
		// A language that the table does not list takes format 0.
		Locale.setDefault(new Locale("is", "IS"));
		assertEquals("09:05:07", DateTimeFormatter.getInstance().formatTime(time, true));
	}
}
