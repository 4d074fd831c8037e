/*
 * Stand-in for the Alien H450 SDK (com.alien.rfid, a device SDK not served by any registry):
 * receives each tag an inventory reads, on the reader's thread.
 */
package com.alien.rfid;

public interface RFIDCallback {
    void onTagRead(Tag tag);
}
