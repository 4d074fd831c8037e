/*
 * Gson wrapper that reads the top-level "result" member into a WfGroupsResultContent. getResult
 * returns null when the response has no "result" member.
 */
package com.velmenia.mobile.network.responses.wf_groups;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WfGroupsResult {

    @SerializedName("result")
    @Expose
    private WfGroupsResultContent wfGroupResultContent;

    public WfGroupsResultContent getResult() {
        return wfGroupResultContent;
    }

    public void setResult(WfGroupsResultContent wfGroupResultContent) {
        this.wfGroupResultContent = wfGroupResultContent;
    }

}
