package com.velmenia.mobile.network.responses.sign_in;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for the "result" object of a user response.
 */
public class GetUserResult {

    @SerializedName("result")
    @Expose
    private GetUserResultContent result;

    public GetUserResultContent getResult() {
        return result;
    }

    public void setResult(GetUserResultContent result) {
        this.result = result;
    }
}
