/*
 * Callbacks delivering a WfGroupsResultContent on success, a FailureResult on failure, or a
 * Throwable.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wf_groups.WfGroupsResultContent;

public interface WfGroupsContract {
    void onSuccessGetWfGroups(WfGroupsResultContent content);
    void onFailureGetWfGroups(FailureResult errors);
    void onError(Throwable throwable);
}
