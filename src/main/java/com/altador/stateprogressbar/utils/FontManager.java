/*
 * Loads the asset typeface named by Utils.fontName on first request and caches it in a static map
 * under that name, so repeat calls reuse one instance.
 */
package com.altador.stateprogressbar.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.altador.Utils;

import java.util.HashMap;
import java.util.Map;

public class FontManager {
    private static final Map<String, Typeface> mFontCache = new HashMap<>();

    public static Typeface getTypeface(Context context) {
        Typeface typeface = mFontCache.get(Utils.fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), Utils.fontName);
            mFontCache.put(Utils.fontName, typeface);
        }
        return typeface;
    }
}
