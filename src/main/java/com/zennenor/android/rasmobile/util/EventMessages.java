/*
 * Turns recorder event codes into display text. describeEvent maps each known EventType constant
 * to a fixed string resource, and falls back to a generic unknown label tagged with the numeric
 * code. describeEventString resolves the resource id and arguments carried by an RString. Both
 * hand the lookup to StringUtil.getString, no state is kept, and the two methods do not call each
 * other.
 */
package com.zennenor.android.rasmobile.util;

import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.RString;
import com.tbeye.android.tbmobile.R;

import java.util.Locale;

/**
 * Static helpers only: nothing here is instantiated or cached, so each call performs a fresh
 * resource lookup.
 */
public class EventMessages {
	/**
	 * Switching on a null eventType throws NullPointerException before any case is tried. Because
	 * the switch is over enum constants, the order of the cases has no effect on the result; only
	 * the pairing of constant to resource matters. A constant added to EventType without a case
	 * here still returns text, through the default branch.
	 */
	public static String describeEvent(EventType eventType) {
		switch (eventType) {
		// Resource suffixes rise by one per case from 0 up to 102. The suffix is only part of a
		// resource name, and nothing here ties it to the value of eventType.toInteger().
		case DISK_ALMOST_FULL_ON:
			return StringUtil.getString(R.string.RS_EVENT_0);
		case ALARM_IN:
			return StringUtil.getString(R.string.RS_EVENT_1);
		case TEXT_IN:
			return StringUtil.getString(R.string.RS_EVENT_2);
		case MOTION:
			return StringUtil.getString(R.string.RS_EVENT_3);
		case VIDEO_LOSS:
			return StringUtil.getString(R.string.RS_EVENT_4);
		case ALARM_RESET_IN:
			return StringUtil.getString(R.string.RS_EVENT_5);
		case SENSOR_MANUAL:
			return StringUtil.getString(R.string.RS_EVENT_6);
		case RECORDING:
			return StringUtil.getString(R.string.RS_EVENT_7);
		case DISK_FULL:
			return StringUtil.getString(R.string.RS_EVENT_8);
		case RECORDER_BAD:
			return StringUtil.getString(R.string.RS_EVENT_9);
		case ALARM_IN_BAD:
			return StringUtil.getString(R.string.RS_EVENT_10);
		case DISK_BAD:
			return StringUtil.getString(R.string.RS_EVENT_11);
		case DISK_TEMPERATURE:
			return StringUtil.getString(R.string.RS_EVENT_12);
		case DISK_SMART_ERROR:
			return StringUtil.getString(R.string.RS_EVENT_13);
		case SYSTEM_ALIVE:
			return StringUtil.getString(R.string.RS_EVENT_14);
		case PANIC_RECORD_ON:
			return StringUtil.getString(R.string.RS_EVENT_15);
		case SIPASS_REC_ON:
			return StringUtil.getString(R.string.RS_EVENT_16);
		case SIPASS_REC_OFF:
			return StringUtil.getString(R.string.RS_EVENT_17);
		case OBJECT_TRACKER_ON:
			return StringUtil.getString(R.string.RS_EVENT_18);
		case VIDEO_BLIND_ON:
			return StringUtil.getString(R.string.RS_EVENT_19);
		// Paired ON and OFF constants do not always sit on neighbouring resources: PANIC_RECORD_ON
		// uses RS_EVENT_15 while PANIC_RECORD_OFF uses RS_EVENT_20, so look up each constant
		// rather than assuming the adjacent number.
		case PANIC_RECORD_OFF:
			return StringUtil.getString(R.string.RS_EVENT_20);
		case ALARM_IN_OFF:
			return StringUtil.getString(R.string.RS_EVENT_21);
		case STOP_RECORDING:
			return StringUtil.getString(R.string.RS_EVENT_22);
		case FAN_ERROR_ON:
			return StringUtil.getString(R.string.RS_EVENT_23);
		case FAN_ERROR_OFF:
			return StringUtil.getString(R.string.RS_EVENT_24);
		case SECOM_FS_LOOP:
			return StringUtil.getString(R.string.RS_EVENT_25);
		case SECOM_FS_PANIC:
			return StringUtil.getString(R.string.RS_EVENT_26);
		case SECOM_FS_CARD:
			return StringUtil.getString(R.string.RS_EVENT_27);
		case VIDEO_ON:
			return StringUtil.getString(R.string.RS_EVENT_28);
		case MOTION_OFF:
			return StringUtil.getString(R.string.RS_EVENT_29);
		case VIDEO_BLIND_OFF:
			return StringUtil.getString(R.string.RS_EVENT_30);
		case BELL_ALL_OFF:
			return StringUtil.getString(R.string.RS_EVENT_31);
		case BELL_ON:
			return StringUtil.getString(R.string.RS_EVENT_32);
		case BELL_OFF:
			return StringUtil.getString(R.string.RS_EVENT_33);
		case NETWORK_ALARM_ON:
			return StringUtil.getString(R.string.RS_EVENT_34);
		case NETWORK_ALARM_OFF:
			return StringUtil.getString(R.string.RS_EVENT_35);
		case DISK_CONFIG_CHANGE:
			return StringUtil.getString(R.string.RS_EVENT_36);
		case SYSTEM_BOOT_UP:
			return StringUtil.getString(R.string.RS_EVENT_37);
		case SYSTEM_RESTART:
			return StringUtil.getString(R.string.RS_EVENT_38);
		case SYSTEM_SHUTDOWN:
			return StringUtil.getString(R.string.RS_EVENT_39);
		case STORAGE_ON:
			return StringUtil.getString(R.string.RS_EVENT_40);
		case STORAGE_OFF:
			return StringUtil.getString(R.string.RS_EVENT_41);
		case VIDEO_ANALYTICS_ON:
			return StringUtil.getString(R.string.RS_EVENT_42);
		case VIDEO_ANALYTICS_OFF:
			return StringUtil.getString(R.string.RS_EVENT_43);
		case IGNORED_MOTION_ON:
			return StringUtil.getString(R.string.RS_EVENT_44);
		case COVER_OPEN:
			return StringUtil.getString(R.string.RS_EVENT_45);
		case COVER_CLOSE:
			return StringUtil.getString(R.string.RS_EVENT_46);
		case ALARM_IN_BAD_OFF:
			return StringUtil.getString(R.string.RS_EVENT_47);
		case OBJECT_TRACKER_OFF:
			return StringUtil.getString(R.string.RS_EVENT_48);
		case VIDEO_INIT:
			return StringUtil.getString(R.string.RS_EVENT_49);
		case TEXT_IN_OFF:
			return StringUtil.getString(R.string.RS_EVENT_50);
		case RECORDER_BAD_OFF:
			return StringUtil.getString(R.string.RS_EVENT_51);
		case DISK_FULL_OFF:
			return StringUtil.getString(R.string.RS_EVENT_52);
		case DISK_ALMOST_FULL_OFF:
			return StringUtil.getString(R.string.RS_EVENT_53);
		case TEMPERATURE_OFF:
			return StringUtil.getString(R.string.RS_EVENT_54);
		case DISK_SMART_OFF:
			return StringUtil.getString(R.string.RS_EVENT_55);
		case CAR_OVERSPEED_ON:
			return StringUtil.getString(R.string.RS_EVENT_56);
		case CAR_OVERSPEED_OFF:
			return StringUtil.getString(R.string.RS_EVENT_57);
		case CAR_SUDDEN_ACCELERATION:
			return StringUtil.getString(R.string.RS_EVENT_58);
		case CAR_SUDDEN_STOP:
			return StringUtil.getString(R.string.RS_EVENT_59);
		case CAR_STARTING_WITH_DOORS_OPEN:
			return StringUtil.getString(R.string.RS_EVENT_60);
		case AUDIO_ON:
			return StringUtil.getString(R.string.RS_EVENT_61);
		case AUDIO_OFF:
			return StringUtil.getString(R.string.RS_EVENT_62);
		case IGNORED_AUDIO_ON:
			return StringUtil.getString(R.string.RS_EVENT_63);
		case TRIPZONE_ON:
			return StringUtil.getString(R.string.RS_EVENT_64);
		case TRIPZONE_OFF:
			return StringUtil.getString(R.string.RS_EVENT_65);
		case IGNORED_TRIPZONE_ON:
			return StringUtil.getString(R.string.RS_EVENT_66);
		case TAMPER_ON:
			return StringUtil.getString(R.string.RS_EVENT_67);
		case TAMPER_OFF:
			return StringUtil.getString(R.string.RS_EVENT_68);
		case IGNORED_VIDEO_ANALYTICS_ON:
			return StringUtil.getString(R.string.RS_EVENT_69);
		case NO_DISK:
			return StringUtil.getString(R.string.RS_EVENT_70);
		case TEXT_IN_BAD:
			return StringUtil.getString(R.string.RS_EVENT_71);
		case TEXT_IN_BAD_OFF:
			return StringUtil.getString(R.string.RS_EVENT_72);
		case USER_DEFINED_ALARM_ON:
			return StringUtil.getString(R.string.RS_EVENT_73);
		case USER_DEFINED_ALARM_OFF:
			return StringUtil.getString(R.string.RS_EVENT_74);
		case GPS_RECEIVE_ERROR_ON:
			return StringUtil.getString(R.string.RS_EVENT_75);
		case GPS_RECEIVE_ERROR_OFF:
			return StringUtil.getString(R.string.RS_EVENT_76);
		case LOGIN_FAILED_SEVERAL_TIMES:
			return StringUtil.getString(R.string.RS_EVENT_77);
		case USER_LOGIN:
			return StringUtil.getString(R.string.RS_EVENT_78);
		case USER_LOGOUT:
			return StringUtil.getString(R.string.RS_EVENT_79);
		case SETUP_CHANGED:
			return StringUtil.getString(R.string.RS_EVENT_80);
		case SECOM_FS_MACHINE:
			return StringUtil.getString(R.string.RS_EVENT_81);
		case FACE_DETECTION_ON:
			return StringUtil.getString(R.string.RS_EVENT_82);
		case IGNORED_FACE_DETECTION_ON:
			return StringUtil.getString(R.string.RS_EVENT_83);
		case FACE_DETECTION_OFF:
			return StringUtil.getString(R.string.RS_EVENT_84);
		case CAMERA_RECORD_BAD_ON:
			return StringUtil.getString(R.string.RS_EVENT_85);
		case CAMERA_RECORD_BAD_OFF:
			return StringUtil.getString(R.string.RS_EVENT_86);
		case CAMERA_FAN_ERROR_ON:
			return StringUtil.getString(R.string.RS_EVENT_87);
		case CAMERA_FAN_ERROR_OFF:
			return StringUtil.getString(R.string.RS_EVENT_88);
		case PT_STEP_OUT:
			return StringUtil.getString(R.string.RS_EVENT_89);
		case ONLINE_UPGRADE_FOUND:
			return StringUtil.getString(R.string.RS_EVENT_90);
		case ONLINE_UPGRADE_SUCCEEDED:
			return StringUtil.getString(R.string.RS_EVENT_91);
		case ONLINE_UPGRADE_FAILED:
			return StringUtil.getString(R.string.RS_EVENT_92);
		case VA_PEOPLE_COUNT_SETUP_CHANGED:
			return StringUtil.getString(R.string.RS_EVENT_93);
		case VA_PEOPLE_COUNT_IN:
			return StringUtil.getString(R.string.RS_EVENT_94);
		case VA_PEOPLE_COUNT_OUT:
			return StringUtil.getString(R.string.RS_EVENT_95);
		case VA_QUEUE_MAX_OBJECT_EXCEED_ON:
			return StringUtil.getString(R.string.RS_EVENT_96);
		case VA_QUEUE_MAX_OBJECT_EXCEED_OFF:
			return StringUtil.getString(R.string.RS_EVENT_97);
		case VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON:
			return StringUtil.getString(R.string.RS_EVENT_98);
		case VA_QUEUE_MAX_WAIT_TIME_EXCEED_OFF:
			return StringUtil.getString(R.string.RS_EVENT_99);
		case VA_INIT:
			return StringUtil.getString(R.string.RS_EVENT_100);
		case VA_LOSS_ON:
			return StringUtil.getString(R.string.RS_EVENT_101);
		case VA_LOSS_OFF:
			return StringUtil.getString(R.string.RS_EVENT_102);
		// The suffix sequence skips RS_EVENT_103 here, so RAID_BROKEN_ON maps to 104; a new case
		// must not assume the next number simply follows the previous case.
		case RAID_BROKEN_ON:
			return StringUtil.getString(R.string.RS_EVENT_104);
		case RAID_BROKEN_OFF:
			return StringUtil.getString(R.string.RS_EVENT_105);
		case TANGO_PARTIALLY_FULL_ON:
			return StringUtil.getString(R.string.RS_EVENT_106);
		case TANGO_PARTIALLY_FULL_OFF:
			return StringUtil.getString(R.string.RS_EVENT_107);
		case TANGO_PARTIALLY_ALMOST_FULL_ON:
			return StringUtil.getString(R.string.RS_EVENT_108);
		case TANGO_PARTIALLY_ALMOST_FULL_OFF:
			return StringUtil.getString(R.string.RS_EVENT_109);
		case REDUNDANT_POWER_FAILURE_ON:
			return StringUtil.getString(R.string.RS_EVENT_110);
		case REDUNDANT_POWER_FAILURE_OFF:
			return StringUtil.getString(R.string.RS_EVENT_111);
		// RS_EVENT_112 and RS_EVENT_113 are skipped as well, so RAID_DEGRADE_ON and
		// RAID_DEGRADE_OFF use 114 and 115.
		case RAID_DEGRADE_ON:
			return StringUtil.getString(R.string.RS_EVENT_114);
		case RAID_DEGRADE_OFF:
			return StringUtil.getString(R.string.RS_EVENT_115);
		// Any constant without its own case lands here, and the text is built rather than looked
		// up whole: the unknown label, a space, and the integer code in parentheses. For a
		// constant whose toInteger() is 42, with the label resolving to Unknown, the result is
		// "Unknown (42)". Formatting with the default locale makes the digits follow the device
		// locale.
		default:
			return String.format(Locale.getDefault(), "%s (%d)", StringUtil.getString(R.string.RS_EVENT_UNKNOWN), eventType.toInteger());
		}
	}

	/**
	 * The text comes from eventString alone: its resource id and argument list go to
	 * StringUtil.getString together. A null eventString throws NullPointerException at
	 * getResourceId.
	 */
	public static String describeEventString(EventType eventType, RString eventString) {
		return StringUtil.getString(eventString.getResourceId(), eventString.getArguments());
	}
}
