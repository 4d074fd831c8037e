/*
 * Looks up a scanned barcode on the backend and reports the result to a ScanBarcodeContract. The
 * request runs on the io scheduler and the callbacks run on the main thread.
 */
package com.velmenia.mobile.network.calls;

import com.velmenia.mobile.contract.ScanBarcodeContract;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiScan {

    public static void scanByCode(final ScanBarcodeContract contract, String barcode) {
        // The barcode string becomes the request body exactly as given, under a JSON media type,
        // without being wrapped or quoted.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), barcode);
        try {
            Api.getApis().scanByCode("2.0.0", Session.getAccessToken(), body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            response -> {
                                if (response.isSuccessful()) {
                                    contract.onSuccessScanBarcode(response.body().getResult());
                                } else {
                                    String message = Api.getErrorMessage(response.errorBody(), response.code());
                                    // A 401 goes to Utils.sendUnauthorizedMessage, and the
                                    // contract receives no callback. Every other error code
                                    // reaches onFailureScanBarcode.
                                    if (response.code() == 401)
                                        Utils.sendUnauthorizedMessage(message);
                                    else
                                        contract.onFailureScanBarcode(new FailureResult(message, response.code()));
                                }
                            },
                            contract::onError
                    );
        } catch (Exception ex) {
            contract.onError(ex);
        }
    }
}
