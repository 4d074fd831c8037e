/*
 * Base of the wizard's ticket screens: a subclass supplies the list and sends the ticket, and this
 * class runs everything between. showForm fills the Session's current value and display maps from
 * the form, stores its fields in the Session and builds a FormAdapter over them. A select change
 * rebuilds the adapter from updated Session fields, while values from field screens or a removed
 * pick are written into the Session maps and the rows are redrawn. Saving leaves through the
 * adapter and returns as an EventBus event, so the screen is registered from onCreate to
 * onDestroy.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmenia.mobile.R;
import com.velmenia.mobile.interfaces.OnFormPickListRemoved;
import com.velmenia.mobile.interfaces.OnFormSelectChanged;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormOption;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.WizardTicket;
import com.velmenia.mobile.models.enums.FieldType;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wizard.WizardFormResultContent;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.adapters.FormAdapter;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * What the two ticket screens of the wizard share: the form received from
 * mobile/wizard/form/{url} is shown with a FormAdapter holding a WizardTicket item, its values live
 * in the Session's current form maps, and the save item makes the adapter validate the form and
 * post WIZARD_NEW_TICKET with the values, which the screen turns into its ticket request.
 */
public abstract class WizardTicketFormActivity extends AppCompatActivity implements OnFormSelectChanged, OnFormPickListRemoved {

    /**
     * Null until the first showForm and replaced by a new adapter on every rebuild, hence the null
     * checks before it is used.
     */
    protected FormAdapter formAdapter;
    /**
     * Created in onCreate; showFailure and onDestroy dismiss it.
     */
    protected AppProgressDialog progressDialog;

    /**
     * The list that shows the form.
     */
    protected abstract RecyclerView getFormList();

