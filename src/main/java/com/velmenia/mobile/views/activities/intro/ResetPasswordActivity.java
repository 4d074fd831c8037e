/*
 * Screen that asks the server to start password recovery. The user enters an email and,
 * optionally, a username, and sends them with the keyboard's done action or the submit button.
 * Both paths use the same check, which requires only the email. Both build a JSON body that leaves
 * out empty values. The request goes through ApiUser with this activity as the
 * PassRecoveryContract callback, and the success, failure or error callback closes the progress
 * dialog shown before the call. Success also leaves the screen.
 */
package com.velmenia.mobile.views.activities.intro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.PassRecoveryContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.network.calls.ApiUser;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.AppActivity;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.Session;

import es.dmoral.toasty.Toasty;

import org.apache.commons.lang3.StringUtils;

public class ResetPasswordActivity extends AppActivity implements PassRecoveryContract {

    @BindView(R.id.emailTextView)
    TextInputEditText emailTextView;
    @BindView(R.id.usernameTextView)
    TextInputEditText usernameTextView;
    @BindView(R.id.lostYourPasswordBtn)
    Button passwordBtn;
    @BindView(R.id.submitBtn)
    Button submitBtn;

    /**
     * Created in onCreate before any request can be sent; the callbacks still check it for null
     * before use.
     */
    protected AppProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);
        setContentView(R.layout.activity_reset_password);
        // Binding must follow setContentView, because it looks views up in the inflated layout. It
        // must also precede initForm, which attaches listeners to those views.
        ButterKnife.bind(this);
        initForm();
    }

    private void initForm() {
        // Returns true for every editor action, so all are consumed, but only IME_ACTION_DONE
        // submits the form.
        usernameTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (isFormValid()) {
                    apiResetPwd(emailTextView.getText().toString(), usernameTextView.getText().toString());
                } else {
                    showToast("Email field is required!");
                }
            }
            return true;
        });
        passwordBtn.setOnClickListener(v -> {
            onBackPressed();
        });
        submitBtn.setOnClickListener(v -> {
            if (isFormValid()) {
                apiResetPwd(emailTextView.getText().toString(), usernameTextView.getText().toString());
            } else {
                showToast("Email field is required!");
            }
        });
    }

    private boolean isFormValid() {
        // Only the email is required, so a filled username with a blank email fails this check and
        // shows the toast.
        return (!TextUtils.isEmpty(emailTextView.getText().toString()));
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly, then lets the default back handling run. onSuccessRecovery also
        // comes through here to close the screen.
        finish();
        super.onBackPressed();
    }

    private void apiResetPwd(String email, String username) {
        // Without a stored API endpoint no request is made and an error toast is shown instead.
        if (! StringUtils.isEmpty(Session.getApiEndpoint())) {
            JsonObject body = new JsonObject();
            if (!StringUtils.isEmpty(email)) body.addProperty("fc_usr_mail", email);
            if (!StringUtils.isEmpty(username)) body.addProperty("fc_usr_usn", username);
            if (progressDialog != null) progressDialog.show();
            ApiUser.passRecovery(this, body);
        } else {
            showToast("Errore: è necessario configurare il server URL");
        }
    }

    @Override
    public void onSuccessRecovery(String message) {
        if (progressDialog!= null) progressDialog.dismiss();
        // The server's message goes through Language's translate before it is shown.
        Toasty.success(this, Language.getInstance().translate(message), Toast.LENGTH_LONG,false).show();
        onBackPressed();
    }

    @Override
    public void onFailureRecovery(FailureResult result) {
        // Hides rather than dismisses the dialog, and the screen stays open so the user can
        // correct the input and retry.
        if (progressDialog!= null) progressDialog.hide();
        Toasty.warning(this, result.getMessage(), Toast.LENGTH_LONG, false).show();
    }

    @Override
    public void onError(Throwable throwable) {
        if (progressDialog != null) progressDialog.hide();
        Toasty.error(this, Language.getInstance().translate("API ERROR"), Toast.LENGTH_LONG, false).show();
    }
}
