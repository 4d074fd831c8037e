/*
 * Callbacks for an upload: success passes the response as a JSONObject and failure passes a
 * FailureResult.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;

import org.json.JSONObject;

public interface UploadContract {
    void onUploadSuccess(JSONObject response);
    void onUploadError(FailureResult errors);
    void onError(Throwable throwable);
}
