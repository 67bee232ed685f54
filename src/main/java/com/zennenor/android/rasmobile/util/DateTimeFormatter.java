/*
 * Turns seconds, epoch milliseconds, RDate and RTime values into display strings for the app's
 * locale. Durations are split into day, hour, minute and second parts, each followed by a singular
 * or plural unit word from StringUtil. Time formatting runs formatDate(Date, ...) into
 * formatDateForLocale. That method maps the CodePageUtil language code to a numeric format code
 * through the shared languagePluralRules table. getTimePattern then turns that code and the
 * 12/24-hour flag into a SimpleDateFormat pattern. The table is filled once by the eagerly created
 * singleton's constructor, so instance methods are reached through getInstance.
 */
package com.zennenor.android.rasmobile.util;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;
import android.util.Log;

import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RTime;
import com.tbeye.android.tbmobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

// 날짜와 시간 포맷을 설정가능하게 해주는 클래스!
public class DateTimeFormatter {
	private static final String logTag = DateTimeFormatter.class.getSimpleName();	//class name
	/**
	 * Maps a language code to a format code from 0 to 9, which getTimePattern reads;
	 * ensurePluralRules builds it and the other methods only read it.
	 */
	private HashMap<String, Integer>languagePluralRules = null;	// 언어별 시간 포맷 번호

	int reservedA = 0;
	int reservedB = 0;

	/**
	 * Created when the class loads, so the table is already filled before the first getInstance
	 * call returns.
	 */
	private static DateTimeFormatter instance = new DateTimeFormatter();


