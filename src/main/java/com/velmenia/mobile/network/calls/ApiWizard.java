/*
 * Sends the wizard requests (wizard start, columns, rows, asset rows, forms, new forms and ticket
 * creation) and reports each outcome through the matching wizard contract, plus a file download
 * through DownloadFileWizardNew. Each network call sends version "2.0.0" with the session access
 * token, runs on the Rx io scheduler and calls back on the Android main thread. Most successful
 * responses pass response.body().getResult() on, while ticket creation only signals success; a 401
 * goes to Utils.sendUnauthorizedMessage with no contract callback, and other failures become a
 * FailureResult with the server message and status code. The client differs per method: getApis(),
 * getApisCheckingIsTest() for columns and rows, and getWizardNewFormInterceptorApi() for new
 * forms.
 */
package com.velmenia.mobile.network.calls;

import com.google.gson.JsonObject;
import com.velmenia.mobile.contract.WizardContract;
import com.velmenia.mobile.contract.WizardFormContract;
import com.velmenia.mobile.contract.WizardNewContract;
import com.velmenia.mobile.contract.WizardNewFormContract;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.DownloadFileWizardNew;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiWizard {


    /**
     * Starts the wizard with the caller's JsonObject as the request body, passed through
     * unchanged.
     */
    public static void wizard(WizardContract contract, JsonObject body) {
        try {
            // The catch below only sees failures thrown while building or subscribing to the call;
            // request errors reach contract.onError through the subscriber.
            Api.getApis().wizard("2.0.0", Session.getAccessToken(), body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessWizard(response.body().getResult());
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureWizard(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Loads the wizard columns for body and hands the result to onSuccessWizardColumns.
     */
    public static void wizardColumns(WizardNewContract contract, JsonObject body) {
        try {
            Api.getApisCheckingIsTest().wizardColumns("2.0.0", Session.getAccessToken(), body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessWizardColumns(response.body().getResult());
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureWizardColumns(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Loads the rows under the parent named in body; the success callback also gets that parent id
     * and the special flag, so the contract can tell which request the rows answer.
     */
    public static void wizardRows(WizardNewContract contract, JsonObject body, boolean special) {
        try {
            Api.getApisCheckingIsTest().wizardRows("2.0.0", Session.getAccessToken(), body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            // body must hold "parent" as an integer, and it is read only when the
                            // reply arrives: a missing key throws at that point, and a change made
                            // to body in the meantime is what gets reported, e.g. a request sent
                            // with parent 4 whose body is changed to 9 before the reply reports 9.
                            contract.onSuccessWizardRows(response.body().getResult(), body.get("parent").getAsInt(), special);
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureWizardRows(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Works like wizardRows for asset rows, without the special flag.
     */
    public static void wizardAssetRows(WizardNewContract contract, JsonObject body) {
        try {
            Api.getApisCheckingIsTest().wizardAssetRows("2.0.0", Session.getAccessToken(), body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            // As in wizardRows, "parent" is read from body when the reply arrives
                            // and must be an integer by then.
                            contract.onSuccessWizardAssetRows(response.body().getResult(), body.get("parent").getAsInt());
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureWizardAssetRows(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Starts DownloadFileWizardNew on url; only a failure in creating or starting it is handled
     * here.
     */
    public static void wizardDownloadFile(WizardNewContract contract, String url) {
        try {
            new DownloadFileWizardNew(contract).execute(url);
        } catch (Exception e) {
            try {
                // If the contract's own onError throws, it is called once more with that new
                // exception; a second throw is not caught.
                contract.onError(e);
            } catch (Exception e1) {
                contract.onError(e1);
            }
        }

    }

    /**
     * Sends the form body as raw JSON text for the given templates and hands the result to
     * onSuccessWizardForm.
     */
    public static void wizardForm(WizardFormContract contract, String templates, String body) {
        // The request body is built before the try, so a failure here is thrown to the caller
        // instead of reaching contract.onError.
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), body);
        try {
            Api.getApis().wizardForm("2.0.0", Session.getAccessToken(), templates, jsonBody)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessWizardForm(response.body().getResult());
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureWizardForm(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Loads the new wizard form for templates, sending a JsonObject body through the client from
     * getWizardNewFormInterceptorApi().
     */
    public static void wizardNewForm(WizardNewFormContract contract, String templates, JsonObject body) {
        try {
            Api.getWizardNewFormInterceptorApi().wizardNewForm("2.0.0", Session.getAccessToken(), templates, body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessWizardNewForm(response.body().getResult());
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else if (response.code() == 500) {
                                // A 500 replaces the server's message with the fixed text
                                // "Internal Server Error"; other non-401 codes keep the server
                                // message.
                                contract.onFailureWizardNewForm(new FailureResult("Internal Server Error", response.code()));
                            } else {
                                contract.onFailureWizardNewForm(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Creates a ticket from the JSON text; success carries no data, only the onSuccessCreateTicket
     * signal.
     */
    public static void wizardCreateTicket(WizardFormContract contract, String body) {
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), body);
        try {
            Api.getApis().wizardCreateTicket("2.0.0", Session.getAccessToken(), jsonBody)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessCreateTicket();
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureCreateTicket(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }

    /**
     * Uses the same endpoint and handling as wizardCreateTicket; only the contract type differs,
     * for callers holding a WizardNewFormContract.
     */
    public static void wizardNewCreateTicket(WizardNewFormContract contract, String body) {
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), body);
        try {
            Api.getApis().wizardCreateTicket("2.0.0", Session.getAccessToken(), jsonBody)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.isSuccessful()) {
                            contract.onSuccessCreateTicket();
                        } else {
                            String message = Api.getErrorMessage(response.errorBody(), response.code());
                            if (response.code() == 401) {
                                Utils.sendUnauthorizedMessage(message);
                            } else {
                                contract.onFailureCreateTicket(new FailureResult(message, response.code()));
                            }
                        }
                    }, contract::onError);
        } catch (Exception e) {
            contract.onError(e);
        }
    }
}
