package com.velmenia.mobile.views.activities.main;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.velmenia.mobile.R;
import com.velmenia.mobile.utils.Utils;

import java.util.Arrays;
import java.util.Collection;

/**
 * Camera scanner for barcodes and QR codes, that also reads NFC tags while it is in the
 * foreground. The first code read ends the screen with RESULT_OK and the extras "code" (the text
 * read, or the tag id in hex) and "isNfc". With "f_bind" in the launching intent the bind is
 * echoed back.
 */
public class BarcodeScanner extends AppCompatActivity {

    private static final int CAMERA_PERMISSION_REQUEST = 1;

    private DecoratedBarcodeView barcodeView;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private boolean codeRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        barcodeView = findViewById(R.id.barcodeScanner);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(getDecodeFormats()));
        barcodeView.setStatusText(getString(getHintResource()));
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (result.getText() != null) {
                    onCodeRead(result.getText(), false);
                }
            }
        });

        // NFC tags are dispatched to this screen while it is resumed; SINGLE_TOP makes them arrive
        // in onNewIntent.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);

        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST && hasCameraPermission()) {
            resumeCamera();
        }
    }

    private void resumeCamera() {
        try {
            barcodeView.resume();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * The formats the camera decodes.
     */
    protected Collection<BarcodeFormat> getDecodeFormats() {
        return Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
    }

    protected int getHintResource() {
        return R.string.scanner_barcode_hint;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the camera permission only NFC tags can be read until it is granted.
        if (hasCameraPermission()) {
            resumeCamera();
        }
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (id == null && tag != null) {
                id = tag.getId();
            }
            if (id != null) {
                onCodeRead(toHex(id), true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the code to the caller and closes the screen. Only the first code counts.
     */
    public void onCodeRead(String code, boolean isNfc) {
        if (codeRead) {
            return;
        }
        codeRead = true;

        Intent result = new Intent();
        result.putExtra("code", code);
        result.putExtra("isNfc", isNfc);
        if (getIntent().hasExtra("f_bind")) {
            result.putExtra("f_bind", getIntent().getStringExtra("f_bind"));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
