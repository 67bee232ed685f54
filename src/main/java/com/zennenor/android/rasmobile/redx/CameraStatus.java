/*
 * Camera status codes: each constant carries an integer returned by value(), and fromCameraStatus
 * maps 0 to 4 back to constants.
 */
package com.zennenor.android.rasmobile.redx;

public enum CameraStatus
{
    CONNECTING(-990),
    CONNECTED(-980),
    DISCONNECTED(-970),

    INACTIVE(0),
    ACTIVE(1),
    COVERT_LV_1(3),
    COVERT_LV_2(4),

    NO_VIDEO(2),
    UNKNOWN(5);

    private int _val = 0;
    CameraStatus(int val) { _val = val; }

    public int value()
    {
        return _val;
    }

    public static CameraStatus fromCameraStatus(int val)
    {
        // Only 0 to 4 are matched; the negative connection codes and 5 all give UNKNOWN, so
        // fromCameraStatus(CONNECTED.value()) is UNKNOWN.
        switch (val)
        {
            case 0:
                return INACTIVE;
            case 1:
                return ACTIVE;
            case 2:
                return NO_VIDEO;
            case 3:
                return COVERT_LV_1;
            case 4:
                return COVERT_LV_2;
            default:
                return UNKNOWN;
        }
    }
}