    /**
     * Sends the ticket made of the saved form values.
     */
    protected abstract void sendTicket(Map<String, Object> values);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);
        // Needed for the WIZARD_NEW_TICKET and DESTROY events handled in onMessageEvent;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (formAdapter != null) {
            // Lets the adapter delete the temporary files it made for this form.
            formAdapter.destroyTempFiles();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Only the modified-binds map is cleared here; the value and display maps are replaced
        // with new ones by the next showForm.
        Session.getCurrentModifiedFBinds().clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wizard_ticket_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.wizardTicketSave) {
            // Valid forms come back through WIZARD_NEW_TICKET; invalid ones are marked by the
            // adapter.
            if (formAdapter != null) {
                formAdapter.performSave();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.getType().equals(MessageEventType.WIZARD_NEW_TICKET)) {
            // The event's "params" extra must be a Map<String, Object>; anything else fails this
            // cast with a ClassCastException.
            sendTicket((Map<String, Object>) event.getExtraData().get("params"));
        } else if (event.getType().equals(MessageEventType.DESTROY)) {
            // Any DESTROY event finishes this screen, whichever screen posted it.
            finish();
        }
    }

    /**
     * Fills the Session form maps from the form's item, then from the values the wizard path sets
     * (presets win), prepares the display value of each field and shows the form.
     */
    protected void showForm(WizardFormResultContent content, Map<String, Object> presets) {
        List<FormField> fields = content.getWizardFormFields();

        // New maps on each call, so no value from an earlier form survives; the item's values go
        // in first and presets overwrite them, e.g. item priority 1 and preset priority 3 leave 3.
        Session.setCurrentFormValues(new HashMap<>());
        Session.setCurrentFormDisplayValues(new HashMap<>());

        Map<String, Object> item = content.getWizard();
        if (item != null) {
            Session.getCurrentFormValues().putAll(item);
        }
        if (presets != null) {
            Session.getCurrentFormValues().putAll(presets);
        }

        for (FormField field : fields) {
            String fBind = field.getFBind();
            if (fBind == null) {
                continue;
            }
            Object value = Session.getCurrentFormValues().get(fBind);
            // A missing value becomes the text "null", so the branches below treat a stored string
            // "null" the same as no value.
            String text = value == null ? "null" : String.valueOf(value);

            if (field.getFTypeInherit().equals(FieldType.SELECT.getValue())) {
                // SELECT gets an empty string instead of "null", which makes
                // initSelectFormFieldData fall back to the options the server marked active.
                initSelectFormFieldData(fBind, field.getfOptions(), text.equals("null") ? "" : text);
            } else if (field.getFTypeInherit().equals(FieldType.TEXT.getValue())
                    || field.getFTypeInherit().equals(FieldType.FULLSCREEN_TEXTAREA.getValue())) {
                Utils.initTextFormFieldData(field, fBind, text, Utils.DEFAULT_STRING, false);
            } else if (field.getFTypeInherit().equals(FieldType.DATEPICKER.getValue())) {
                // A missing or empty date clears the value to null with an empty display;
                // otherwise only the display holds the formatted date and the stored timestamp
                // text is kept.
                if (text.equals("null") || text.isEmpty()) {
                    Session.getCurrentFormDisplayValues().put(fBind, "");
                    Session.getCurrentFormValues().put(fBind, null);
                } else {
                    Session.getCurrentFormDisplayValues().put(fBind, Utils.getFormattedDateFromTimestamp(text));
                }
            } else if (field.getFTypeInherit().equals(FieldType.PICKLIST.getValue())) {
                // A missing pick value is stored as an empty string and a missing label as well;
                // the display then shows the raw value, not the label.
                if (text.equals("null")) {
                    Session.getCurrentFormValues().put(fBind, "");
                }
                if (!Session.getCurrentFormValues().containsKey(fBind + "_label")) {
                    Session.getCurrentFormValues().put(fBind + "_label", "");
                }
                Session.getCurrentFormDisplayValues().put(fBind, Session.getCurrentFormValues().get(fBind));
            } else if (field.getFTypeInherit().equals(FieldType.STATIC_PCK.getValue()) && field.getfOptions() != null) {
                Utils.manageStaticPick(field);
            } else if (value != null) {
                Session.getCurrentFormDisplayValues().put(fBind, value);
            }
        }

        // loadFormAdapter reads the fields from the Session, so they are stored before the first
        // build, which starts at the top and runs the change triggers.
        Session.setCurrentFormFields(fields);
        loadFormAdapter(true, 0);
    }

    /**
     * Marks the option whose value is the stored one (or, with no value, the options the server
     * marked active) and shows its label.
     */
    private void initSelectFormFieldData(String fBind, List<FormOption> options, String value) {
        // With no options, the display is blanked and the stored value is left as it was.
        if (options == null || options.isEmpty()) {
            Session.getCurrentFormDisplayValues().put(fBind, "");
            return;
        }
        for (FormOption option : options) {
            // Options are matched by the text of their value, so 2 matches "2". The loop does not
            // stop at a match: if several options match, such as several active ones with an empty
            // value, the last one sets the label and value. Matched options are flagged active;
            // the others keep their flag.
            if (("" + option.getValue()).equals(value) || (StringUtils.isEmpty(value) && Boolean.TRUE.equals(option.isActive()))) {
                Session.getCurrentFormDisplayValues().put(fBind, option.getLabel());
                Session.getCurrentFormValues().put(fBind, "" + option.getValue());
                option.setActive(true);
            }
        }
    }

    private void loadFormAdapter(boolean isFirstTime, int position) {
        RecyclerView recyclerView = getFormList();
        // Keeps up to 30 recycled views of each of these four view types, above RecyclerView's
        // default of five per type.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 30);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(6, 30);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(7, 30);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(60, 30);

        // Each build makes a new adapter over the complete form built from the Session fields,
        // with a new WizardTicket as its item.
        ArrayList<FormField> completeForm = Utils.getCompleteForm(Session.getCurrentFormFields());
        formAdapter = new FormAdapter(completeForm, this, new WizardTicket(), this, this);
        recyclerView.setAdapter(formAdapter);

        // Change triggers run on the first build only; rebuilds after a select change skip them.
        if (isFirstTime) {
            Utils.checkOnChangeTriggers(completeForm, this);
        }

        // A new layout manager is set on every rebuild; position is the row of the changed select
        // (0 on the first build and after several changes), shown 10 pixels from the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPositionWithOffset(position, 10);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void updateForm() {
        // Posted to the UI thread so callers on other threads can ask for a redraw; with no
        // adapter yet, nothing happens.
        runOnUiThread(() -> {
            if (formAdapter != null) {
                formAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFormSelectChanged(JSONObject field, int position) {
        // One changed select: its updated field list replaces the Session's, then the form is
        // rebuilt at that select's row without rerunning the change triggers.
        Session.setCurrentFormFields(Utils.getUpdatedListFromOnFormSelectChanged(Session.getCurrentFormFields(), field));
        loadFormAdapter(false, position);
    }

    @Override
    public void onFormSelectChanged(List<JSONObject> fields) {
        List<FormField> updatedList = Session.getCurrentFormFields();
        for (JSONObject field : fields) {
            try {
                // Each change is applied to the list the previous one produced; a change that
                // throws is logged and skipped, and the changes before it stay.
                updatedList = Utils.getUpdatedListFromOnFormSelectChanged(updatedList, field);
            } catch (Exception e) {
                Utils.logException(e);
            }
        }
        Session.setCurrentFormFields(updatedList);
        loadFormAdapter(false, 0);
    }

    @Override
    public void onFormPickListRemoved(FormField formField) {
        Utils.onFormPickListRemoved(formField);
        updateForm();
    }

    /**
     * Results of the field screens the form's cards open: long text (23), OCR (24), scanned code
     * (127) and table pick (129).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results and results without extras change nothing, as do those without an
        // "f_bind" extra just below.
        if (resultCode != Activity.RESULT_OK || intent == null || intent.getExtras() == null) return;

        String fBind = intent.getStringExtra("f_bind");
        if (fBind == null) return;

        switch (requestCode) {
            case 23:
                putFieldValue(fBind, intent.getStringExtra("updated_content"));
                break;
            case 24:
                putFieldValue(fBind, intent.getStringExtra("scannedContent"));
                break;
            case 127:
                putFieldValue(fBind, intent.getStringExtra("code"));
                break;
            case 129:
                // Without a picked value the form is left as it was, but it is still redrawn;
                // unknown request codes return before any redraw.
                if (intent.getExtras().containsKey("f_table_bind_value")) {
                    putFieldValue(fBind, intent.getStringExtra("f_table_bind_value"));
                    // The picked row's label goes under the field's "_label" key in both maps,
                    // next to its value.
                    Session.getCurrentFormDisplayValues().put(fBind + "_label", intent.getStringExtra("f_table_bind_label_value"));
                    Session.getCurrentFormValues().put(fBind + "_label", intent.getStringExtra("f_table_bind_label_value"));
                    // Each name in the comma-separated list is an extra holding that field's value.
                    String bindFields = intent.getStringExtra("f_table_bind_fields");
                    if (bindFields != null && !bindFields.isEmpty()) {
                        // e.g. "f_a,f_b" copies the extras f_a and f_b into both maps; a name with
                        // no matching extra stores null. Unlike the picked value, these fields are
                        // not marked modified.
                        for (String field : bindFields.split(",")) {
                            Session.getCurrentFormDisplayValues().put(field, intent.getStringExtra(field));
                            Session.getCurrentFormValues().put(field, intent.getStringExtra(field));
                        }
                    }
                }
                break;
            default:
                return;
        }
        updateForm();
    }

    private void putFieldValue(String fBind, String value) {
        // A null value leaves the field as it was; otherwise value, display and the modified mark
        // are all set, and onDestroy clears the marks.
        if (value == null) return;
        Session.getCurrentFormDisplayValues().put(fBind, value);
        Session.getCurrentFormValues().put(fBind, value);
        Session.getCurrentModifiedFBinds().put(fBind, "true");
    }

    /**
     * Failure of the form or ticket call: the server's message, the screen stays.
     */
    protected void showFailure(FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // String.valueOf turns a null message into the text "null" instead of throwing.
        Toasty.warning(this, String.valueOf(failureResult.getMessage()), Toast.LENGTH_LONG, false).show();
    }

    /**
     * The form values as a JSON object, with the values the wizard path sets underneath them.
     */
    protected static JSONObject ticketFields(Map<String, Object> presets, Map<String, Object> values) {
        // A new map, so neither argument is changed; form values overwrite presets, e.g. presets
        // {type: A} and values {type: B, note: x} give {type: B, note: x}.
        Map<String, Object> fields = new HashMap<>();
        if (presets != null) {
            fields.putAll(presets);
        }
        if (values != null) {
            fields.putAll(values);
        }
        return new JSONObject(fields);
    }
}