	// 생성 될때 known pattern 을 초기화 한다!..
	private DateTimeFormatter() {
		init();
	}

	
	public static DateTimeFormatter getInstance() {
		return instance;
	}
	
	
	// 자료형을  duration format 으로 바꿔줌..
	public static String formatDuration(int durationSecs) {
		// Picks the largest unit that fits: under 60 s, under an hour, under a day, or days. It
		// then drops only trailing zero parts. For example, 3725 gives hr 1, min 2, sec 5, printed
		// as three number/word pairs with the singular HOUR word and the plural MINUTES and
		// SECONDS words. A unit word is singular only when its number is exactly 1.
		StringBuilder sb = new StringBuilder();

		Locale locale = Locale.getDefault();

		// Zero and negative values also land here; 0 prints "0" followed by the plural seconds
		// word.
		if (durationSecs < 60) {
			sb.append(String.format(locale, "%d %s", durationSecs, (durationSecs == 1 ? StringUtil.getString(R.string.RS_DURATION_SECOND) : StringUtil.getString(R.string.RS_DURATION_SECONDS))));

		} else if (durationSecs < 3600) {
			int min = (durationSecs / 60);
			int sec = (durationSecs % 60);

			if (sec == 0) {
				sb.append(String.format(locale, "%d %s", min, (min == 1 ? StringUtil.getString(R.string.RS_DURATION_MINUTE) : StringUtil.getString(R.string.RS_DURATION_MINUTES))));

			} else {
				sb.append(String.format(locale, "%d %s %d %s",
						min, (min == 1 ? StringUtil.getString(R.string.RS_DURATION_MINUTE) : StringUtil.getString(R.string.RS_DURATION_MINUTES)),
						sec, (sec == 1 ? StringUtil.getString(R.string.RS_DURATION_SECOND) : StringUtil.getString(R.string.RS_DURATION_SECONDS))));
			}

		} else if (durationSecs < 86400) {
			// Example 7260: 7260/60/60 = 2 hours, 7260/60%60 = 1 minute and 7260%60 = 0 seconds,
			// so the sec == 0 branch below prints only hours and minutes.
			int hr = (durationSecs / 60 / 60);	// 시간
			int min = (durationSecs / 60 % 60);	// 분
			int sec = (durationSecs % 60);		// 초

			// Only trailing zeros are dropped, so a zero minute that sits between hours and
			// nonzero seconds is still printed: 3605 gives 1 hour 0 minutes 5 seconds.
			if (min == 0 && sec == 0) {
				sb.append(String.format(locale, "%d %s", hr, (hr == 1 ? StringUtil.getString(R.string.RS_DURATION_HOUR) : StringUtil.getString(R.string.RS_DURATION_HOURS))));

			} else if (sec == 0) {
				sb.append(String.format(locale, "%d %s %d %s",
						hr, (hr == 1 ? StringUtil.getString(R.string.RS_DURATION_HOUR) : StringUtil.getString(R.string.RS_DURATION_HOURS)),
						min, (min == 1 ? StringUtil.getString(R.string.RS_DURATION_MINUTE) : StringUtil.getString(R.string.RS_DURATION_MINUTES))));

			} else {
				sb.append(String.format(locale, "%d %s %d %s %d %s",
						hr, (hr == 1 ? StringUtil.getString(R.string.RS_DURATION_HOUR) : StringUtil.getString(R.string.RS_DURATION_HOURS)),
						min, (min == 1 ? StringUtil.getString(R.string.RS_DURATION_MINUTE) : StringUtil.getString(R.string.RS_DURATION_MINUTES)),
						sec, (sec == 1 ? StringUtil.getString(R.string.RS_DURATION_SECOND) : StringUtil.getString(R.string.RS_DURATION_SECONDS))));
			}

		} else {
			// Days have no upper cap. For example, 90061 gives day 1, hr 1, min 1 and sec 1, all
			// with singular unit words.
			int day = (durationSecs / 60 / 60 / 24);
			int hr = (durationSecs / 60 / 60 % 24);
			int min = (durationSecs / 60 % 60);
			int sec = (durationSecs % 60);

			if (hr == 0 && min == 0 && sec == 0) {
				sb.append(String.format(locale, "%d %s", day, (day == 1 ? StringUtil.getString(R.string.RS_DURATION_DAY) : StringUtil.getString(R.string.RS_DURATION_DAYS))));

			} else if (min == 0 && sec == 0) {
				sb.append(String.format(locale, "%d %s %d %s",
						day, (day == 1 ? StringUtil.getString(R.string.RS_DURATION_DAY) : StringUtil.getString(R.string.RS_DURATION_DAYS)),
						hr, (hr == 1 ? StringUtil.getString(R.string.RS_DURATION_HOUR) : StringUtil.getString(R.string.RS_DURATION_HOURS))));

			} else if (sec == 0) {
				sb.append(String.format(locale, "%d %s %d %s %d %s",
						day, (day == 1 ? StringUtil.getString(R.string.RS_DURATION_DAY) : StringUtil.getString(R.string.RS_DURATION_DAYS)),
						hr, (hr == 1 ? StringUtil.getString(R.string.RS_DURATION_HOUR) : StringUtil.getString(R.string.RS_DURATION_HOURS)),
						min, (min == 1 ? StringUtil.getString(R.string.RS_DURATION_MINUTE) : StringUtil.getString(R.string.RS_DURATION_MINUTES))));

			} else {
				sb.append(String.format(locale, "%d %s %d %s %d %s %d %s",	// format
						day, (day == 1 ? StringUtil.getString(R.string.RS_DURATION_DAY) : StringUtil.getString(R.string.RS_DURATION_DAYS)),	// value
						hr, (hr == 1 ? StringUtil.getString(R.string.RS_DURATION_HOUR) : StringUtil.getString(R.string.RS_DURATION_HOURS)),
						min, (min == 1 ? StringUtil.getString(R.string.RS_DURATION_MINUTE) : StringUtil.getString(R.string.RS_DURATION_MINUTES)),
						sec, (sec == 1 ? StringUtil.getString(R.string.RS_DURATION_SECOND) : StringUtil.getString(R.string.RS_DURATION_SECONDS))));
			}
		}

		return sb.toString();
	}
	

