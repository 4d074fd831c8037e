/*
 * Stand-in for the Alien H450 SDK (com.alien.rfid, a device SDK not served by any registry): a
 * failure of the RFID reader (closed reader, power out of range ...).
 */
package com.alien.rfid;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
