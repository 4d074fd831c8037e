package com.velmenia.mobile.views.activities.form;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture for an image or file field. Extra "type" is "camera" (the device camera app,
 * MediaStore.ACTION_IMAGE_CAPTURE, writing into a cache file given as EXTRA_OUTPUT) or "gallery"
 * (ACTION_GET_CONTENT for an image). The picture is stored as a JPEG, longest side at most
 * MAX_SIDE, at the field's temp path (DeviceUtils.getImageSignatureFilePath of extra "f_bind"),
 * and that path is returned as extra "bitmap" with RESULT_OK. Cancelling returns RESULT_CANCELED.
 */
public class CameraActivity extends AppCompatActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int MAX_SIDE = 1600;

    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captureFile = new File(DeviceUtils.getFileUploadTempFilePath("camera"), "capture.jpg");
        if (savedInstanceState != null) return;

        try {
            if ("gallery".equals(getIntent().getStringExtra("type"))) {
                Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                gallery.setType("image/*");
                gallery.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(gallery, REQUEST_GALLERY);
            } else {
                captureFile.delete();
                Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", captureFile);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(camera, REQUEST_CAMERA);
            }
        } catch (Exception e) {
            // No camera or gallery app.
            Utils.logException(e);
            Toast.makeText(this, "No Intent available to handle action", Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        String path = DeviceUtils.getImageSignatureFilePath(getIntent().getStringExtra("f_bind"));
        boolean saved = false;
        try {
            // The camera app writes into EXTRA_OUTPUT; one that answers with the picture's Uri
            // instead is read like a gallery pick.
            if (requestCode == REQUEST_CAMERA && captureFile.exists() && captureFile.length() > 0) {
                saved = savePicture(Uri.fromFile(captureFile), new File(path));
                captureFile.delete();
            } else if (data != null && data.getData() != null) {
                saved = savePicture(data.getData(), new File(path));
            }
        } catch (Exception e) {
            Utils.logException(e);
        }

        if (saved) {
            Intent result = new Intent();
            result.putExtra("bitmap", path);
            result.putExtra("f_bind", getIntent().getStringExtra("f_bind"));
            setResult(Activity.RESULT_OK, result);
        } else {
            Toast.makeText(this, Language.getInstance().translate("toaster.An error occured"), Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * A JPEG that is small enough is copied byte for byte; anything else is decoded, scaled down
     * to MAX_SIDE and written as a JPEG.
     */
    private boolean savePicture(Uri source, File target) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        String type = bounds.outMimeType != null ? bounds.outMimeType : getContentResolver().getType(source);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);

        if ("image/jpeg".equals(type) && longest <= MAX_SIDE) {
            try (InputStream in = getContentResolver().openInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return target.length() > 0;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) return false;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.max(width, height) > MAX_SIDE) {
            float scale = (float) MAX_SIDE / Math.max(width, height);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return target.length() > 0;
    }
}
