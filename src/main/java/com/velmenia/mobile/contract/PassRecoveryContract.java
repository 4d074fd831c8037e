/*
 * Callbacks for a recovery request, delivering a String result, a FailureResult, or a Throwable.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;

public interface PassRecoveryContract {
    void onSuccessRecovery(String result);
    void onFailureRecovery(FailureResult errors);
    void onError(Throwable throwable);
}
