/*
 * Pairs one image with its requested features. The constructor creates both, so the fields are
 * non-null before callers fill them in.
 */
package com.velmenia.mobile.models.vision;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Request {
    @SerializedName("image")
    public Image image;
    @SerializedName("features")
    public ArrayList<Feature> features;

    public Request() {
        this.image = new Image();
        this.features = new ArrayList<Feature>();
    }
}
