/*
 * Callbacks for a single workorder, passing WorkorderFormResultContent on success, FailureResult
 * on failure, or a Throwable.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResultContent;

public interface WorkorderContract {
    void onSuccessGetWorkorder(WorkorderFormResultContent content);
    void onFailureGetWorkorder(FailureResult errors);
    void onError(Throwable throwable);
}
