/*
 * Maps integer style ids to a Typeface and a text size. getTypeface needs ResourceHolder's
 * AssetManager to be set first and otherwise returns null. With custom typefaces enabled, it hands
 * off to the nested TypefaceLoader, which creates each of its two asset fonts once, on first
 * request, and then reuses it. getTextSize picks one of two size tables based on the build's OEM
 * id.
 */
package com.zennenor.android.rasmobile.activity.theme;

import android.graphics.Typeface;

import com.zennenor.android.rasmobile.BuildInfo;
import com.zennenor.android.rasmobile.OemIdType;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;

public class FontStyles {

    // Style 1 is bold, any other style is regular.
    public static Typeface getTypeface(final int styleId) {

        Typeface ret = null;

        // This check runs before anything else, so with no AssetManager set even the built-in
        // defaults are not returned, and callers must handle null.
        if(ResourceHolder.getInstance().getAssetManager() == null) {
            ret = null;
        }
        else if(OemFeatures.useCustomTypefaces()) {
            // On this path the rule above does not hold: TypefaceLoader gives only style 0 the
            // regular font, so style 2 gets bold here but regular in the branches below.
            ret = TypefaceLoader.getTypeface(styleId);
        }
        else if(styleId == 1) {
            ret = Typeface.DEFAULT_BOLD;
        }
        else {
            ret = Typeface.DEFAULT;
        }

        return ret;
    }

    public static float getTextSize(final int styleId) {

        // The 16 survives only for 11211211 (and 11211414 on the IDIS OEMs), whose cases break
        // without assigning; unlisted ids hit default and get 10.
        float ret = 16;

        // Both IDIS OEM ids share one table. It differs from the other table only for 11210112 (25
        // vs 23.3), 11211412 (19 vs 18) and 11211414 (16 vs 13.5).
        if(OemIdType.OEM_ID_IDIS == BuildInfo.getOemId() || OemIdType.OEM_ID_IDIS_KOREA == BuildInfo.getOemId()) {
            switch (styleId) {
                case 11210112:
                    ret = 25.0f;
                    break;

                case 11211211:
                case 11211414:
                    break;

                case 11211212:
                case 11211215:
                    ret = 12.5f;
                    break;

                case 11211412:
                    ret = 19.0f;
                    break;

                case 11211413:
                    ret = 14.5f;
                    break;

                case 11211415:
                case 11211416:
                    ret = 14.5f;
                    break;

                case 11212110:
                    ret = 15.0f;
                    break;

                case 11212210:
                case 11212310:
                case 11212311:
                    ret = 17.5f;
                    break;

                default:
                    ret = 10.0f;
                    break;
            }
        }
        else {
            switch(styleId) {
                case 11210112:
                    ret = 23.3f;
                    break;

                case 11211211:
                    break;

                case 11211212:
                case 11211215:
                    ret = 12.5f;
                    break;

                case 11211412:
                    ret = 18.0f;
                    break;

                case 11211413:
                    ret = 14.5f;
                    break;

                case 11211414:
                    ret = 13.5f;
                    break;

                case 11211415:
                case 11211416:
                    ret = 14.5f;
                    break;

                case 11212110:
                    ret = 15.0f;
                    break;

                case 11212210:
                case 11212310:
                case 11212311:
                    ret = 17.5f;
                    break;

                default:
                    ret = 10.0f;
                    break;
            }
        }

        return ret;
    }

    private static class TypefaceLoader {

        /**
         * These fields are static, so they are shared by all callers for the life of the class.
         * The AssetManager held at first creation is the one each font is built from.
         */
        private static Typeface regularTypeface = null;
        private static Typeface boldTypeface    = null;

        public static Typeface getTypeface(final int styleId) {

            Typeface ret = null;

            // Only style 0 maps to the regular asset font; every other id, including negative
            // ones, gets the bold font.
            if(styleId == 0) {
                if(regularTypeface == null) {
                    regularTypeface = Typeface.createFromAsset(
                            ResourceHolder.getInstance().getAssetManager(),
                            "ArchivoNarrow-Regular.ttf");
                }

                ret = regularTypeface;
            }
            else {
                if(boldTypeface == null) {
                    boldTypeface = Typeface.createFromAsset(
                            ResourceHolder.getInstance().getAssetManager(),
                            "ArchivoNarrow-Bold.ttf");
                }

                ret = boldTypeface;
            }

            return ret;
        }
    }
}
