package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

/**
 * A calendar date as the device keeps it: the full year, the month from 1 to 12 and the day of the
 * month from 1.
 */
@JNIimplement
public class RDate {

    @JNIimplement
    private int _year;

    @JNIimplement
    private int _month;

    @JNIimplement
    private int _day;

    @JNIimplement
    public RDate() {
        _year = 0;
        _month = 0;
        _day = 0;
    }

    public RDate(int year, int month, int day) {
        _year = year;
        _month = month;
        _day = day;
    }

    public int getYear() {
        return _year;
    }

    public int getMonth() {
        return _month;
    }

    public int getDay() {
        return _day;
    }

    /**
     * Two dates are equal when year, month and day match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RDate)) {
            return false;
        }
        RDate other = (RDate) o;
        return _year == other._year && _month == other._month && _day == other._day;
    }

    @Override
    public int hashCode() {
        return (_year * 100 + _month) * 100 + _day;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", _year, _month, _day);
    }
}
