/*
 * Resolves an integer style id to a packed ARGB color int for the OEM the build reports. getColor
 * gives the main color, and getHighlightColor gives a second color that only a few ids have. Both
 * read BuildInfo.getOemId once and pick one of four switch tables: KT, the two IDIS ids together,
 * HDPRO, and a fallback for any other value. Each value comes from Color.rgb or a Color constant.
 * Neither method keeps state, so a result depends only on the id and the build's OEM id.
 */
package com.zennenor.android.rasmobile.activity.theme;

import android.graphics.Color;

import com.zennenor.android.rasmobile.BuildInfo;
import com.zennenor.android.rasmobile.OemIdType;

public class ThemeColors {

    // Returns 0 for styles without a color.
    public static int getColor(final int styleId) {

        // Left at 0 when no case matches. Every case assigns an opaque color, because Color.rgb
        // sets alpha to 0xFF and WHITE, BLACK and RED are opaque, so a 0 result can only mean the
        // id is unlisted. For example, 11211416, which FontStyles sizes, has no case here and
        // yields 0 under every OEM.
        int ret = 0;

        // Read once into a local so that every branch test compares against the same value. Any
        // OEM id other than KT, the two IDIS ids and HDPRO lands in the final else table.
        final OemIdType CURRENT_OEM_ID = BuildInfo.getOemId();

        // The four switches cover the same set of style ids, so the branch decides which color an
        // id gets but never whether it gets one.
        if(CURRENT_OEM_ID == OemIdType.OEM_ID_KT) {
            switch(styleId) {
                case 11210112:
                    // Same value as 11210211 in this table. Under IDIS both are 0xFF00BFD1, while
                    // the fallback gives 11210112 0xFF172C36 and 11210211 white.
                    ret = Color.WHITE;
                    break;
                case 11210211:
                    ret = Color.WHITE;
                    break;
                case 11211200:
                    // Color.rgb packs an opaque ARGB int, so (0x98, 0x98, 0x98) becomes
                    // 0xFF989898. KT and IDIS give 11211200 and 11211201 the same pair
                    // (0xFF989898, 0xFFD1D1D1), while HDPRO uses 0xFF195C7F and the fallback
                    // 0xFF9AA9AC for both.
                    ret = Color.rgb(0x98, 0x98, 0x98);
                    break;
                case 11211201:
                    ret = Color.rgb(0xD1, 0xD1, 0xD1);
                    break;
                case 11211211:
                    // 11211211, 11211212 and 11211213 each take 0xFF363636 here and in the IDIS
                    // table. HDPRO makes all three white, and the fallback makes them 0xFF2D2D2D.
                    ret = Color.rgb(0x36, 0x36, 0x36);
                    break;
                case 11211212:
                    ret = Color.rgb(0x36, 0x36, 0x36);
                    break;
                case 11211213:
                    ret = Color.rgb(0x36, 0x36, 0x36);
                    break;
                case 11211214:
                    // For 11211214, KT gives red, IDIS 0xFF018693, HDPRO 0xFF41C3FC, and the
                    // fallback 0xFFFFFFFF, which is the same int as Color.WHITE.
                    ret = Color.RED;
                    break;
                case 11211215:
                    // 11211215 and 11211412 are Color.BLACK (0xFF000000) in all four tables, and
                    // 11211413 is 0xFFC00000 in all four, so the OEM never changes these ids.
                    ret = Color.BLACK;
                    break;
                case 11211300:
                // Stacked labels fall through to one assignment, so 11211300 and 11211400 always
                // match: white in the KT, IDIS and HDPRO tables and 0xFFDBE6E8 in the fallback.
                case 11211400:
                    ret = Color.WHITE;
                    break;
                case 11211412:
                    ret = Color.BLACK;
                    break;
                case 11211413:
                    ret = Color.rgb(0xC0, 0x00, 0x00);
                    break;
                case 11211414:
                    // HDPRO alone uses 0xFF6D6C6C for this id and for 11214213. Its red channel is
                    // one step above the 0xFF6C6C6C of the other tables, so the ints differ.
                    ret = Color.rgb(0x6C, 0x6C, 0x6C);
                    break;
                case 11211415:
                    // IDIS and the fallback share 0xFF00A8B4 for 11211415, and IDIS also reuses it
                    // for 11212110, 11217115 and 11218103.
                    ret = Color.RED;
                    break;
                case 11212000:
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11212001:
                    ret = Color.rgb(0xCA, 0xCA, 0xCA);
                    break;
                case 11212100:
                    ret = Color.rgb(0xD1, 0xD1, 0xD1);
                    break;
                case 11212110:
                    // 11212110 gets a different color in each table: 0xFF373737 here, 0xFF00A8B4
                    // under IDIS, 0xFF8A8A8A under HDPRO and 0xFFF0F9FA in the fallback.
                    ret = Color.rgb(0x37, 0x37, 0x37);
                    break;
                case 11212200:
                case 11212300:
                    // 11212000, 11212200 and 11212300 come out 0xFFE8E8E8 in KT and IDIS, white in
                    // HDPRO, and 0xFFDBE6E8 in the fallback, so the three ids always match each
                    // other.
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11212210:
                case 11212310:
                case 11212311:
                    // (0x01, 0x01, 0x01) packs to 0xFF010101, a different int from Color.BLACK
                    // (0xFF000000). A caller comparing the result with Color.BLACK will therefore
                    // not match these ids.
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11213110:
                case 11213111:
                case 11213112:
                case 11213113:
                case 11213114:
                    // All five ids from 11213110 to 11213114 share one color in every table: red
                    // for KT and 0xFF00DCF1 for the other three.
                    ret = Color.RED;
                    break;
                case 11214111:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11214112:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11214200:
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11214211:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11214212:
                    ret = Color.rgb(0x6C, 0x6C, 0x6C);
                    // 11214212 also differs in every table: 0xFF6C6C6C for KT, 0xFF018693 for
                    // IDIS, 0xFF41C3FC for HDPRO and 0xFF172C36 for the fallback.
                    break;
                case 11214213:
                    ret = Color.rgb(0x6C, 0x6C, 0x6C);
                    break;
                case 11214300:
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11214311:
                    ret = Color.rgb(0xD8, 0xD8, 0xD8);
                    break;
                case 11214312:
                    ret = Color.rgb(0x50, 0x50, 0x50);
                    break;
                case 11214313:
                    ret = Color.rgb(0x81, 0x81, 0x81);
                    break;
                case 11214314:
                    ret = Color.rgb(0xC9, 0xC8, 0xC8);
                    break;
                case 11214315:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11214411:
                    // getHighlightColor returns the same 0xFFF98F8F for 11214411 under KT, so this
                    // id's main and highlight colors are equal.
                    ret = Color.rgb(0xF9, 0x8F, 0x8F);
                    break;
                case 11214412:
                    ret = Color.rgb(0x4C, 0x4B, 0x4B);
                    break;
                case 11214413:
                    // 11214413 is 0xFFCD0101 in all four tables.
                    ret = Color.rgb(0xCD, 0x01, 0x01);
                    break;
                case 11214414:
                    ret = Color.rgb(0x4C, 0x4B, 0x4B);
                    break;
                case 11214415:
                    ret = Color.rgb(0xCD, 0x01, 0x01);
                    break;
                case 11214416:
                    // KT is the only table where 11214416 is not white, yet getHighlightColor
                    // still returns white for this id under KT.
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11214511:
                    // 11214511 is 0xFF646464 in all four tables.
                    ret = Color.rgb(0x64, 0x64, 0x64);
                    break;
                case 11216011:
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11216012:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11217012:
                case 11217013:
                    ret = Color.rgb(0x24, 0x24, 0x24);
                    break;
                case 11217115:
                    ret = Color.RED;
                    break;
                case 11218103:
                    // This is the last id in each table; any higher id, such as 11218104, drops
                    // out of the switch with ret still 0.
                    ret = Color.RED;
                    break;
            }
        }
        else if(CURRENT_OEM_ID == OemIdType.OEM_ID_IDIS ||
                CURRENT_OEM_ID == OemIdType.OEM_ID_IDIS_KOREA) {
            // Serves both IDIS OEM ids, which getTextSize also groups together, so the two always
            // share sizes and colors.
            switch(styleId) {
                case 11210112:
                    ret = Color.rgb(0x00, 0xBF, 0xD1);
                    break;
                case 11210211:
                    ret = Color.rgb(0x00, 0xBF, 0xD1);
                    break;
                case 11211200:
                    ret = Color.rgb(0x98, 0x98, 0x98);
                    break;
                case 11211201:
                    ret = Color.rgb(0xD1, 0xD1, 0xD1);
                    break;
                case 11211211:
                    ret = Color.rgb(0x36, 0x36, 0x36);
                    break;
                case 11211212:
                    ret = Color.rgb(0x36, 0x36, 0x36);
                    break;
                case 11211213:
                    ret = Color.rgb(0x36, 0x36, 0x36);
                    break;
                case 11211214:
                    // 0xFF018693 is reused for 11214212 in this table.
                    ret = Color.rgb(0x01, 0x86, 0x93);
                    break;
                case 11211215:
                    ret = Color.BLACK;
                    break;
                case 11211300:
                case 11211400:
                    ret = Color.WHITE;
                    break;
                case 11211412:
                    ret = Color.BLACK;
                    break;
                case 11211413:
                    ret = Color.rgb(0xC0, 0x00, 0x00);
                    break;
                case 11211414:
                    ret = Color.rgb(0x6C, 0x6C, 0x6C);
                    break;
                case 11211415:
                    ret = Color.rgb(0x00, 0xA8, 0xB4);
                    break;
                case 11212000:
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11212001:
                    ret = Color.rgb(0xCA, 0xCA, 0xCA);
                    break;
                case 11212100:
                    ret = Color.rgb(0xD1, 0xD1, 0xD1);
                    break;
                case 11212110:
                    ret = Color.rgb(0x00, 0xA8, 0xB4);
                    break;
                case 11212200:
                case 11212300:
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11212210:
                case 11212310:
                case 11212311:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11213110:
                case 11213111:
                case 11213112:
                case 11213113:
                case 11213114:
                    ret = Color.rgb(0x00, 0xDC, 0xF1);
                    break;
                case 11214111:
                    // 11214111 gets a different color in each of the four tables: 0xFF010101 for
                    // KT, 0xFF009AA8 for IDIS, 0xFF0F5270 for HDPRO and 0xFF172C36 for the
                    // fallback.
                    ret = Color.rgb(0x00, 0x9A, 0xA8);
                    break;
                case 11214112:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11214200:
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11214211:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11214212:
                    ret = Color.rgb(0x01, 0x86, 0x93);
                    break;
                case 11214213:
                    ret = Color.rgb(0x6C, 0x6C, 0x6C);
                    break;
                case 11214300:
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11214311:
                    ret = Color.rgb(0xD8, 0xD8, 0xD8);
                    break;
                case 11214312:
                    ret = Color.rgb(0x50, 0x50, 0x50);
                    break;
                case 11214313:
                    ret = Color.rgb(0x81, 0x81, 0x81);
                    break;
                case 11214314:
                    ret = Color.rgb(0xC9, 0xC8, 0xC8);
                    break;
                case 11214315:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11214411:
                    // As under KT, getHighlightColor gives 11214411 this same value, 0xFF04B6C7.
                    ret = Color.rgb(0x04, 0xB6, 0xC7);
                    break;
                case 11214412:
                    ret = Color.rgb(0x4C, 0x4B, 0x4B);
                    break;
                case 11214413:
                    ret = Color.rgb(0xCD, 0x01, 0x01);
                    break;
                case 11214414:
                    ret = Color.rgb(0x4C, 0x4B, 0x4B);
                    break;
                case 11214415:
                    ret = Color.rgb(0xCD, 0x01, 0x01);
                    break;
                case 11214416:
                    ret = Color.WHITE;
                    break;
                case 11214511:
                    ret = Color.rgb(0x64, 0x64, 0x64);
                    break;
                case 11216011:
                    ret = Color.rgb(0xE8, 0xE8, 0xE8);
                    break;
                case 11216012:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11217012:
                case 11217013:
                    ret = Color.rgb(0x24, 0x24, 0x24);
                    break;
                case 11217115:
                    ret = Color.rgb(0x00, 0xA8, 0xB4);
                    break;
                case 11218103:
                    ret = Color.rgb(0x00, 0xA8, 0xB4);
                    break;
            }
        }
        else if(CURRENT_OEM_ID == OemIdType.OEM_ID_HDPRO) {
            // Ids 11211211 to 11211213, 11214311 and 11216012 are white in this table, where KT
            // and IDIS use darker values such as 0xFF363636 and 0xFF010101.
            switch(styleId) {
                case 11210112:
                    ret = Color.WHITE;
                    break;
                case 11210211:
                    ret = Color.WHITE;
                    break;
                case 11211200:
                    // 0xFF195C7F is shared by 11211200, 11211201 and 11216011 in this table.
                    ret = Color.rgb(0x19, 0x5C, 0x7F);
                    break;
                case 11211201:
                    ret = Color.rgb(0x19, 0x5C, 0x7F);
                    break;
                case 11211211:
                    ret = Color.WHITE;
                    break;
                case 11211212:
                    ret = Color.WHITE;
                    break;
                case 11211213:
                    ret = Color.WHITE;
                    break;
                case 11211214:
                    ret = Color.rgb(0x41, 0xC3, 0xFC);
                    break;
                case 11211215:
                    ret = Color.BLACK;
                    break;
                case 11211300:
                case 11211400:
                    ret = Color.WHITE;
                    break;
                case 11211412:
                    ret = Color.BLACK;
                    break;
                case 11211413:
                    ret = Color.rgb(0xC0, 0x00, 0x00);
                    break;
                case 11211414:
                    ret = Color.rgb(0x6D, 0x6C, 0x6C);
                    break;
                case 11211415:
                    ret = Color.rgb(0x4C, 0x70, 0x78);
                    break;
                case 11212000:
                    ret = Color.WHITE;
                    break;
                case 11212001:
                    ret = Color.rgb(0xCA, 0xCA, 0xCA);
                    break;
                case 11212100:
                    ret = Color.rgb(0xEF, 0xF3, 0xF6);
                    break;
                case 11212110:
                    ret = Color.rgb(0x8A, 0x8A, 0x8A);
                    break;
                case 11212200:
                case 11212300:
                    ret = Color.WHITE;
                    break;
                case 11212210:
                case 11212310:
                case 11212311:
                    ret = Color.BLACK;
                    break;
                case 11213110:
                case 11213111:
                case 11213112:
                case 11213113:
                case 11213114:
                    ret = Color.rgb(0x00, 0xDC, 0xF1);
                    break;
                case 11214111:
                    ret = Color.rgb(0x0F, 0x52, 0x70);
                    break;
                case 11214112:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11214200:
                    ret = Color.WHITE;
                    break;
                case 11214211:
                    ret = Color.BLACK;
                    break;
                case 11214212:
                    ret = Color.rgb(0x41, 0xC3, 0xFC);
                    break;
                case 11214213:
                    ret = Color.rgb(0x6D, 0x6C, 0x6C);
                    break;
                case 11214300:
                    ret = Color.WHITE;
                    break;
                case 11214311:
                    ret = Color.WHITE;
                    break;
                case 11214312:
                    // Same 0xFF343A3D as 11214412, both here and in the fallback table.
                    ret = Color.rgb(0x34, 0x3A, 0x3D);
                    break;
                case 11214313:
                    // 11214313 and 11214314 match each other here (0xFFC2CBCD) and in the fallback
                    // (0xFFB6C3C6). KT and IDIS give them different values: 0xFF818181 and
                    // 0xFFC9C8C8.
                    ret = Color.rgb(0xC2, 0xCB, 0xCD);
                    break;
                case 11214314:
                    ret = Color.rgb(0xC2, 0xCB, 0xCD);
                    break;
                case 11214315:
                    ret = Color.rgb(0x59, 0x59, 0x59);
                    break;
                case 11214411:
                    ret = Color.rgb(0x68, 0x6F, 0x72);
                    break;
                case 11214412:
                    ret = Color.rgb(0x34, 0x3A, 0x3D);
                    break;
                case 11214413:
                    ret = Color.rgb(0xCD, 0x01, 0x01);
                    break;
                case 11214414:
                    ret = Color.WHITE;
                    break;
                case 11214415:
                    // HDPRO alone gives 11214415 a red channel of 0xFF (0xFFFF0101); the other
                    // tables use 0xFFCD0101.
                    ret = Color.rgb(0xFF, 0x01, 0x01);
                    break;
                case 11214416:
                    ret = Color.WHITE;
                    break;
                case 11214511:
                    ret = Color.rgb(0x64, 0x64, 0x64);
                    break;
                case 11216011:
                    ret = Color.rgb(0x19, 0x5C, 0x7F);
                    break;
                case 11216012:
                    ret = Color.WHITE;
                    break;
                case 11217012:
                case 11217013:
                    ret = Color.BLACK;
                    break;
                case 11217115:
                    // 11217115 and 11218103 share 0xFF617174 here and in the fallback, while KT
                    // makes both red and IDIS 0xFF00A8B4.
                    ret = Color.rgb(0x61, 0x71, 0x74);
                    break;
                case 11218103:
                    ret = Color.rgb(0x61, 0x71, 0x74);
                    break;
            }
        }
        else {
            // Used when the OEM id matches none of the earlier tests. Unlike the other tables, it
            // gives 11212210, 11212310 and 11212311 separate cases: the first two get 0xFF172C36
            // and the last 0xFF010101.
            switch(styleId) {
                case 11210112:
                    ret = Color.rgb(0x17, 0x2C, 0x36);
                    break;
                case 11210211:
                    ret = Color.WHITE;
                    break;
                case 11211200:
                    ret = Color.rgb(0x9A, 0xA9, 0xAC);
                    break;
                case 11211201:
                    ret = Color.rgb(0x9A, 0xA9, 0xAC);
                    break;
                case 11211211:
                    ret = Color.rgb(0x2D, 0x2D, 0x2D);
                    break;
                case 11211212:
                    ret = Color.rgb(0x2D, 0x2D, 0x2D);
                    break;
                case 11211213:
                    ret = Color.rgb(0x2D, 0x2D, 0x2D);
                    break;
                case 11211214:
                    // (0xFF, 0xFF, 0xFF) packs to 0xFFFFFFFF, the same int as Color.WHITE, so a
                    // comparison with Color.WHITE matches this result.
                    ret = Color.rgb(0xFF, 0xFF, 0xFF);
                    break;
                case 11211215:
                    ret = Color.BLACK;
                    break;
                case 11211300:
                case 11211400:
                    ret = Color.rgb(0xDB, 0xE6, 0xE8);
                    break;
                case 11211412:
                    ret = Color.BLACK;
                    break;
                case 11211413:
                    ret = Color.rgb(0xC0, 0x00, 0x00);
                    break;
                case 11211414:
                    ret = Color.rgb(0x6C, 0x6C, 0x6C);
                    break;
                case 11211415:
                    ret = Color.rgb(0x00, 0xA8, 0xB4);
                    break;
                case 11212000:
                    ret = Color.rgb(0xDB, 0xE6, 0xE8);
                    break;
                case 11212001:
                    ret = Color.rgb(0xD2, 0xD2, 0xD2);
                    break;
                case 11212100:
                    ret = Color.rgb(0xBD, 0xCA, 0xCC);
                    break;
                case 11212110:
                    ret = Color.rgb(0xF0, 0xF9, 0xFA);
                    break;
                case 11212200:
                case 11212300:
                    ret = Color.rgb(0xDB, 0xE6, 0xE8);
                    break;
                case 11212210:
                    ret = Color.rgb(0x17, 0x2C, 0x36);
                    break;
                case 11212310:
                    ret = Color.rgb(0x17, 0x2C, 0x36);
                    break;
                case 11212311:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11213110:
                case 11213111:
                case 11213112:
                case 11213113:
                case 11213114:
                    ret = Color.rgb(0x00, 0xDC, 0xF1);
                    break;
                case 11214111:
                    ret = Color.rgb(0x17, 0x2C, 0x36);
                    break;
                case 11214112:
                    ret = Color.rgb(0x4A, 0x57, 0x5E);
                    break;
                case 11214200:
                    ret = Color.rgb(0xDB, 0xE6, 0xE8);
                    break;
                case 11214211:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    break;
                case 11214212:
                    ret = Color.rgb(0x17, 0x2C, 0x36);
                    break;
                case 11214213:
                    ret = Color.rgb(0x6C, 0x6C, 0x6C);
                    break;
                case 11214300:
                    ret = Color.rgb(0xE0, 0xEB, 0xED);
                    break;
                case 11214311:
                    ret = Color.rgb(0xCB, 0xD7, 0xD9);
                    break;
                case 11214312:
                    ret = Color.rgb(0x34, 0x3A, 0x3D);
                    break;
                case 11214313:
                    ret = Color.rgb(0xB6, 0xC3, 0xC6);
                    break;
                case 11214314:
                    ret = Color.rgb(0xB6, 0xC3, 0xC6);
                    break;
                case 11214315:
                    ret = Color.rgb(0x59, 0x59, 0x59);
                    break;
                case 11214411:
                    ret = Color.rgb(0x68, 0x6F, 0x72);
                    break;
                case 11214412:
                    ret = Color.rgb(0x34, 0x3A, 0x3D);
                    break;
                case 11214413:
                    ret = Color.rgb(0xCD, 0x01, 0x01);
                    break;
                case 11214414:
                    // 11214414 varies widely: 0xFF4C4B4B for KT and IDIS, white for HDPRO and
                    // 0xFFE8F4FA here. getHighlightColor gives it 0 under every OEM.
                    ret = Color.rgb(0xE8, 0xF4, 0xFA);
                    break;
                case 11214415:
                    ret = Color.rgb(0xCD, 0x01, 0x01);
                    break;
                case 11214416:
                    ret = Color.WHITE;
                    break;
                case 11214511:
                    ret = Color.rgb(0x64, 0x64, 0x64);
                    break;
                case 11216011:
                    ret = Color.rgb(0x9A, 0xA9, 0xAC);
                    break;
                case 11216012:
                    ret = Color.rgb(0x2D, 0x2D, 0x2D);
                    break;
                case 11217012:
                case 11217013:
                    ret = Color.rgb(0x01, 0x01, 0x01);
                    // 0xFF010101 here, where KT and IDIS use 0xFF242424 and HDPRO uses
                    // Color.BLACK.
                    break;
                case 11217115:
                    ret = Color.rgb(0x61, 0x71, 0x74);
                    break;
                case 11218103:
                    ret = Color.rgb(0x61, 0x71, 0x74);
                    break;
            }
        }

        return ret;
    }

