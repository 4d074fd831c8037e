/*
 * Wraps the app's workorder REST endpoints in static calls that run on the RxJava io scheduler and
 * hand each result to a contract callback on the Android main thread. Each request sends the
 * version string "2.0.0" and the access token from Session, and a 401 is routed to
 * Utils.sendUnauthorizedMessage instead of the contract. The lock and read methods fill in the
 * passed Workorder, store a JSON copy through LockedWorkorder where they lock, and then chain into
 * downloadWorkorderTemplate, which caches the HTML template before reporting success. Start and
 * stop requests are saved as APIQueue entries in Realm when the device is offline or the network
 * fails, and the Offline variants replay those entries synchronously and delete them once the
 * server answers. unlockAll re-sends every workorder saved offline and unlocks only those whose
 * request succeeded.
 */
package com.velmenia.mobile.network.calls;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.velmenia.mobile.contract.NewUpdateObjectContract;
import com.velmenia.mobile.contract.StartStopContract;
import com.velmenia.mobile.contract.UnlockContract;
import com.velmenia.mobile.contract.WorkorderContract;
import com.velmenia.mobile.contract.WorkordersListContract;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Module;
import com.velmenia.mobile.models.RecStop;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.APIQueueType;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.enums.ModuleType;
import com.velmenia.mobile.models.realm.APIQueue;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResultContent;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Stateless holder of static request methods; the state they read or change lives in Session,
 * Utils, LockedWorkorder and the default Realm.
 */
public class ApiWorkorder {

