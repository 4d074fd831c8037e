/*
 * Callback receiving the scanned code's content as plain text.
 */
package com.velmenia.mobile.interfaces;

public interface OnQRorRFIDScanned {

    void onQRorRFIDScanned(String text);
}
