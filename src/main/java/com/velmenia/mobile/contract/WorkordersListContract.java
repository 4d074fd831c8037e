/*
 * Callbacks for a workorders list and its exit phases, with separate success and failure methods
 * for each, matching the wares list callbacks except that the list content type is
 * WorkordersListContent.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;
import com.velmenia.mobile.network.responses.workorders.WorkordersListContent;

public interface WorkordersListContract {
    void onSuccessGetList(WorkordersListContent content);
    void onFailureGetList(FailureResult errors);
    void onSuccessGetPhases(ExitPhasesResult content);
    void onFailureGetPhases(FailureResult errors);
    void onError(Throwable throwable);
}
