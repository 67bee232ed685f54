/*
 * Decodes integer event codes into named event constants and classifies each constant by a bit
 * mask of attributes. fromInteger turns a raw code into a constant through a switch, first passing
 * codes of 1000 and above through an optional process-wide delegate set by setEventCompatDelegate,
 * so the delegate must be installed before such codes are decoded. toInteger gives the code back,
 * and isQueryable, isSystemEvent and isVABoxEvent each test one bit of the attribute mask given at
 * declaration.
 */
package com.zennenor.android.redx;

public enum EventType {

    // (value, attributes): 16 queryable, 1 system, 2 VA box
    DISK_ALMOST_FULL_ON(0),
    ALARM_IN(1, 16),
    TEXT_IN(2, 16),
    MOTION(3, 16),
    VIDEO_LOSS(4, 16),
    ALARM_RESET_IN(5),
    SENSOR_MANUAL(6),
    RECORDING(7),
    /**
     * Attribute 17 is 0x10 | 0x01, so events such as this one are both queryable and system
     * events; 18 further down is 0x10 | 0x02, marking queryable VA box events.
     */
    DISK_FULL(8, 17),
    RECORDER_BAD(9, 17),
    ALARM_IN_BAD(10, 17),
    DISK_BAD(11, 17),
    DISK_TEMPERATURE(12, 17),
    DISK_SMART_ERROR(13, 17),
    SYSTEM_ALIVE(14, 17),
    PANIC_RECORD_ON(15, 17),
    SIPASS_REC_ON(16),
    SIPASS_REC_OFF(17),
    OBJECT_TRACKER_ON(18, 16),
    VIDEO_BLIND_ON(19, 16),
    PANIC_RECORD_OFF(20),
    ALARM_IN_OFF(21),
    STOP_RECORDING(22),
    FAN_ERROR_ON(23, 17),
    FAN_ERROR_OFF(24, 1),
    SECOM_FS_LOOP(25),
    SECOM_FS_PANIC(26),
    SECOM_FS_CARD(27),
    VIDEO_ON(28),
    MOTION_OFF(29),
    VIDEO_BLIND_OFF(30),
    BELL_ALL_OFF(31),
    BELL_ON(32),
    BELL_OFF(33),
    NETWORK_ALARM_ON(34, 16),
    NETWORK_ALARM_OFF(35),
    DISK_CONFIG_CHANGE(36, 17),
    SYSTEM_BOOT_UP(37, 17),
    SYSTEM_RESTART(38, 17),
    SYSTEM_SHUTDOWN(39, 17),
    STORAGE_ON(40, 17),
    STORAGE_OFF(41, 17),
    VIDEO_ANALYTICS_ON(42, 16),
    VIDEO_ANALYTICS_OFF(43),
    IGNORED_MOTION_ON(44),
    COVER_OPEN(45),
    COVER_CLOSE(46),
    ALARM_IN_BAD_OFF(47),
    OBJECT_TRACKER_OFF(48),
    VIDEO_INIT(49),
    /**
     * Declared before RECORDER_BAD_OFF although its code is higher, so ordinal() and values()
     * order do not follow the codes; only toInteger gives the code.
     */
    TEXT_IN_OFF(51),
    RECORDER_BAD_OFF(50),
    DISK_FULL_OFF(52),
    DISK_ALMOST_FULL_OFF(53),
    TEMPERATURE_OFF(54),
    DISK_SMART_OFF(55),

    CAR_OVERSPEED_ON(56),
    CAR_OVERSPEED_OFF(57),
    CAR_SUDDEN_ACCELERATION(58),
    CAR_SUDDEN_STOP(59),
    CAR_STARTING_WITH_DOORS_OPEN(60),

    AUDIO_ON(61, 16),
    AUDIO_OFF(62),
    IGNORED_AUDIO_ON(63),
    TRIPZONE_ON(64, 16),
    TRIPZONE_OFF(65),
    IGNORED_TRIPZONE_ON(66),

    TAMPER_ON(67, 16),
    TAMPER_OFF(68),
    IGNORED_VIDEO_ANALYTICS_ON(69),

    NO_DISK(70, 17),
    TEXT_IN_BAD(71, 17),
    TEXT_IN_BAD_OFF(72, 1),

    USER_DEFINED_ALARM_ON(73),
    USER_DEFINED_ALARM_OFF(74),

