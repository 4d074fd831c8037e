/*
 * Stand-in for the Alien H450 SDK (com.alien.barcode, a device SDK not served by any registry):
 * receives each code the scanner reads, on the scanner's reader thread.
 */
package com.alien.barcode;

public interface BarcodeCallback {
    void onBarcodeRead(String barcode);
}
