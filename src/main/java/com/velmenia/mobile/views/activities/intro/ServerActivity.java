/*
 * First setup screen: it holds the server URL, asks that server for settings, and then moves on to
 * login, either through a browser sign-in page or directly. On creation it stops the sync service.
 * If a session access token, an ADFS token or a token in an incoming app link is present, it skips
 * the form and hands off to login, restarting sync. Otherwise the user submits a URL, typed in or
 * read from a QR code. The URL is normalised and saved to Session before ApiUser.getSettings
 * reports back through the SettingsContract callbacks. The screen is registered with EventBus from
 * onCreate to onDestroy, so a DESTROY event closes it.
 */
package com.velmenia.mobile.views.activities.intro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.velmenia.mobile.BuildConfig;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.SettingsContract;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.network.calls.ApiUser;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.settings.SettingsResultContent;
import com.velmenia.mobile.services.SyncService;
import com.velmenia.mobile.utils.AppActivity;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ServerActivity extends AppActivity implements SettingsContract {

    /**
     * Request code that onActivityResult compares against to recognise the scanner's result.
     */
    private static final int INTENT_CODE_SCAN_QR = 12321;

    @BindView(R.id.serverURLTextView)
    TextInputEditText serverURLTextView;
    @BindView(R.id.submitBtn)
    Button submitBtn;
    @BindView(R.id.qrBtn)
    Button qrBtn;
    @BindView(R.id.splashLayoutHover)
    ConstraintLayout splashLayoutHover;

    /**
     * Filled in only when DEBUG_MODE is set. Otherwise the field starts empty unless Session
     * already holds an endpoint.
     */
    private final String DEFAULT_SERVER_URL = BuildConfig.DEBUG_MODE ? "https://api.host.example/api" : "";
    /**
     * Set once the hand-off to login has started, so a second goToLogin call during the same
     * onCreate does nothing.
     */
    private Boolean goneToMain = false;
    private Realm realm;
    private AppProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        ButterKnife.bind(this);
        realm = Realm.getDefaultInstance();
        // Sync stays stopped while this screen is showing; goToLogin starts it again.
        stopService(new Intent(this, SyncService.class));
        EventBus.getDefault().register(this);
        initView();
        // Normalises the prefilled URL in the field without saving it to Session.
        setupEndpoint(false);
        // A stored access token means setup was done earlier. Otherwise the dialog shown by
        // initView is closed and the splash overlay hidden to reveal the form.
        if (!Session.getAccessToken().equals("")) {
            goToLogin();
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
            splashLayoutHover.setVisibility(View.INVISIBLE);
        }

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
        if(appLinkData != null){
            // Logs the link with its query removed, so the token parameter does not appear in the
            // log.
            Logger.info("ADFS", "ApplinkData: " + appLinkData.buildUpon().clearQuery().build().toString());
        }

        // Login follows directly if an ADFS token exists, or if both an access token and an
        // endpoint do. Otherwise only an app link with a non-empty token parameter moves on, after
        // its Base64-decoded text is stored as the ADFS token. Example: with no tokens, no
        // endpoint and no link, the form stays on screen.
        if ( Session.getADFSToken().equals("")
                && (
                    Session.getAccessToken().equals("")
                    || Session.getApiEndpoint().equals("")
                )
        ) {
            if (appLinkData != null && !TextUtils.isEmpty(appLinkData.getQueryParameter("token"))) {
                String tmpADFSToken = appLinkData.getQueryParameter("token");
                Logger.info("ADFS", "Token che mi arriva");
                String tmpADFSTokenBase64 = new String(Base64.decode(tmpADFSToken, Base64.DEFAULT));
                Logger.info("ADFS", "Token che mi arriva base64");
                Session.setADFSToken(tmpADFSTokenBase64);
                goToLogin();
            }
        } else {
            goToLogin();
        }
    }

    private void goToLogin() {
        // Guarded so the service start and the login hand-off happen at most once per activity,
        // even though onCreate can reach this twice.
        if (!goneToMain) {
            goneToMain = true;
            Utils.hideKeyboard(this);
            // A failed service start is logged and does not stop navigation.
            try {
                startService(new Intent(this, SyncService.class));
            } catch (Exception e) {
                Utils.logException(e);
            }
            FlowUtils.fromServerToLogin(this);
            if (progressDialog != null)
                progressDialog.dismiss();
            // Closes this screen once the hand-off is made.
            finish();
        }
    }

    private void setupEndpoint() {
        setupEndpoint(true);
    }

    private void setupEndpoint(boolean save) {
        String newEndpoint = serverURLTextView.getText().toString();
        // Uses contains rather than startsWith, so text with a scheme anywhere in it is kept
        // unchanged.
        if (!newEndpoint.equals("") && !newEndpoint.contains("https://") && !newEndpoint.contains("http://")) {
            serverURLTextView.setText("http://" + newEndpoint);
            // Reads the text back from the field so the saved value matches what is displayed.
            newEndpoint = serverURLTextView.getText().toString();
        }
        if (save) {
            Session.setApiEndpoint(newEndpoint);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closes the Realm instance opened in onCreate.
        realm.close();
    }

    private void initView() {
        progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);
        // Shown at once; onCreate or goToLogin closes it.
        progressDialog.show();
        initForm();
    }

    protected void initForm() {
        // A saved endpoint takes priority over the default.
        if (Session.getApiEndpoint().isEmpty()) {
            serverURLTextView.setText(DEFAULT_SERVER_URL);
        } else {
            serverURLTextView.setText(Session.getApiEndpoint());
        }
        // Hides the field only outside debug mode and only when a default exists. The default is
        // empty outside debug mode, so both settings leave the field VISIBLE.
        serverURLTextView.setVisibility(!BuildConfig.DEBUG_MODE && !DEFAULT_SERVER_URL.equals("") ?
                View.GONE
                :
                View.VISIBLE);
    }

    protected boolean isFormValid() {
        return (
                !TextUtils.isEmpty(serverURLTextView.getText())
        );
    }

    @OnClick({R.id.submitBtn})
    protected void submitBtnOnClick() {
        // Saves the normalised URL before validating, so Session holds it by the time getSettings
        // runs.
        setupEndpoint();
        Utils.isLogoutButtonClicked = false;
        // An empty field sends no request.
        if (isFormValid()) apiSettings();
    }

    @OnClick({R.id.qrBtn})
    protected void qrBtnOnClick() {
        startQRScan();
    }

    private void startQRScan() {
        Intent intent = new Intent(this, BarcodeScanner.class);
        // Tells the scanner it was opened from this screen.
        intent.putExtra("from_server_screen", true);
        startActivityForResult(intent, INTENT_CODE_SCAN_QR);
    }

    private void apiSettings() {
        if (progressDialog != null) progressDialog.show();
        ApiUser.getSettings(this);
    }

    private void getSettingsCallback(SettingsResultContent result) {
        // Stores the server's ADFS flag in Session, and onSuccessSettings reads it right after.
        Session.setADFSLogin(result.isADFSEnabled());
    }

    @Override
    public void onSuccessSettings(SettingsResultContent result, String message) {
        if (progressDialog != null)
            progressDialog.dismiss();
        getSettingsCallback(result);
        try {
            // When ADFS is on and the result yields a sign-in URL built from the saved endpoint,
            // that URL opens in a browser. Otherwise the flow goes straight to login. Any
            // exception in this block ends as an error toast instead of propagating.
            if (Session.getADFSLogin() && (result.getADFSUrl(Session.getApiEndpoint()) != null)) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(result.getADFSUrl(Session.getApiEndpoint()));
                try {
                    startActivity(browserIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    browserIntent.setPackage(null);
                    startActivity(browserIntent);
                }
            } else {
                FlowUtils.fromServerToLogin(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toasty.error(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG, false).show();
        }

    }

    @Override
    public void onFailureSettings(FailureResult result) {
        // Any exception from dismissing the dialog or showing the toast is logged rather than
        // thrown.
        try {
            progressDialog.dismiss();
            Toasty.warning(this, Language.getInstance().translate(result.getMessage()), Toast.LENGTH_LONG, false).show();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public void onExceptionSettings(FailureResult result) {
        try {
            progressDialog.dismiss();
            Toasty.error(this, result.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Posts to the UI thread, because the dialog and the toast must be touched there whichever
        // thread reports the error.
        runOnUiThread(() -> {
            Log.e("API ERROR", String.valueOf(throwable.getMessage()));
            if (progressDialog != null)
                progressDialog.dismiss();
            Toasty.error(this, throwable.getMessage(), Toast.LENGTH_LONG, false).show();
            if (throwable != null && !(throwable instanceof UnknownHostException) && BuildConfig.DEBUG_MODE) {
            }
        });
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.getType().equals(MessageEventType.UNAUTHORIZED)) {

        }

        // SplashScreenActivity posts DESTROY when it is launched with an fCode extra, which closes
        // this screen while it is registered.
        if (event.getType().equals(MessageEventType.DESTROY)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the QR scan is handled; any other result does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == INTENT_CODE_SCAN_QR) {
                    if (data.getStringExtra("code") != null) {
                        try {
                            JSONObject object = new JSONObject(data.getStringExtra("code"));
                            String domain = object.getString("url");
                            String username = object.getString("usr");
                            serverURLTextView.setText(domain);
                            ApplicationController.getPreferences().edit().putString("username", username).apply();
                            // Runs the same path as pressing submit, so the scanned URL is
                            // normalised, saved and checked before the settings request.
                            submitBtnOnClick();
                        } catch (Exception e) {
                            Toasty.error(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG, false).show();
                        }
                    }
                }
                break;
            default:
        }
    }
}
