/*
 * Provides static wrappers for the app's user, settings, sign-in, sign-out and reference-data REST
 * calls. Each wrapper runs its request on an RxJava io thread and reports the outcome to a
 * contract callback supplied by the caller. Most wrappers deliver callbacks on the Android main
 * thread, but the language and activities wrappers deliver them on the io thread. Several
 * successful bodies are also serialized to JSON and cached in Realm as OfflineJSON rows tagged
 * with an OfflineJSONType value. In every wrapper that checks status codes, a 401 sends
 * Utils.sendUnauthorizedMessage. Sign-out first tries to unsubscribe the Firebase token, then
 * calls the sign-out endpoint whatever the result of that step.
 */
package com.velmenia.mobile.network.calls;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.FirebaseContract;
import com.velmenia.mobile.contract.PassRecoveryContract;
import com.velmenia.mobile.contract.PrioritiesContract;
import com.velmenia.mobile.contract.SettingsContract;
import com.velmenia.mobile.contract.SignOutContract;
import com.velmenia.mobile.contract.SigninContract;
import com.velmenia.mobile.contract.TypesContract;
import com.velmenia.mobile.contract.UpdateUserContract;
import com.velmenia.mobile.contract.UserContract;
import com.velmenia.mobile.contract.WfGroupsContract;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.Module;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.sign_out.SignOutDelete;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import io.realm.Realm;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds no fields, so the only shared state is Session, Utils, the Language singleton and the
 * default Realm.
 */
public class ApiUser {

    /**
     * Opens the default Realm on the calling thread, writes in one transaction and closes it
     * again. Callers reach it from the main thread in most wrappers and from the io thread in the
     * language and activities wrappers. copyToRealmOrUpdate replaces an object with the same
     * primary key instead of adding a second one.
     */
    private static void storeOfflineJSON(String JSON, String type) {
        OfflineJSON offlineJSON = new OfflineJSON();
        offlineJSON.setOfflineJSONType(type);
        offlineJSON.setJson(JSON);

        Realm mRealm = Realm.getDefaultInstance();
        mRealm.beginTransaction();
        Logger.info("VELMENIA_REALM", "BeginTransaction ApiUser.java -> storeOfflineJSON");
        mRealm.copyToRealmOrUpdate(offlineJSON);
        mRealm.commitTransaction();
        Logger.info("VELMENIA_REALM", "CommitTransaction ApiUser.java -> storeOfflineJSON");
        mRealm.close();
    }

