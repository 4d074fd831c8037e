/*
 * Gson model of a sign-in response: result holds the token, session and module payload, and msg
 * holds a server message that getMessage runs through the Language singleton's translate on each
 * call.
 */
package com.velmenia.mobile.network.responses.sign_in;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.Language;

public class SigninResult {

    @SerializedName("result")
    @Expose
    private SigninResultContent result;
    @SerializedName("msg")
    @Expose
    private String msg;

    public SigninResultContent getResult() {
        return result;
    }

    public void setResult(SigninResultContent result) {
        this.result = result;
    }

    public String getMessage() {
        return Language.getInstance().translate(msg);
    }

    public void setMessage(String message) {
        this.msg = message;
    }
}
