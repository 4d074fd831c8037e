/*
 * Stand-in for the Alien H450 SDK (com.alien.barcode, a device SDK not served by any registry):
 * the handheld's built-in barcode/QR scanner. There is no scanner here, so what it reads is what
 * the host (the app's start program, a test) puts in front of it:
 *
 *     com.alien.barcode.BarcodeReader.deliverScan("WARE-0042");
 *
 * Each code fed is read once: at once by the scan that is running, or else by the next start().
 * The code reaches that scan's BarcodeCallback on the scanner's reader thread ("alien-barcode"),
 * as on the device (the app hops to the UI thread itself). With nothing fed a scan reads nothing
 * until stop(). The device is one: the reader started last is the one that reads. The app uses the
 * SDK only when Build.MODEL is "ALR-H450" (DeviceUtils.isAlienH450Device), so a host sets that
 * model (Robolectric: ShadowBuild.setModel) to make it take this path.
 */
package com.alien.barcode;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BarcodeReader {

    /** The scanner's reader thread. */
    private static final ExecutorService READER_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "alien-barcode");
        t.setDaemon(true);
        return t;
    });

    private static final Object LOCK = new Object();
    /** Codes in front of the scanner that no scan has read yet. */
    private static final Queue<String> waiting = new ArrayDeque<>();
    private static BarcodeReader active;

    private BarcodeCallback callback;
    private boolean running;

    public BarcodeReader(Context context) {
    }

    /**
     * Host side: puts a code in front of the scanner. Returns true when a running scan read it at
     * once, false when it waits for the next start().
     */
    public static boolean deliverScan(String code) {
        if (code == null) return false;
        synchronized (LOCK) {
            if (active != null && active.running) {
                active.hand(code);
                return true;
            }
            waiting.add(code);
            return false;
        }
    }

    /** Starts scanning; codes read go to callback until stop(). */
    public void start(BarcodeCallback callback) {
        synchronized (LOCK) {
            if (active != null && active != this) active.running = false;
            active = this;
            this.callback = callback;
            this.running = true;
            while (!waiting.isEmpty()) hand(waiting.poll());
        }
    }

    public void stop() {
        synchronized (LOCK) {
            running = false;
            if (active == this) active = null;
        }
    }

    public boolean isRunning() {
        synchronized (LOCK) {
            return running;
        }
    }

    private void hand(String code) {
        BarcodeCallback target = callback;
        READER_THREAD.execute(() -> {
            // A scan stopped before its turn on the reader thread reads nothing more.
            if (isRunning() && target != null) target.onBarcodeRead(code);
        });
    }
}
