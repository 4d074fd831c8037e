/*
 * Sends a photo, already encoded as a string, for text recognition and passes the first recognised
 * text to a VisionContract. The request body is the JSON form of a text-detection VisionRequest.
 * It is posted with the session token on the io scheduler, and results arrive on the main thread.
 */
package com.velmenia.mobile.network.calls;

import android.util.Log;

import com.google.gson.Gson;
import com.velmenia.mobile.contract.VisionContract;
import com.velmenia.mobile.models.vision.VisionRequest;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.utils.Session;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiGoogleVision {
    public static void scanOCR(String encodedPhoto, final VisionContract contract) {
        Gson gson = new Gson();
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                gson.toJsonTree(VisionRequest.buildTextDetectionRequest(encodedPhoto)).toString());

        Api.getApis().awsOcr(
                "2.0.0",
                Session.getAccessToken(),
                requestBody
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        response -> {
                            // A body that is null or holds no responses counts as no result.
                            if (response.isSuccessful() && response.body() != null
                                    && response.body().responses != null && !response.body().responses.isEmpty()
                                    && response.body().responses.get(0).textAnnotations != null
                                    && !response.body().responses.get(0).textAnnotations.isEmpty()) {
                                // Only the first annotation of the first response is used, with
                                // line breaks removed, so "AB\n12" becomes "AB12".
                                String scannedText = response.body().responses.get(0).textAnnotations.get(0).description.replace("\n", "");
                                contract.onSuccess(scannedText);
                            } else {
                                contract.onFailure();
                            }
                        },
                        error -> {
                            // String.valueOf turns a null error message into the text null before
                            // logging. Whatever the cause, the contract receives the same fixed
                            // user-facing message.
                            Log.d("Vision OCR", String.valueOf(error.getMessage()));
                            contract.onError("Errore nella scansione del codice. Riprova");
                        }
                );
    }
}
