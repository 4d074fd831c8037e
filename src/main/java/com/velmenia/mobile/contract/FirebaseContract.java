/*
 * Callbacks for topic subscription outcomes, with separate success and failure methods for
 * subscribe and unsubscribe, plus a Throwable handler.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;

public interface FirebaseContract {
    void onSuccessUnsubscribe(Object topic);
    void onSuccessSubscribe(Object topic);
    void onFailureSubscribe(FailureResult errors);
    void onFailureUnsubscribe(FailureResult errors);

    void onError(Throwable throwable);

}
