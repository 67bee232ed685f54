/*
 * Holds an hour, minute and second as plain ints with no range checks, formats them as zero-padded
 * text and moves them through an Android Parcel. writeToParcel and CREATOR.createFromParcel must
 * keep the same hour, minute, second order, since the parcel carries no field names.
 */
package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

@JNIimplement
public final class RTime implements Parcelable {

    @JNIimplement
    private int _hour;

    @JNIimplement
    private int _minute;

    @JNIimplement
    private int _second;

    @JNIimplement
    public RTime() {
        _hour = 0;
        _minute = 0;
        _second = 0;
    }

    /**
     * Values are stored as given; RTime(25, -1, 70) is accepted and toString prints it as
     * 25:-1:70.
     */
    public RTime(int h, int m, int s) {
        _hour = h;
        _minute = m;
        _second = s;
    }

    public void setTime(int h, int m, int s) {
        _hour = h;
        _minute = m;
        _second = s;
    }

    public void setHour(int h) {
        _hour = h;
    }

    /**
     * Copies the three fields one by one, so later changes to other do not affect this object; a
     * null other throws NullPointerException.
     */
    public void copyFrom(RTime other) {
        _hour = other._hour;
        _minute = other._minute;
        _second = other._second;
    }

    public int getHour() {
        return _hour;
    }

    public int getMinute() {
        return _minute;
    }

    public int getSecond() {
        return _second;
    }

    /**
     * Example: hour 9, minute 5, second 3 gives 090503 here and 09:05:03 from toString; only parts
     * from 0 to 99 keep this string at six digits.
     */
    public String toCompactString() {
        return String.format(Locale.getDefault(), "%02d%02d%02d", _hour, _minute, _second);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", _hour, _minute, _second);
    }

    @Override
    @JNIimplement
    public int describeContents() {
        return 0;
    }

    @Override
    @JNIimplement
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_hour);
        dest.writeInt(_minute);
        dest.writeInt(_second);
    }

    @JNIimplement
    public static final Creator<RTime> CREATOR = new Creator<RTime>() {

        @Override
        @JNIimplement
        public RTime createFromParcel(Parcel source) {
            RTime p = new RTime();
            p._hour = source.readInt();
            p._minute = source.readInt();
            p._second = source.readInt();
            return p;
        }

        @Override
        @JNIimplement
        public RTime[] newArray(int size) {
            return new RTime[size];
        }
    };

    @SuppressWarnings("unused")
    private static final String TAG = RTime.class.getSimpleName();

}
