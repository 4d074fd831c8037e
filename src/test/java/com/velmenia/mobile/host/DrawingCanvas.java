package com.velmenia.mobile.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNativeCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screen's drawing under Robolectric's legacy graphics (the tests' mode), whose Canvas records
 * what is drawn but puts no pixels into its bitmap: a point drawn on a bitmap's canvas, as a
 * finger's stroke on a drawing view (the signature pad) is drawn, is painted into that bitmap, a
 * dot as wide as the paint's stroke in the paint's colour. So the picture the app reads back holds
 * what the user drew. NATIVE graphics (the start on x86) keep Robolectric's own native canvas,
 * which draws for real. Registered in robolectric.properties.
 */
@Implements(value = Canvas.class, isInAndroidSdk = false, shadowPicker = DrawingCanvas.Picker.class)
public class DrawingCanvas extends ShadowLegacyCanvas {

    @Implementation
    protected void drawPoint(float x, float y, Paint paint) {
        Bitmap bitmap = ReflectionHelpers.getField(realCanvas, "mBitmap");
        if (bitmap == null || !bitmap.isMutable()) {
            return;
        }
        int radius = Math.max(0, Math.round(paint.getStrokeWidth() / 2));
        int cx = Math.round(x);
        int cy = Math.round(y);
        for (int px = cx - radius; px <= cx + radius; px++) {
            for (int py = cy - radius; py <= cy + radius; py++) {
                boolean inside = (px - cx) * (px - cx) + (py - cy) * (py - cy) <= radius * radius;
                if (inside && px >= 0 && py >= 0 && px < bitmap.getWidth() && py < bitmap.getHeight()) {
                    bitmap.setPixel(px, py, paint.getColor());
                }
            }
        }
    }

    /** LEGACY graphics: this class; NATIVE: Robolectric's native canvas. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(DrawingCanvas.class, ShadowNativeCanvas.class);
        }
    }
}