	// 시간 pattern 을 얻어와 반환해 준다. 
	public static String getTimePattern(int format, boolean is24Format) {
		String pattern = null;
		
		// Codes 0 to 9 come from languagePluralRules, and any other value uses the default, which
		// matches code 0. In the 12-hour patterns "h" runs 1 to 12 and "a" is the am/pm marker; in
		// the 24-hour patterns "HH" pads to two digits while "H" does not.
		switch (format) {
		case 0:
			pattern = (is24Format ? "HH:mm:ss" : "h:mm:ss a");
			break;

		case 1:
			pattern = (is24Format ? "H:mm:ss" : "h:mm:ss a");
			break;

		case 2:
			pattern = (is24Format ? "HH.mm.ss" : "h.mm.ss a");
			break;

		case 3:
			pattern = (is24Format ? "HH:mm:ss" : "h.mm.ss a");
			break;

		case 4:
			pattern = (is24Format ? "H.mm.ss" : "h.mm.ss a");
			break;

		case 5:
			pattern = (is24Format ? "HH:mm:ss" : "a h:mm:ss");
			break;
			
		case 6:
			pattern = (is24Format ? "H:mm:ss" : "h:mm:ssa");
			break;
			
		case 7:
			pattern = (is24Format ? "H:mm:ss" : "a h:mm:ss");
			break;
			
		case 8:
			// The quoted 'h' is a literal letter, so 9:05:07 renders as 9h05:07.
			pattern = (is24Format ? "H'h'mm:ss" : "h:mm:ss a");
			break;
			
		case 9:
			pattern = (is24Format ? "HH.mm.ss" : "h:mm:ss a");
			break;
		
		default:
			pattern = (is24Format ? "HH:mm:ss" : "h:mm:ss a");
		}
		
		return pattern;
	}
	
	
	// 언어 코드별 시간 포맷 번호 테이블을 초기화한다.
	private void ensurePluralRules() {
		// Rebuilds only when the table is missing or empty, so repeated calls keep the table built
		// first.
		if (languagePluralRules == null || languagePluralRules.size() <= 0) {
			languagePluralRules = new HashMap<String, Integer>();
			
			// When a code is put twice the later put wins, so zh ends at 1 and hu at 5, while the
			// second put for et changes nothing.
			languagePluralRules.put("az", 0);
			languagePluralRules.put("cs", 0);
			languagePluralRules.put("en", 0);
			languagePluralRules.put("hu", 0);
			languagePluralRules.put("it", 0);
			languagePluralRules.put("lv", 0);
			languagePluralRules.put("mk", 0);
			languagePluralRules.put("nl", 0);
			languagePluralRules.put("sk", 0);
			languagePluralRules.put("tr", 0);
			languagePluralRules.put("tt", 0);
			languagePluralRules.put("uz", 0);
			languagePluralRules.put("zh", 0);

			languagePluralRules.put("af", 1);
			languagePluralRules.put("am", 1);
			languagePluralRules.put("ar", 1);
			languagePluralRules.put("bg", 1);
			languagePluralRules.put("ca", 1);
			languagePluralRules.put("de", 1);
			languagePluralRules.put("et", 1);
			languagePluralRules.put("el", 1);
			languagePluralRules.put("es", 1);
			languagePluralRules.put("et", 1);
			languagePluralRules.put("fa", 1);
			languagePluralRules.put("fr", 1);
			languagePluralRules.put("hi", 1);
			languagePluralRules.put("hr", 1);
			languagePluralRules.put("in", 1);
			languagePluralRules.put("iw", 1);
			languagePluralRules.put("lt", 1);
			languagePluralRules.put("pl", 1);
			languagePluralRules.put("rm", 1);
			languagePluralRules.put("ro", 1);
			languagePluralRules.put("ru", 1);
			languagePluralRules.put("sl", 1);
			languagePluralRules.put("sv", 1);
			languagePluralRules.put("sw", 1);
			languagePluralRules.put("th", 1);
			languagePluralRules.put("tl", 1);
			languagePluralRules.put("uk", 1);
			languagePluralRules.put("vi", 1);
			languagePluralRules.put("zh", 1);
			languagePluralRules.put("zu", 1);

			languagePluralRules.put("be", 2);
			languagePluralRules.put("nb", 2);

			languagePluralRules.put("da", 3);

			languagePluralRules.put("fi", 4);

			languagePluralRules.put("hu", 5);

			languagePluralRules.put("ja", 6);

			languagePluralRules.put("ko", 7);

			languagePluralRules.put("pt", 8);

			languagePluralRules.put("sr", 9);
		}
	}

