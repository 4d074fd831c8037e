/*
 * Gson model of one text annotation, keeping only its description text.
 */
package com.velmenia.mobile.network.responses.vision;

import com.google.gson.annotations.SerializedName;

public class TextAnnotation {
    @SerializedName("description")
    public String description;
}
