/*
 * Callbacks for a barcode scan lookup, passing ScanResultContent on success, FailureResult on
 * failure, or a Throwable.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.scan.ScanResultContent;

public interface ScanBarcodeContract {
    void onSuccessScanBarcode(ScanResultContent content);
    void onFailureScanBarcode(FailureResult errors);
    void onError(Throwable throwable);
}
