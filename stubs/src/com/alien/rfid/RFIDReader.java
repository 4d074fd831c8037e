/*
 * Stand-in for the Alien H450 SDK (com.alien.rfid, a device SDK not served by any registry): an
 * opened RFID reader. inventory() reads the tags the host feeds through RFID.deliverTag until
 * stop(); close() releases the reader, after which it refuses work. Power is 0..30 (dBm).
 */
package com.alien.rfid;

public class RFIDReader {

    private static final int MAX_POWER = 30;

    private int power = MAX_POWER;
    private boolean running;
    private boolean closed;
    private RFIDCallback callback;
    private Mask mask;

    RFIDReader() {
    }

    public int getMaxPower() throws ReaderException {
        checkOpen();
        return MAX_POWER;
    }

    public void setPower(int power) throws ReaderException {
        checkOpen();
        if (power < 0 || power > MAX_POWER) throw new ReaderException("Power out of range 0.." + MAX_POWER + ": " + power);
        this.power = power;
    }

    /** Starts an inventory: every tag read that passes mask goes to callback until stop(). */
    public void inventory(RFIDCallback callback, Mask mask) throws ReaderException {
        checkOpen();
        synchronized (RFID.LOCK) {
            if (RFID.active != null && RFID.active != this) RFID.active.running = false;
            RFID.active = this;
            this.callback = callback;
            this.mask = mask == null ? Mask.maskEPC("") : mask;
            this.running = true;
            while (!RFID.waiting.isEmpty()) hand(RFID.waiting.poll());
        }
    }

    public boolean isRunning() {
        synchronized (RFID.LOCK) {
            return running;
        }
    }

    public void stop() throws ReaderException {
        checkOpen();
        synchronized (RFID.LOCK) {
            running = false;
            if (RFID.active == this) RFID.active = null;
        }
    }

    public void close() throws ReaderException {
        synchronized (RFID.LOCK) {
            running = false;
            closed = true;
            if (RFID.active == this) RFID.active = null;
        }
    }

    void hand(Tag tag) {
        RFIDCallback target = callback;
        if (!mask.matches(tag)) return;
        RFID.READER_THREAD.execute(() -> {
            if (isRunning() && target != null) target.onTagRead(tag);
        });
    }

    private void checkOpen() throws ReaderException {
        if (closed) throw new ReaderException("Reader is closed");
    }
}
