/*
 * Callbacks delivering priorities: a PrioritiesResultContent on success, a FailureResult on
 * failure, and a Throwable through onError.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.priorities.PrioritiesResultContent;

public interface PrioritiesContract {
    void onSuccessGetPriorities(PrioritiesResultContent content);
    void onFailureGetPriorities(FailureResult errors);
    void onError(Throwable throwable);
}
