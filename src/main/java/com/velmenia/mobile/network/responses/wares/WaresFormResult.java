/*
 * Gson wrapper for a ware form response, mapping its result key to a WareFormResultContent that
 * holds the form, ware data and status.
 */
package com.velmenia.mobile.network.responses.wares;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WaresFormResult {

    @SerializedName("result")
    @Expose
    private WareFormResultContent resultContent;


    public WareFormResultContent getResultContent() {
        return resultContent;
    }

    public void setResultContent(WareFormResultContent resultContent) {
        this.resultContent = resultContent;
    }

}
