/*
 * Callbacks for sign-in, where success carries the parsed SigninResultContent together with a json
 * String, and failure and exception outcomes both arrive as a FailureResult.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.sign_in.SigninResultContent;

public interface SigninContract {
    void onSuccessSignin(SigninResultContent content, String json);
    void onFailureSignin(FailureResult errors);
    void onExceptionSignin(FailureResult errors);
    void onError(Throwable throwable);
}
