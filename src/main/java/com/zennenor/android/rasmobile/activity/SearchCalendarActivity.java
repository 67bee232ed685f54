/*
 * Keeps two dates: the shown month (year, month), stepped by the month bar's buttons, and the
 * selected date, which starts from the intent extras or today and changes when a day is tapped.
 * showMonth draws the shown month from both. It marks the selected day only in its own month and
 * enables the days in the searcher's current date list, so it runs again on every month step and
 * on each 100160010 message. A tapped day goes to the searcher at once, and OK adds only the wheel
 * time to the result. While the screen is shown the searcher's retry is cancelled, and leaving
 * without finishing schedules it again.
 */
package com.zennenor.android.rasmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.calendar.DayFilter;
import com.zennenor.android.rasmobile.activity.calendar.MonthView;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.BackTitleBar;
import com.zennenor.android.rasmobile.activity.widget.picker.PickerBase;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.util.DateHelper;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.redx.RDate;
import com.tbeye.android.tbmobile.R;

import java.util.Calendar;

/**
 * The "go to" screen, opened by SearchActivity with request code 20 on the date of the last shown
 * frame (SEARCH_DATE_YEAR, SEARCH_DATE_MONTH from 1, SEARCH_DATE_DAY). A month calendar enables
 * the days with recordings; picking one sets that date on the shared searcher. OK returns the
 * time of the time picker as SEARCH_TIME_HOUR, SEARCH_TIME_MINUTES and SEARCH_TIME_SECONDS with
 * RESULT_OK, and SearchActivity seeks to it on the chosen date.
 */
public class SearchCalendarActivity extends MessageBaseActivity {
	final static String TAG = SearchCalendarActivity.class.getSimpleName();

	// Hour, minute and second wheels (wheels 0, 1 and 2).
	private class TimePickerView extends PickerBase {
		private NumberPicker hourWheel = null;
		private NumberPicker minuteWheel = null;
		private NumberPicker secondWheel = null;

		public TimePickerView(Context context) {
			super(context);

			// onCreate sets no starting value on the wheels. OK reads them as hour, minutes and
			// seconds, and the ranges are inclusive, so 23:59:59 is the latest time.
			hourWheel = addWheel(0, 23);
			minuteWheel = addWheel(0, 59);
			secondWheel = addWheel(0, 59);
		}
	}

	private BackTitleBar titleView = null;
	/**
	 * Created by createMonthBar. showMonth writes to it, so createMonthBar must run before the
	 * first showMonth.
	 */
	private TextView monthText = null;
	/**
	 * Created in onCreate before the final showMonth, which sets its month, selected day and
	 * filter.
	 */
	private MonthView monthView = null;
	private TimePickerView timePicker = null;

	// shown month, month from 1
	private int year = 0;
	private int month = 0;

	// date set on the searcher
	private int selectedYear = 0;
	private int selectedMonth = 0;
	private int selectedDay = 0;

	@Override
	public void onAppMessage(int what, Bundle data) {
		// Only 100160010 is handled; other ids pass through without effect.
		switch (what) {
		// The date list can arrive after this screen opened.
		case 100160010:
			showMonth();
			break;
		}
	}

	@Override
	public void subscribeMessages() {
		subscribe(100160010);
	}

	@Override
	protected void unsubscribeMessages() {
		unsubscribe(100160010);
	}

