/*
 * Gson wrapper for a ware list response, mapping its result key to a WaresListResultContent with
 * the wares and their page context.
 */
package com.velmenia.mobile.network.responses.wares;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WaresListResult {

    @SerializedName("result")
    @Expose
    private WaresListResultContent resultContent;

    public WaresListResultContent getResultContent() {
        return resultContent;
    }

    public void setResultContent(WaresListResultContent resultContent) {
        this.resultContent = resultContent;
    }

}
