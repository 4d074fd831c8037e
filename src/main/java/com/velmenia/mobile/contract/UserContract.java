/*
 * Callbacks for loading user data, covering the user, the user again after an update, the language
 * and default language, named tables, phases and activities, with a failure method for most of
 * them and one shared onError.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.sign_in.GetUserResult;

import org.json.JSONObject;

public interface UserContract {
    void onSuccessGetUser(GetUserResult content);
    void onSuccessGetUserAfterUserUpdated(GetUserResult content);
    void onSuccessGetLanguage(JSONObject language);
    void onSuccessGetDefaultLanguage(JSONObject language);
    /**
     * Passes one table's JSON together with its name, so a single implementer can tell several
     * table results apart.
     */
    void onSuccessGetTable(JSONObject json,String name);
    void onSuccessGetPhases(JSONObject json);
    void onSuccessGetActivities(JSONObject json);
    /**
     * Takes no arguments, unlike onSuccessGetTable, which passes each table's JSON and name.
     */
    void onSuccessGetTables();
    void onFailureGetUser(FailureResult errors);
    void onFailureGetLanguage(FailureResult errors);
    void onFailureGetDefaultLanguage(FailureResult errors);
    void onFailureGetTable(FailureResult errors);
    void onFailureGetPhases(FailureResult errors);
    void onFailureGetActivities(FailureResult errors);
    void onError(Throwable throwable);
}
