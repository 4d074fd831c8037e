/*
 * Callbacks for sign-out, with two success variants that both take a SignoutResponse, one failure
 * method taking a FailureResult, and onError.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.sign_out.SignoutResponse;

public interface SignOutContract {

    void onSuccessSignOut(SignoutResponse content);
    void onSuccessADFSSignOut(SignoutResponse content);
    void onFailureSignOut(FailureResult errors);
    void onError(Throwable throwable);
}