    GPS_RECEIVE_ERROR_ON(75, 17),
    GPS_RECEIVE_ERROR_OFF(76, 1),

    LOGIN_FAILED_SEVERAL_TIMES(77, 17),
    USER_LOGIN(78, 17),
    USER_LOGOUT(79, 17),
    SETUP_CHANGED(80, 17),

    SECOM_FS_MACHINE(81),
    FACE_DETECTION_ON(82, 16),
    IGNORED_FACE_DETECTION_ON(83),
    FACE_DETECTION_OFF(84, 16),
    CAMERA_RECORD_BAD_ON(85, 16),
    CAMERA_RECORD_BAD_OFF(86),
    CAMERA_FAN_ERROR_ON(87, 16),
    CAMERA_FAN_ERROR_OFF(88),
    PT_STEP_OUT(89),

    ONLINE_UPGRADE_FOUND(90),
    ONLINE_UPGRADE_SUCCEEDED(91),
    ONLINE_UPGRADE_FAILED(92),

    /**
     * Attribute 2 alone marks VA box events that are not queryable.
     */
    VA_PEOPLE_COUNT_SETUP_CHANGED(93, 2),
    VA_PEOPLE_COUNT_IN(94, 2),
    VA_PEOPLE_COUNT_OUT(95, 2),

    VA_QUEUE_MAX_OBJECT_EXCEED_ON(96, 18),
    VA_QUEUE_MAX_OBJECT_EXCEED_OFF(97, 2),
    VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON(98, 18),
    VA_QUEUE_MAX_WAIT_TIME_EXCEED_OFF(99, 2),
    VA_INIT(100, 2),
    VA_LOSS_ON(101, 18),
    VA_LOSS_OFF(102, 2),

    RAID_BROKEN_ON(104, 17),
    RAID_BROKEN_OFF(105, 1),
    TANGO_PARTIALLY_FULL_ON(106, 17),
    TANGO_PARTIALLY_FULL_OFF(107, 1),
    TANGO_PARTIALLY_ALMOST_FULL_ON(108, 17),
    TANGO_PARTIALLY_ALMOST_FULL_OFF(109, 1),
    REDUNDANT_POWER_FAILURE_ON(110, 17),
    REDUNDANT_POWER_FAILURE_OFF(111, 1),
    RAID_DEGRADE_ON(114, 17),
    RAID_DEGRADE_OFF(115, 1),

    /**
     * Fallback constant: fromInteger returns it for any code its switch does not list, and its own
     * code -1 is one of those, so it round-trips.
     */
    UNKNOWN(-1);

    /**
     * Hook for translating codes of 1000 and above into codes the switch in fromInteger lists;
     * whatever it returns is decoded as is, so a result outside the listed codes yields UNKNOWN.
     */
    public interface EventCompatDelegate {
        public int toCompatibleEvent(int vaEventIndex);
    }

    /**
     * Attribute bits: the low bits mark system and VA box events and 0x10 marks queryable ones; a
     * constant may combine them, and 0 sets none.
     */
    private static final int ATTR_DEFAULT = 0x00;

    private static final int ATTR_SYSTEM = 0x01;

    private static final int ATTR_VABOX = 0x02;

    private static final int ATTR_QUERYABLE = 0x10;

    /**
     * Raw event code, set by the constructor and returned by toInteger.
     */
    private int _value = -1;

    private int _attr = ATTR_DEFAULT;

    /**
     * Shared by every caller of fromInteger in the process; null, the initial value, means codes
     * of 1000 and above are decoded unchanged and so fall to UNKNOWN.
     */
    private static EventCompatDelegate s_eventCompatDelegate = null;

    /**
     * Replaces any earlier delegate; passing null turns the remapping off again.
     */
    public static void setEventCompatDelegate(EventCompatDelegate delegate) {
        s_eventCompatDelegate = delegate;
    }

    /**
     * Codes at or above this threshold are handed to the delegate, when one is set, before the
     * switch; 999 is decoded directly.
     */
    private static final int COMPATIBLE_EVENT_VALUE = 1000;

