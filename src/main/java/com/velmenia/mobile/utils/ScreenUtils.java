/*
 * Screen and drawing helpers. Screen size and dp-to-pixel results are kept in static fields after
 * the first lookup, and later calls return the kept values without asking the Context again.
 * Colour darkening and rounded ripple button backgrounds are built with the graphics APIs. The
 * padded width combines the kept width with a kept 20dp conversion.
 */
package com.velmenia.mobile.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;

public class ScreenUtils {

    /**
     * Maps dp values to the pixel values computed by dip2px; entries are never removed, so the
     * density seen on first use holds for later calls.
     */
    private static HashMap<Integer, Integer> dips = new HashMap<>();
    private static int screenWidth, screenHeight;


    public static int getScreenWidth(Context mContext) {
        // Zero means not yet measured; one lookup fills both width and height, so a later
        // getScreenHeight call reuses it.
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context mContext) {
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        return screenHeight;
    }

    public static int dip2px(Context mContext, int dp) {

        if (dips.containsKey(dp)) {
            return dips.get(dp);
        }

        // The map is checked before this, so a null context still gets a stored value; only a dp
        // not yet stored returns 0, and that 0 is not stored.
        if (mContext == null) return 0;

        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());

        dips.put(dp, px);

        return px;
    }

    public static boolean isXLargeScreen(Context context) {

        // Keeps only the size bits of screenLayout and compares them against the xlarge size
        // constant.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;

    }

    public static int darker(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Each colour channel is scaled to 70% and truncated, while alpha stays unchanged: red 200
        // becomes 140, and 255 becomes 178.
        float darkenBy = 0.7f;

        return Color.argb(a,
                Math.max((int) (r * darkenBy), 0),
                Math.max((int) (g * darkenBy), 0),
                Math.max((int) (b * darkenBy), 0)
        );
    }

    /**
     * Unlike dip2px this result is not stored; adding 0.5 before the cast rounds to the nearest
     * pixel, so 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPixels(Context context, int dp) {

        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }


    @TargetApi(21)
    private static Drawable createButtonBackgroundDrawableLollipop(int topColor, int bottomColor, int cornerRadius) {
        // topColor fills the rounded rectangle shown at rest, and bottomColor is the ripple colour
        // drawn over it on touch.
        Drawable rippleBg = createButtonBackgroundDrawableBase(topColor, cornerRadius);
        ColorStateList colorList = ColorStateList.valueOf(bottomColor);
        return new RippleDrawable(colorList, rippleBg, null);
    }

    private static Drawable createButtonBackgroundDrawableBase(int colour, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setColor(colour);
        return gradientDrawable;
    }

    public static int getPaddedScreenDimensionWidth(Activity activity) {
        // Subtracts 20dp in total, so a 1080px wide screen at density 3 gives 1080 - 60 = 1020.
        return getScreenWidth(activity) - dip2px(activity, 20);
    }
}