    /**
     * Loads the public settings without an access token and caches the raw body under SETTINGS
     * before notifying the caller. Because of that order, a caller that reads the cache inside
     * onSuccessSettings sees the new copy.
     */
    public static void getSettings(final SettingsContract activity) {
        try {
            // subscribeOn(io) runs the HTTP call off the UI thread, and observeOn(mainThread)
            // delivers the lambda and error action on the UI thread, whatever their order in the
            // chain.
            Api.getApis().publicSettings("2.0.0")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());
                            Log.d("API RESPONSE", json);
                            storeOfflineJSON(json, OfflineJSONType.SETTINGS.getValue());
                            activity.onSuccessSettings(response.body().getResult(), response.body().getMessage());
                        } else {
                            String errorMessagge = Api.getErrorMessage(response.errorBody(), response.code());

                            // A 401 broadcasts the unauthorized message and also reports the
                            // failure, so the caller is notified in both branches. The only
                            // difference between them is the extra broadcast.
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(errorMessagge);
                                activity.onFailureSettings(new FailureResult(errorMessagge, response.code()));
                            } else {
                                activity.onFailureSettings(new FailureResult(errorMessagge, response.code()));
                            }
                        }
                    }, new Action1<Throwable>() {
                        // Receives failures that produce no HTTP response at all, such as a lost
                        // connection, and hands the Throwable to the caller unchanged.
                        @Override
                        public void call(Throwable throwable) {
                            activity.onError(throwable);
                        }
                    });
        } catch (Exception e) {
            // Catches only exceptions thrown while the request is being built and subscribed, for
            // example from Api.getApis(). The status 500 is made up here, because no response
            // exists yet.
            activity.onExceptionSettings(new FailureResult(e.getMessage(), 500));
        }
    }

    /**
     * Uses getApisCheckingIsTest() rather than getApis() to choose the client. It caches the
     * successful sign-in body under SIGNIN before calling onSuccessSignin.
     */
    public static void signIn(final SigninContract activity, JsonObject request) {
        try {
            Api.getApisCheckingIsTest().signIn("2.0.0", request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());

                            storeOfflineJSON(json, OfflineJSONType.SIGNIN.getValue());

                            activity.onSuccessSignin(response.body().getResult(), response.body().getMessage());
                        } else {
                            String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());

                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(errorMessage);
                                activity.onFailureSignin(new FailureResult(errorMessage, response.code()));
                            } else if (errorMessage.toLowerCase().equals("user_unusable")) {
                                Utils.sendUnauthorizedMessage(errorMessage);
                            } else {
                                activity.onFailureSignin(new FailureResult(errorMessage, response.code()));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            activity.onError(throwable);
                        }
                    });
        } catch (Exception e) {
            activity.onExceptionSignin(new FailureResult(e.getMessage(), 500));
        }
    }

    /**
     * Sign-out always passes through the Firebase unsubscribe step first. unsubscribeFirebaseToken
     * decides whether that step makes a network call before it reaches callSignOutApi.
     */
    public static void signOut(final SignOutContract activity, SignOutDelete tokenObj) {
        unsubscribeFirebaseToken(activity, tokenObj);
    }

    /**
     * Picks the endpoint from Session.getADFSLogin(). The ADFS path clears the ADFS session state
     * on success, and the plain path leaves the session untouched.
     */
    private static void callSignOutApi(SignOutContract activity, SignOutDelete tokenObj) {
        try {
            if (Session.getADFSLogin()) {
                Api.getApis().signOutADFS("2.0.0", tokenObj)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(response -> {
                            if (response.isSuccessful()) {
                                // Clearing the flag and the token means a later sign-out or
                                // request no longer takes the ADFS branch.
                                Session.setADFSLogin(false);
                                Session.setADFSToken(null);

                                activity.onSuccessADFSSignOut(response.body());
                            } else {
                                String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());

                                // On a 401 the ADFS state is kept and the contract gets no
                                // callback. Only the unauthorized broadcast runs.
                                if (response.code() == 401) {
                                    Utils.sendUnauthorizedMessage(errorMessage);
                                } else if (response.code() == 500) {
                                    Session.setADFSLogin(false);
                                    Session.setADFSToken(null);

                                    activity.onSuccessADFSSignOut(response.body());
                                } else {
                                    activity.onFailureSignOut(new FailureResult(errorMessage, response.code()));
                                }
                            }

                        }, activity::onError);
            } else {
                // Non-ADFS sign-out. A 401 only broadcasts the unauthorized message, and every
                // other failure code goes to onFailureSignOut.
                Api.getApis().signOut("2.0.0", tokenObj)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(response -> {
                            if (response.isSuccessful()) {
                                activity.onSuccessSignOut(response.body());
                            } else {
                                String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                                if (response.code() == 401) {
                                    Utils.sendUnauthorizedMessage(errorMessage);
                                } else {
                                    activity.onFailureSignOut(new FailureResult(errorMessage, response.code()));
                                }
                            }
                        }, activity::onError);
            }
        } catch (Exception e) {
            // Exceptions thrown while building either request go to onError, not to a
            // FailureResult.
            activity.onError(e);
        }
    }

    /**
     * Unsubscribes from Firebase only when Utils.isLogoutButtonClicked is set and Utils.fcmToken
     * is known. Every other case calls the sign-out endpoint at once. In each case callSignOutApi
     * runs once, either directly or from one of the three unsubscribe outcomes.
     */
    private static void unsubscribeFirebaseToken(SignOutContract activity, SignOutDelete tokenObj) {
        if (Utils.isLogoutButtonClicked) {
            if (Utils.fcmToken != null) {
                // Success, failure and error all go on to callSignOutApi, so a push-service
                // problem never stops the server sign-out. The anonymous contract passes the
                // current session access token and the FCM token.
                ApiFirebase.unsubscribe(new FirebaseContract() {

                    @Override
                    public void onSuccessUnsubscribe(Object successMessage) {
                        // Logged only for diagnostics, and the success payload is not used.
                        Log.d("FirebaseMessaging", "onSuccessUnsubscribe: " + successMessage);

                        callSignOutApi(activity, tokenObj);
                    }

                    @Override
                    public void onFailureUnsubscribe(FailureResult result) {
                        Log.d("FirebaseMessaging", "onFailureUnsubscribe: " + result);

                        // An unsubscribe failure is logged and otherwise ignored, so sign-out
                        // carries on.
                        callSignOutApi(activity, tokenObj);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("FirebaseMessaging", "onFailureSubscribe: " + e);

                        // An unsubscribe error follows the same path as success, so sign-out
                        // carries on.
                        callSignOutApi(activity, tokenObj);
                    }

                    // The subscribe callbacks are part of FirebaseContract but do not matter to an
                    // unsubscribe call, so they do nothing.
                    @Override
                    public void onFailureSubscribe(FailureResult result) {

                    }

                    @Override
                    public void onSuccessSubscribe(Object successMessage) {

                    }

                }, Session.getAccessToken(), Utils.fcmToken);
            } else {
                // No FCM token is stored, so there is nothing to unsubscribe and the endpoint is
                // called straight away.
                callSignOutApi(activity, tokenObj);
            }
        } else {
            // Flag not set, so the Firebase step is skipped entirely.
            callSignOutApi(activity, tokenObj);
        }
    }

    /**
     * Sends the recovery request without an access token and passes only the body's getMsg() text
     * on success. Nothing is cached.
     */
    public static void passRecovery(final PassRecoveryContract activity, JsonObject request) {
        try {
            Api.getApis().passwordRecovery("2.0.0", request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            // getMsg() is the only part of the body the caller receives.
                            activity.onSuccessRecovery(response.body().getMsg());
                        } else {
                            String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());

                            if (response.code() == 401) {
                                // A 401 produces no onFailureRecovery callback, only the
                                // broadcast.
                                Utils.sendUnauthorizedMessage(errorMessage);
                            } else {
                                activity.onFailureRecovery(new FailureResult(errorMessage, response.code()));
                            }
                        }
                    }, activity::onError);
        } catch (Exception e) {
            activity.onError(e);
        }
    }

    /**
     * Sends the caller's JSON string unchanged as an application/json body for userID, authorized
     * with the session token. The body is built outside the try, so an exception in
     * RequestBody.create reaches the caller directly instead of onError.
     */
    public static void updateUser(final UpdateUserContract activity, Integer userID, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

        try {
            Api.getApis().updateUser("2.0.0", Session.getAccessToken(), userID, body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            // Api.getSuccessMessage turns the response and its status code into
                            // the text passed to the caller.
                            activity.onSuccessUpdateUser(Api.getSuccessMessage(response, response.code()));
                        } else {
                            String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());

                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(errorMessage);
                            } else {
                                activity.onFailureUpdateUser(new FailureResult(errorMessage, response.code()));
                            }
                        }
                    }, activity::onError);
        } catch (Exception e) {
            activity.onError(e);
        }
    }

    /**
     * Takes the access token as a parameter instead of reading Session, so it can be used before
     * the session holds one.
     */
    public static void getUser(final UserContract activity, String access_token, Integer userId) {
        try {
            Api.getApis().getUser("2.0.0", access_token, userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            // Passes the whole body through unchanged and caches nothing.
                            activity.onSuccessGetUser(response.body());
                        } else {
                            String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());

                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(errorMessage);
                            } else {
                                activity.onFailureGetUser(new FailureResult(errorMessage, response.code()));
                            }
                        }
                    }, activity::onError);
        } catch (Exception e) {
            activity.onError(e);
        }
    }

    /**
     * Sends a body of the form {"relations": {table: [phase ids]}} built from the active modules
     * whose type is "mbList". Each module's Ftype is a comma-separated list of numeric ids. For
     * example, a module with table "tasks" and Ftype "3,5" plus one with table "issues" and Ftype
     * "7" produce {"relations":{"tasks":[3,5],"issues":[7]}}. With no such modules the body is
     * {"relations":{}} and is still sent.
     */
    public static void getPhases(final UserContract activity, String access_token) {
        try {
            JSONObject relations = new JSONObject();

            JSONObject JSONbody = new JSONObject();

            for (Module module : Session.getActiveModules()) {

                if (module.getType().equals("mbList")) {

                    String[] phasesArray = module.getFtype().split(",");
                    JSONArray phases;
                    // Reusing the array already stored for the table makes a second module with
                    // the same table append to one list instead of replacing it.
                    if (relations.has(module.getTable())) {
                        phases = relations.getJSONArray(module.getTable());
                    } else {
                        phases = new JSONArray();
                    }

                    for (int i = 0; i < phasesArray.length; i++) {

                        if (!Utils.JSONArrayContains(phases, phasesArray[i])) {
                            // Integer.valueOf throws NumberFormatException for a part that is not
                            // a plain integer, such as " 5" or an empty Ftype. The outer catch
                            // sends that to onError, and no request is made.
                            phases.put(Integer.valueOf(phasesArray[i]));
                        }

                    }

                    // Putting the array again under the same key is harmless for an existing
                    // table, because it is the same object, and needed for a new one.
                    relations.put(module.getTable(), phases);
                }

            }

            JSONbody.put("relations", relations);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), JSONbody.toString());

            Api.getApis().getPhases("2.0.0", access_token, body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            try {
                                // Re-serializes the typed body with Gson so it can be handed on as
                                // an org.json JSONObject. The same text is cached under PHASES.
                                JSONObject phases = new JSONObject(new Gson().toJson(response.body()));
                                storeOfflineJSON(phases.toString(), OfflineJSONType.PHASES.getValue());
                                activity.onSuccessGetPhases(phases);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure here is reported with the generic error string
                                // and the HTTP code, which is a success code at this point.
                                activity.onFailureGetPhases(new FailureResult(ApplicationController.getInstance().getResources().getString(R.string.generic_error), response.code()));
                            }
                        } else {
                            String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());

                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(errorMessage);
                            } else {
                                activity.onFailureGetPhases(new FailureResult(errorMessage, response.code()));
                            }
                        }
                    }, activity::onError);
        } catch (Exception e) {
            activity.onError(e);
        }
    }

    /**
     * Makes the same request as getUser but reports success through
     * onSuccessGetUserAfterUserUpdated, so the contract can tell a reload after an update from a
     * normal load. Failures still use onFailureGetUser.
     */
    public static void getUserAfterUserUpdated(final UserContract activity, String access_token, Integer userId) {
        try {
            Api.getApis().getUser("2.0.0", access_token, userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            activity.onSuccessGetUserAfterUserUpdated(response.body());
                        } else {
                            String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());

                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(errorMessage);
                            } else {
                                activity.onFailureGetUser(new FailureResult(errorMessage, response.code()));
                            }
                        }
                    }, activity::onError);
        } catch (Exception e) {
            activity.onError(e);
        }
    }

    /**
     * Caches the whole body under WFGROUPS but hands the caller only getResult().
     */
    public static void getWfGroups(final WfGroupsContract activity) {
        try {
            Api.getApis().getWfGroups("2.0.0", Session.getAccessToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());
                            storeOfflineJSON(json, OfflineJSONType.WFGROUPS.getValue());
                            activity.onSuccessGetWfGroups(response.body().getResult());
                        } else {
                            String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());

                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(errorMessage);
                            } else {
                                activity.onFailureGetWfGroups(new FailureResult(errorMessage, response.code()));
                            }
                        }
                    }, activity::onError);
        } catch (Exception e) {
            activity.onError(e);
        }
    }

    /**
     * Has no try/catch, so an exception thrown while building or subscribing the request reaches
     * the caller instead of onError. The whole body is cached under TYPES, while the caller
     * receives only the nested types list.
     */
    public static void getTypes(final TypesContract activity) {
        Api.getApis().getTypes("2.0.0", Session.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        String json = new Gson().toJson(response.body());
                        storeOfflineJSON(json, OfflineJSONType.TYPES.getValue());
                        activity.onSuccessGetTypes(response.body().getTypesResultContent().getTypes());
                    } else {
                        String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());

                        if (response.code() == 401) {
                            Utils.sendUnauthorizedMessage(errorMessage);
                        } else {
                            activity.onFailureGetTypes(new FailureResult(errorMessage, response.code()));
                        }
                    }
                }, activity::onError);
    }

    /**
     * Same pattern as getWfGroups: the full body is cached under PRIORITIES and only getResult()
     * is passed on.
     */
    public static void getPriorities(final PrioritiesContract activity) {
        try {
            Api.getApis().getPriorities("2.0.0", Session.getAccessToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            String json = new Gson().toJson(response.body());
                            storeOfflineJSON(json, OfflineJSONType.PRIORITIES.getValue());
                            activity.onSuccessGetPriorities(response.body().getResult());
                        } else {
                            String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());

                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(errorMessage);
                            } else {
                                activity.onFailureGetPriorities(new FailureResult(errorMessage, response.code()));
                            }
                        }
                    }, activity::onError);
        } catch (Exception e) {
            activity.onError(e);
        }
    }

    /**
     * Offline, or on any parse problem, the caller gets onSuccessGetDefaultLanguage with an empty
     * JSONObject rather than a failure. The raw ResponseBody is read without any status check.
     * Because it observes on io, the callbacks run off the main thread.
     */
    public static void getDefaultLanguage(UserContract activity) {
        try {
            if (Utils.isDeviceConnected()) {
                Api.getApis().getDefaultLanguage("2.0.0")
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .subscribe(response -> {
                            try {
                                JSONObject obj = null;
                                try {
                                    // ResponseBody.string() reads the whole body into memory and
                                    // closes it, so it can be read only once.
                                    obj = new JSONObject(response.string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    activity.onSuccessGetDefaultLanguage(new JSONObject());
                                    return;
                                }

                                // Every key under "result" whose value is an object merges its
                                // entries into the Language singleton's default object. Each such
                                // key then causes a Realm write and a callback. For example,
                                // result {"es":{"hello":"Hola"},"count":2} skips "count", puts
                                // hello=Hola and calls back once. A result with no object values
                                // produces no callback.
                                if (obj.has("result")) {

                                    JSONObject result = obj.getJSONObject("result");
                                    Iterator<String> temp = result.keys();
                                    while (temp.hasNext()) {
                                        String key = temp.next();

                                        if (result.get(key) instanceof JSONObject) {
                                            JSONObject resultElement = result.getJSONObject(key);
                                            JSONObject current = Language.getInstance().getDefaultLanguage();

                                            Iterator<String> resultKeys = resultElement.keys();
                                            while (resultKeys.hasNext()) {
                                                String resultKey = resultKeys.next();
                                                // Values are read with getString and written over
                                                // any existing key of the same name in the default
                                                // object.
                                                current.put(resultKey, resultElement.getString(resultKey));
                                            }

                                            storeOfflineJSON(current.toString(), OfflineJSONType.LANGUAGE.getValue());
                                            activity.onSuccessGetDefaultLanguage(current);
                                        }
                                    }
                                } else {
                                    activity.onSuccessGetDefaultLanguage(new JSONObject());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                activity.onSuccessGetDefaultLanguage(new JSONObject());
                            }
                        }, activity::onError);
            } else {
                activity.onSuccessGetDefaultLanguage(new JSONObject());
            }
        } catch (Exception e) {
            // Failure code 0 marks an exception thrown before any request existed.
            activity.onFailureGetDefaultLanguage(new FailureResult(e.getMessage(), 0));
        }
    }

    /**
     * Like getDefaultLanguage, but it clears Language first and reports success through
     * onSuccessGetLanguage. Every fallback, including a synchronous exception, still reports
     * onSuccessGetDefaultLanguage with an empty object. It observes on io, so callbacks run off
     * the main thread.
     */
    public static void getLanguage(UserContract activity, String languageId) {

        try {

            // Only the literal text "null" is replaced with "1", and an actual null reference is
            // passed through unchanged.
            languageId = !"null".equals(languageId) ? languageId : "1";

            Api.getApis().getLanguage("2.0.0", languageId)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        try {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response.string());
                            } catch (IOException e) {
                                e.printStackTrace();
                                activity.onSuccessGetDefaultLanguage(new JSONObject());
                                return;
                            }

                            if (obj.has("result")) {

                                JSONObject result = obj.getJSONObject("result");
                                Iterator<String> temp = result.keys();
                                while (temp.hasNext()) {
                                    String key = temp.next();

                                    if (result.get(key) instanceof JSONObject) {
                                        JSONObject resultElement = result.getJSONObject(key);

                                        // Language.clear() runs before the default object is
                                        // fetched for each object entry, unlike in
                                        // getDefaultLanguage.
                                        Language.clear();
                                        JSONObject current = Language.getInstance().getDefaultLanguage();

                                        Iterator<String> resultKeys = resultElement.keys();
                                        while (resultKeys.hasNext()) {
                                            String resultKey = resultKeys.next();
                                            current.put(resultKey, resultElement.getString(resultKey));
                                        }

                                        // The merged language is cached under the same LANGUAGE
                                        // type that getDefaultLanguage writes.
                                        storeOfflineJSON(current.toString(), OfflineJSONType.LANGUAGE.getValue());
                                        activity.onSuccessGetLanguage(current);
                                    }
                                }
                            } else {
                                activity.onSuccessGetDefaultLanguage(new JSONObject());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.onSuccessGetDefaultLanguage(new JSONObject());
                        }
                    }, activity::onError);
        } catch (Exception e) {
            activity.onSuccessGetDefaultLanguage(new JSONObject());
        }
    }

    /**
     * Caches result.activities under ACTIVITIES, but every callback, including the success one,
     * receives an empty JSONObject. The activity data therefore reaches callers only through that
     * Realm row. Callbacks run on the io thread.
     */
    public static void getActivities(UserContract activity, String userId) {
        try {
            Api.getApis().getActivities("2.0.0", userId)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        try {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response.string());
                            } catch (IOException e) {
                                e.printStackTrace();
                                activity.onSuccessGetActivities(new JSONObject());
                                return;
                            }

                            if (obj.has("result")) {
                                JSONObject result = obj.getJSONObject("result");
                                if (result.has("activities")) {
                                    JSONObject activitiesJSON = result.getJSONObject("activities");
                                    // Only the "activities" object is stored, not the whole
                                    // response.
                                    storeOfflineJSON(activitiesJSON.toString(), OfflineJSONType.ACTIVITIES.getValue());
                                    activity.onSuccessGetActivities(new JSONObject());
                                } else {
                                    activity.onSuccessGetActivities(new JSONObject());
                                }
                            } else {
                                activity.onSuccessGetActivities(new JSONObject());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.onSuccessGetActivities(new JSONObject());
                        }
                    }, activity::onError);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while building the request is reported with code 500, since no response
            // exists.
            activity.onFailureGetActivities(new FailureResult(e.getMessage(), 500));
        }
    }
}
