package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Paging information of a list reply ("page_context"): the total number of records the list has
 * on the server, used to compute the number of pages.
 */
public class PageContext {

    @Expose
    @SerializedName("total_records")
    private int totalRecords;

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }
}
