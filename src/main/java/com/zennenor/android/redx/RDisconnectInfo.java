package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * What a recorder tells along with a disconnection. The duration, in seconds, is set with reason
 * 1012 (the time after which the recorder ends a session).
 */
@JNIimplement
public class RDisconnectInfo implements Parcelable {

    @JNIimplement
    private int _duration;

    @JNIimplement
    public RDisconnectInfo() {
        _duration = 0;
    }

    public RDisconnectInfo(int duration) {
        _duration = duration;
    }

    public int getDuration() {
        return _duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_duration);
    }

    public static final Creator<RDisconnectInfo> CREATOR = new Creator<RDisconnectInfo>() {

        @Override
        public RDisconnectInfo createFromParcel(Parcel source) {
            return new RDisconnectInfo(source.readInt());
        }

        @Override
        public RDisconnectInfo[] newArray(int size) {
            return new RDisconnectInfo[size];
        }
    };
}
