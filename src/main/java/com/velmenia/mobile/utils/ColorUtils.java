/*
 * Picks a dark or a light colour to contrast with a given colour, parsing each of the two colours
 * once and caching the result.
 */
package com.velmenia.mobile.utils;

import android.graphics.Color;

public class ColorUtils {

    private static final String DARK_CONTRAST_COLOR = "#333333";
    private static final String LIGHT_CONTRAST_COLOR = "#DDDDDD";
    private static int cacheDarkColor;
    private static int cacheLightColor;

    public static int getContrastColor(int color) {
        // This is a weighted brightness from 0 to 255: white gives 255 and returns the dark
        // colour, while pure red gives about 76 and returns the light colour.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        if (luminance > 128.0){
            return getCacheDarkColor();
        }
        else{
            return getCacheLightColor();
        }
    }

    private static int getCacheDarkColor() {
        // Zero marks a colour that has not been parsed yet.
        if (cacheDarkColor == 0) {
            cacheDarkColor = Color.parseColor(DARK_CONTRAST_COLOR);
        }
        return cacheDarkColor;
    }

    private static int getCacheLightColor() {
        if (cacheLightColor == 0) {
            cacheLightColor = Color.parseColor(LIGHT_CONTRAST_COLOR);
        }
        return cacheLightColor;
    }

    public static boolean isDarkContrastColor(int color) {
        return color == getCacheDarkColor();
    }
}
