/*
 * Signs a user in and prepares the session before handing over to the main screen. onCreate picks
 * one of three paths: a stored access token with a network refreshes user data online, a stored
 * token without a network rebuilds the session from Realm OfflineJSON records and goes straight to
 * main, and a stored ADFS token signs in with it; otherwise the login form is shown. Online logins
 * run a chain of API callbacks on this activity: sign-in or user fetch, language, workflow groups
 * and types, activities, priorities, table downloads, phases, then offline form masks and
 * workorder templates. Results are kept in Session, and gotoMain leaves the screen once, normally
 * after every queued mask request has answered.
 */
package com.velmenia.mobile.views.activities.intro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.velmenia.mobile.BuildConfig;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.PrioritiesContract;
import com.velmenia.mobile.contract.SignOutContract;
import com.velmenia.mobile.contract.SigninContract;
import com.velmenia.mobile.contract.TypesContract;
import com.velmenia.mobile.contract.UserContract;
import com.velmenia.mobile.contract.WareContract;
import com.velmenia.mobile.contract.WfGroupsContract;
import com.velmenia.mobile.contract.WorkorderContract;
import com.velmenia.mobile.contract.WorkordersListContract;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.TypeContent;
import com.velmenia.mobile.models.TypesResult;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.enums.ModuleType;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.network.calls.ApiUser;
import com.velmenia.mobile.network.calls.ApiWare;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.job.DownloadTableJob;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.priorities.PrioritiesResult;
import com.velmenia.mobile.network.responses.priorities.PrioritiesResultContent;
import com.velmenia.mobile.network.responses.sign_in.GetUserResult;
import com.velmenia.mobile.network.responses.sign_in.GetUserResultContent;
import com.velmenia.mobile.network.responses.sign_in.SigninResult;
import com.velmenia.mobile.network.responses.sign_in.SigninResultContent;
import com.velmenia.mobile.network.responses.sign_out.SignOutDelete;
import com.velmenia.mobile.network.responses.sign_out.SignoutResponse;
import com.velmenia.mobile.network.responses.wares.WareFormResultContent;
import com.velmenia.mobile.network.responses.wf_groups.WfGroupsResult;
import com.velmenia.mobile.network.responses.wf_groups.WfGroupsResultContent;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResultContent;
import com.velmenia.mobile.network.responses.workorders.WorkordersListContent;
import com.velmenia.mobile.services.SyncService;
import com.velmenia.mobile.utils.AppActivity;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.SerializationUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements each API contract itself, so every request in the login chain reports back here and
 * the next request is started from that callback.
 */
public class LoginActivity extends AppActivity implements SigninContract, UserContract, WfGroupsContract, PrioritiesContract, SignOutContract, TypesContract, WorkordersListContract, WorkorderContract {

    /**
     * Debug builds prefill the server field with a demo endpoint; other builds start with an empty
     * field.
     */
    private final String DEFAULT_SERVER_URL = BuildConfig.DEBUG_MODE ? "https://demo.example/api" : "";
    /**
     * Opened in onCreate and closed in onDestroy; used to read the stored OfflineJSON records and
     * for the table downloads.
     */
    private Realm realm;
    private AppProgressDialog progressDialog;
    @BindView(R.id.splashLayoutHover) ConstraintLayout splashLayoutHover;
    @BindView(R.id.serverURLTextView) TextInputEditText serverURLTextView;
    @BindView(R.id.emailTextView) TextInputEditText emailTextView;
    @BindView(R.id.passwordTextView) TextInputEditText passwordTextView;
    @BindView(R.id.submitBtn) Button submitBtn;
    @BindView(R.id.lostYourPasswordBtn) Button passwordBtn;

    /**
     * Guards gotoMain. Several callbacks can reach it, and the flag makes sure the service start,
     * navigation and finish happen only once.
     */
    private Boolean goneToMain = false;
    /**
     * Set by apiLogin when an ADFS token is sent, and copied into Session by getSigninCallback so
     * the session records how the user signed in.
     */
    private Boolean adfsLoggingIn = false;
    /** Set while the sign-out request is out, so that its own failure does not sign out again. */
    private boolean signingOut = false;

