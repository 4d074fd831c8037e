package com.velmenia.mobile.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The phone's camera (android.hardware.Camera): a picture taken shows what is in front of the lens,
 * an image the host puts there ({@link Devices#camera}); with none, a plain grey scene. The
 * picture comes as the back camera's sensor gives it, a JPEG turned a quarter to the left of the
 * scene (sensor orientation 90°), to the JPEG callback on the main thread. Registered in
 * robolectric.properties.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    private static volatile BufferedImage scene;

    @RealObject
    private Camera camera;

    /** Puts the image in that file in front of the lens (upright, as the user holds the phone). */
    public static void show(File image) throws IOException {
        BufferedImage read = ImageIO.read(image);
        if (read == null) {
            throw new IOException("not an image: " + image);
        }
        scene = read;
    }

    @Resetter
    public static void reset() {
        scene = null;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        byte[] picture = sensorJpeg(scene);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, camera);
            }
        });
    }

    /** The scene (grey when none) turned a quarter to the left, as JPEG. */
    private static byte[] sensorJpeg(BufferedImage upright) {
        if (upright == null) {
            upright = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = upright.createGraphics();
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 480, 640);
            g.dispose();
        }
        int w = upright.getWidth();
        int h = upright.getHeight();
        BufferedImage sensor = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                sensor.setRGB(y, w - 1 - x, upright.getRGB(x, y));
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(sensor, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
