/*
 * Loads Roboto typefaces from the app's assets and caches each one in a static map keyed by
 * FontType. getTypeFace creates the Typeface from its asset path on a miss, stores it, and returns
 * the cached instance on later calls for the process lifetime.
 */
package com.dormezo.activities.custom_views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {
    public enum FontType {
        ROBOTO_LIGHT("fonts/Roboto-Light.ttf"),
        ROBOTO_BOLD("fonts/Roboto-Bold.ttf"),
        ROBOTO_REGULAR("fonts/Roboto-Regular.ttf"),;

        private final String mPathToFontFile;

        private FontType(String pathToFontFile) {
            mPathToFontFile = pathToFontFile;
        }
    }

    private static final Map<FontType,Typeface> mTypefacesMap = new HashMap<FontLoader.FontType, Typeface>();

    public static Typeface getTypeFace(Context context, FontType type){
        Typeface typeface = mTypefacesMap.get(type);
        if (typeface==null){
            // Only the context's assets are used, so any Context yields the same typeface.
            typeface = Typeface.createFromAsset(context.getAssets(), type.mPathToFontFile);
            mTypefacesMap.put(type, typeface);
        }

        return typeface;
    }
}
