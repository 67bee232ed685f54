/*
 * Carries the dewarp settings of one camera channel: mount and lens type codes, lens field of
 * view, and an image center and radius, with toString turning the type codes into names. The
 * default constructor calls reset, so a new object starts with -1 in the camera, channel and type
 * fields, and copy and clone both build an independent object through the field-by-field
 * constructor.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

@SuppressWarnings("boxing")
@JNIimplement
public class RVideoDewarpInfo {

    @JNIimplement
    private int _cameraId;

    @JNIimplement
    private boolean _enabled;

    @JNIimplement
    private int _channelId;

    @JNIimplement
    private byte _mountType;

    @JNIimplement
    private short _cx;

    @JNIimplement
    private short _cy;

    @JNIimplement
    private short _rx;

    @JNIimplement
    private short _ry;

    @JNIimplement
    private byte _lensType;

    @JNIimplement
    private short _lensFov;

    public RVideoDewarpInfo() {
        reset();
    }

    public RVideoDewarpInfo(int cameraId, boolean enabled, int channelId,
            byte mountType, short cx, short cy, short rx, short ry,
            byte lensType, short lensFov) {
        _cameraId = cameraId;
        _enabled = enabled;
        _channelId = channelId;
        _mountType = mountType;

        _cx = cx;
        _cy = cy;
        _rx = rx;
        _ry = ry;

        _lensType = lensType;
        _lensFov = lensFov;
    }

    /**
     * After reset, toString prints RVideoDewarpInfo:-1: mount:UNKNOWN, lens:UNKNOWN,0, center:0x0,
     * radius:0x0, because -1 matches no case in either name lookup.
     */
    public void reset() {
        _cameraId = -1;
        _enabled = false;
        _channelId = -1;
        _mountType = -1;

        _cx = 0;
        _cy = 0;
        _rx = 0;
        _ry = 0;

        _lensType = -1;
        _lensFov = 0;
    }

    public RVideoDewarpInfo copy() {
        return new RVideoDewarpInfo(_cameraId, _enabled, _channelId, _mountType,
                _cx, _cy, _rx, _ry, _lensType, _lensFov);
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public short getRx() {
        return _rx;
    }

    public short getRy() {
        return _ry;
    }

    // Mount type codes: 0 wall, 1 ceiling, 2 desktop
    public String mountTypeName(int type) {
        switch (type) {
        case 0:
            return "WALL";
        case 1:
            return "CEILING";
        case 2:
            return "DESKTOP";
        default:
            return "UNKNOWN";
        }
    }

    // Lens projection codes: 0 equidistant, 1 equisolid, 2 orthographic, 3 stereographic
    public String lensTypeName(int type) {
        switch (type) {
        case 0:
            return "EQUIDISTANT";
        case 1:
            return "EQUISOLID";
        case 2:
            return "ORTHOGRAPHIC";
        case 3:
            return "STEREOGRAPHIC";
        default:
            return "UNKNOWN";
        }
    }

    @Override
    public String toString() {
        // Example: camera 3, mount 1, lens 0, fov 180, center 640x480 and radius 600x600 give
        // RVideoDewarpInfo:03: mount:CEILING, lens:EQUIDISTANT,180, center:640x480,
        // radius:600x600; the byte type codes widen to int for the lookups.
        return String.format(Locale.getDefault(),
                "%s:%02d: mount:%s, lens:%s,%d, center:%dx%d, radius:%dx%d",
                RVideoDewarpInfo.class.getSimpleName(), _cameraId,
                mountTypeName(_mountType), lensTypeName(_lensType), _lensFov,
                _cx, _cy, _rx, _ry);
    }

    @Override
    public Object clone() {
        return copy();
    }

}