	/**
	 * date24 is read as milliseconds since the epoch and formatted in the default time zone.
	 */
	public String formatDate(long date24, boolean is24Format) {
		return formatDate(new Date(date24), is24Format, false);
	}

	public String formatDate(long date24, boolean is24Format, boolean gmt) {
		return formatDate(new Date(date24), is24Format, gmt);
	}

	public String formatDate(RDate date) {
		// Uses the device's short date format from the app context, not the language table that
		// the time methods use.
		java.text.DateFormat formatter = android.text.format.DateFormat.getDateFormat(MainApp.getAppContext());
		return formatter.format(com.zennenor.android.redx.util.DateConverter.toDate(date));
	}

	public String formatTime(RTime time) {
		// Always asks for a 24-hour pattern, whatever is24HourFormat reports.
		return formatTime(time, true);
	}

	public String formatTime(RTime time, boolean is24Format) {
		// Only the hour, minute and second fields reach the output, because every pattern from
		// getTimePattern contains just those and am/pm; the zero year, month and day arguments do
		// not appear.
		Date date = new Date(0, 0, 0, time.getHour(), time.getMinute(), time.getSecond());

		return formatDate(date, is24Format, false);
	}
	
	
	@SuppressLint("DefaultLocale")
	public String formatDateForLocale(String language, String country, boolean is24Format) {
		// The constructor has already filled the table, so this only runs if the field is null
		// again.
		if (this.languagePluralRules == null) {
			ensurePluralRules();
		}
		
		Integer mappedCode = languagePluralRules.get(language);
		// Languages missing from the table, including a null language, fall back to code 0.
		int pluralCode = (mappedCode != null ? mappedCode : 0);
		int usingPluralId = 0;
		
		// Code 5 comes only from hu. With country "rHU", compared case-insensitively, it switches
		// to code 0; otherwise it stays 5.
		if (pluralCode == 5) {
			if (country.equalsIgnoreCase("rHU")) {
				usingPluralId = 0;
			} else {
				usingPluralId = pluralCode;
			}
		} else {
			usingPluralId = pluralCode;
		}
		
		return getTimePattern(usingPluralId, is24Format);
	}
	

	@SuppressLint("SimpleDateFormat")
	public String formatDate(Date date, boolean is24Format, boolean gmt) {
		SimpleDateFormat formatter = null;
		// The pattern holds only a time of day, so the returned string shows the clock time of
		// date and not its calendar date.
		String patternStr = formatDateForLocale(CodePageUtil.currentLanguage(), CodePageUtil.currentCountry(), is24Format);

		try {
			formatter = new SimpleDateFormat(patternStr);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			
			if (formatter != null) {
				Log.w(logTag, formatter.toString());
				
			} else {
				Log.w(logTag, patternStr);
			}
		}

		// Without gmt the formatter keeps the JVM default time zone.
		if (gmt) {
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		}

		return formatter.format(date);
	}


	public void init() {
		ensurePluralRules();
	}


	public boolean is24HourFormat() {
		// Reads the user's 12/24-hour setting through the app context.
		return android.text.format.DateFormat.is24HourFormat(MainApp.getAppContext());
	}
}
