package com.velmenia.mobile.network.responses.commons;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Reply of a creation request: the created item's values under "result" (read as strings).
 */
public class CreationResult {

    @SerializedName("result")
    @Expose
    private HashMap<String, String> result;
    @SerializedName("msg")
    @Expose
    private String msg;

    public HashMap<String, String> getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
