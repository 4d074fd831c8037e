/*
 * Callbacks for a start/stop action, where success reports an Integer time and a Date.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;

import java.util.Date;

public interface StartStopContract {
    void onSuccessStartStop(Integer time,Date date);
    void onFailureStartStop(FailureResult errors);
    void onError(Throwable throwable);
}
