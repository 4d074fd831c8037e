/*
 * Retrofit interface for Google Cloud Vision image annotation. The absolute URL overrides the base
 * URL, and the key query parameter carries the API key.
 */
package com.velmenia.mobile.network;

import com.google.gson.JsonObject;
import com.velmenia.mobile.network.responses.vision.VisionResponse;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface VisionApi {

  @POST("https://vision.googleapis.com/v1/images:annotate")
  Observable<Response<VisionResponse>> visionFromImage(
      @Body JsonObject bodyJson,
      @Query("key") String apiKey
  );

}
