/*
 * Date helpers for the default locale. They give localized month and weekday names from
 * DateFormatSymbols, compare against today with android.text.format.Time, and keep the locale's
 * first day of the week as an offset cached at class load. getMonthName takes 1-based months,
 * while isToday and isBeforeDate compare against Time's 0-based month field.
 */
package com.zennenor.android.rasmobile.util;

import android.text.format.Time;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class DateHelper {
    public static enum DayOfWeek {
        SUN(0),
        MON(1),
        TUE(2),
        WED(3),
        THU(4),
        FRI(5),
        SAT(6),
        MAX(7),
        ;

        private int _value = 0;

        private DayOfWeek(int value) {
            _value = value;
        }

        public int value() {
            return this._value;
        }

        /**
         * Values of 7 or more wrap modulo 7, so 9 gives TUE; negative values reach no case and
         * return MAX.
         */
        public static DayOfWeek fromInteger(int n) {
            if (n >= DayOfWeek.MAX._value) {
                n %= DayOfWeek.MAX._value;
            }

            switch (n) {
            case 0:
                return SUN;
            case 1:
                return MON;
            case 2:
                return TUE;
            case 3:
                return WED;
            case 4:
                return THU;
            case 5:
                return FRI;
            case 6:
                return SAT;
            }
            return MAX;
        }
    }

    public static String getMonthName(int month, boolean getShortName) {
        String monthName = "";
        // Turns the 1-based month into an array index, so 1 gives 0 and 13 wraps to 0.
        month = (month - 1) % 12;
        if (month < -1) {
            month = 0;
        }
        if (getShortName) {
            monthName = DateFormatSymbols.getInstance().getShortMonths()[month];
        }
        else {
            monthName = DateFormatSymbols.getInstance().getMonths()[month];
        }
        return monthName;
    }

    public static String getWeekdayName(DateHelper.DayOfWeek day, boolean getShortName) {
        String weekName = "";
        // DateFormatSymbols weekday arrays are indexed by Calendar constants, where SUNDAY is 1
        // and index 0 is empty, hence the +1.
        int dayNum = day.value() + 1;
        if (getShortName) {
            weekName = DateFormatSymbols.getInstance().getShortWeekdays()[dayNum];
        }
        else {
            weekName = DateFormatSymbols.getInstance().getWeekdays()[dayNum];
        }
        return weekName;
    }

    public static void refreshFirstDayOfWeek() {
        // Calendar's SUNDAY is 1, so this gives 0 for Sunday and 1 for Monday, matching DayOfWeek
        // values. The cached value changes only when this method is called.
        firstDayOffset = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek() - 1;
    }
    private static int firstDayOffset = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek() - 1;

    public static boolean isToday(int day, int month, int year) {
        Time today = new Time();
        today.setToNow();
        return today.monthDay == day && today.month == month && today.year == year;
    }

    public static final int getFirstDayOffset() {
        return firstDayOffset;
    }

    public static boolean isBeforeDate (int day, int month, int year)
    {
        Time today = new Time();
        today.setToNow();

        // Packs a date into one int: day in bits 0–4, month in bits 5–8 and year above them.
        // Comparing the ints then orders by year, month and day, and the result is true only when
        // the given date is later than today.
        int today_int = (today.year << 9) | (today.month << 5) | today.monthDay;
        int param_int = (year << 9) | (month << 5) | day;

        return today_int < param_int;
    }
}
