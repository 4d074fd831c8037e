/*
 * Callbacks with an image URL String on success, no argument on failure, and a message String on
 * error.
 */
package com.velmenia.mobile.contract;

public interface VisionContract {
    void onSuccess(String imgURL);
    void onFailure();
    void onError(String message);
}
