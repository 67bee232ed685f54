package com.zennenor.android.rasmobile.activity.widget.picker;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels (wheels 0, 1 and 2). The month counts from 1, and the day wheel ends
 * at the last day of the chosen month.
 */
public class DatePickerView extends PickerBase {
	private NumberPicker yearWheel = null;
	private NumberPicker monthWheel = null;
	private NumberPicker dayWheel = null;

	public DatePickerView(Context context) {
		super(context);

		yearWheel = addWheel(1970, 2037);
		monthWheel = addWheel(1, 12);
		dayWheel = addWheel(1, 31);
		updateDayRange();
	}

	public void setYear(int year) {
		yearWheel.setValue(year);
		updateDayRange();
	}

	public int getYear() {
		return yearWheel.getValue();
	}

	public void setMonth(int month) {
		monthWheel.setValue(month);
		updateDayRange();
	}

	public int getMonth() {
		return monthWheel.getValue();
	}

	public void setDay(int day) {
		dayWheel.setValue(day);
	}

	public int getDay() {
		return dayWheel.getValue();
	}

	@Override
	protected void onWheelChanged(int wheel) {
		if (wheel != 2) {
			updateDayRange();
		}
	}

	/**
	 * A day past the new month's end moves back to its last day.
	 */
	private void updateDayRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(getYear(), getMonth() - 1, 1);
		dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
