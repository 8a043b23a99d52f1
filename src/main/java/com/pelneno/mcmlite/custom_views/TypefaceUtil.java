package com.pelneno.mcmlite.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

public class TypefaceUtil {

    private static final String TAG = "TypefaceUtil";

    /**
     * Puts the font from the assets into the system font map under the given family name, so that
     * views asking for that family get it.
     */
    @SuppressWarnings("unchecked")
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            Field systemFontMap = Typeface.class.getDeclaredField("sSystemFontMap");
            systemFontMap.setAccessible(true);
            ((Map<String, Typeface>) systemFontMap.get(null)).put(defaultFontNameToOverride, customFontTypeface);
        } catch (Exception e) {
            Log.e(TAG, "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride, e);
        }
    }
}
