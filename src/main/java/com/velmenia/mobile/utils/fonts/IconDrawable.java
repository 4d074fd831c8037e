/*
 * Paints one glyph of the icon font centred in its bounds, so an icon can be used wherever Android
 * expects a Drawable. sizeDp and color return this for chaining and ask for a redraw. draw sizes
 * the text to the current bounds each time, so the icon scales with whatever bounds it is given.
 */
package com.velmenia.mobile.utils.fonts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.velmenia.mobile.utils.fonts.fontawesome.FontAwesomeIcons;

/**
 * A drawable showing one icon of the icon font, for menu items and buttons. The size is set with
 * sizeDp, the colour with color (black by default).
 */
public class IconDrawable extends Drawable {

    private final Context context;
    private final String glyph;
    private final Paint paint;
    /**
     * Stays -1 until sizeDp runs. As the intrinsic size, -1 means the drawable has no size of its
     * own.
     */
    private int size = -1;

    public IconDrawable(Context context, FontAwesomeIcons icon) {
        this.context = context;
        this.glyph = String.valueOf(icon.character());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontAwesomeIcons.typeface(context));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
    }

    public IconDrawable sizeDp(int dp) {
        // For example, 24 dp on a density-3.0 screen gives 72 px, and the cast drops any fraction.
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // Setting square bounds here lets a menu item or button use the drawable without calling
        // setBounds itself.
        setBounds(0, 0, size, size);
        invalidateSelf();
        return this;
    }

    public IconDrawable color(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The glyph's text size equals the bounds' height, so a 72 px square gets a 72 px glyph.
        paint.setTextSize(bounds.height());
        Rect textBounds = new Rect();
        paint.getTextBounds(glyph, 0, 1, textBounds);
        // Moves the baseline so the glyph's own ink box is centred vertically. For example, a
        // bounds centre of 36 and a glyph box from -60 to 0 (centre -30) give a baseline of 66.
        float baseline = bounds.exactCenterY() - textBounds.exactCenterY();
        // Horizontal centring comes from Align.CENTER, so x is just the centre of the bounds.
        canvas.drawText(glyph, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because only the glyph's pixels are painted and the rest of the bounds shows
        // through.
        return PixelFormat.TRANSLUCENT;
    }
}
