/*
 * IOException with a fixed message, used to signal that no network connection exists.
 */
package com.velmenia.mobile.network.interceptors;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "No connectivity exception";
    }
}
