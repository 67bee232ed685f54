/*
 * Enumerates OEM identities, each with an app-side code and a core OEM id, and maps names or codes
 * back to constants.
 */
package com.zennenor.android.rasmobile;

public enum OemIdType {

    OEM_ID_TYPE1 (0),
    OEM_ID_ADT (1, 1001),
    OEM_ID_REVO (2, 1003),
    OEM_ID_SECURIX (3, 1011),
    OEM_ID_PACOM (4, 1002),
    OEM_ID_SPECO (5, 1004),
    OEM_ID_SIEMENS (6, 1005),
    OEM_ID_ATV (7, 1013),
    OEM_ID_TIS (8, 1007),
    OEM_ID_SYSCOM (9, 1012),
    OEM_ID_SKT (10),
    OEM_ID_S1 (11, 1008),
    OEM_ID_IDIS (12, 1010),
    OEM_ID_IDIS_KOREA (13),
    OEM_ID_KT (14, 1006),
    OEM_ID_HDPRO (15, 1009),
    OEM_ID_INIT (16),
    OEM_ID_APOLLO (17),
    OEM_ID_COSTAR (18),
    OEM_ID_TBEYE(19),
    UNKNOWN (-1);

    private int code = -1;
    /**
     * Constants declared with one argument keep this default, so OEM_ID_TYPE1 has value 0 and
     * toREDOEMID 1000.
     */
    private int redOemId = 1000;

    OemIdType(int val) {
        code = val;
    }

    OemIdType(int val, int redOemId) {
        code = val;
        this.redOemId = redOemId;
    }

    /**
     * Matches the exact constant name, case-sensitive; a null or unmatched name gives
     * OEM_ID_TYPE1, not UNKNOWN.
     */
    public static OemIdType fromName(String val) {
        OemIdType ret = OEM_ID_TYPE1;

        for (OemIdType eachType : values()) {
            if (eachType.name().equals(val)) {
                ret = eachType;
                break;
            }
        }

        return ret;
    }

    /**
     * Falls back the same way: fromValue(99) gives OEM_ID_TYPE1, while fromValue(-1) gives
     * UNKNOWN.
     */
    public static OemIdType fromValue(int val) {
        OemIdType ret = OEM_ID_TYPE1;

        for (OemIdType eachType : values()) {
            if (eachType.value() == val) {
                ret = eachType;
                break;
            }
        }

        return ret;
    }

    public int toREDOEMID() { return redOemId;}

    public int value() { return code; }

}
