/*
 * Turns NAT type numbers and disconnect reason codes into localized messages from string
 * resources. Where a template has a placeholder, it fills in the OEM FEN name, a NAT type name or
 * a formatted duration. disconnectMessage appends the numeric code in parentheses, so codes that
 * share a text stay distinct. Unknown NAT types and unmapped reason codes fall back to generic
 * strings.
 */
package com.zennenor.android.rasmobile.util;

import com.zennenor.android.rasmobile.OemBranding.OemLabels;
import com.zennenor.android.redx.ModeValidator;
import com.zennenor.android.redx.RDisconnectInfo;
import com.tbeye.android.tbmobile.R;

public class DisconnectMessage {
    private static final String TAG = DisconnectMessage.class.getSimpleName();

	/**
	 * Types 1 to 7 each have their own resource; 0, negative values and anything above 7 give
	 * NAT_TYPE_UNKNOWN.
	 */
	public static String natTypeName(int natType) {
		String name;
		switch(natType) {
		case 1:
			name = StringUtil.getString(R.string.NAT_TYPE_1);
			break;
		case 2:
			name = StringUtil.getString(R.string.NAT_TYPE_2);
			break;
		case 3:
			name = StringUtil.getString(R.string.NAT_TYPE_3);
			break;
		case 4:
			name = StringUtil.getString(R.string.NAT_TYPE_4);
			break;
		case 5:
			name = StringUtil.getString(R.string.NAT_TYPE_5);
			break;
		case 6:
			name = StringUtil.getString(R.string.NAT_TYPE_6);
			break;
		case 7:
			name = StringUtil.getString(R.string.NAT_TYPE_7);
			break;
		default:
			name = StringUtil.getString(R.string.NAT_TYPE_UNKNOWN);
			break;
		}
		return name;
	}

    /**
     * ModeValidator.isValidMode on localReason picks the template. An invalid mode inserts only
     * the FEN name. A valid one also inserts the local NAT type's name, so natType 3 adds
     * NAT_TYPE_3's text.
     */
    public static String fenErrorMessage(int natType, int localReason) {
        String reason;
        if (!ModeValidator.isValidMode(localReason)) {
            reason = String.format(StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_FEN_NOT_AVAILABLE_FOR_THEM_MSG), OemLabels.getFenName());
        } else {
            reason = String.format(StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_FEN_NOT_AVAILABLE_FOR_ME_MSG), OemLabels.getFenName(), natTypeName(natType));
        }
        return reason;
    }

    public static String disconnectMessage(int reasonCode, RDisconnectInfo info) {
        String reason;
        switch(reasonCode) {
            // Gets its own unsupported-product text, outside the FEN and disconnect-reason groups.
            case -1000:
                reason = StringUtil.getString(R.string.RS_UNSUPPORTED_PRODUCT);
                break;

            // FEN errors
            case -302:
                // -302 and -301 use resources numbered 202 and 201 (the code's magnitude minus
                // 100), and their templates take the FEN name.
                reason = String.format(StringUtil.getString(R.string.RS_FEN_ERROR_202), OemLabels.getFenName());
                break;
            case -301:
                reason = String.format(StringUtil.getString(R.string.RS_FEN_ERROR_201), OemLabels.getFenName());
                break;
            case -105:
                // -105 and -104 templates take no argument, while -103 to -101 get the FEN name
                // through String.format.
                reason = StringUtil.getString(R.string.RS_FEN_ERROR_5);
                break;
            case -104:
                reason = StringUtil.getString(R.string.RS_FEN_ERROR_4);
                break;
            case -103:
                reason = String.format(StringUtil.getString(R.string.RS_FEN_ERROR_3), OemLabels.getFenName());
                break;
            case -102:
                reason = String.format(StringUtil.getString(R.string.RS_FEN_ERROR_2), OemLabels.getFenName());
                break;
            case -101:
                reason = String.format(StringUtil.getString(R.string.RS_FEN_ERROR_1), OemLabels.getFenName());
                break;

            case 0:
                // Shares the generic text with the default branch; only the appended "(0)"
                // distinguishes it.
                reason = StringUtil.getString(R.string.RS_DISCONNECTED);
                break;
            case 1:
                // Codes 1–8, 10–17 and 20–31 map one-to-one to the resource with the same number.
                // 9, 18 and 19 are not listed and reach the default.
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_1);
                break;
            case 2:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_2);
                break;
            case 3:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_3);
                break;
            case 4:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_4);
                break;
            case 5:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_5);
                break;
            case 6:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_6);
                break;
            case 7:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_7);
                break;
            case 8:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_8);
                break;

            case 10:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_10);
                break;
            case 11:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_11);
                break;
            case 12:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_12);
                break;
            case 13:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_13);
                break;
            case 14:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_14);
                break;
            case 15:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_15);
                break;
            case 16:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_16);
                break;
            case 17:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_17);
                break;

            case 20:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_20);
                break;
            case 21:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_21);
                break;
            case 22:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_22);
                break;
            case 23:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_23);
                break;
            case 24:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_24);
                break;
            case 25:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_25);
                break;
            case 26:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_26);
                break;
            case 27:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_27);
                break;
            case 28:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_28);
                break;
            case 29:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_29);
                break;
            case 30:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_30);
                break;
            case 31:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_31);
                break;

            case 32:
            // Codes 1000–1006 share templates with 32–38, numbered as code minus 968, so 1003 uses
            // REASON_35.
            case 1000:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_32);
                break;
            case 33:
            case 1001:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_33);
                break;
            case 34:
            case 1002:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_34);
                break;
            case 35:
            case 1003:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_35);
                break;
            case 36:
            case 1004:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_36);
                break;
            case 37:
            case 1005:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_37);
                break;
            case 38:
            case 1006:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_38);
                break;

            case 1010:
                // 1010 and 1011 have their own texts with no arguments.
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_1010);
                break;
            case 1011:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_1011);
                break;
            case 1012: {
                // The template gets the duration formatted by DateTimeFormatter; with null info
                // the placeholder is filled with an empty string.
                String str = "";
                if (info != null) {
                    str = DateTimeFormatter.formatDuration(info.getDuration());
                }
                reason = String.format(StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_1012), str);
                break;
            }
            case 1100:
                // 1100–1102 each map to their own resource.
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_1100);
                break;
            case 1101:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_1101);
                break;
            case 1102:
                reason = StringUtil.getString(R.string.RS_WHYDISCONNECT_REASON_1102);
                break;

            default:
                // Any other code, including 9, 18, 19 and values between groups, gets the generic
                // disconnected text.
                reason = StringUtil.getString(R.string.RS_DISCONNECTED);
                break;
        }

        // For example, code 1003 returns REASON_35's text followed by "(1003)".
        return reason + "(" + reasonCode + ")";
    }
}
