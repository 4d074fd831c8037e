package com.velmenia.mobile.views.activities.wizard;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.WizardFormContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.Tile;
import com.velmenia.mobile.models.WizardPathElem;
import com.velmenia.mobile.network.calls.ApiWizard;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wizard.WizardFormResultContent;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.WidgetColorizeHelper;

import es.dmoral.toasty.Toasty;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the tile wizard: the form of the tile passed as "selectedTile" (its f_srcbox names
 * the form) is asked with the values, wares and workorders collected along Session's wizard path,
 * and saving it sends the ticket. "assetAdded" names a ware added by the ware picker on the way
 * here; Back takes it out of the path again.
 */
public class NewWizardTicket extends WizardTicketFormActivity implements WizardFormContract {

    @BindView(R.id.newWorkorder)
    RecyclerView recyclerView;

    @BindView(R.id.phaseSelectorLayout)
    RelativeLayout phaseSelectorLayout;

    @BindView(R.id.selectedPhase)
    TextView selectedPhase;

    @BindView(R.id.breadcrumb)
    TextView breadcrumbs;

    private Tile currentTile;
    private String assetAdded;
    private String formUrl;

    private final Map<String, Object> pathFields = new LinkedHashMap<>();
    private final JSONArray wares = new JSONArray();
    private final JSONArray workorders = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_ticket);
        ButterKnife.bind(this);

        currentTile = (Tile) getIntent().getSerializableExtra("selectedTile");
        if (getIntent().hasExtra("assetAdded"))
            assetAdded = getIntent().getStringExtra("assetAdded");
        formUrl = currentTile != null ? currentTile.getFSrcbox() : null;

        initToolbar();
        phaseSelectorLayout.setVisibility(View.GONE);
        // The form is a step of the path: its tile closes the breadcrumb (and the ticket's path)
        // unless a selection already put it there, and Back takes the step off again.
        if (currentTile != null) {
            Session.addStepToFlowStackedPath(currentTile.getFTitle());
        }
        breadcrumbs.setText(Utils.getBreadcrumbsText());

        readWizardPath();
        apiWizardForm();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (currentTile != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(currentTile.getBackgroundColor()));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setTitle(Language.getInstance().translate(currentTile.getFTitle()));
        }
        if (Session.getNextContrastColor() != 0) {
            WidgetColorizeHelper.colorizeToolbar(toolbar, Session.getNextContrastColor(), this);
        }
    }

    /**
     * The preset values of every step (later steps win) and the ids of the picked wares and
     * workorders.
     */
    private void readWizardPath() {
        for (WizardPathElem elem : Session.getWizardPath()) {
            if (elem.getfFields() != null) {
                pathFields.putAll(elem.getfFields());
            }
            for (String ware : elem.getWares()) {
                wares.put(toId(ware));
            }
            for (String workorder : elem.getWorkorders()) {
                workorders.put(toId(workorder));
            }
        }
        // A tile that opens its form directly adds no path step: its own presets come last.
        if (currentTile != null && currentTile.getfField() != null) {
            pathFields.putAll(currentTile.getfField());
        }
    }

    private static Object toId(String id) {
        try {
            return Integer.valueOf(id);
        } catch (NumberFormatException e) {
            return id;
        }
    }

    private void apiWizardForm() {
        if (!Utils.isDeviceConnected()) {
            Toasty.warning(this, "No internet connection", Toast.LENGTH_LONG, false).show();
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("fields", new JSONObject(pathFields));
            body.put("wares", wares);
            body.put("workorders", workorders);

            progressDialog.show();
            ApiWizard.wizardForm(this, formUrl, body.toString());
        } catch (JSONException e) {
            Utils.logException(e);
        }
    }

    @Override
    protected RecyclerView getFormList() {
        return recyclerView;
    }

    @Override
    protected void sendTicket(Map<String, Object> values) {
        if (!Utils.isDeviceConnected()) {
            Toasty.warning(this, "No internet connection", Toast.LENGTH_LONG, false).show();
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("form", formUrl);
            body.put("fields", ticketFields(pathFields, values));
            body.put("wares", wares);
            body.put("workorders", workorders);
            body.put("path", Utils.getNewTicketPath());

            progressDialog.show();
            ApiWizard.wizardCreateTicket(this, body.toString());
        } catch (JSONException e) {
            Utils.logException(e);
        }
    }

    @Override
    public void onSuccessWizardForm(WizardFormResultContent content) {
        progressDialog.dismiss();
        showForm(content, pathFields);
    }

    @Override
    public void onFailureWizardForm(FailureResult errors) {
        showFailure(errors);
    }

    @Override
    public void onSuccessCreateTicket() {
        progressDialog.dismiss();
        FlowUtils.backFromNewTicket(this);
    }

    @Override
    public void onFailureCreateTicket(FailureResult errors) {
        showFailure(errors);
    }

    @Override
    public void onError(Throwable throwable) {
        progressDialog.dismiss();
        Log.e("API ERROR", String.valueOf(throwable.getMessage()));
    }

    @Override
    public void onBackPressed() {
        Session.stepBackFlowedStackedPath();
        if (assetAdded != null) {
            Utils.removeAssetFromWizardPathSession(assetAdded);
            // Back on the ware picker, choosing a ware again opens this form again.
            Session.setWizardOpenForm(true);
        }
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
    }
}
