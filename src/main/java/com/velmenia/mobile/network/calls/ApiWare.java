/*
 * Issues the ware-related server calls (listing, form loading, locking, template download, create,
 * update, offline sync, census upload, unlock and exit phases) and turns each outcome into
 * callbacks on a caller-supplied contract. Every asynchronous call sends the fixed version "2.0.0"
 * with the current session access token, runs the request on the Rx io scheduler and delivers the
 * result on the Android main thread. A 401 is handed to Utils.sendUnauthorizedMessage instead of
 * the contract in every method except getWaresFormWithTypeId and getExitPhases. Locking stores a
 * LockedWare locally, and lockWare then chains into downloadWorkorderTemplate, which writes the
 * HTML template to the cache directory before reporting success. Afterwards updateWare calls
 * LockedWare.unlock and updateWareOffline deletes the stored record from Realm.
 */
package com.velmenia.mobile.network.calls;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velmenia.mobile.contract.NewUpdateObjectContract;
import com.velmenia.mobile.contract.UnlockContract;
import com.velmenia.mobile.contract.WareContract;
import com.velmenia.mobile.contract.WaresListContract;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.realm.LockedWare;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wares.WareFormResultContent;
import com.velmenia.mobile.network.responses.wares.WaresFormResult;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiWare {

    /**
     * Fetches a list of wares for the request described by body and passes the result content to
     * onSuccessGetList; non-401 failures carry the server's message and status code to
     * onFailureGetList.
     */
    public static void getWaresList(WaresListContract contract, JsonObject body) {
        // Adds the active module's settings to the caller's own JsonObject, so the caller's object
        // keeps this property after the call and any property of the same name is replaced.
        body.addProperty("settings", Session.getActiveModule().getSettings());
        try {
            // Uses the wares-specific client rather than getApis(); errors raised by the request
            // stream go to contract.onError through the subscriber, while the surrounding catch
            // covers failures thrown while building or subscribing to the call.
            Api.getWaresApi().getWaresList(body, "2.0.0", Session.getAccessToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessGetList(response.body().getResultContent());
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            // A 401 bypasses the contract entirely, so onFailureGetList is not
                            // called for an expired session.
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureGetList(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            // Reached for synchronous failures, for example one thrown by Api.getWaresApi(); the
            // contract receives the same onError callback as for stream errors.
            contract.onError(e);
        }
    }

    /**
     * Loads the blank ware form and delivers its result content to onSuccessGetWare.
     */
    public static void getWaresForm(WareContract contract) {
        // Clears the session's form fields, display values and values before the request, so a
        // form from an earlier screen cannot carry over into the new one even if this request
        // fails.
        Session.setCurrentFormFields(new ArrayList<>());
        Session.setCurrentFormDisplayValues(new HashMap<>());
        Session.setCurrentFormValues(new HashMap<>());
        try {
            Api.getApis().getWaresForm("2.0.0", Session.getAccessToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessGetWare(response.body().getResultContent());
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureGetWare(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Works like getWaresForm but asks for the form of the given ware type id.
     */
    public static void getWaresFormWithTypeId(WareContract contract, String typeId) {
        Session.setCurrentFormFields(new ArrayList<>());
        Session.setCurrentFormDisplayValues(new HashMap<>());
        Session.setCurrentFormValues(new HashMap<>());
        try {
            Api.getApis().getWaresFormWithTypeId("2.0.0", Session.getAccessToken(), typeId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessGetWare(response.body().getResultContent());
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                // Unlike the other methods, a 401 here only shows an error toast
                                // with the server message; Utils.sendUnauthorizedMessage is not
                                // called and the contract gets no callback.
                                Toasty.error(ApplicationController.getAppContext(), message, Toast.LENGTH_LONG, false).show();
                            } else {
                                contract.onFailureGetWare(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }


    /**
     * Locks the ware on the server by its code, keeps a local LockedWare copy of the returned
     * content, and then downloads the matching template; onSuccessGetWare is reached only through
     * downloadWorkorderTemplate.
     */
    public static void lockWare(WareContract contract, Ware ware) {
        try {
            Api.getApis().getLockedWares("2.0.0", Session.getAccessToken(), ware.getFCode())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {

                            // When the caller's ware has no type id, the ware is taken from the
                            // response instead, since downloadWorkorderTemplate builds its request
                            // and file name from the type id.
                            if (ware.getFTypeId() == null) {

                                // The ware part of the response is rebuilt as a JSONObject and
                                // serialized again so Gson can map it onto a Ware.
                                Ware w = new Gson().fromJson(new JSONObject(response.body().getResultContent().getWare()).toString(), Ware.class);
                                LockedWare.lock(w, new Gson().toJson(response.body().getResultContent()).toString());

                                // The type is copied from the caller's ware, so the template
                                // request pairs the caller's type with the type id from the
                                // response.
                                w.setFType(ware.getFType());

                                downloadWorkorderTemplate(contract, w, response.body().getResultContent());
                            } else {
                                // With a type id already present, the caller's own ware is stored
                                // and used for the template download.
                                LockedWare.lock(ware, new Gson().toJson(response.body().getResultContent()).toString());
                                downloadWorkorderTemplate(contract, ware, response.body().getResultContent());
                            }

                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                // Lock failures other than 401 go to onFailureGetWare, the same
                                // callback the form loaders use, and no local record is written.
                                contract.onFailureGetWare(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Performs the same lock and local storage as lockWare but through the census endpoint, and
     * success goes straight to onSuccessGetWareForCensus with no template download.
     */
    public static void lockWareForCensus(WareContract contract, Ware ware) {
        try {
            Api.getApis().getLockedWaresForCensus("2.0.0", Session.getAccessToken(), ware.getFCode())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {

                            if (ware.getFTypeId() == null) {

                                Ware w = new Gson().fromJson(new JSONObject(response.body().getResultContent().getWare()).toString(), Ware.class);
                                LockedWare.lock(w, new Gson().toJson(response.body().getResultContent()).toString());

                                w.setFType(ware.getFType());

                                contract.onSuccessGetWareForCensus(response.body().getResultContent());
                            } else {
                                LockedWare.lock(ware, new Gson().toJson(response.body().getResultContent()).toString());
                                contract.onSuccessGetWareForCensus(response.body().getResultContent());
                            }

                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureGetWare(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Fetches the HTML template for the ware's type and type id, saves it in the app cache
     * directory and then reports resultContent to onSuccessGetWare; the template text itself is
     * not passed to the contract.
     */
    public static void downloadWorkorderTemplate(final WareContract contract, final Ware ware, final WareFormResultContent resultContent) {
        try {


            // Here the token comes before the version in the argument list; the type id is turned
            // into text with + "", so a null id is sent as "null".
            Api.getApis().downloadTemplate(Session.getAccessToken(), "2.0.0", ware.getFType(), ware.getFTypeId() + "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(body -> {
                        try {
                            String html = body.string();
                            try {
                                // On Xiaomi devices, force a sans-serif font when printing the template
                                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                                    // String.replace inserts the print rule right after every
                                    // exact occurrence of this style tag; a template without that
                                    // tag stays unchanged, and any failure here is ignored so the
                                    // unmodified HTML is still saved.
                                    html = html.replace("<style type=\"text/css\">", "<style type=\"text/css\">\n@media print {\n" +
                                            "\n" +
                                            "  body {\n" +
                                            "    font-family: sans-serif;\n" +
                                            "  }\n" +
                                            "}\n");
                                }
                            } catch (Exception e) {

                            }
                            // The file name joins type and type id, e.g. type "wo" and id 12 give
                            // html_template_wo12.html, so each pair has its own cached file and a
                            // new download overwrites the old one.
                            File file = new File(ApplicationController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/html_template_" + (ware.getFType() + "" + ware.getFTypeId()) + ".html");
                            // Try-with-resources closes the writer even on failure; a write error
                            // is only logged and does not stop the success callback below.
                            try (FileWriter writer = new FileWriter(file)) {
                                writer.write(html);

                            } catch (IOException e) {
                                e.printStackTrace();
                                Logger.debug("Velmenia", "unable to save template file");
                            }

                            contract.onSuccessGetWare(resultContent);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Even when the response body cannot be read, the contract still
                            // receives onSuccessGetWare, so the lock is reported as successful
                            // without a saved template; only a failed request stream reaches
                            // onError.
                            contract.onSuccessGetWare(resultContent);
                        }


                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Sends the JSON text as an application/json body to create a ware.
     */
    public static void createWare(NewUpdateObjectContract contract, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        try {
            Api.getApis().createWare("2.0.0", Session.getAccessToken(), body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            // Both success callbacks fire, the parameterless one first; the
                            // created record's fields are passed on as a copy.
                            contract.onSuccessCreate();
                            contract.onSuccessCreate(new HashMap<String, Object>(response.body().getResult()));

                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureCreate(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }


    /**
     * Sends the edited ware as JSON for wareId; on success it shows any non-empty success message,
     * releases the local lock and then calls onSuccessUpdate.
     */
    public static void updateWare(NewUpdateObjectContract contract, Integer wareId, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        try {
            Api.getApis().updatedWare("2.0.0", Session.getAccessToken(), wareId, body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            // An empty success message skips the toast; the lock release and
                            // callback follow either way.
                            String message = Api.getSuccessMessage(response, response.code());
                            if (!message.equals("")) {
                                Toasty.success(ApplicationController.getAppContext(), message, Toast.LENGTH_LONG, false).show();
                            }
                            // Runs before onSuccessUpdate, so the contract's handler runs after
                            // the local unlock has been done.
                            LockedWare.unlock(wareId);
                            contract.onSuccessUpdate(wareId);
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                // Non-401 failures are reported twice, as a toast here and through
                                // onFailureUpdate, so the user sees the message whatever the
                                // contract does with it.
                                Toasty.error(ApplicationController.getAppContext(), message, Toast.LENGTH_LONG, false).show();
                                contract.onFailureUpdate(new FailureResult(message, response.code()));
                            }

                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Pushes one locally stored ware edit to the server synchronously with execute(), so it blocks
     * the calling thread and must not run on the Android main thread; it reports to no contract.
     */
    public static void updateWareOffline(LockedWare lockedWare) {
        // The stored updated JSON is sent unchanged, addressed by the record's code.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), lockedWare.getUpdatedJSON());
        try {
            // Only the response's status is checked.
            retrofit2.Response<WaresFormResult> response = Api.getApis().updateOfflinedWare("2.0.0", Session.getAccessToken(), lockedWare.getfCode(), body).execute();


            // On success the stored record is removed from Realm, looked up again by its code
            // inside the transaction.
            if (response.isSuccessful()) {
                // Realm.getDefaultInstance() opens an instance on this thread that has to be
                // closed; the finally block below does that on every path.
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.beginTransaction();
                    Logger.info("VELMENIA_REALM", "BeginTransaction ApiWare.java -> updateWareOffline");
                    LockedWare.get(lockedWare.getfCode()).deleteFromRealm();
                    realm.commitTransaction();
                    Logger.info("VELMENIA_REALM", "CommitTransaction ApiWare.java -> updateWareOffline");
                } finally {
                    // If deleting throws, the transaction is still open here and is cancelled
                    // before the instance is closed, so no half-finished write is kept.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }
            } else {
                String message = Api.getErrorMessage(response.errorBody(), response.code());
                if (response.code() == 401) {
                    Utils.sendUnauthorizedMessage(message);
                } else {
                    // A 500 also drops the stored record, using the passed object itself; a 401 or
                    // any other error code leaves it in Realm.
                    if (response.code() == 500) {
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            realm.beginTransaction();
                            Logger.info("VELMENIA_REALM", "BeginTransaction ApiWare.java -> updateWareOffline");
                            lockedWare.deleteFromRealm();
                            realm.commitTransaction();
                            Logger.info("VELMENIA_REALM", "CommitTransaction ApiWare.java -> updateWareOffline");
                        } finally {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.close();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, whether from the network or a Realm step, is only logged;
            // String.valueOf turns a null message into "null".
            Log.e("API", String.valueOf(e.getMessage()));
        }

    }

    /**
     * Uploads census JSON with the given status through the client from getExtentedTimeoutApis();
     * the raw Response goes to onSuccessPutCensus.
     */
    public static void putCensus(JSONObject census, int status, WareContract contract) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), census.toString());
        try {
            Api.getExtentedTimeoutApis().putCensus("2.0.0", Session.getAccessToken(), status, body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessPutCensus(response);
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                try {
                                    // Non-401 failures reach the contract only as onError, with
                                    // the error body text as the Throwable's message; if reading
                                    // that body fails, the error is printed and the contract gets
                                    // no callback.
                                    contract.onError(new Throwable(response.errorBody().string()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Asks the server to release the lock on wareId and echoes that id to onSuccessUnlockWare;
     * this method does not touch the local LockedWare record.
     */
    public static void unlockWare(UnlockContract contract, Integer wareId) {
        try {
            Api.getApis().unlockWare("2.0.0", Session.getAccessToken(), wareId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessUnlockWare(wareId);
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureUnlockWare(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Fetches exit phases for templateId; the emitted value is passed on unchanged, with no status
     * or 401 check.
     */
    public static void getExitPhases(WaresListContract contract, String templateId) {
        try {
            Api.getApis().getExitPhases("2.0.0", Session.getAccessToken(), templateId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            result -> {

                                contract.onSuccessGetPhases(result);

                            },
                            error -> {
                                // Every stream error, whatever its cause, is reported as a
                                // FailureResult with code 500 and the error's message.
                                contract.onFailureGetPhases(new FailureResult(error.getMessage(), 500));


                            });
        } catch (Exception e) {
            // A failure while building the call is reported with an empty message and the same
            // fixed code 500.
            contract.onFailureGetPhases(new FailureResult("", 500));


        }

    }
}
