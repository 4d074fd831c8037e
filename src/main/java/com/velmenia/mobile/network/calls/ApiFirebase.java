/*
 * Registers or removes the device's push-notification token with the backend for an organisation
 * and reports the outcome to a FirebaseContract. Both methods first check
 * Utils.enableNotifications. They then send the request on the io scheduler and deliver callbacks
 * on the Android main thread. A successful HTTP response goes to the contract's success method
 * with the response body. A non-success status goes to its failure method with a FailureResult
 * built from Api.getErrorMessage and the status code. Transport errors, and exceptions thrown
 * while the call is being built, go to onError.
 */
package com.velmenia.mobile.network.calls;

import com.velmenia.mobile.contract.FirebaseContract;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.Utils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiFirebase {
    public static void subscribe(final FirebaseContract contract, String idToken, String org) {
        // When notifications are disabled, nothing is sent and the contract receives no callback
        // at all.
        if (Utils.enableNotifications) {
            try {
                Api.getApis().subscribeFcmToken("2.0.0", idToken, org)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                response -> {
                                    if (response.isSuccessful()) {
                                        contract.onSuccessSubscribe(response.body());
                                    } else {
                                        String message = Api.getErrorMessage(response.errorBody(), response.code());
                                        contract.onFailureSubscribe(new FailureResult(message, response.code()));
                                    }
                                },
                                contract::onError
                        );
            } catch (Exception e) {
                contract.onError(e);
            }
        }
    }

    public static void unsubscribe(FirebaseContract contract, String idToken, String org) {
        // Unlike subscribe, a disabled setting still reports success with a null body, so a caller
        // waiting on the unsubscribe result still gets one.
        if (!Utils.enableNotifications) {
            contract.onSuccessUnsubscribe(null);
        } else {
            try {
                Api.getApis().unsubscribeFcmToken("2.0.0", idToken, org)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                response -> {
                                    if (response.isSuccessful()) {
                                        contract.onSuccessUnsubscribe(response.body());
                                    } else {
                                        String message = Api.getErrorMessage(response.errorBody(), response.code());
                                        contract.onFailureUnsubscribe(new FailureResult(message, response.code()));
                                    }
                                },
                                contract::onError
                        );
            } catch (Exception e) {
                contract.onError(e);
            }
        }
    }
}
