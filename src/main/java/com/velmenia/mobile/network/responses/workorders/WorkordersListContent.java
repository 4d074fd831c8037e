/*
 * Gson model for one page of a work order list: the "workorders" list, a "page_context"
 * PageContext and a "rec_stop" RecStop, each null when absent from the JSON.
 */
package com.velmenia.mobile.network.responses.workorders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.PageContext;
import com.velmenia.mobile.models.RecStop;
import com.velmenia.mobile.models.Workorder;

import java.util.List;

public class WorkordersListContent {
    /**
     * workorders and pageContext are package-private, so classes in this package can reach them
     * without the getters.
     */
    @SerializedName("workorders")
    @Expose
    List<Workorder> workorders = null;

    @SerializedName("page_context")
    @Expose
    PageContext pageContext;

    @SerializedName("rec_stop")
    @Expose
    private RecStop recStop;

    public List<Workorder> getWorkorders() {
        return workorders;
    }

    public void setWorkorders(List<Workorder> workorders) {
        this.workorders = workorders;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public RecStop getRecStop() {
        return recStop;
    }

    public void setRecStop(RecStop recStop) {
        this.recStop = recStop;
    }
}
