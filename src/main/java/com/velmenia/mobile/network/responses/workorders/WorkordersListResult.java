/*
 * Gson wrapper reading the top-level "result" member into a WorkordersListContent, which stays
 * null when that member is missing.
 */
package com.velmenia.mobile.network.responses.workorders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkordersListResult {
    @SerializedName("result")
    @Expose
    private WorkordersListContent resultContent;

    public WorkordersListContent getResultContent() {
        return resultContent;
    }

    public void setResultContent(WorkordersListContent resultContent) {
        this.resultContent = resultContent;
    }

}
