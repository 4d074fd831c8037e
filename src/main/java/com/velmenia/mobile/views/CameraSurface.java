package com.velmenia.mobile.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velmenia.mobile.utils.Utils;

import java.util.List;

/**
 * Camera preview for OCRScan: shows the back camera's preview in portrait, with the preview size
 * whose aspect ratio is closest to the screen's. A null camera (none could be opened) leaves the
 * surface empty.
 */
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;
    private final DisplayMetrics metrics;

    public CameraSurface(Context context, Camera camera, DisplayMetrics metrics) {
        super(context);
        this.camera = camera;
        this.metrics = metrics;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            // The preview is shown in portrait; OCRScan rotates the taken picture by the same 90°.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) return;
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is stopped and released by the activity in onPause.
    }

    /**
     * Camera sizes are landscape, the screen is portrait: the screen's height/width ratio is
     * compared with each size's width/height.
     */
    private Camera.Size getBestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty() || metrics == null || metrics.widthPixels == 0) return null;
        double targetRatio = (double) metrics.heightPixels / metrics.widthPixels;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - targetRatio);
            if (diff < bestDiff || (diff == bestDiff && best != null && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
