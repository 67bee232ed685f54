package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

/**
 * A date and a time of day on the device's clock, with no time zone. A new instance is all zeros,
 * which isValid reports as no date.
 */
@JNIimplement
public class RDateTime implements Parcelable {

    @JNIimplement
    private RDate _date;

    @JNIimplement
    private RTime _time;

    @JNIimplement
    public RDateTime() {
        _date = new RDate();
        _time = new RTime();
    }

    public RDateTime(int year, int month, int day, int hour, int minute, int second) {
        _date = new RDate(year, month, day);
        _time = new RTime(hour, minute, second);
    }

    /**
     * Copies the values, so later changes to other do not show here. Throws NullPointerException
     * when other is null.
     */
    public void set(RDateTime other) {
        _date = new RDate(other._date.getYear(), other._date.getMonth(), other._date.getDay());
        _time = new RTime(other._time.getHour(), other._time.getMinute(), other._time.getSecond());
    }

    public RDate getDate() {
        return _date;
    }

    public RTime getTime() {
        return _time;
    }

    /**
     * True for a real calendar date (year above 0, month 1 to 12, day 1 to 31) with a time of day
     * in range.
     */
    public boolean isValid() {
        return _date.getYear() > 0
                && _date.getMonth() >= 1 && _date.getMonth() <= 12
                && _date.getDay() >= 1 && _date.getDay() <= 31
                && _time.getHour() >= 0 && _time.getHour() < 24
                && _time.getMinute() >= 0 && _time.getMinute() < 60
                && _time.getSecond() >= 0 && _time.getSecond() < 60;
    }

    /**
     * Compact form for file names, e.g. "20240131090500" for 2024-01-31 09:05:00.
     */
    public String format() {
        return String.format(Locale.getDefault(), "%04d%02d%02d", _date.getYear(), _date.getMonth(),
                _date.getDay()) + _time.toCompactString();
    }

    @Override
    public String toString() {
        return _date.toString() + " " + _time.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the fields back in this order.
        dest.writeInt(_date.getYear());
        dest.writeInt(_date.getMonth());
        dest.writeInt(_date.getDay());
        dest.writeInt(_time.getHour());
        dest.writeInt(_time.getMinute());
        dest.writeInt(_time.getSecond());
    }

    public static final Creator<RDateTime> CREATOR = new Creator<RDateTime>() {

        @Override
        public RDateTime createFromParcel(Parcel source) {
            return new RDateTime(source.readInt(), source.readInt(), source.readInt(),
                    source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public RDateTime[] newArray(int size) {
            return new RDateTime[size];
        }
    };
}