    /**
     * Example: with no delegate, fromInteger(1003) skips the remap and returns UNKNOWN; with a
     * delegate that maps 1003 to 3 it returns MOTION. Codes below 1000 never reach the delegate.
     */
    public static EventType fromInteger(int value) {
        // values from COMPATIBLE_EVENT_VALUE up are mapped through the delegate first
        if (value >= COMPATIBLE_EVENT_VALUE && null != s_eventCompatDelegate) {
            // The mapped code is not checked against the threshold again, so the delegate is
            // called at most once per lookup.
            value = s_eventCompatDelegate.toCompatibleEvent(value);
        }

        // Codes 103, 112 and 113 and all negative codes have no case and reach the UNKNOWN return
        // below.
        switch (value) {

        case 0:
            return DISK_ALMOST_FULL_ON;
        case 1:
            return ALARM_IN;
        case 2:
            return TEXT_IN;
        case 3:
            return MOTION;
        case 4:
            return VIDEO_LOSS;
        case 5:
            return ALARM_RESET_IN;
        case 6:
            return SENSOR_MANUAL;
        case 7:
            return RECORDING;
        case 8:
            return DISK_FULL;
        case 9:
            return RECORDER_BAD;
        case 10:
            return ALARM_IN_BAD;
        case 11:
            return DISK_BAD;
        case 12:
            return DISK_TEMPERATURE;
        case 13:
            return DISK_SMART_ERROR;
        case 14:
            return SYSTEM_ALIVE;
        case 15:
            return PANIC_RECORD_ON;
        case 16:
            return SIPASS_REC_ON;
        case 17:
            return SIPASS_REC_OFF;
        case 18:
            return OBJECT_TRACKER_ON;
        case 19:
            return VIDEO_BLIND_ON;
        case 20:
            return PANIC_RECORD_OFF;
        case 21:
            return ALARM_IN_OFF;
        case 22:
            return STOP_RECORDING;
        case 23:
            return FAN_ERROR_ON;
        case 24:
            return FAN_ERROR_OFF;
        case 25:
            return SECOM_FS_LOOP;
        case 26:
            return SECOM_FS_PANIC;
        case 27:
            return SECOM_FS_CARD;
        case 28:
            return VIDEO_ON;
        case 29:
            return MOTION_OFF;
        case 30:
            return VIDEO_BLIND_OFF;
        case 31:
            return BELL_ALL_OFF;
        case 32:
            return BELL_ON;
        case 33:
            return BELL_OFF;
        case 34:
            return NETWORK_ALARM_ON;
        case 35:
            return NETWORK_ALARM_OFF;
        case 36:
            return DISK_CONFIG_CHANGE;
        case 37:
            return SYSTEM_BOOT_UP;
        case 38:
            return SYSTEM_RESTART;
        case 39:
            return SYSTEM_SHUTDOWN;
        case 40:
            return STORAGE_ON;
        case 41:
            return STORAGE_OFF;
        case 42:
            return VIDEO_ANALYTICS_ON;
        case 43:
            return VIDEO_ANALYTICS_OFF;
        case 44:
            return IGNORED_MOTION_ON;
        case 45:
            return COVER_OPEN;
        case 46:
            return COVER_CLOSE;
        case 47:
            return ALARM_IN_BAD_OFF;
        case 48:
            return OBJECT_TRACKER_OFF;
        case 49:
            return VIDEO_INIT;
        case 50:
            return RECORDER_BAD_OFF;

        case 51:
            return TEXT_IN_OFF;
        case 52:
            return DISK_FULL_OFF;
        case 53:
            return DISK_ALMOST_FULL_OFF;
        case 54:
            return TEMPERATURE_OFF;
        case 55:
            return DISK_SMART_OFF;
        case 56:
            return CAR_OVERSPEED_ON;
        case 57:
            return CAR_OVERSPEED_OFF;
        case 58:
            return CAR_SUDDEN_ACCELERATION;
        case 59:
            return CAR_SUDDEN_STOP;
        case 60:
            return CAR_STARTING_WITH_DOORS_OPEN;

        case 61:
            return AUDIO_ON;
        case 62:
            return AUDIO_OFF;
        case 63:
            return IGNORED_AUDIO_ON;
        case 64:
            return TRIPZONE_ON;
        case 65:
            return TRIPZONE_OFF;
        case 66:
            return IGNORED_TRIPZONE_ON;
        case 67:
            return TAMPER_ON;
        case 68:
            return TAMPER_OFF;
        case 69:
            return IGNORED_VIDEO_ANALYTICS_ON;
        case 70:
            return NO_DISK;
        case 71:
            return TEXT_IN_BAD;
        case 72:
            return TEXT_IN_BAD_OFF;

        case 73:
            return USER_DEFINED_ALARM_ON;
        case 74:
            return USER_DEFINED_ALARM_OFF;

        case 75:
            return GPS_RECEIVE_ERROR_ON;
        case 76:
            return GPS_RECEIVE_ERROR_OFF;

        case 77:
            return LOGIN_FAILED_SEVERAL_TIMES;
        case 78:
            return USER_LOGIN;
        case 79:
            return USER_LOGOUT;
        case 80:
            return SETUP_CHANGED;
        case 81:
            return SECOM_FS_MACHINE;
        case 82:
            return FACE_DETECTION_ON;
        case 83:
            return IGNORED_FACE_DETECTION_ON;
        case 84:
            return FACE_DETECTION_OFF;

        // Camera Events
        case 85:
            return CAMERA_RECORD_BAD_ON;
        case 86:
            return CAMERA_RECORD_BAD_OFF;
        case 87:
            return CAMERA_FAN_ERROR_ON;
        case 88:
            return CAMERA_FAN_ERROR_OFF;
        case 89:
            return PT_STEP_OUT;
        case 90:
            return ONLINE_UPGRADE_FOUND;
        case 91:
            return ONLINE_UPGRADE_SUCCEEDED;
        case 92:
            return ONLINE_UPGRADE_FAILED;

        // VA BOX Events
        case 93:
            return VA_PEOPLE_COUNT_SETUP_CHANGED;
        case 94:
            return VA_PEOPLE_COUNT_IN;
        case 95:
            return VA_PEOPLE_COUNT_OUT;

        case 96:
            return VA_QUEUE_MAX_OBJECT_EXCEED_ON;
        case 97:
            return VA_QUEUE_MAX_OBJECT_EXCEED_OFF;
        case 98:
            return VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON;
        case 99:
            return VA_QUEUE_MAX_WAIT_TIME_EXCEED_OFF;
        case 100:
            return VA_INIT;
        case 101:
            return VA_LOSS_ON;
        case 102:
            return VA_LOSS_OFF;

        case 104:
            return RAID_BROKEN_ON;
        case 105:
            return RAID_BROKEN_OFF;
        case 106:
            return TANGO_PARTIALLY_FULL_ON;
        case 107:
            return TANGO_PARTIALLY_FULL_OFF;
        case 108:
            return TANGO_PARTIALLY_ALMOST_FULL_ON;
        case 109:
            return TANGO_PARTIALLY_ALMOST_FULL_OFF;
        case 110:
            return REDUNDANT_POWER_FAILURE_ON;
        case 111:
            return REDUNDANT_POWER_FAILURE_OFF;
        case 114:
            return RAID_DEGRADE_ON;
        case 115:
            return RAID_DEGRADE_OFF;

        }

        return UNKNOWN;
    }