    /**
     * Adds the module settings to the caller's body, which is mutated in place, then fetches the
     * list and updates Utils.hideRecAndStopFromWorkordersApi from the response.
     */
    public static void getWorkordersList(final WorkordersListContract contract, JsonObject body) {
        // If the active module is the workorder module its settings are used. Otherwise the
        // settings of the workorder module found by type are used, and if there is none the body
        // goes out with no settings property.
        if (Session.getActiveModule().getInstanceType().equals(ModuleType.WORKORDER.getValue())) {
            body.addProperty("settings", Session.getActiveModule().getSettings());
        } else {
            Module wo = Session.getModuleByType(ModuleType.WORKORDER);
            if (wo != null) {
                body.addProperty("settings", wo.getSettings());
            }
        }

        try {
            // subscribeOn moves the network call to the io scheduler and observeOn brings the
            // result and error callbacks back to the main thread, so the contract may touch views.
            Api.getWorkordersApi().getWorkordersList(body, "2.0.0", Session.getAccessToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                if (response.isSuccessful()) {

                    // The list is delivered before the rec/stop flag below is updated, so code run
                    // inside onSuccessGetList still sees the flag's previous value.
                    contract.onSuccessGetList(response.body().getResultContent());

                    try {
                        //hide rec and stop from general placeholders
                        RecStop result = response.body().getResultContent().getRecStop();
                        // A missing RecStop or a false hide clears the flag, and a true hide sets
                        // it; if anything in this block throws, the exception is logged and the
                        // flag keeps whatever value it had.
                        if (result == null || result.getHide() == false) {
                            Utils.hideRecAndStopFromWorkordersApi = false;
                        }

                        boolean hide;
                        if (result != null) {
                            hide = result.getHide();
                            if (hide){
                                Utils.hideRecAndStopFromWorkordersApi = true;
                            }
                        }
                    } catch (Exception e) {
                        Utils.logException(e);
                    }
                } else {
                    String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                    // On a 401 the contract gets no callback at all; only the unauthorized message
                    // is sent. The other methods with a 401 branch behave the same way.
                    if (response.code() == 401) {
                        Utils.sendUnauthorizedMessage(errorMessage);
                    } else {
                        FailureResult result = new FailureResult(errorMessage, response.code());
                        contract.onFailureGetList(result);
                    }
                }
            }, contract::onError);
        } catch (Exception e) {
            // Reached only if building or subscribing to the call throws synchronously; failures
            // during the request arrive through contract::onError instead.
            contract.onError(e);
        }
    }

    /**
     * Fetches an empty new-workorder form and passes its content straight to
     * onSuccessGetWorkorder, with no local storage and no template download.
     */
    public static void getNewWorkorderForm(final WorkorderContract contract) {
        try {
            Api.getWorkordersInterceptorApi().getWorkorderForm("2.0.0", Session.getAccessToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                if (response.isSuccessful()) {
                    contract.onSuccessGetWorkorder(response.body().getResultContent());
                } else {
                    String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                    if (response.code() == 401) {
                        Utils.sendUnauthorizedMessage(errorMessage);
                    } else {
                        FailureResult result = new FailureResult(errorMessage, response.code());
                        contract.onFailureGetWorkorder(result);
                    }
                }
            }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Fetches the form for one workorder type, given as a string id, after resetting the current
     * form in Session.
     */
    public static void getWorkorderFormWithTypeId(final WorkorderContract contract, String typeId) {

        //clear old session data
        Session.setCurrentFormFields(new ArrayList<>());
        // The fields, display values and values are all replaced before the request starts, so the
        // old form data is gone even if the request later fails.
        Session.setCurrentFormDisplayValues(new HashMap<>());
        Session.setCurrentFormValues(new HashMap<>());

        try {
            Api.getWorkordersInterceptorApi().getWorkorderFormWithTypeId("2.0.0", Session.getAccessToken(), typeId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                if (response.isSuccessful()) {
                    contract.onSuccessGetWorkorder(response.body().getResultContent());
                } else {
                    String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                    if (response.code() == 401) {
                        Utils.sendUnauthorizedMessage(errorMessage);
                    } else {
                        FailureResult result = new FailureResult(errorMessage, response.code());
                        contract.onFailureGetWorkorder(result);
                    }
                }
            }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Locks the workorder on the server by its f_code, copies the type and lock state into the
     * passed object, stores the full response locally, and finishes through
     * downloadWorkorderTemplate.
     */
    public static void lockWorkorder(final WorkorderContract contract, Workorder workorder) {

        try {
            Api.getWorkordersInterceptorApi().getLockedWorkorder("2.0.0", Session.getAccessToken(), workorder.getFCode())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                        if (response.isSuccessful()) {

                            //take the type from the response when the workorder has none yet
                            if (workorder.getFTypeId() == null){
                                // The type id is read from the response's workorder map through
                                // Utils.reformatTypes and parsed from its string form, so a value
                                // of 12 becomes "12" and then 12. An exception thrown inside this
                                // callback reaches contract::onError through RxJava's safe
                                // subscriber.
                                workorder.setFTypeId(Integer.valueOf(String.valueOf(Utils.reformatTypes(
                                        response.body().getResultContent().getWorkorder()).get("f_type_id"))));
                                workorder.setFType("WORKORDERS");
                            }

                            // Locked comes from getLocked and lockedReadonly from getfEditable,
                            // taken as the response names them.
                            workorder.setLock(response.body().getResultContent().getWorkorderStatus().getLocked());
                            workorder.setLockedReadonly(response.body().getResultContent().getWorkorderStatus().getfEditable());
                            // serializeNulls keeps fields whose value is null as explicit JSON
                            // nulls in the stored copy.
                            String updatedJson = new GsonBuilder().serializeNulls().create().toJson(response.body().getResultContent());
                            // The local copy is saved before the template download starts, so it
                            // exists even when that download fails.
                            LockedWorkorder.lock(workorder, updatedJson.toString());
                            // Success is reported only by downloadWorkorderTemplate, after the
                            // template has been fetched.
                            downloadWorkorderTemplate(contract, workorder, response.body().getResultContent());
                        } else {
                            String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(errorMessage);
                            } else {
                                FailureResult result = new FailureResult(errorMessage, response.code());
                                contract.onFailureGetWorkorder(result);
                            }
                        }
                    },
                    contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }

    }

    /**
     * Reads a workorder through the read-only endpoint without storing it in LockedWorkorder, and
     * finishes through downloadWorkorderTemplate like lockWorkorder.
     */
    public static void getWorkorderWhitoutLockIt(final WorkorderContract contract, Workorder workorder){
        try {

            // The current time in whole seconds, cast to int: 1,600,000,000,500 ms becomes
            // 1,600,000,000.
            int timestamp = (int) (System.currentTimeMillis() / 1000L);

            Api.getWorkordersInterceptorApi().getLockedReadonlyWorkoder("2.0.0",
                    Session.getAccessToken(),
                    workorder.getFCode(),
                    timestamp).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                if (response.isSuccessful()) {
                    //take the type from the response when the workorder has none yet
                    if (workorder.getFTypeId() == null){
                        workorder.setFTypeId(Integer.valueOf(String.valueOf(Utils.reformatTypes(
                                response.body().getResultContent().getWorkorder()).get("f_type_id"))));
                        workorder.setFType("WORKORDERS");
                    }

                    // The passed object gets the same lock and read-only fields as in
                    // lockWorkorder, but nothing is written locally here.
                    workorder.setLock(response.body().getResultContent().getWorkorderStatus().getLocked());
                    workorder.setLockedReadonly(response.body().getResultContent().getWorkorderStatus().getfEditable());

                    new GsonBuilder().serializeNulls().create();
                    downloadWorkorderTemplate(contract, workorder, response.body().getResultContent());

                } else {
                    String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                    if (response.code() == 401) {
                        Utils.sendUnauthorizedMessage(errorMessage);
                    } else {
                        FailureResult result = new FailureResult(errorMessage, response.code());
                        contract.onFailureGetWorkorder(result);
                    }
                }
            }, contract::onError);
        } catch(Exception e){
            contract.onError(e);
        }
    }

    /**
     * Asks the read-only endpoint for changes since the workorder's stored f_timestamp and
     * refreshes the local copy; the contract is told only that the refresh finished.
     */
    public static void updateLockedReadonlyWorkorder(final WorkorderContract contract, Workorder workorder) {
        try {
            Api.getWorkordersInterceptorApi().getLockedReadonlyWorkoder("2.0.0", Session.getAccessToken(), workorder.getFCode(), workorder.getFTimestamp())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                if (response.isSuccessful()) {

                    //take the type from the response when the workorder has none yet
                    if (workorder.getFTypeId() == null){
                        workorder.setFTypeId(Integer.valueOf(String.valueOf(Utils.reformatTypes(
                                response.body().getResultContent().getWorkorder()).get("f_type_id"))));
                        workorder.setFType("WORKORDERS");
                    }

                    workorder.setLock(response.body().getResultContent().getWorkorderStatus().getLocked());

                    // A non-empty workorder map in the response means the server has newer data.
                    // An empty map means nothing changed, and only the local read-only flag is
                    // cleared.
                    if (!response.body().getResultContent().getWorkorder().isEmpty()) {
                        Toast.makeText(ApplicationController.getAppContext(),
                                "Nuovi dati per i wo offline, ricarica la lista per aggiornare...", Toast.LENGTH_SHORT)
                                .show();

                        // locked_readonly is set to 0 in the response map before anything reads
                        // the content for storage, so the serialized JSON stored below carries 0.
                        response.body().getResultContent().getWorkorder().put("locked_readonly", 0);

                        // The stored record is built from the workorder object in the response,
                        // not from the passed one, and the JSON is written with plain Gson, which
                        // leaves out null fields.
                        LockedWorkorder.lock(
                                response.body().getResultContent().getWorkorderAsObj(),
                                new Gson().toJson(response.body().getResultContent()).toString());
                    } else {
                        workorder.setLockedReadonly(0);
                        // Updates the stored record by f_code with the passed object serialized by
                        // plain Gson, so fields that are null on it are left out of that JSON.
                        LockedWorkorder.update(workorder.getFCode(), new Gson().toJson(workorder));
                    }

                    // Both branches report success with null content, so the callback must accept
                    // null here.
                    contract.onSuccessGetWorkorder(null);

                } else {
                    String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                    if (response.code() == 401) {
                        Utils.sendUnauthorizedMessage(errorMessage);
                    } else {
                        FailureResult result = new FailureResult(errorMessage, response.code());
                        contract.onFailureGetWorkorder(result);
                    }
                }
            }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Downloads the HTML print template for the workorder's type, writes it to the cache
     * directory, and then reports the given form content as success. Callers set FType and FTypeId
     * first, because both feed the request and the file name.
     */
    public static void downloadWorkorderTemplate(final WorkorderContract contract,
                                                 final Workorder workorder,
                                                 WorkorderFormResultContent wofContent) {

        try {
            // String concatenation turns the type id into text; a null id would be sent as "null".
            Api.getApis().downloadTemplate(Session.getAccessToken(),
                    "2.0.0",
                    workorder.getFType(),
                    "" + workorder.getFTypeId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(responseBody -> {

                        try {
                            // string() reads the whole body into memory; if it throws an
                            // IOException, the handler at the end still reports success without a
                            // cached template.
                            String htmlSource = responseBody.string();

                            try {
                                // On devices of one manufacturer, an @media print rule for a
                                // sans-serif body font is added after every opening text/css style
                                // tag. Any exception in this step is ignored, and the unchanged
                                // HTML is used.
                                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                                    htmlSource = htmlSource.replace("<style type=\"text/css\">", "<style type=\"text/css\">\n" +
                                            "@media print {\n" +
                                            "\n" +
                                            "  body {\n" +
                                            "    font-family: sans-serif;\n" +
                                            "  }\n" +
                                            "}\n");
                                }
                            } catch (Exception ignored) {
                            }

                            // The name joins type and id, so FType "WORKORDERS" with id 12 gives
                            // html_template_WORKORDERS12.html. A later download for the same type
                            // overwrites that file, because FileWriter does not append by default.
                            File htmlTemplate = new File(
                                    ApplicationController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath()
                                            + "/html_template_" + workorder.getFType() + workorder.getFTypeId() + ".html");

                            // try-with-resources closes the writer even when the write fails; a
                            // failed write is only logged, and the flow still reports success.
                            try (FileWriter writer = new FileWriter(htmlTemplate)) {

                                writer.write(htmlSource);

                            } catch (IOException ex) {
                                ex.printStackTrace();
                                Logger.debug("Velmenia", "unable to save template file");
                            }

                            // wofContent is the form content the caller got from the lock or read
                            // request, passed through unchanged.
                            contract.onSuccessGetWorkorder(wofContent);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            //go on without the template
                            contract.onSuccessGetWorkorder(wofContent);
                        }
                    },
                    contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Posts the new workorder, given as a ready JSON string, as an application/json body; success
     * carries no data back.
     */
    public static void createWorkorder(final NewUpdateObjectContract contract, String newWorkorder) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), newWorkorder);
        try {
            Api.getApis().createWorkorder("2.0.0", Session.getAccessToken(), body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                if (response.isSuccessful()) {
                    contract.onSuccessCreate();
                } else {
                    String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                    if (response.code() == 401) {
                        Utils.sendUnauthorizedMessage(errorMessage);
                    } else {
                        // Outside a 401, the server's error message is shown as a long toast
                        // before the contract's failure callback runs.
                        Toasty.error(ApplicationController.getAppContext(), errorMessage, Toast.LENGTH_LONG, false).show();

                        FailureResult result = new FailureResult(errorMessage, response.code());
                        contract.onFailureCreate(result);
                    }
                }
            }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Sends the edited workorder JSON for the given id; on success it shows the server's message
     * if there is one and releases the local lock.
     */
    public static void updateWorkorder(final NewUpdateObjectContract contract, Integer workorderId, String updatedWorkorder) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), updatedWorkorder);
        try {
            Api.getApis().updateWorkorder("2.0.0", Session.getAccessToken(), workorderId, body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                if (response.isSuccessful()) {
                    String success = Api.getSuccessMessage(response, response.code());
                    // An empty success message skips the toast, but the unlock and the callback
                    // below still run.
                    if (!success.equals("")) {
                        Toasty.success(ApplicationController.getAppContext(), success, Toast.LENGTH_LONG, false).show();
                    }

                    // The local lock is released before onSuccessUpdate, so the contract already
                    // sees the workorder as unlocked.
                    LockedWorkorder.unlock(workorderId);
                    contract.onSuccessUpdate(workorderId);
                } else {
                    final String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                    if (response.code() == 401) {
                        Utils.sendUnauthorizedMessage(errorMessage);
                    } else {
                        Toasty.error(ApplicationController.getAppContext(), errorMessage, Toast.LENGTH_LONG, false).show();
                        FailureResult result = new FailureResult(errorMessage, response.code());
                        contract.onFailureUpdate(result);
                    }
                }
            }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Re-sends a workorder edited offline, using its stored updated JSON, and removes the stored
     * record once the server has answered. The call runs synchronously with execute(), so it has
     * to run off the main thread.
     */
    public static void updateWorkorderOffline(LockedWorkorder workorder) {
        String updatedJson = workorder.getUpdatedJSON();
        RequestBody bodyReq = RequestBody.create(MediaType.parse("application/json"), updatedJson);
        try {
            Response<Object> r = Api.getApis()
                    .updateOfflineWorkorder("2.0.0", Session.getAccessToken(), workorder.getfCode(), bodyReq)
                    .execute();

            if (r.isSuccessful()) {
                // The record is fetched again by f_code and deleted inside one transaction on the
                // default Realm.
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.beginTransaction();
                    Logger.info("VELMENIA_REALM","BeginTransaction ApiWorkorder.java -> updateWorkorderOffline");

                    LockedWorkorder workorderInRealm = LockedWorkorder.get(workorder.getfCode());
                    workorderInRealm.deleteFromRealm();

                    realm.commitTransaction();
                    Logger.info("VELMENIA_REALM","BeginTransaction CommitTransaction.java -> updateWorkorderOffline");
                } finally {
                    // The finally block cancels a transaction that did not commit, for example
                    // when the lookup or the delete throws, and closes the Realm in every case.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }


            } else {
                String errorMessage = Api.getErrorMessage(r.errorBody(), r.code());
                if (r.code() == 401) {
                    Utils.sendUnauthorizedMessage(errorMessage);
                } else if (r.code() == 500) {
                    Realm realm = Realm.getDefaultInstance();
                    try {
                        realm.beginTransaction();
                        Logger.info("VELMENIA_REALM","BeginTransaction ApiWorkorder.java -> updateWorkorderOffline");
                        // deleteFromRealm needs the passed object to be managed by Realm; a
                        // failure here still reaches the finally block below.
                        workorder.deleteFromRealm();
                        realm.commitTransaction();
                        Logger.info("VELMENIA_REALM","CommitTransaction ApiWorkorder.java -> updateWorkorderOffline");
                    } finally {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        realm.close();
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including a network failure, is only logged, and the record stays
            // stored.
            Log.e("API", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Starts a workorder at the given time in seconds. When offline, or when the request fails
     * with a java.net error, the start is saved to APIQueue and reported as done right away.
     */
    public static void startWorkorder(final StartStopContract contract, final Integer workorderFCode, final Integer timestamp, final String activity) {
        final JsonObject body = new JsonObject();
        body.addProperty("timestamp", timestamp);
        if (activity != null) {
            // fc_rsc_activity is sent only when an activity is given; a null activity leaves the
            // key out.
            body.addProperty("fc_rsc_activity", activity);
        }
        if(Utils.isDeviceConnected()) {
            try {
                Api.getApis().startWorkorder("2.0.0", Session.getAccessToken(), workorderFCode, body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(response -> {
                    if (response.isSuccessful()) {
                        // The server's start time is read from result.f_timestamp in seconds and
                        // turned into milliseconds, so 1600000000 becomes a Date at 1600000000000
                        // ms. Because it is a Long, the product cannot overflow int.
                        Long resTimestamp = Long.valueOf(String.valueOf(((LinkedTreeMap) Utils.reformatTypes((LinkedTreeMap<String, Object>) response.body())
                                .get("result")).get("f_timestamp")));
                        contract.onSuccessStartStop(workorderFCode, new Date(resTimestamp * 1000L));
                    } else {
                        String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                        if (response.code() == 401) {
                            Utils.sendUnauthorizedMessage(errorMessage);
                        } else {
                            FailureResult result = new FailureResult(errorMessage, response.code());
                            contract.onFailureStartStop(result);
                        }
                    }

                }, throwable -> {

                    //network failure: queue the call for later
                    if (throwable.getClass().getPackage().toString().equals("package java.net")) {
                        // Reached only when the throwable's class sits directly in java.net, such
                        // as SocketTimeoutException or UnknownHostException. Its
                        // Package.toString() is then exactly "package java.net". The start is
                        // queued and reported as done, as when offline; any other throwable goes
                        // to onError.
                        APIQueue queue = new APIQueue();
                        // The queue entry stores everything needed to replay the call: its type,
                        // f_code, timestamp and activity.
                        queue.setApiType(APIQueueType.START.getValue());
                        queue.setWorkorderFCode(workorderFCode);
                        queue.setTimestamp(timestamp);
                        queue.setFc_rsc_activity(activity);
                        APIQueue.save(queue);
                        // The event tells listeners that the set of pending start/stop calls has
                        // changed.
                        EventBus.getDefault().post(new MessageEvent(MessageEventType.START_STOP_WORKORDER));
                        // The Date comes from the caller's own timestamp; 1000L makes the
                        // multiplication long, so 1600000000 does not overflow int.
                        contract.onSuccessStartStop(workorderFCode, new Date(1000L * timestamp));
                    } else {
                        contract.onError(throwable);
                    }
                });
            } catch (Exception e) {
                contract.onError(e);
            }
        } else {
            // Offline path: the same entry as in the java.net branch is saved without trying the
            // network, and the caller gets the same success as an online start.
            APIQueue queue = new APIQueue();
            queue.setApiType(APIQueueType.START.getValue());
            queue.setWorkorderFCode(workorderFCode);
            queue.setTimestamp(timestamp);
            queue.setFc_rsc_activity(activity);
            APIQueue.save(queue);
            EventBus.getDefault().post(new MessageEvent(MessageEventType.START_STOP_WORKORDER));

            contract.onSuccessStartStop(workorderFCode, new Date(1000L * timestamp));
        }
    }

    /**
     * Replays one queued start synchronously with its stored timestamp and activity, so it has to
     * run off the main thread.
     */
    public static void startWorkorderOffline(APIQueue queue) {
        final JsonObject body = new JsonObject();
        body.addProperty("timestamp", queue.getTimestamp());
        if (queue.getFc_rsc_activity() != null) {
            body.addProperty("fc_rsc_activity", queue.getFc_rsc_activity());
        }

        try {
            Response<Object> r = Api.getApis()
                    .startOfflineWorkorder("2.0.0", Session.getAccessToken(), queue.getWorkorderFCode(), body)
                    .execute();

            // On success the entry is deleted and the event is posted so listeners can drop it
            // from the pending calls.
            if (r.isSuccessful()) {
                Realm realm = Realm.getDefaultInstance();

                realm.beginTransaction();
                Logger.info("VELMENIA_REALM","BeginTransaction ApiWorkorder.java -> startWorkorderOffline");
                queue.deleteFromRealm();
                realm.commitTransaction();
                Logger.info("VELMENIA_REALM","CommitTransaction ApiWorkorder.java -> startWorkorderOffline");
                realm.close();
                EventBus.getDefault().post(new MessageEvent(MessageEventType.START_STOP_WORKORDER));
            } else {
                String errorMessage = Api.getErrorMessage(r.errorBody(), r.code());
                if (r.code() == 401) {
                    Utils.sendUnauthorizedMessage(errorMessage);
                } else if (r.code() == 500) {
                    Realm realm = Realm.getDefaultInstance();

                    realm.beginTransaction();
                    Logger.info("VELMENIA_REALM","BeginTransaction ApiWorkorder.java -> startWorkorderOffline");
                    queue.deleteFromRealm();
                    realm.commitTransaction();
                    Logger.info("VELMENIA_REALM","CommitTransaction ApiWorkorder.java -> startWorkorderOffline");
                    realm.close();
                }
            }

        } catch (Exception e) {
            Log.e("API", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Stops a workorder at the given time in seconds, queuing the stop under the same rules as
     * startWorkorder. No activity is sent, and success is always reported with a null Date.
     */
    public static void stopWorkorder(final StartStopContract contract, final Integer workorderFCode, final Integer timestamp) {
        final JsonObject body = new JsonObject();
        body.addProperty("timestamp", timestamp);
        if(Utils.isDeviceConnected()) {
            try {
                Api.getApis().stopWorkorder("2.0.0", Session.getAccessToken(), workorderFCode, body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(response -> {
                    if (response.isSuccessful()) {
                        contract.onSuccessStartStop(workorderFCode, null);
                    } else {
                        // Every non-successful code, 401 included, goes to onFailureStartStop;
                        // this method has no unauthorized-message branch.
                        String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                        FailureResult result = new FailureResult(errorMessage, response.code());
                        contract.onFailureStartStop(result);
                    }

                }, throwable -> {

                    //network failure: queue the call for later
                    if (throwable.getClass().getPackage().toString().equals("package java.net")) {
                        // Queued as a STOP entry with only f_code and timestamp, since the stop
                        // request carries no activity.
                        APIQueue queue = new APIQueue();
                        queue.setApiType(APIQueueType.STOP.getValue());
                        queue.setWorkorderFCode(workorderFCode);
                        queue.setTimestamp(timestamp);
                        APIQueue.save(queue);
                        EventBus.getDefault().post(new MessageEvent(MessageEventType.START_STOP_WORKORDER));
                        contract.onSuccessStartStop(workorderFCode, null);
                    } else {
                        contract.onError(throwable);
                    }
                });
            } catch (Exception e) {
                contract.onError(e);
            }
        } else {
            // Offline path: the stop is queued right away and reported as done, the same as when
            // the network fails.
            APIQueue queue = new APIQueue();
            queue.setApiType(APIQueueType.STOP.getValue());
            queue.setWorkorderFCode(workorderFCode);
            queue.setTimestamp(timestamp);
            APIQueue.save(queue);
            EventBus.getDefault().post(new MessageEvent(MessageEventType.START_STOP_WORKORDER));

            contract.onSuccessStartStop(workorderFCode, null);
        }
    }

    /**
     * Replays one queued stop synchronously, so it has to run off the main thread. It deletes the
     * entry on success or on a 500, and posts the event only on success.
     */
    public static void stopWorkorderOffline(APIQueue queue) {
        final JsonObject body = new JsonObject();
        body.addProperty("timestamp", queue.getTimestamp());
        try {
            Response<Object> r = Api.getApis()
                    .stopOfflineWorkorder("2.0.0", Session.getAccessToken(), queue.getWorkorderFCode(), body)
                    .execute();


            if (r.isSuccessful()) {
                Realm realm = Realm.getDefaultInstance();

                realm.beginTransaction();
                Logger.info("VELMENIA_REALM","BeginTransaction ApiWorkorder.java -> stopWorkorderOffline");
                queue.deleteFromRealm();
                realm.commitTransaction();
                Logger.info("VELMENIA_REALM","CommitTransaction ApiWorkorder.java -> stopWorkorderOffline");
                realm.close();

                EventBus.getDefault().post(new MessageEvent(MessageEventType.START_STOP_WORKORDER));
            } else {
                // Other error codes and any exception leave the entry in the queue.
                String errorMessage = Api.getErrorMessage(r.errorBody(), r.code());
                if (r.code() == 401) {
                    Utils.sendUnauthorizedMessage(errorMessage);
                } else if (r.code() == 500) {
                    Realm realm = Realm.getDefaultInstance();

                    realm.beginTransaction();
                    Logger.info("VELMENIA_REALM","BeginTransaction ApiWorkorder.java -> stopWorkorderOffline");
                    queue.deleteFromRealm();
                    realm.commitTransaction();
                    Logger.info("VELMENIA_REALM","CommitTransaction ApiWorkorder.java -> stopWorkorderOffline");
                    realm.close();
                }
            }


        } catch (Exception e) {
            Log.e("API", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Releases the server lock on one workorder and hands its id back on success; local
     * LockedWorkorder state is not touched here.
     */
    public static void unlockWorkorder(final UnlockContract contract, final Integer workorderId) {
        try {
            Api.getApis().unlockWorkorder("2.0.0", Session.getAccessToken(), workorderId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                if (response.isSuccessful()) {
                    contract.onSuccessUnlockWorkorder(workorderId);
                } else {
                    String errorMessage = Api.getErrorMessage(response.errorBody(), response.code());
                    if (response.code() == 401) {
                        Utils.sendUnauthorizedMessage(errorMessage);
                    } else {
                        FailureResult result = new FailureResult(errorMessage, response.code());
                        contract.onFailureUnlockWorkorder(result);
                    }
                }
            }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Fetches the exit phases for one type and passes the whole body to the contract. Every
     * failure is reported as code 500, with the throwable's message, or an empty message if
     * subscribing throws.
     */
    public static void getExitPhases(final WorkordersListContract contract, final String type) {
        try {
            Api.getApis().getExitPhases("2.0.0", Session.getAccessToken(), type)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(body -> contract.onSuccessGetPhases(body),
                            throwable -> contract.onFailureGetPhases(new FailureResult(throwable.getMessage(), 500)));
        } catch (Exception e) {
            contract.onFailureGetPhases(new FailureResult("", 500));
        }
    }

    /**
     * Re-creates every unlockable workorder that was saved offline and unlocks locally those the
     * server accepted. synchronized covers only building the requests, because the responses
     * arrive after this method returns.
     */
    public static synchronized void unlockAll(final UnlockContract contract) {
        // Workorders that are unlockable but not saved offline get no request and are not unlocked
        // by this method.
        List<Workorder> paranoiaCheck = LockedWorkorder.getUnlockableWorkorders();
        Map<Integer, Observable<? extends Response<?>>> reqs = new HashMap<>();
        JSONObject baseObj = new JSONObject();
        for (Workorder o : paranoiaCheck) {
            if (LockedWorkorder.isSavedOffline(o.getFCode())) {
                try {
                    // Each request body is the stored JSON with f_code forced to 0 and wrapped
                    // under a workorder key: stored {"f_code":57,…} is sent as
                    // {"workorder":{"f_code":0,…}}. baseObj is reused, but its workorder key is
                    // replaced before each toString, so each body holds only its own workorder.
                    JSONObject wo = new JSONObject(LockedWorkorder.get(o.getFCode()).getUpdatedJSON());
                    wo.put("f_code", 0);
                    baseObj.put("workorder", wo);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), baseObj.toString());
                    reqs.put(o.getFCode(), Api.getApis().createWorkorder("2.0.0", Session.getAccessToken(), body));
                } catch (JSONException e) {
                    // Invalid stored JSON skips only that workorder and clears
                    // Session.isUnlocking; the loop goes on with the rest.
                    Session.isUnlocking = false;
                    e.printStackTrace();
                }
            }
        }
        // With no requests, Session.isUnlocking is cleared here and the contract gets no callback.
        if (!reqs.isEmpty()) {
            // concat sends the requests one after another in the map's iteration order. toList()
            // hands on all responses in that same order.
            Observable.concat(reqs.values())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).toList()
                    .subscribe(responses -> {
                        // Only f_codes whose own request succeeded are unlocked locally. The
                        // reported response is a failed one if any failed, else the final one.
                        Response<?> response = responses.get(responses.size() - 1);
                        int i = 0;
                        for (Integer fCode : reqs.keySet()) {
                            if (responses.get(i).isSuccessful()) {
                                LockedWorkorder.unlock(fCode);
                            } else {
                                response = responses.get(i);
                            }
                            i++;
                        }
                        if (response.isSuccessful()) {
                            // 0 stands for all workorders at once. The two events ask listeners to
                            // reload the locked list and react to the change in locked workorders.
                            contract.onSuccessUnlockWorkorder(0);
                            EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
                            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
                        } else if (response.code() == 401) {
                            contract.onFailureUnlockWorkorder(null);
                            Utils.sendUnauthorizedMessage(Api.getErrorMessage(response.errorBody(), response.code()));
                        } else {
                            contract.onFailureUnlockWorkorder(null);
                            Toasty.error(ApplicationController.getAppContext(),
                                    Api.getErrorMessage(response.errorBody(), response.code()),
                                    Toast.LENGTH_LONG, false).show();
                        }
                    },
                            throwable -> {
                                // A thrown error such as a network failure ends concat before
                                // toList emits, so no f_code is unlocked locally, even one whose
                                // request had already succeeded.
                                contract.onError(throwable);
                                throwable.printStackTrace();
                            });
        } else {
            Session.isUnlocking = false;
        }
    }
}
