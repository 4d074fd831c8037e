/*
 * Top-level Gson model of a vision reply: a list of response entries.
 */
package com.velmenia.mobile.network.responses.vision;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VisionResponse {
    @SerializedName("responses")
    public ArrayList<ResponseObject> responses;
}