    // Returns 0 for styles without a highlight color.
    public static int getHighlightColor(final int styleId) {

        // Starts at white rather than 0: cases that break without assigning keep white, and only
        // the default branch sets 0. For example, under KT 11214412 returns 0xFFFFFFFF, while
        // 11214414 hits the default and returns 0.
        int ret = Color.WHITE;

        // Read once, as in getColor, so the branch cannot change partway through the call.
        final OemIdType CURRENT_OEM_ID = BuildInfo.getOemId();

        if(CURRENT_OEM_ID == OemIdType.OEM_ID_KT) {
            // In every table only 11214411, 11214412, 11214413 and 11214416 can return non-zero.
            // Other ids that getColor colors, such as 11214414 and 11214415, get 0 here.
            switch(styleId) {
                case 11214411:
                    ret = Color.rgb(0xF9, 0x8F, 0x8F);
                    break;
                case 11214412:
                case 11214413:
                case 11214416:
                    break;
                default:
                    ret = 0;
                    break;
            }
        }
        else if(CURRENT_OEM_ID == OemIdType.OEM_ID_IDIS ||
                CURRENT_OEM_ID == OemIdType.OEM_ID_IDIS_KOREA) {
            switch(styleId) {
                case 11214411:
                    ret = Color.rgb(0x04, 0xB6, 0xC7);
                    break;
                case 11214412:
                case 11214413:
                case 11214416:
                    break;
                default:
                    ret = 0;
                    break;
            }
        }
        else if(CURRENT_OEM_ID == OemIdType.OEM_ID_HDPRO) {
            // 11214411 to 11214413 share 0xFFFFBA9E here, and 11214416 keeps white.
            switch(styleId) {
                case 11214411:
                case 11214412:
                case 11214413:
                    ret = Color.rgb(0xFF, 0xBA, 0x9E);
                    break;
                case 11214416:
                    break;
                default:
                    ret = 0;
                    break;
            }
        }
        else {
            // This table has no white case: all four highlighted ids, 11214416 included, get
            // 0xFFFFBA9E, so it is the only table whose highlight is never white.
            switch(styleId) {
                case 11214411:
                case 11214412:
                case 11214413:
                case 11214416:
                    ret = Color.rgb(0xFF, 0xBA, 0x9E);
                    break;
                default:
                    ret = 0;
                    break;
            }
        }

        return ret;
    }
}
