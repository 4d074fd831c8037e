/*
 * Callbacks for a wares list and for exit phases, each with its own success and failure method;
 * the phases result is an ExitPhasesResult, the same type the workorders list callbacks use.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wares.WaresListResultContent;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;

public interface WaresListContract {
    void onSuccessGetList(WaresListResultContent content);
    void onFailureGetList(FailureResult errors);
    void onSuccessGetPhases(ExitPhasesResult content);
    void onFailureGetPhases(FailureResult errors);
    void onError(Throwable throwable);
}
