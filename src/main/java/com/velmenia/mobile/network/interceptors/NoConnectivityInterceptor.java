package com.velmenia.mobile.network.interceptors;

import com.velmenia.mobile.utils.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * First in every client chain: fails the call with NoConnectivityException when the device has
 * no connected network, before anything is sent.
 */
public class NoConnectivityInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (Utils.isNotConnected()) {
            throw new NoConnectivityException();
        }
        return chain.proceed(chain.request());
    }
}
