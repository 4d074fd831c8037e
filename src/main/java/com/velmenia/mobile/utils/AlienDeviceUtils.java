/*
 * Drives the handheld's barcode and RFID readers through static state shared by all callers.
 * showQRScanner and startRFIDScan open or reuse a reader, show an indefinite Snackbar and pass
 * each read value to the callback on the UI thread. hideQRScanner and hideRFIDScanner stop the
 * reader and dismiss that Snackbar. A QR scan is not started while either reader is running, and
 * it ends by itself after six seconds through a delayed runnable on a shared Handler. The barcode
 * reader is only created and started when the device model is the Alien H450.
 */
package com.velmenia.mobile.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.alien.barcode.BarcodeCallback;
import com.alien.barcode.BarcodeReader;
import com.alien.rfid.Mask;
import com.alien.rfid.RFID;
import com.alien.rfid.RFIDReader;
import com.alien.rfid.ReaderException;
import com.google.android.material.snackbar.Snackbar;
import com.velmenia.mobile.interfaces.OnQRorRFIDScanned;
import com.velmenia.mobile.models.Language;

public class AlienDeviceUtils {

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that first loads
     * this class.
     */
    private static Handler h = new Handler();
    private static BarcodeReader barcodeReader;
    private static RFIDReader rfidReader;
    private static boolean isInDiscoverQrMode;
    private static boolean isInDiscoverRFIDMode;
    private static Snackbar snackbar;
    private static Snackbar qrsnackbar;
    /**
     * A single instance is kept so hideQRScanner can cancel the pending timeout with
     * removeCallbacks.
     */
    private static StopQrRunnable stopQrRunnable;
    /**
     * RSSI threshold that only tags read with a higher value pass: for example, -35 is reported
     * and -52 is dropped.
     */
    private static int TAG_REQUESTED_POWER = -40;


    public static boolean isRunningQR() {
        return barcodeReader != null && barcodeReader.isRunning();
    }


    public static boolean isRunningRFID() {
        return rfidReader != null && rfidReader.isRunning();
    }

    public static void showQRScanner(Activity activity, OnQRorRFIDScanned callback) {
        // Returning early while a reader runs means a repeated call posts no second timeout and
        // shows no second Snackbar.
        if (rfidReader != null && rfidReader.isRunning()) {
            return;
        }
        if (barcodeReader != null && barcodeReader.isRunning()) {
            return;
        }

        isInDiscoverQrMode = true;
        qrsnackbar = Snackbar.make(activity.findViewById(android.R.id.content), Language.getInstance().translate("SCAN QR ACTIVE"), Snackbar.LENGTH_INDEFINITE);
        qrsnackbar.show();

        if (DeviceUtils.isAlienH450Device()) {
            if (barcodeReader == null) {
                barcodeReader = new BarcodeReader(activity);
            }

            if (barcodeReader.isRunning()) {
                hideQRScanner(activity);
            }
        }


        if (DeviceUtils.isAlienH450Device()) {
            barcodeReader.start(new BarcodeCallback() {
                @Override
                public void onBarcodeRead(String s) {
                    // The read value is posted to the UI thread so the callback can work with
                    // views.
                    activity.runOnUiThread(() -> callback.onQRorRFIDScanned(s));
                }
            });
        }

        if (stopQrRunnable == null) {
            stopQrRunnable = new StopQrRunnable(activity);
        } else {
            // The runnable is reused but pointed at the current activity, so the timeout hides the
            // scanner and refreshes the menu of the screen that started it.
            stopQrRunnable.setActivity(activity);
        }

        // The scan ends after 6000 ms unless hideQRScanner removes this callback first.
        h.postDelayed(stopQrRunnable, 6000);
        activity.invalidateOptionsMenu();
    }

    public static void hideQRScanner(Activity activity) {
        isInDiscoverQrMode = false;
        if (qrsnackbar != null && qrsnackbar.isShown()) {
            qrsnackbar.dismiss();
        }
        // Cancels the pending timeout so a manual stop is not followed by a second hide.
        h.removeCallbacks(stopQrRunnable);
        if (DeviceUtils.isAlienH450Device()) {
            barcodeReader.stop();
        }
        activity.invalidateOptionsMenu();
    }

    private static class StopQrRunnable implements Runnable {
        private Activity activity;

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        StopQrRunnable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            hideQRScanner(activity);
        }
    }

    public static void startRFIDScan(Activity activity, OnQRorRFIDScanned callback) {
        try {
            isInDiscoverRFIDMode = true;
            activity.invalidateOptionsMenu();
            // A reader that exists but is not running is closed and reopened rather than reused.
            if (rfidReader == null || !rfidReader.isRunning()) {
                if (rfidReader != null) {
                    rfidReader.close();
                    rfidReader = null;
                }
                rfidReader = RFID.open();
                // The reader runs at half its maximum power, using integer division.
                rfidReader.setPower(rfidReader.getMaxPower() / 2);
            }
            snackbar = Snackbar.make(activity.findViewById(android.R.id.content), Language.getInstance().translate("SCAN RFID ACTIVE"), Snackbar.LENGTH_INDEFINITE)
                    .setAction(Language.getInstance().translate("CANCEL"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideRFIDScanner();
                        }
                    });
            snackbar.show();

            rfidReader.inventory(tag -> {
                Logger.debug("VELMENIA", "power " + tag.getRSSI());
                // Each inventoried tag's RSSI is logged, but only tags above TAG_REQUESTED_POWER
                // reach the callback, which receives the EPC on the UI thread.
                if (tag.getRSSI() > TAG_REQUESTED_POWER) {
                    activity.runOnUiThread(() -> callback.onQRorRFIDScanned(tag.getEPC()));
                }
            }, Mask.maskEPC(""));

        } catch (ReaderException e) {
            // If the reader fails, the scan is torn down and the options menu is rebuilt.
            e.printStackTrace();
            hideRFIDScanner();
            activity.invalidateOptionsMenu();
        }
    }

    public static void hideRFIDScanner() {
        isInDiscoverRFIDMode = false;
        try {
            // Only a running reader is stopped and closed, and clearing the field makes the next
            // startRFIDScan open a fresh one.
            if (rfidReader!=null && rfidReader.isRunning()) {
                rfidReader.stop();
                rfidReader.close();
                rfidReader = null;
            }
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

}