    /**
     * Relation table names of the active list modules, mapped to whether that table has reported
     * success. getTables resets it and onSuccessGetTable fills it in.
     */
    private HashMap<String, Boolean> tablesMap = new HashMap<>();
    /**
     * Workorder templates collected one response at a time. onSuccessGetList resets it and each
     * onSuccessGetWorkorder appends to it.
     */
    private List<Map<String, Object>> templates;
    /**
     * Keys of the form "WARES.<id>" or "WORKORDERS.<id>" for mask requests still waiting for an
     * answer. Navigation to main waits until it is empty.
     */
    private ArrayList<String> todoApiForOfflineMask = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        // Needs to be open before the stored-data branch below, because loadSignInStoredData and
        // loadStoredData read from it.
        realm = Realm.getDefaultInstance();

        // Ensure to start with a service not already started
        stopService(new Intent(this, SyncService.class));

        // Registered before any request starts, so DESTROY and UNAUTHORIZED events are caught
        // during login. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // initView creates and shows the progress dialog. The branches below rely on it existing
        // when they dismiss it.
        initView();
        Log.d("TOKEN", Session.getAccessToken().equals("") ? "no access token" : "access token present");
        setupEndpoint(false);

        if (!Session.getAccessToken().equals("")) {
            Logger.info("ADFS", "Login with stored access token");
            // online: refresh data from the server, offline: use stored data
            try {
                if (Utils.isDeviceConnected()) {
                    loadSignInStoredData();
                    // Runs the normal submit path. With a token present this skips the
                    // default-language download and goes through performLogin to apiUser, which
                    // needs the current user restored by loadSignInStoredData first.
                    submitBtn.performClick();
                } else {
                    loadStoredData();
                    gotoMain();
                }
            } catch (Exception ex) {
                Utils.logException(ex);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                splashLayoutHover.setVisibility(View.INVISIBLE);
            }
        } else if (!Session.getADFSToken().equals("")) {
            Logger.info("ADFS", "Login with ADFS token");
            apiLogin(Session.getADFSToken());
        } else {
            // No token of either kind: uncover the login form and wait for the user.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            splashLayoutHover.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches default translations before a password sign-in. Its success and failure callbacks
     * both continue into performLogin. Nothing happens while the dialog is null.
     */
    private void downloadDefaultLanguage() {
        if (progressDialog != null) {
            progressDialog.show();
            ApiUser.getDefaultLanguage(LoginActivity.this);
        }
    }

    private void setupEndpoint() {
        setupEndpoint(true);
    }

    private void setupEndpoint(boolean isSetup) {
        String ep = serverURLTextView.getText().toString();
        if (!ep.equals("") && (!ep.contains("https://") && !ep.contains("http://"))) {
            ep = "https://" + ep;
            serverURLTextView.setText(ep);
            // Reads the value back from the view, so the stored endpoint is exactly what the field
            // now shows.
            ep = serverURLTextView.getText().toString();
        }
        if (isSetup) {
            Session.setApiEndpoint(ep);
        }
    }

    @Override
    public void onSuccessGetLanguage(JSONObject response) {
        // Workflow groups and types are requested side by side. Only the workflow-group callback
        // continues the chain, through activities.
        apiWFGroups();
        apiTypes();
    }

    @Override
    public void onSuccessGetDefaultLanguage(JSONObject response) {
        // called on an io thread (ApiUser.getDefaultLanguage): the sign-in shows its dialog
        runOnUiThread(this::performLogin);
    }

    /**
     * A language failure only shows a warning and the chain continues exactly as on success, so
     * the login still completes with default translations.
     */
    @Override
    public void onFailureGetLanguage(FailureResult result) {
        // The toast is posted to the UI thread, because the callback may arrive on a background
        // thread. The following API calls are started directly.
        runOnUiThread(() -> Toasty.warning(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG, false).show());
        apiWFGroups();
        apiTypes();
    }

    @Override
    public void onFailureGetDefaultLanguage(FailureResult result) {
        runOnUiThread(() -> {
            Toasty.warning(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG, false).show();
            // Sign-in still goes ahead without default translations. It runs inside the UI-thread
            // block because performLogin shows the progress dialog.
            performLogin();
        });
    }

    @Override
    public void onSuccessGetTables() {
        // Called directly from onSuccessGetPriorities, right after the table jobs are queued. So
        // phases are requested without waiting for any table to finish.
        apiGetPhases();
    }

    @Override
    public void onSuccessGetTable(JSONObject response, String table) {
        // Marks one table as done and then checks whether any table in the map is still false.
        // Reaching the end of the loop with no false entry means every tracked table has reported,
        // which is only logged here.
        tablesMap.put(table, true);
        boolean doIt = true;
        for (String downloadingTable : tablesMap.keySet()) {
            if (!tablesMap.get(downloadingTable)) {
                doIt = false;
                break;
            }
        }

        if (doIt) {
            Log.d("APP", "completed all get tables");
        }
    }

    @Override
    public void onFailureGetTable(FailureResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        realm.close();
    }

    /**
     * Sends a sign-out only when the device is online. Offline, nothing is sent and the session
     * stays as it is.
     */
    private void doSignOut() {
        if (Utils.isDeviceConnected()) {
            // Raised before the request so that onError can tell a sign-out failure apart and skip
            // signing out again.
            signingOut = true;
            String token = Session.getAccessToken();
            SignOutDelete params = new SignOutDelete(token);
            ApiUser.signOut(this, params);
        }
    }

    @Override
    public void onSuccessSignOut(SignoutResponse response) {
        signingOut = false;
        // A successful sign-out clears the token and wipes all local Realm data, then shows the
        // login form again.
        Session.setAccessToken(null);
        ApplicationController.deleteAllRealmObjects();
        splashLayoutHover.setVisibility(View.INVISIBLE);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccessADFSSignOut(SignoutResponse response) {
        signingOut = false;
        Session.setAccessToken(null);
        ApplicationController.deleteAllRealmObjects();
        // ADFS sessions are sent back to the server selection flow rather than to this form.
        FlowUtils.fromLoginToServer(this);
    }

    @Override
    public void onFailureSignOut(FailureResult result) {
        signingOut = false;
        try {
            progressDialog.dismiss();
            Toasty.warning(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (Exception ex) {
            Utils.logException(ex);
        }
    }

    private void initView() {
        // The dialog is shown at once and stays up through the whole automatic login chain until a
        // callback dismisses it.
        progressDialog = new AppProgressDialog(LoginActivity.this, R.style.CustomProgressDialog);
        progressDialog.show();

        initForm();
    }

    private void gotoMain() {
        if (!goneToMain) {
            goneToMain = true;
            Utils.hideKeyboard(LoginActivity.this);
            try {
                // The sync service was stopped in onCreate and is started here. If the start
                // fails, the error is logged and navigation still happens.
                startService(new Intent(LoginActivity.this, SyncService.class));
            } catch (Exception e) {
                Utils.logException(e);
            }
            FlowUtils.fromLoginToMain(LoginActivity.this);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Finishing removes the login screen, so going back from main does not return here.
            LoginActivity.this.finish();
        }
    }

    private void loadSignInStoredData() {
        // Rebuilds the session from the stored sign-in response. The JSON is first parsed with
        // JSONObject as a check; on a parse error a sign-out is requested and Gson still gets the
        // original text.
        OfflineJSON dev = OfflineJSON.getByType(realm, OfflineJSONType.SIGNIN);
        String sis = dev.getJson();
        try {
            JSONObject sisJ = new JSONObject(sis);
            sis = sisJ.toString();
        } catch (JSONException ex) {
            doSignOut();
        }
        SigninResult result = new Gson().fromJson(sis, SigninResult.class);


        //:timeout
        if (result != null && result.getResult().getUser() != null && result.getResult().getUser().containsKey("timeout")) {
            int timeoutShort = Integer.valueOf(String.valueOf(Utils.reformatTypes((LinkedTreeMap<String, Object>) result.getResult().getUser().get("timeout")).get("short")));
            int timeoutLong = Integer.valueOf(String.valueOf(Utils.reformatTypes((LinkedTreeMap<String, Object>) result.getResult().getUser().get("timeout")).get("long")));
            Api.clearRetrofitInstance();
            Api.NETWORK_SECONDS_TIMEOUT = timeoutShort;
            Api.EXTENDED_NETWORK_SECONDS_TIMEOUT = timeoutLong;
        }
        if (result != null && result.getResult().getUser() != null) {
            Session.setCurrency(String.valueOf(result.getResult().getUser().get("currency")));
        }

        List<com.velmenia.mobile.models.Module> modules = new ArrayList<>();
        if (result != null && result.getResult().getModules() != null) {
            for (com.velmenia.mobile.models.Module module : result.getResult().getModules()) {
                // The module whose instance type is PROFILE carries the signed-in user, which
                // becomes Session's current user. Every module, including that one, goes into the
                // active modules list.
                if (module.getInstanceType().equals(ModuleType.PROFILE.getValue())) {
                    Session.setCurrentUser(Utils.reformatTypes(module.getUser()));
                }
                modules.add(module);
            }
        }
        Session.setActiveModules(modules);
    }

    /**
     * Offline start: restores sign-in data, priorities, workflow groups and types from their
     * stored records, and passes each through the same callback the online chain uses.
     */
    private void loadStoredData() {
        loadSignInStoredData();

        OfflineJSON dev = null;
        String priorities = null, wfGroups = null, types = null;

        // priorities
        dev = OfflineJSON.getByType(realm, OfflineJSONType.PRIORITIES);
        priorities = dev.getJson();
        try {
            JSONObject prioritiesObj = new JSONObject(priorities);
            priorities = prioritiesObj.toString();
        } catch (JSONException ex) {
            doSignOut();
        }
        PrioritiesResult resultPriorities = new Gson().fromJson(priorities, PrioritiesResult.class);
        getPrioritiesCallback(resultPriorities.getResult());

        // wfGroups
        dev = OfflineJSON.getByType(realm, OfflineJSONType.WFGROUPS);
        wfGroups = dev.getJson();
        try {
            JSONObject wfGroupsObj = new JSONObject(wfGroups);
            // The stored workflow-group record wraps the response under "body", so only that part
            // is given to Gson. The other records are parsed whole.
            wfGroups = wfGroupsObj.get("body").toString();
        } catch (JSONException ex) {
            doSignOut();
        }
        WfGroupsResult resultWfGroups = new Gson().fromJson(wfGroups, WfGroupsResult.class);
        getWFGroupsCallback(resultWfGroups.getResult());

        // types
        dev = OfflineJSON.getByType(realm, OfflineJSONType.TYPES);
        types = dev.getJson();
        try {
            JSONObject typesObj = new JSONObject(types);
            types = typesObj.toString();
        } catch (JSONException ex) {
            doSignOut();
        }
        TypesResult resultTypes = new Gson().fromJson(types, TypesResult.class);
        Session.setTypeContent(resultTypes.getTypesResultContent().getTypes());
    }

    protected void initForm() {
        // Prefills the email field with the username saved on the last submit.
        emailTextView.setText(ApplicationController.getPreferences().getString("username", ""));
        if (Session.getApiEndpoint().isEmpty()) {
            serverURLTextView.setText(DEFAULT_SERVER_URL);
        } else {
            serverURLTextView.setText(Session.getApiEndpoint());
        }
        // The server field is hidden only when the build is not in debug mode and a default URL is
        // set. Otherwise the user can edit it.
        serverURLTextView.setVisibility((!BuildConfig.DEBUG_MODE && !DEFAULT_SERVER_URL.equals("")) ? View.GONE : View.VISIBLE);
    }

    /**
     * Without an access token, all three fields must be filled. With a token, only the server URL
     * matters, because the stored session is reused and no credentials are sent.
     */
    protected boolean isFormValid() {

        if (Session.getAccessToken().equals("")) {
            if ((TextUtils.isEmpty(serverURLTextView.getText()) || TextUtils.isEmpty(emailTextView.getText()) || TextUtils.isEmpty(passwordTextView.getText()))) {
                return false;
            }
        } else {
            if (TextUtils.isEmpty(serverURLTextView.getText())) {
                return false;
            }
        }

        return true;
    }

    protected void performLogin() {
        // Clears the logout-button flag so a new login is not treated as a logout in progress.
        Utils.isLogoutButtonClicked = false;
        if (Session.getAccessToken().equals("")) {
            // No token means a credential sign-in. With a token, the current user is fetched again
            // instead.
            apiLogin(null);
        } else {
            apiUser();
        }
    }

    @OnEditorAction(R.id.passwordTextView)
    protected boolean passwordTextViewOnEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits. Returning true consumes every editor action from the
        // password field, including the others.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitBtn.performClick();
        }
        return true;
    }

    @OnClick(R.id.lostYourPasswordBtn)
    protected void lostYourPasswordBtnOnClick() {
        FlowUtils.fromLoginToResetPassword(LoginActivity.this);
    }

    @OnClick(R.id.submitBtn)
    protected void submitBtnOnClick() {
        setupEndpoint();
        // The email is saved as the username on every submit, whether or not the form turns out to
        // be valid.
        ApplicationController.getPreferences().edit().putString("username", emailTextView.getText().toString()).apply();
        if (isFormValid()) {
            if (!Session.getAccessToken().equals("")) {
                performLogin();
            } else {
                // default translations required to initialize translator
                downloadDefaultLanguage();
            }
        }
    }

    private void apiLogin(String adfsToken) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        String apiEp = ApplicationController.getPreferences().getString("apiEndpoint", "");
        String serverUrl = serverURLTextView.getText().toString();

        // The stored "apiEndpoint" preference is compared with the server field's text. When they
        // differ, all local Realm data is deleted before signing in.
        if (!apiEp.equals(serverUrl)) {
            ApplicationController.deleteAllRealmObjects();
        }

        // Earlier session state is cleared before the request, so a failed sign-in cannot leave an
        // old user or module list behind.
        Session.setAccessToken(null);
        Session.setCurrentUser(null);
        Session.setActiveModules(null);

        JsonObject params = new JsonObject();
        params.addProperty("usr", emailTextView.getText().toString());
        params.addProperty("pass", passwordTextView.getText().toString());

        // For ADFS, the token is sent and usr and pass are replaced with empty values. addProperty
        // overwrites the values set just above.
        if (adfsToken != null) {
            adfsLoggingIn = true;
            params.addProperty("token", adfsToken);
            params.addProperty("usr", "");
            params.addProperty("pass", "");
        }

        ApiUser.signIn(LoginActivity.this, params);
    }

    private void apiPriorities() {
        ApiUser.getPriorities(LoginActivity.this);
    }

    private void apiWFGroups() {
        ApiUser.getWfGroups(LoginActivity.this);
    }

    private void apiTypes() {
        ApiUser.getTypes(LoginActivity.this);
    }

    private void apiUser() {
        // Fetching the user needs the stored user's f_code, read as text and parsed as an int.
        // Without a stored user, the stored token is sent to sign-out.
        if (Session.getCurrentUser() != null) {
            ApiUser.getUser(LoginActivity.this, Session.getAccessToken(), Integer.valueOf(String.valueOf(Session.getCurrentUser().get("f_code"))));
        } else {
            String token = Session.getAccessToken();
            SignOutDelete params = new SignOutDelete(token);
            ApiUser.signOut(this, params);
        }
    }

    private void apiGetPhases() {
        ApiUser.getPhases(LoginActivity.this, Session.getAccessToken());
    }

    private void apiGetActivities() {
        ApiUser.getActivities(LoginActivity.this, Session.getAccessToken());
    }

    private void getSigninCallback(SigninResultContent result) {
        Session.setAccessToken(result.getToken());

        Session.setADFSLogin(adfsLoggingIn);

        List<com.velmenia.mobile.models.Module> modules = new ArrayList<>();

        // Same module handling as loadSignInStoredData: the PROFILE module supplies the current
        // user, and all modules become active.
        for (com.velmenia.mobile.models.Module module : result.getModules()) {
            if (module.getInstanceType().equals(ModuleType.PROFILE.getValue())) {
                Session.setCurrentUser(Utils.reformatTypes(module.getUser()));
            }
            modules.add(module);
        }
        Session.setActiveModules(modules);

        Session.setCurrency(String.valueOf(result.getUser().get("currency")));
    }

    @Override
    public void onSuccessSignin(SigninResultContent result, String token) {
        getSigninCallback(result);

        // The server returns a message key, which is translated before it is shown.
        Toasty.success(LoginActivity.this, Language.getInstance().translate(token), Toast.LENGTH_LONG, false).show();

        // FORCIBLY set timeout
        try {
            if (result.getUser().containsKey("timeout")) {
                int timeoutShort = Integer.valueOf(String.valueOf(Utils.reformatTypes((LinkedTreeMap<String, Object>) result.getUser().get("timeout")).get("short")));
                int timeoutLong = Integer.valueOf(String.valueOf(Utils.reformatTypes((LinkedTreeMap<String, Object>) result.getUser().get("timeout")).get("long")));
                Api.clearRetrofitInstance();
                Api.NETWORK_SECONDS_TIMEOUT = timeoutShort;
                Api.EXTENDED_NETWORK_SECONDS_TIMEOUT = timeoutLong;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        // Loads the user's own language, chosen by the fc_usr_language field of the current user
        // that getSigninCallback just set.
        ApiUser.getLanguage(LoginActivity.this, String.valueOf(String.valueOf(Session.getCurrentUser().get("fc_usr_language"))));
    }

    @Override
    public void onSuccessGetUser(GetUserResult result) {
        // Refreshes the current user and the profile form, then continues the chain exactly as
        // after a sign-in by loading the user's language.
        getUserCallback(result.getResult());

        ApiUser.getLanguage(LoginActivity.this, String.valueOf(String.valueOf(Session.getCurrentUser().get("fc_usr_language"))));
    }

    @Override
    public void onFailureSignin(FailureResult result) {
        try {
            splashLayoutHover.setVisibility(View.INVISIBLE);
            progressDialog.dismiss();
            Toasty.warning(LoginActivity.this, Language.getInstance().translate(result.getMessage()), Toast.LENGTH_LONG, false).show();
        } catch (Exception ex) {
            Utils.logException(ex);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Errors can arrive off the main thread, so all handling runs on the UI thread. The
        // sign-out flag is read and reset first, so a failed sign-out never starts another one.
        runOnUiThread(() -> {
            boolean signOutFailed = signingOut;
            signingOut = false;
            try {
                Log.e("API ERROR", String.valueOf(e.getMessage()));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toasty.error(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG, false).show();
                // In non-debug builds, an error other than an unknown host signs the user out.
                // Unknown-host errors, meaning no network or a wrong server, keep the session.
                if (e != null && !(e instanceof UnknownHostException) && !BuildConfig.DEBUG_MODE && !signOutFailed) {
                    doSignOut();
                }
            } catch (Exception ex) {
                Utils.logException(ex);
            }
        });
    }

    @Override
    public void onExceptionSignin(FailureResult result) {
        try {
            progressDialog.dismiss();
            Toasty.error(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (Exception ex) {
            Utils.logException(ex);
        }
    }

    private void getUserCallback(GetUserResultContent result) {
        Session.setCurrentUser(Utils.reformatTypes(result.getUser()));
        // The profile module receives the form groups from the response. This assumes Session
        // already holds a PROFILE module.
        Session.getModuleByType(ModuleType.PROFILE).setUserForm(result.getUserFormGroups());
    }

    @Override
    public void onSuccessGetUserAfterUserUpdated(GetUserResult result) {
    }

    @Override
    public void onFailureGetUser(FailureResult result) {
        try {
            progressDialog.dismiss();
            Toasty.warning(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (java.lang.Exception ex) {
            Utils.logException(ex);
        }
    }

    @Override
    public void onSuccessGetPhases(JSONObject phasesResult) {
        // download offline mask and resources
        downloadOfflineForms(phasesResult);

        // Three downloads start side by side: the form masks, whose completion leads to main, the
        // workorder templates, and the remaining tables through Utils.
        downloadTemplatesWorkorders();

        Utils.downloadOthTables(realm);
    }

    @Override
    public void onFailureGetPhases(FailureResult result) {
        try {
            progressDialog.dismiss();
            Toasty.warning(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (Exception ex) {
            Utils.logException(ex);
        }
    }

    @Override
    public void onSuccessGetActivities(JSONObject activities) {
        // Activities are requested only to reach this point. Success and failure both continue
        // with priorities, and the response itself is not kept.
        apiPriorities();
    }

    @Override
    public void onFailureGetActivities(FailureResult result) {
        apiPriorities();
    }

    private void getWFGroupsCallback(WfGroupsResultContent result) {
        Session.setWfGroups(result.getWfGroups());
    }

    @Override
    public void onSuccessGetWfGroups(WfGroupsResultContent result) {
        getWFGroupsCallback(result);
        // Only the workflow-group success moves the chain on. A failure here hides the dialog and
        // the chain stops.
        apiGetActivities();
    }

    @Override
    public void onSuccessGetTypes(TypeContent result) {
        Session.setTypeContent(result);
    }

    @Override
    public void onFailureGetTypes(FailureResult result) {
        try {
            splashLayoutHover.setVisibility(View.INVISIBLE);
            progressDialog.dismiss();
            Toasty.warning(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (java.lang.Exception ex) {
            Utils.logException(ex);
        }
    }

    @Override
    public void onFailureGetWfGroups(FailureResult result) {
        try {
            splashLayoutHover.setVisibility(View.INVISIBLE);
            progressDialog.dismiss();
            Toasty.warning(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (java.lang.Exception ex) {
            Utils.logException(ex);
        }
    }

    private void getPrioritiesCallback(PrioritiesResultContent result) {
        Session.setPriorities(result.getPriorities());
    }

    @Override
    public void onSuccessGetPriorities(PrioritiesResultContent result) {

        getPrioritiesCallback(result);
        // Table downloads are queued in the background, and the chain moves on at once through
        // onSuccessGetTables.
        getTables();
        onSuccessGetTables();
    }


    private void getTables() {
        try {
            progressDialog.show();
            // Points to the same map as tablesMap. Clearing it resets the flags from any earlier
            // login.
            HashMap<String, Boolean> flagMap = tablesMap;
            flagMap.clear();

            HashMap<String, ArrayList<Integer>> activeRelations = new HashMap<>();

            for (com.velmenia.mobile.models.Module module : Session.getActiveModules()) {
                // Only modules of type "mbList" take part. Their relations are merged per table
                // with duplicate IDs dropped. For example, module relations {t:[1,2]} and
                // {t:[2,3]} become t:[1,2,3].
                if (module.getType().equals("mbList")) {
                    this.tablesMap.put(module.getRelationTableName(), false);
                    for (String table : module.getRelations().keySet()) {
                        if (!activeRelations.containsKey(table)) {
                            activeRelations.put(table, new ArrayList<>());
                        }
                        for (Integer ID : (List<Integer>) (List) module.getRelations().get(table)) {
                            if (!activeRelations.get(table).contains(ID)) {
                                activeRelations.get(table).add(ID);
                            }
                        }
                    }
                }
            }

            for (String table : activeRelations.keySet()) {
                for (Integer ID : activeRelations.get(table)) {
                    // Each table.ID pair is registered as not yet downloaded in the shared job map
                    // before any job is queued.
                    DownloadTableJob.getCurrentlyDownloadingTables().put(table + "." + ID, false);

                    long currentTableLastSync = ApplicationController.getPreferences().getLong("table_" + table + "_" + ID + "_last_sync", -1);
                    long currentTableSize = ApplicationController.getPreferences().getLong("table_" + table + "_" + ID + "_total", -1);

                    // download only tables never synced before
                    if (currentTableSize == -1 && currentTableLastSync == -1) {
                        ApplicationController.getInstance().getJobManager().addJobInBackground(new DownloadTableJob(table, String.valueOf(ID)));
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e);
        }

    }

    private void checkTodoApiForOfflineMask(String mask) {
        // Removes one occurrence of the key, then goes to main once nothing is pending. For
        // example, with WARES.3 and WARES.7 queued, the first answer leaves one key and the second
        // empties the list and navigates.
        if (todoApiForOfflineMask.contains(mask)) {
            todoApiForOfflineMask.remove(mask);
        }
        if (todoApiForOfflineMask.size() == 0) {
            gotoMain();
        }
    }

    @Override
    public void onSuccessGetPhases(ExitPhasesResult result) {

    }

    private void downloadTemplatesWorkorders() {
        try {
            JsonObject params = Utils.setStandardWorkorderParams();
            // Stops early when Session has no usable active modules. Any exception while building
            // or sending the request is swallowed.
            if (Utils.checkSessionActiveModulesIfNullOrEmpty(LoginActivity.this))
                return;
            ApiWorkorder.getWorkordersList(LoginActivity.this, params);
        } catch (Exception e) {

        }
    }

    @Override
    public void onSuccessGetList(WorkordersListContent result) {
        List<Workorder> list = result.getWorkorders();
        // Starts a fresh template list for this login, then requests every listed workorder
        // without locking it. Each answer arrives in onSuccessGetWorkorder.
        templates = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ApiWorkorder.getWorkorderWhitoutLockIt(LoginActivity.this, list.get(i));
        }
    }

    @Override
    public void onSuccessGetWorkorder(WorkorderFormResultContent result) {
        Map<String, Object> content = result.getWorkorder();
        try {
            templates.add(content);
            // The whole list collected so far is rewritten to the TEMPLATES record after every
            // response, so the record holds all templates once the last one arrives.
            SerializationUtils.storeOfflineJSON(new Gson().toJson(templates), OfflineJSONType.TEMPLATES.toString());
        } catch (Exception e) {
            Log.d("APP", e.toString());
        }
    }

    @Override
    public void onFailureGetWorkorder(FailureResult result) {
        try {
            Log.d("APP", "onFailureGetWorkorder...");
        } catch (Exception e) {
            Log.d("APP", e.toString());
        }
    }

    @Override
    public void onFailureGetList(FailureResult result) {

    }

    private void downloadOfflineForms(JSONObject resultObj) {
        // WARES
        try {
            // The phases response lists WARES types under result.typeMap as an array of objects
            // whose keys are type IDs. Each key becomes one queued request.
            JSONArray waresTypeIds = resultObj.getJSONObject("result").getJSONObject("typeMap").getJSONArray("WARES");
            for (int typeIx=0; typeIx<waresTypeIds.length(); typeIx++) {
                JSONObject typeIds = waresTypeIds.getJSONObject(typeIx);
                Iterator<String> ids = typeIds.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    String api = "WARES." + id;
                    // Queued before the request is sent, so the key is pending before its callback
                    // can remove it.
                    todoApiForOfflineMask.add("WARES." + id);
                    ApiWare.getWaresFormWithTypeId(new WareContract() {
                        @Override
                        public void onSuccessGetWare(WareFormResultContent result) {
                            SerializationUtils.storeOfflineJSON(new Gson().toJson(result),
                                    "mask-WARES-" + api.split("\\.")[1]);
                            checkTodoApiForOfflineMask("WARES." + api.split("\\.")[1]);
                        }

                        @Override
                        public void onError(Throwable e) {}

                        @Override
                        public void onSuccessGetWareForCensus(WareFormResultContent result) {}

                        @Override
                        public void onSuccessPutCensus(Response<Object> result) {}

                        @Override
                        public void onFailureGetWare(FailureResult result) {
                            // A failed mask still counts as answered, so it cannot keep the user
                            // on this screen.
                            checkTodoApiForOfflineMask("WARES." + api.split("\\.")[1]);
                        }
                    }, api.split("\\.")[1]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // WORKORDERS
        try {
            // Read in its own try block, so a missing WARES entry does not prevent the workorder
            // masks from being requested.
            JSONArray woTypeIds = resultObj.getJSONObject("result").getJSONObject("typeMap").getJSONArray("WORKORDERS");
            for (int typeIx=0; typeIx<woTypeIds.length(); typeIx++) {
                JSONObject typeIds = woTypeIds.getJSONObject(typeIx);
                Iterator<String> ids = typeIds.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    String api = "WORKORDERS." + id;
                    todoApiForOfflineMask.add("WORKORDERS." + id);
                    ApiWorkorder.getWorkorderFormWithTypeId(new WorkorderContract() {
                        @Override
                        public void onSuccessGetWorkorder(WorkorderFormResultContent result) {
                            SerializationUtils.storeOfflineJSON(new Gson().toJson(result),
                                    "mask-WORKORDERS-" + api.split("\\.")[1]);
                            checkTodoApiForOfflineMask("WORKORDERS." + api.split("\\.")[1]);
                        }

                        @Override
                        public void onFailureGetWorkorder(FailureResult result) {
                            // A workorder mask failure or error navigates to main right away,
                            // without waiting for the other pending masks.
                            gotoMain();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utils.logException((Exception) e);
                            gotoMain();
                        }
                    }, api.split("\\.")[1]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty key removes nothing. It only navigates if no mask was queued.
        checkTodoApiForOfflineMask("");
    }


    @Override
    public void onFailureGetPriorities(FailureResult result) {
        try {
            splashLayoutHover.setVisibility(View.INVISIBLE);
            // A priorities failure ends the chain: no tables or phases are requested, and the form
            // is shown again with a warning.
            Toasty.warning(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG, false).show();
            progressDialog.dismiss();
        } catch (Exception ex) {
            Utils.logException(ex);
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // DESTROY events from elsewhere in the app close this screen. UNAUTHORIZED events start a
        // sign-out, which only sends a request when online.
        if (event.getType().equals(MessageEventType.DESTROY)) {
            this.finish();
        }
        if (event.getType().equals(MessageEventType.UNAUTHORIZED)) {
            doSignOut();
        }
    }

}
