package com.velmenia.mobile.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Bitmaps under Robolectric's LEGACY graphics (the tests' mode), with the pixels of a bitmap
 * made through a Matrix (turned, scaled) drawn as the platform draws them; LEGACY alone makes such
 * a bitmap blank. NATIVE graphics (the start on x86) keeps Robolectric's own native bitmaps.
 * Registered in robolectric.properties.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false, shadowPicker = PhoneBitmap.Picker.class)
public class PhoneBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        Bitmap made = ShadowLegacyBitmap.createBitmap(source, x, y, width, height, matrix, filter);
        if (made == source || matrix == null || matrix.isIdentity()) {
            return made;
        }
        BufferedImage region = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, x, y, width, height);
        region.setRGB(0, 0, width, height, pixels, 0, width);

        float[] v = new float[9];
        matrix.getValues(v);
        AffineTransform transform = new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
        // as the platform does, the turned region is moved so that its bounds start at (0, 0)
        Rectangle2D bounds = transform.createTransformedShape(new Rectangle2D.Float(0, 0, width, height)).getBounds2D();
        AffineTransform placed = AffineTransform.getTranslateInstance(-bounds.getX(), -bounds.getY());
        placed.concatenate(transform);

        BufferedImage drawn = new BufferedImage(made.getWidth(), made.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = drawn.createGraphics();
        if (filter) {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        }
        g.drawImage(region, placed, null);
        g.dispose();
        int[] out = drawn.getRGB(0, 0, drawn.getWidth(), drawn.getHeight(), null, 0, drawn.getWidth());
        made.setPixels(out, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        return made;
    }

    /** LEGACY graphics: this class; NATIVE: Robolectric's native bitmap. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(PhoneBitmap.class, ShadowNativeBitmap.class);
        }
    }
}
