/*
 * Callbacks returning a TypeContent on success, a FailureResult on failure, or a Throwable.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.models.TypeContent;
import com.velmenia.mobile.network.responses.FailureResult;

public interface TypesContract {
    void onSuccessGetTypes(TypeContent content);
    void onFailureGetTypes(FailureResult errors);
    void onError(Throwable throwable);
}
