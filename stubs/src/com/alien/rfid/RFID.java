/*
 * Stand-in for the Alien H450 SDK (com.alien.rfid, a device SDK not served by any registry): the
 * handheld's RFID reader, opened with RFID.open(). There is no antenna here, so the tags it reads
 * are the ones the host (the app's start program, a test) brings into its field, each as an (EPC,
 * RSSI) pair:
 *
 *     com.alien.rfid.RFID.deliverTag("3034257BF7194E4000000001", -35.0);
 *
 * Each tag fed is read once: at once by the inventory that is running, or else by the next
 * inventory(), in both cases only if it passes that inventory's Mask. It reaches the RFIDCallback
 * on the reader's thread ("alien-rfid"). With nothing fed an inventory reads nothing until stop().
 * The app filters on RSSI itself (e.g. only tags stronger than -40 dBm). The app uses the SDK only
 * when Build.MODEL is "ALR-H450" (see com.alien.barcode.BarcodeReader).
 */
package com.alien.rfid;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RFID {

    /** The reader's thread, on which tags reach the callbacks. */
    static final ExecutorService READER_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "alien-rfid");
        t.setDaemon(true);
        return t;
    });

    static final Object LOCK = new Object();
    /** Tags in the field that no inventory has read yet. */
    static final Queue<Tag> waiting = new ArrayDeque<>();
    /** The reader whose inventory is running, if any (the device has one antenna). */
    static RFIDReader active;

    private RFID() {
    }

    /** Opens the reader. */
    public static RFIDReader open() throws ReaderException {
        return new RFIDReader();
    }

    /**
     * Host side: brings a tag into the reader's field. Returns true when a running inventory read
     * it at once, false when it waits for the next inventory.
     */
    public static boolean deliverTag(String epc, double rssi) {
        if (epc == null) return false;
        Tag tag = new Tag(epc, rssi);
        synchronized (LOCK) {
            if (active != null && active.isRunning()) {
                active.hand(tag);
                return true;
            }
            waiting.add(tag);
            return false;
        }
    }
}
