/*
 * Gson model of a settings response: the result key holds the settings payload, and the msg key
 * holds a server message that getMessage passes through the Language singleton's translate on
 * every call.
 */
package com.velmenia.mobile.network.responses.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.Language;

public class SettingsResult {
    @SerializedName("result")
    @Expose
    private SettingsResultContent result;
    @SerializedName("msg")
    @Expose
    private String msg;

    public SettingsResultContent getResult() {
        return result;
    }

    public void setResult(SettingsResultContent result) {
        this.result = result;
    }

    public String getMessage() {
        return Language.getInstance().translate(msg);
    }

    public void setMessage(String message) {
        this.msg = message;
    }
}
