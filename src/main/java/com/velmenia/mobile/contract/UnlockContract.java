/*
 * Callbacks for unlocking, with separate success and failure pairs for workorders and wares, where
 * each success reports an Integer id.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;

public interface UnlockContract {
    void onSuccessUnlockWorkorder(Integer id);
    void onFailureUnlockWorkorder(FailureResult errors);
    void onSuccessUnlockWare(Integer id);
    void onFailureUnlockWare(FailureResult errors);
    void onError(Throwable throwable);
}
