/*
 * Caches Typeface objects by asset path in a static map, so each font file is read from the assets
 * once per process.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The SDK's fonts, read from the assets (assets/fonts/) once each.
 */
public class FontManagerUtil {

    public enum FONT_TYPE {
        BARIO_BOLD("fonts/Bario-Bold.ttf");

        private final String mValue;

        FONT_TYPE(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    private static final HashMap<String, Typeface> sFonts = new HashMap<String, Typeface>();

    /** The font at that path in the assets (a FONT_TYPE's value). */
    public static synchronized Typeface getFont(Context context, String fontPath) {
        Typeface typeface = sFonts.get(fontPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            sFonts.put(fontPath, typeface);
        }
        return typeface;
    }
}
