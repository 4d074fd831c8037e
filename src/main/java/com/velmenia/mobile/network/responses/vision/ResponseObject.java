/*
 * Gson model of one vision response entry and its textAnnotations list.
 */
package com.velmenia.mobile.network.responses.vision;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseObject{
    @SerializedName("textAnnotations")
    public ArrayList<TextAnnotation> textAnnotations;
}
