/*
 * Callbacks for ware data: a WareFormResultContent arrives through either the plain or the census
 * success method, and a census put hands back the raw Retrofit Response.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wares.WareFormResultContent;

import retrofit2.Response;

public interface WareContract {
    void onSuccessGetWare(WareFormResultContent content);
    void onSuccessGetWareForCensus(WareFormResultContent content);
    void onSuccessPutCensus(Response<Object> response);
    void onFailureGetWare(FailureResult errors);
    void onError(Throwable throwable);
}
