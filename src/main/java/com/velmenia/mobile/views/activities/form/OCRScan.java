/*
 * Takes a camera photo, crops it to the on-screen crop frame and sends it as a Base64 JPEG to
 * ApiGoogleVision.scanOCR, which reports back through the VisionContract methods. onResume either
 * requests camera permission or opens the camera and attaches a preview surface, and onPause
 * releases both so that the next resume starts fresh. The scan button disables itself and takes a
 * picture, and onPictureTaken stops the preview and hands the converted image to the OCR call.
 * onSuccess returns "scannedContent" with the echoed "f_bind", while onFailure and onError restart
 * the preview and re-enable the button.
 */
package com.velmenia.mobile.views.activities.form;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.VisionContract;
import com.velmenia.mobile.network.calls.ApiGoogleVision;
import com.velmenia.mobile.views.CameraSurface;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class OCRScan extends AppCompatActivity implements Camera.PictureCallback, VisionContract {

    /**
     * This request code is matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION = 101;

    /**
     * Null until initSurface opens the camera, and null again after onPause releases it;
     * takePicture and the failure callbacks check it before use.
     */
    private Camera camera;
    private CameraSurface cameraSurface;
    /**
     * Filled in onCreate and handed to CameraSurface.
     */
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Taken from the launching intent and returned unchanged in onSuccess.
     */
    private String fBind = "";

    @BindView(R.id.surfaceContainer)
    FrameLayout surfaceContainer;

    @BindView(R.id.cropArea)
    FrameLayout cropArea;

    @BindView(R.id.scanTextButton)
    Button scanTextButton;

    @BindView(R.id.dummyView)
    View dummyView;

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocrscan);
        ButterKnife.bind(this);

        this.setTitle("Scansione testuale");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fBind = getIntent().getStringExtra("f_bind");

        //fullscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

    }

    @Override
    protected void onResume() {
        super.onResume();

        //controllo permessi
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which either starts the surface or
            // closes the screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION);
        } else {
            initSurface();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            // Removing the old surface lets initSurface add a new one with the next camera on
            // resume.
            surfaceContainer.removeView(cameraSurface);
        }
    }

    //listener al click sul bottone
    @SuppressWarnings("unused")
    @OnClick(R.id.scanTextButton)
    void takePicture() {
        if (camera == null) {
            Toasty.error(this, "Fotocamera non disponibile", Toast.LENGTH_LONG).show();
            return;
        }
        // The button stays disabled until onFailure or onError, so a second capture cannot start
        // while one is pending.
        scanTextButton.setEnabled(false);
        Toast.makeText(this,"Scansione dell'immagine in corso ...",Toast.LENGTH_LONG).show();
        camera.takePicture(null, null, this);
    }

    //listener al click sulla back della toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            this.finish();
        return true;
    }

    private void initSurface() {
        // Both onResume and the permission result call this, and the guard stops a second open
        // while a camera is held.
        if (camera != null) return;
        camera = getCameraInstance();
        cameraSurface = new CameraSurface(this, camera, metrics);
        surfaceContainer.addView(cameraSurface);
    }

    private Camera getCameraInstance() {
        Camera c = null;
        try {
            // Any exception from Camera.open is printed, and null is returned in its place.
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //noinspection SwitchIntDef
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // An empty result array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initSurface();
                } else {
                    Toasty.info(this,"E' necessario fornire l'autorizzazione per continuare").show();
                    finish();
                }
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The preview stays stopped while OCR runs, and only the failure callbacks start it again.
        camera.stopPreview();
        String base64 = adjustAndConvert(data);
        //qui chiamata vision OCR
        ApiGoogleVision.scanOCR(base64, this);
    }

    //aggiustamento dell'immagine e conversione a Base 64
    private String adjustAndConvert(byte[] data) {
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

        //usando la matrice ruoto l'immagine
        Matrix matrix = new Matrix();
        // A 90-degree rotation swaps the dimensions, so for example a 4000x3000 capture becomes
        // 3000x4000.
        matrix.postRotate(90);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        //ricavo le size dell'immagine
        int width = rotatedBitmap.getWidth(),height = rotatedBitmap.getHeight();

        //calcolo la percentuale di aspect ratio della foto rispetto alla surface che contiene la surfaceview
        double widthScaledPercentage = (double)width/(double)surfaceContainer.getWidth();
        double heightScaledPercentage = (double)height/(double)surfaceContainer.getHeight();

        //creo una bitmap ritagliata
        rotatedBitmap = Bitmap.createBitmap(rotatedBitmap,
                (int)(cropArea.getX()*widthScaledPercentage),
                (int)(cropArea.getY()*heightScaledPercentage),
                (int)(cropArea.getWidth()*widthScaledPercentage),
                (int)(cropArea.getHeight()*heightScaledPercentage),null,true);

        //comprimo la foto
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 70, and the cropped bitmap is recycled only
        // after its bytes have been copied out.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        rotatedBitmap.recycle();

        //chiudo lo stream
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(byteArray, Base64.DEFAULT);

    }

    @Override
    public void onSuccess(String scannedContent) {
        // The result carries the recognized text under "scannedContent", next to the f_bind value
        // it was launched with.
        setResult(RESULT_OK, new Intent()
                .putExtra("scannedContent", scannedContent)
                .putExtra("f_bind", fBind));
        finish();
    }

    @Override
    public void onFailure() {
        Toasty.info(this,"Non è stato trovato alcun risultato", Toast.LENGTH_LONG).show();
        // The null check covers the case where onPause released the camera while OCR was running.
        if (camera != null) camera.startPreview();
        scanTextButton.setEnabled(true);
    }

    @Override
    public void onError(String message) {
        Toasty.error(this, message, Toast.LENGTH_LONG).show();
        if (camera != null) camera.startPreview();
        scanTextButton.setEnabled(true);
    }

}
