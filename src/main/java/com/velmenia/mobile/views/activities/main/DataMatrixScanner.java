package com.velmenia.mobile.views.activities.main;

import com.google.zxing.BarcodeFormat;
import com.velmenia.mobile.R;

import java.util.Collection;
import java.util.Collections;

/**
 * The barcode scanner restricted to DataMatrix codes. NFC tags and the result extras are the same
 * as BarcodeScanner's.
 */
public class DataMatrixScanner extends BarcodeScanner {

    @Override
    protected Collection<BarcodeFormat> getDecodeFormats() {
        return Collections.singletonList(BarcodeFormat.DATA_MATRIX);
    }

    @Override
    protected int getHintResource() {
        return R.string.scanner_datamatrix_hint;
    }
}
