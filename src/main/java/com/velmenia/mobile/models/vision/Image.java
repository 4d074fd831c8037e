/*
 * Gson model carrying the Base64 image content sent in a request.
 */
package com.velmenia.mobile.models.vision;

import com.google.gson.annotations.SerializedName;

public class Image {
    @SerializedName("content")
    public String content;
}