    /**
     * Used by constants declared with one number; their mask stays ATTR_DEFAULT, so all three
     * attribute tests return false for them, as for ALARM_RESET_IN.
     */
    private EventType(int value) {
        _value = value;
    }

    private EventType(int value, int attr) {
        _value = value;
        _attr = attr;
    }

    /**
     * Tests bit 0x10: MOTION with mask 16 gives 16 & 16 = 16, so true; FAN_ERROR_OFF with mask 1
     * gives 0, so false.
     */
    public boolean isQueryable() {
        return (_attr & ATTR_QUERYABLE) > 0;
    }

    /**
     * Tests bit 0x01: DISK_FULL with mask 17 gives 1, so true, while MOTION with mask 16 gives 0.
     */
    public boolean isSystemEvent() {
        return (_attr & ATTR_SYSTEM) > 0;
    }

    /**
     * Tests bit 0x02: VA_LOSS_ON with mask 18 gives 2, so true, and VA_INIT with mask 2 is a VA
     * box event without being queryable.
     */
    public boolean isVABoxEvent() {
        return (_attr & ATTR_VABOX) > 0;
    }

    /**
     * For a code remapped by the delegate this returns the mapped code, not the value of 1000 or
     * more originally passed to fromInteger.
     */
    public int toInteger() {
        return _value;
    }
}
