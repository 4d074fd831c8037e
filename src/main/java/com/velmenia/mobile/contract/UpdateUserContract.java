/*
 * Callbacks for a user update, delivering a String result, a FailureResult, or a Throwable.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;

public interface UpdateUserContract {
    void onSuccessUpdateUser(String result);
    void onFailureUpdateUser(FailureResult errors);
    void onError(Throwable throwable);
}
