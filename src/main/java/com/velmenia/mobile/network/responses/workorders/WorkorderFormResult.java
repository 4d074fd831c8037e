/*
 * Gson wrapper for a work order form response. The top-level "result" member becomes a
 * WorkorderFormResultContent, or null when absent.
 */
package com.velmenia.mobile.network.responses.workorders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkorderFormResult {

    @SerializedName("result")
    @Expose
    private WorkorderFormResultContent resultContent;

    public WorkorderFormResultContent getResultContent() {
        return resultContent;
    }

    public void setResultContent(WorkorderFormResultContent resultContent) {
        this.resultContent = resultContent;
    }

}
