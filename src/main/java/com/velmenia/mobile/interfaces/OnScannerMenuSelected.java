/*
 * Four no-argument callbacks, one for each pair of code kind and launch style, either plain start
 * or start for a result.
 */
package com.velmenia.mobile.interfaces;

public interface OnScannerMenuSelected {

    void onScannerMenuSelectedDataMatrixStartActivity();
    void onScannerMenuSelectedDataMatrixStartActivityForResult();
    void onScannerMenuSelectedBarCodeStartActivity();
    void onScannerMenuSelectedBarCodeStartActivityForResult();
}