	@Override
	protected int getBackgroundResId() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createContainer() {
		titleView = new BackTitleBar(this);
		titleView.setId(11210100);
		titleView.setText(getString(R.string.RS_CALENDAR));
		titleView.setOnTitleVideoListener(new BackTitleBar.BackClickListener() {
			@Override
			public void onBackClick() {
				// A day tapped before going back stays set on the searcher; only the time is
				// dropped.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		return titleView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras the fields stay 0, and a missing key also reads as 0; both fail the check
		// below and fall back to today.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectedYear = bundle.getInt("SEARCH_DATE_YEAR");
			selectedMonth = bundle.getInt("SEARCH_DATE_MONTH");
			selectedDay = bundle.getInt("SEARCH_DATE_DAY");
		}
		// Before the first frame there is no date to start from, and the calendar opens on today.
		if (selectedYear <= 0 || selectedMonth < 1 || selectedMonth > 12) {
			final Calendar today = Calendar.getInstance();
			selectedYear = today.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so March gives 2, which becomes 3 here to match the
			// month-from-1 fields.
			selectedMonth = today.get(Calendar.MONTH) + 1;
			selectedDay = today.get(Calendar.DAY_OF_MONTH);
		}
		// The calendar first shows the month of the selected date.
		year = selectedYear;
		month = selectedMonth;

		// Runs before createWeekdayBar reads getFirstDayOffset, so the header columns follow the
		// refreshed first day of the week.
		DateHelper.refreshFirstDayOfWeek();

		final LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(ThemeColors.getColor(11214300));
		setContentView(rootLayout);

		// Month, time and OK scroll as one column when they are taller than the screen.
		final ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(0x00000000);
		rootLayout.addView(scrollView);

		final LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(ThemeColors.getColor(11214300));
		scrollView.addView(contentLayout);

		contentLayout.addView(createMonthBar());
		contentLayout.addView(createWeekdayBar());

		// Starts on the shown month. The showMonth call at the end of onCreate adds the selected
		// day and the recorded-day filter.
		monthView = new MonthView(this, year, month);
		monthView.setOnMintCalendarMonthListener(new MonthView.OnDayClickListener() {
			@Override
			public void onDayClick(int year, int month, int day) {
				selectedYear = year;
				selectedMonth = month;
				selectedDay = day;
				// The date reaches the searcher here, not through the result intent, which carries
				// only the time.
				RSearcherWrapper.getInstance().setDate(new RDate(year, month, day), false);
			}
		});
		contentLayout.addView(monthView);

		timePicker = new TimePickerView(this);
		final LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		timeParams.setMargins(0, DisplayUtil.dpToPixels2(8.0f), 0, DisplayUtil.dpToPixels2(8.0f));
		contentLayout.addView(timePicker, timeParams);

		final Button okButton = new Button(this);
		okButton.setText(getString(R.string.RS_OK));
		okButton.setTypeface(FontStyles.getTypeface(0));
		okButton.setBackgroundResource(R.drawable.mint_default_btn);
		okButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				// The wheel fields are private to the inner class, which Java lets the enclosing
				// class read.
				intent.putExtra("SEARCH_TIME_HOUR", timePicker.hourWheel.getValue());
				intent.putExtra("SEARCH_TIME_MINUTES", timePicker.minuteWheel.getValue());
				intent.putExtra("SEARCH_TIME_SECONDS", timePicker.secondWheel.getValue());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		final LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		okParams.setMargins(DisplayUtil.dpToPixels2(16.0f), 0, DisplayUtil.dpToPixels2(16.0f), DisplayUtil.dpToPixels2(8.0f));
		contentLayout.addView(okButton, okParams);

		// Comes last because it needs monthText and monthView, both created above.
		showMonth();
	}

	/**
	 * Month name and year between the previous-month and next-month buttons.
	 */
	private View createMonthBar() {
		final RelativeLayout monthBar = new RelativeLayout(this);
		monthBar.setBackgroundColor(ThemeColors.getColor(11214311));

		final Button prevButton = new Button(this);
		prevButton.setText("<");
		prevButton.setBackgroundColor(0x00000000);
		prevButton.setTextColor(ThemeColors.getColor(11214312));
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// January steps back to December of the year before.
				if (--month < 1) {
					month = 12;
					year--;
				}
				showMonth();
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		monthBar.addView(prevButton, params);

		monthText = new TextView(this, null, android.R.attr.textAppearanceLarge);
		monthText.setTypeface(FontStyles.getTypeface(0));
		monthText.setTextColor(ThemeColors.getColor(11214312));
		monthText.setGravity(Gravity.CENTER);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		monthBar.addView(monthText, params);

		final Button nextButton = new Button(this);
		nextButton.setText(">");
		nextButton.setBackgroundColor(0x00000000);
		nextButton.setTextColor(ThemeColors.getColor(11214312));
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// December steps to January of the next year: month 12 becomes 13, fails the range
				// check, and is set to 1 with year increased.
				if (++month > 12) {
					month = 1;
					year++;
				}
				showMonth();
			}
		});
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		monthBar.addView(nextButton, params);

		return monthBar;
	}

	/**
	 * Short weekday names in MonthView's column order, Sunday in red.
	 */
	private View createWeekdayBar() {
		final LinearLayout weekdayBar = new LinearLayout(this);
		weekdayBar.setBackgroundColor(ThemeColors.getColor(11214311));

		// Column i shows weekday index (i + offset) % 7. With offset 1 the columns take indexes 1
		// to 6 and then 0, with the modulo wrapping the last one.
		final int firstDayOfWeek = DateHelper.getFirstDayOffset();
		for (int i = 0; i < 7; i++) {
			final DateHelper.DayOfWeek dayOfWeek = DateHelper.DayOfWeek.fromInteger((i + firstDayOfWeek) % 7);
			final TextView weekdayText = new TextView(this, null, android.R.attr.textAppearanceSmall);
			weekdayText.setText(DateHelper.getWeekdayName(dayOfWeek, true));
			weekdayText.setTypeface(FontStyles.getTypeface(0));
			// Sunday is picked by enum value, so it is red in whichever column it lands.
			weekdayText.setTextColor(ThemeColors.getColor(dayOfWeek == DateHelper.DayOfWeek.SUN ? 11214415 : 11214414));
			weekdayText.setGravity(Gravity.CENTER);
			// Zero width with weight 1 on all seven texts splits the bar into equal columns.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			weekdayBar.addView(weekdayText, params);
		}

		return weekdayBar;
	}

	/**
	 * The selected day is marked only in its own month.
	 */
	private void showMonth() {
		monthText.setText(DateHelper.getMonthName(month, false) + " " + year);
		// With the selected date in month 5 and month 6 shown, selDay is -1, so no day is marked.
		final int selDay = (year == selectedYear && month == selectedMonth) ? selectedDay : -1;
		// A new DayFilter is built from the searcher's current date list on every call, so dates
		// that arrive later appear on the next month step or message.
		monthView.setMonth(year, month, selDay, new DayFilter(year, month, RSearcherWrapper.getInstance().getSearchState().getDates()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The search connection is kept while this screen is shown.
		RSearcherWrapper.getInstance().cancelRetry();
	}

	@Override
	public void onPause() {
		super.onPause();

		// When finishing, as after OK or back, no retry is scheduled. Otherwise, leaving for
		// another screen or the background schedules it again, balancing cancelRetry in onResume.
		if (!isFinishing()) {
			RSearcherWrapper.getInstance().scheduleRetry();
		}
	}
}
