/*
 * Callbacks for settings, where success hands over both the parsed SettingsResultContent and a
 * json String, and the failure and exception cases each receive a FailureResult.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.settings.SettingsResultContent;

public interface SettingsContract {
    void onSuccessSettings(SettingsResultContent content, String json);
    void onFailureSettings(FailureResult errors);
    void onExceptionSettings(FailureResult errors);
    void onError(Throwable throwable);
}
