/*
 * Gson model naming one detection type, TEXT_DETECTION by default.
 */
package com.velmenia.mobile.models.vision;

import com.google.gson.annotations.SerializedName;

public class Feature {
    @SerializedName("type")
    public String type;

    public Feature() {
        this.type = "TEXT_DETECTION";
    }
}
