/*
 * Reads the intent extras, then builds from Session the wares, the merged fields and the path
 * string. The toolbar, breadcrumb and form request all depend on these, so building them comes
 * first. The form request sends them as a Gson body. The base class shows the answer prefilled
 * with pathFields and calls sendTicket with the values entered. The ticket body is built with
 * org.json from the same wares, path and merged fields. Only a successful ticket clears the
 * new-wizard Session state before going back through FlowUtils.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.WizardNewFormContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.TileNew;
import com.velmenia.mobile.network.calls.ApiWizard;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wizard.WizardFormResultContent;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.WidgetColorizeHelper;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the new (datagrid) wizard: asks the form named by "wizardNewFormUrl" with what the
 * wizard collected in Session (the merged workorder properties of the path, the chosen wares or
 * the cart in multiple-wares mode, the path of tile titles) and sends the ticket when the form is
 * saved. "animationType" (0 from the right, 1 from the bottom) is how the screen came in and
 * decides how it leaves.
 */
public class WizardNewTicket extends WizardTicketFormActivity implements WizardNewFormContract {

    private RecyclerView recyclerView;

    private TileNew selectedTile;
    private int animationType;
    private String wizardNewFormUrl;

    private JsonArray wares;
    private JsonObject fields;
    private Map<String, Object> pathFields;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_ticket);

        // Without extras, the tile and the form url stay null and animationType stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedTile = (TileNew) extras.getSerializable("selectedTile");
            animationType = extras.getInt("animationType", 0);
            wizardNewFormUrl = extras.getString("wizardNewFormUrl");
        }

        recyclerView = findViewById(R.id.newWorkorder);
        // The shared layout's phase selector has no use in this wizard and is hidden.
        findViewById(R.id.phaseSelectorLayout).setVisibility(View.GONE);

        // Must run before the breadcrumb line and apiWizardNewForm, which read the path, fields
        // and wares it sets.
        readWizardNewPath();
        initToolbar();
        ((TextView) findViewById(R.id.breadcrumb)).setText(path);

        apiWizardNewForm();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Language.getInstance().translate("wizard.FILL_IN_FORM"));
        // Without a selected tile, the colour comes from Session's last new-wizard tile. If
        // neither exists, the toolbar keeps the theme colour and the default up indicator.
        TileNew colorTile = selectedTile != null ? selectedTile : Session.getLastTileNew();
        if (colorTile != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorTile.getBackgroundColor()));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }
        if (Session.getNextContrastColor() != 0) {
            WidgetColorizeHelper.colorizeToolbar(toolbar, Session.getNextContrastColor(), this);
        }
    }

    /**
     * Wares: the cart in multiple-wares mode (with an empty cart the last ware of the path goes
     * into it), otherwise the last asset and component picked. Fields: the workorder properties
     * of every step, then of the cart's wares. Path: the tile titles.
     */
    private void readWizardNewPath() {
        // Only the exact string "1" turns on multiple-wares mode. A null or any other value leaves
        // it off.
        boolean multipleWares = "1".equals(Session.getWizardMultipleWares());

        // If multiple-wares mode is on but the cart is empty, this falls to the else branch and
        // uses the path's wares as in single mode.
        if (multipleWares && !Session.getCart().isEmpty()) {
            wares = Utils.convertTileNewListToJsonArray(Session.getCart());
        } else {
            wares = Utils.getLastForTypeJsonArray(Session.getWizardNewWaresTiles());
        }

        fields = new JsonObject();
        // Merged one step at a time in path order, starting from an empty object. With no steps,
        // fields stays an empty object.
        for (JsonObject field : Session.getWizardNewFieldsPath()) {
            fields = Utils.mergeJsonObjects(fields, field);
        }
        if (multipleWares) {
            // The cart's properties are merged on top only in multiple-wares mode. This happens
            // even when the wares above came from the path because the cart was empty.
            fields = Utils.mergeJsonObjects(fields, Utils.mergeJsonObjects(Session.getCart()));
        }
        // With an Object value type, Gson reads JSON numbers as Double. The map then goes through
        // Utils.reformatTypes, and that result both prefills the form and seeds the ticket fields.
        HashMap<String, Object> fieldsMap = new Gson().fromJson(fields, new TypeToken<HashMap<String, Object>>() {}.getType());
        pathFields = Utils.reformatTypes(fieldsMap);

        path = Utils.getPathForWizardNewForm(Session.getWizardNewTilesPath());
    }

    private void apiWizardNewForm() {
        if (!Utils.isDeviceConnected()) {
            Toasty.warning(this, "No internet connection", Toast.LENGTH_LONG, false).show();
            return;
        }

        JsonObject body = new JsonObject();
        body.add("fields", fields);
        body.add("wares", wares);
        body.addProperty("path", path);

        progressDialog.show();
        ApiWizard.wizardNewForm(this, wizardNewFormUrl, body);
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
            body.put("form", wizardNewFormUrl);
            body.put("fields", ticketFields(pathFields, values));
            // wares is a Gson JsonArray. It is rebuilt from its JSON text as an org.json JSONArray
            // so it nests in the body as an array, not as a string.
            body.put("wares", new JSONArray(wares.toString()));
            body.put("path", path);

            progressDialog.show();
            ApiWizard.wizardNewCreateTicket(this, body.toString());
        } catch (JSONException e) {
            Utils.logException(e);
        }
    }

    @Override
    public void onSuccessWizardNewForm(WizardFormResultContent content) {
        progressDialog.dismiss();
        showForm(content, pathFields);
    }

    @Override
    public void onFailureWizardNewForm(FailureResult errors) {
        showFailure(errors);
    }

    @Override
    public void onSuccessCreateTicket() {
        progressDialog.dismiss();
        // The failure and error callbacks leave Session as it is, so the collected path is still
        // there after a failed send.
        Session.resetAllForWizardNew();
        FlowUtils.backFromNewTicket(this);
    }

    @Override
    public void onFailureCreateTicket(FailureResult errors) {
        showFailure(errors);
    }

    @Override
    public void onError(Throwable throwable) {
        progressDialog.dismiss();
        // String.valueOf turns a null message into the text "null", so Log.e always gets a string.
        Log.e("API ERROR", String.valueOf(throwable.getMessage()));
    }

    @Override
    public void onBackPressed() {
        // Back here removes nothing from the Session paths; it only picks the exit animation.
        // animationType 1 slides out with slide_out_from_top, and any other value with
        // slide_out_from_left.
        finish();
        if (animationType == 1) {
            overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_top);
        } else {
            overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
        }
    }
}
