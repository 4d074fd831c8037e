/*
 * Wraps the "result" member of a priorities response so that Gson binds it to
 * PrioritiesResultContent; the getter returns null when that member is absent.
 */
package com.velmenia.mobile.network.responses.priorities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrioritiesResult {

    @SerializedName("result")
    @Expose
    private PrioritiesResultContent result;

    public PrioritiesResultContent getResult() {
        return result;
    }

    public void setResult(PrioritiesResultContent result) {
        this.result = result;
    }
}
