/*
 * Top-level JSON body for a text-detection call: a "requests" list of Request entries.
 * buildTextDetectionRequest fills it with one Request that nests the Base64 image and a default
 * TEXT_DETECTION Feature.
 */
package com.velmenia.mobile.models.vision;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VisionRequest {
    @SerializedName(value = "requests")
    public ArrayList<Request> requests;

    public VisionRequest() {
        this.requests = new ArrayList<Request>();
    }

    public static VisionRequest buildTextDetectionRequest(String imageInBase64) {
        VisionRequest request = new VisionRequest();
        Request imageRequest = new Request();

        imageRequest.image.content = imageInBase64;

        Feature feature = new Feature();
        imageRequest.features.add(0, feature);

        request.requests.add(0, imageRequest);

        return request;
    }
}
