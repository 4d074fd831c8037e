/*
 * Subclasses load a record and call showForm, which resets the shared Session form maps, fills
 * them from the record and builds the FormAdapter list. The field cards write into those maps and
 * call back here. Select changes, pick removals and template picks rebuild the adapter. Scanner,
 * pick-list, camera and file results arrive in onActivityResult, which stores them directly or
 * uploads a file and stores the id it gets back. Saving starts with FormAdapter.performSave, whose
 * MessageEvent reaches onFormEvent only while this form is in the foreground. The maps live on
 * Session, so showForm replaces whatever an earlier form left there.
 */
package com.velmenia.mobile.views.activities.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.greysonparrelli.permiso.PermisoActivity;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.UploadContract;
import com.velmenia.mobile.interfaces.OnFormPickListRemoved;
import com.velmenia.mobile.interfaces.OnFormSelectChanged;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormOption;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Priority;
import com.velmenia.mobile.models.enums.FieldType;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.calls.ApiForm;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.SerializationUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.adapters.FormAdapter;

import es.dmoral.toasty.Toasty;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common part of the forms that edit one record on the main Session form maps (WorkorderForm,
 * WareForm, CensusFormActivity): layout activity_item_form, seeding of the maps from the record,
 * the FormAdapter list, the phase selector, and the results of the field cards by request code
 * (the same codes CrudFormActivity handles on the CRUD maps). A PermisoActivity, as the cards ask
 * for permissions through Permiso.
 */
public abstract class BaseFormActivity extends PermisoActivity implements OnFormSelectChanged, OnFormPickListRemoved, PickiTCallbacks {

    /**
     * Assigned in bindViews, which runs before onCreate uses toolbar and phaseSelectorLayout, so
     * an override must set all four.
     */
    RecyclerView recyclerView;
    RelativeLayout phaseSelectorLayout;
    TextView selectedPhase;
    Toolbar toolbar;

    protected FormAdapter formAdapter;
    protected AppProgressDialog progressDialog;
    /** The Workorder or Ware handed to FormAdapter; null for forms of neither. */
    protected Object currentItem;
    /** The form's fields without group titles; the same objects as Session.getCurrentFormFields(). */
    protected List<FormField> formFields;
    /**
     * When true, the save action and the phase selector are not shown.
     */
    protected boolean readOnly = false;
    /** True while the activity is in the foreground, so only the visible form saves on an event. */
    protected boolean isActive = false;
    /**
     * Survives adapter rebuilds, so a form that has a template applied passes that flag to each
     * new FormAdapter.
     */
    private boolean templateSelected = false;
    /**
     * Resolves a content URI from the system picker to a local file. Its results come back through
     * the PickiT callbacks at the end of the class.
     */
    private PickiT pickiT;
    /**
     * Request code of the last handled result. The upload callback reads it to tell document
     * uploads (133) from images.
     */
    private int lastRequestCode;
    /**
     * Kept for PickiTonCompleteListener, which on API 30 and above converts this URI itself.
     */
    private Uri lastUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindViews, because findViewById looks up views in this layout.
        setContentView(R.layout.activity_item_form);
        bindViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hidden until setupPhaseSelector finds phases to offer.
        phaseSelectorLayout.setVisibility(View.GONE);
        progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);
        pickiT = new PickiT(this, this, this);
        // Paired with the unregister in onDestroy. Without it, onMessageEvent would never receive
        // the save event.
        EventBus.getDefault().register(this);
    }

    /**
     * FormAdapter.performSave posts the validated values as an event; only the form in the
     * foreground takes it.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Every registered form receives the event, including an earlier form still alive behind
        // this one. The flag keeps a paused form from saving it.
        if (isActive) {
            onFormEvent(event);
        }
    }

    /**
     * Empty by default. Subclasses override it to send the validated values.
     */
    protected void onFormEvent(MessageEvent event) {
    }

    /**
     * Looks the four views up; the forms with a committed _ViewBinding bind through ButterKnife.
     */
    protected void bindViews() {
        recyclerView = findViewById(R.id.newWorkorder);
        phaseSelectorLayout = findViewById(R.id.phaseSelectorLayout);
        selectedPhase = findViewById(R.id.selectedPhase);
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before updateForm, so the flag is already true if a save event follows the redraw.
        isActive = true;
        // A CRUD list edited in CrudListItemsActivity is written straight into the form values.
        updateForm();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering lets the bus drop its reference to this destroyed activity.
        EventBus.getDefault().unregister(this);
        if (formAdapter != null) {
            // The adapter's temporary files are removed together with the form.
            formAdapter.destroyTempFiles();
        }
        // Dismissing a dialog still on screen keeps the window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Seeds the main maps with the record's values and shows the fields. defaultKey picks the
     * f_default_value entry of empty text fields; skipDefaults keeps stored values as they are.
     */
    protected void showForm(List<FormField> fields, Map<String, Object> values, Object item, String defaultKey, boolean skipDefaults) {
        this.currentItem = item;
        this.formFields = fields != null ? fields : new ArrayList<>();

        // Fresh maps each time, so values from an earlier form never reach this one. Clearing the
        // modified binds lets back leave without a prompt until the user edits something.
        Session.setCurrentFormValues(new HashMap<>());
        Session.setCurrentFormDisplayValues(new HashMap<>());
        Session.getCurrentModifiedFBinds().clear();
        Session.setCurrentSelectedTemplates(new HashMap<>());
        if (values != null) {
            Session.getCurrentFormValues().putAll(values);
            // reformatTypes returns a new map that replaces the one just filled with the record's
            // values.
            Session.setCurrentFormValues(Utils.reformatTypes(Session.getCurrentFormValues()));
        }

        // Runs before the fields are published and the adapter is built, so the maps are complete
        // when the cards first read them.
        initFieldsData(defaultKey, skipDefaults);
        Session.setCurrentFormFields(this.formFields);
        prepareFormAdapter(true, 0);
        // Rebuilds the menu so the save action appears now that formAdapter exists.
        invalidateOptionsMenu();
    }

    /**
     * Display values (and value defaults) of each field from the stored values, as the other
     * form hosts do.
     */
    private void initFieldsData(String defaultKey, boolean skipDefaults) {
        for (FormField field : formFields) {
            String bind = field.getFBind();
            // Fields without a bind or type, such as group titles, have nothing to seed and are
            // skipped.
            if (bind == null || field.getFTypeInherit() == null) continue;
            Object value = Session.getCurrentFormValues().get(bind);
            int type = field.getFTypeInherit();

            if (type == FieldType.SELECT.getValue()) {
                List<FormOption> options = field.getfOptions();
                // The priorities select takes its options from the cached Session priorities
                // instead of the field's own list. Each priority value is parsed as an int, so a
                // non-numeric value throws NumberFormatException here.
                if (field.getFServer() != null && field.getFServer().equals("select/get-wo-priorities")) {
                    options = new ArrayList<>();
                    for (Priority priority : Session.getPriorities().values()) {
                        FormOption option = new FormOption();
                        option.setLabel(priority.getfTitle());
                        option.setValue(Integer.parseInt(priority.getFcActionPriorityValue()));
                        options.add(option);
                    }
                    // Written back to the field, so the card shows the same options that were
                    // matched here.
                    field.setfOptions(options);
                }
                // Both null and the text "null" count as no value. The select then falls back to
                // the options flagged active.
                initSelectFormFieldData(bind, options, value == null || "null".equals(String.valueOf(value)) ? "" : String.valueOf(value));
            } else if (type == FieldType.TEXT.getValue() || type == FieldType.FULLSCREEN_TEXTAREA.getValue()) {
                Utils.initTextFormFieldData(field, bind, String.valueOf(value), defaultKey, skipDefaults);
            } else if (type == FieldType.DATEPICKER.getValue()) {
                // An empty date is stored as a null value with a blank display, so no "null" text
                // reaches the card.
                if (value == null || String.valueOf(value).equals("null") || String.valueOf(value).equals("")) {
                    Session.getCurrentFormDisplayValues().put(bind, "");
                    Session.getCurrentFormValues().put(bind, null);
                } else {
                    // Pickers of kind "date" show only the date, and all others show date and
                    // time, both formatted from the stored timestamp.
                    Session.getCurrentFormDisplayValues().put(bind, "date".equals(field.getFDtmpicker())
                            ? Utils.getFormattedOnlyDateFromTimestamp(String.valueOf(value)) : Utils.getFormattedDateFromTimestamp(String.valueOf(value)));
                }
            } else if (type == FieldType.PICKLIST.getValue() || type == FieldType.TEMPLATE_PCK.getValue()) {
                // Pick lists get an empty value if unset, and an empty label entry under bind plus
                // "_label" if none was stored.
                if (value == null) {
                    Session.getCurrentFormValues().put(bind, "");
                }
                if (!Session.getCurrentFormValues().containsKey(bind + "_label")) {
                    Session.getCurrentFormValues().put(bind + "_label", "");
                }
            } else if (type == FieldType.STATIC_PCK.getValue() && field.getfOptions() != null) {
                // Static picks with options are prepared by Utils.manageStaticPick. Their values
                // are not touched here.
                Utils.manageStaticPick(field);
            }
        }
    }

    /**
     * The option whose value, as text, equals defaultValue is stored and shown; an empty default
     * takes the options flagged active.
     */
    private void initSelectFormFieldData(String bind, List<FormOption> options, String defaultValue) {
        if (options == null || options.isEmpty()) {
            Session.getCurrentFormDisplayValues().put(bind, "");
            return;
        }
        for (FormOption option : options) {
            // Values are compared as text, so option value 3 matches "3". With an empty default
            // every active option matches, each overwriting the last, so the last active one wins.
            if (("" + option.getValue()).equals(defaultValue) || (StringUtils.isEmpty(defaultValue) && option.isActive())) {
                Session.getCurrentFormDisplayValues().put(bind, option.getLabel());
                Session.getCurrentFormValues().put(bind, "" + option.getValue());
                // The matched option is flagged active on the field's own option list.
                option.setActive(true);
            }
        }
    }

    protected void prepareFormAdapter(boolean isFirstTime, int position) {
        // View types 1, 6, 7 and 60 keep up to 30 recycled views each, so long forms reuse those
        // cards instead of inflating new ones.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 30);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(6, 30);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(7, 30);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(60, 30);

        // The list shown is built by Utils.getCompleteForm from formFields, not formFields itself.
        ArrayList<FormField> listFormField = Utils.getCompleteForm(formFields);
        // A new adapter on every call, so each select change or template pick redraws the whole
        // list from the maps.
        formAdapter = new FormAdapter(listFormField, this, currentItem, this, this);
        // Carries the template flag over to the new adapter, because a rebuild would otherwise
        // lose it.
        if (templateSelected) {
            formAdapter.setTemplateSelected(true);
        }
        recyclerView.setAdapter(formAdapter);

        // Change triggers run only on the first build, as in the other form hosts.
        if (isFirstTime) {
            Utils.checkOnChangeTriggers(listFormField, this);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The scroll is stored as pending and applied at the first layout. A rebuild after a
        // select change keeps that card in view, 10 px from the top.
        layoutManager.scrollToPositionWithOffset(position, 10);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Redraws the fields from the maps; called by the QR and RFID cards after a read.
     */
    public void updateForm() {
        // Before showForm there is no adapter, and onResume may call this that early.
        if (formAdapter != null) {
            formAdapter.notifyDataSetChanged();
        }
    }

    /** A record that can't be loaded or saved: the message, translated, and the form closes. */
    protected void closeWithError(String message) {
        // The spinner is dismissed before finishing, so it does not outlive the activity.
        getProgressDialog().dismiss();
        Toasty.error(this, Language.getInstance().translate(message), Toast.LENGTH_LONG, false).show();
        finish();
    }

    public AppProgressDialog getProgressDialog() {
        // Created on demand for callers that run before onCreate set the dialog, or after it was
        // cleared.
        if (progressDialog == null) {
            progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);
        }
        return progressDialog;
    }

    /**
     * Phase choices of the record's workflow (Utils.getPhasesForSelect on the cached PHASES). The
     * selector stays hidden when there are none or the form is read-only; a pick is stored in
     * f_phase_id.
     */
    protected void setupPhaseSelector(String workflowId, Integer typeId, Object currentPhase, List<Integer> allowedPhases, boolean isNew) {
        // A record without a type, or a read-only form, gets no phase selector.
        if (typeId == null || readOnly) {
            phaseSelectorLayout.setVisibility(View.GONE);
            return;
        }
        List<FormOption> options;
        // A Realm instance is opened just for this lookup and closed in finally, even if the
        // lookup throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            // A new record asks with current phase "0" instead of its own phase.
            options = Utils.getPhasesForSelect(realm, typeId, isNew ? "0" : String.valueOf(currentPhase),
                    allowedPhases != null ? allowedPhases : new ArrayList<>(), workflowId, isNew);
        } catch (Exception e) {
            Utils.logException(e);
            options = new ArrayList<>();
        } finally {
            realm.close();
        }
        // A failed lookup or an empty result both hide the selector.
        if (options == null || options.isEmpty()) {
            phaseSelectorLayout.setVisibility(View.GONE);
            return;
        }

        final List<FormOption> phaseOptions = options;
        String[] labels = new String[phaseOptions.size()];
        selectedPhase.setText(Language.getInstance().translate("Select"));
        for (int i = 0; i < phaseOptions.size(); i++) {
            labels[i] = Language.getInstance().translate(phaseOptions.get(i).getLabel());
            // Compared as text, so value 5 matches current phase "5". If nothing matches, the
            // label stays "Select".
            if (String.valueOf(phaseOptions.get(i).getValue()).equals(String.valueOf(currentPhase))) {
                selectedPhase.setText(labels[i]);
            }
        }
        phaseSelectorLayout.setVisibility(View.VISIBLE);
        phaseSelectorLayout.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(Language.getInstance().translate("Change phase name"))
                .setItems(labels, (dialog, which) -> {
                    Object value = phaseOptions.get(which).getValue();
                    // The chosen phase is stored under f_phase_id and marked modified, so a save
                    // sends it and back asks for confirmation.
                    Session.getCurrentFormValues().put("f_phase_id", value);
                    Session.getCurrentFormDisplayValues().put("f_phase_id", labels[which]);
                    Session.getCurrentModifiedFBinds().put("f_phase_id", "true");
                    selectedPhase.setText(labels[which]);
                })
                .show());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action appears only after showForm has built the adapter, and only on editable
        // forms.
        if (formAdapter != null && !readOnly) {
            MenuItem item = menu.add(Menu.NONE, R.id.form_save, Menu.NONE, Language.getInstance().translate(getResources().getString(R.string.save)))
                    .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_check_white_24dp));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.form_save && formAdapter != null) {
            Utils.hideKeyboard(this);
            // performSave validates the fields and posts the MessageEvent, which onMessageEvent
            // passes to onFormEvent.
            formAdapter.performSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves at once when nothing was modified; otherwise leaving is confirmed.
     */
    @Override
    public void onBackPressed() {
        // No modified binds means nothing is unsaved, so the form closes without a prompt.
        if (Session.getCurrentModifiedFBinds().isEmpty()) {
            super.onBackPressed();
            return;
        }
        new MaterialDialog.Builder(this)
                .content(Language.getInstance().translate("form.UNSAVED_DATA"))
                .positiveText(Language.getInstance().translate("OK"))
                .negativeText(Language.getInstance().translate("CANCEL"))
                .autoDismiss(true)
                .onPositive((dialog, which) -> {
                    // The marks are cleared so leaving after the confirmation leaves nothing
                    // flagged as unsaved.
                    Session.getCurrentModifiedFBinds().clear();
                    finish();
                })
                .show();
    }

    @Override
    public void onFormSelectChanged(JSONObject field, int position) {
        // One changed select rebuilds the list and scrolls back to that card's position.
        Session.setCurrentFormFields(Utils.getUpdatedListFromOnFormSelectChanged(Session.getCurrentFormFields(), field));
        prepareFormAdapter(false, position);
    }

    @Override
    public void onFormSelectChanged(List<JSONObject> fields) {
        List<FormField> updatedList = Session.getCurrentFormFields();
        for (JSONObject field : fields) {
            try {
                // A change that fails to apply is logged and skipped, and the remaining changes
                // are still applied.
                updatedList = Utils.getUpdatedListFromOnFormSelectChanged(updatedList, field);
            } catch (Exception e) {
                Utils.logException(e);
            }
        }
        Session.setCurrentFormFields(updatedList);
        // After several changes, the rebuilt list starts at the top.
        prepareFormAdapter(false, 0);
    }

    /**
     * A removed template pick takes back the values its template filled in.
     */
    @Override
    public void onFormPickListRemoved(FormField formField) {
        Utils.onFormPickListRemoved(formField);
        // Only a removed template pick rebuilds the list, since its template values were taken
        // back and the template flag is cleared.
        if (formField != null && formField.getFTypeInherit().equals(FieldType.TEMPLATE_PCK.getValue())) {
            templateSelected = false;
            prepareFormAdapter(false, 0);
        }
    }

    /**
     * Fills the form from the cached template picked in a template field; its values are kept to
     * be taken back if the pick is removed.
     */
    protected void applyPickedTemplate(String fBind, String templateCode) {
        // The template is read from the cache by item code. An unknown code leaves the form
        // unchanged.
        JSONObject template = SerializationUtils.getJSONTemplate(templateCode);
        if (template == null) return;
        // The template's values are merged into the current values, using a copy of the field
        // list.
        SerializationUtils.mergeTemplateAndCurrentValues(template, Session.getCurrentFormValues(), new ArrayList<>(formFields));
        Session.getCurrentSelectedTemplates().put(fBind, template);
        // Display values are worked out again with the merged values kept (skipDefaults true),
        // then the list is rebuilt with the template flag set.
        initFieldsData("", true);
        templateSelected = true;
        prepareFormAdapter(false, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or empty results are ignored.
        if (resultCode != Activity.RESULT_OK || intent == null) return;

        MultipartBody.Part body = null;
        // Stored before the switch, so the upload callback can later tell which kind of result
        // started it.
        lastRequestCode = requestCode;
        String fBind = intent.getStringExtra("f_bind");

        switch (requestCode) {
            // Codes 23, 24 and 127 each carry one string, under updated_content, scannedContent
            // and code. It is stored as both the value and the display text.
            case 23:
                if (intent.getExtras().containsKey("updated_content") && fBind != null) {
                    putValue(fBind, intent.getStringExtra("updated_content"), intent.getStringExtra("updated_content"));
                    updateForm();
                }
                return;
            case 24:
                if (intent.getExtras().containsKey("scannedContent") && fBind != null) {
                    putValue(fBind, intent.getStringExtra("scannedContent"), intent.getStringExtra("scannedContent"));
                    updateForm();
                }
                return;
            case 127:
                if (intent.getExtras().containsKey("code") && fBind != null) {
                    putValue(fBind, intent.getStringExtra("code"), intent.getStringExtra("code"));
                    updateForm();
                }
                return;
            case 129:
                // Single table pick: the value, then its label under bind plus "_label" in both
                // maps, then any extra columns.
                if (intent.getExtras().containsKey("f_table_bind_value") && fBind != null) {
                    putValue(fBind, intent.getStringExtra("f_table_bind_value"), intent.getStringExtra("f_table_bind_value"));
                    Session.getCurrentFormValues().put(fBind + "_label", intent.getStringExtra("f_table_bind_label_value"));
                    Session.getCurrentFormDisplayValues().put(fBind + "_label", intent.getStringExtra("f_table_bind_label_value"));

                    // Each name of the comma list is also an extra holding that column's value.
                    String bindFields = intent.getStringExtra("f_table_bind_fields");
                    if (bindFields != null && !bindFields.isEmpty()) {
                        // For example, f_table_bind_fields "f_a,f_b" copies the extras f_a and f_b
                        // into the fields with those binds.
                        for (String field : bindFields.split(",")) {
                            Session.getCurrentFormValues().put(field, intent.getStringExtra(field));
                            Session.getCurrentFormDisplayValues().put(field, intent.getStringExtra(field));
                        }
                    }
                    // A template pick also fills the form from the picked item's template.
                    if (intent.getBooleanExtra("is_template_pck", false) && intent.getStringExtra("item_f_code") != null) {
                        applyPickedTemplate(fBind, intent.getStringExtra("item_f_code"));
                    }
                    updateForm();
                }
                return;
            case 131:
                if (intent.getExtras().containsKey("f_table_bind_value") && fBind != null) {
                    // Multi pick: the string arrays are stored as they are, and the labels go only
                    // to the display map.
                    putValue(fBind, intent.getStringArrayExtra("f_table_bind_value"), intent.getStringArrayExtra("f_table_bind_value"));
                    Session.getCurrentFormDisplayValues().put(fBind + "_label", intent.getStringArrayExtra("f_table_bind_label_value"));
                    updateForm();
                }
                return;
            case 132:
                // An empty selection comes back without values and without f_bind.
                if (intent.getStringArrayListExtra("selectedValues") != null && fBind != null) {
                    // For example, values ["1","4"] are stored as "1,4", with the labels joined
                    // the same way for display.
                    putValue(fBind, TextUtils.join(",", intent.getStringArrayListExtra("selectedValues")),
                            TextUtils.join(",", intent.getStringArrayListExtra("selectedLabels")));
                    updateForm();
                }
                return;
            // Codes 125, 126 and 130 return an image path under "bitmap". Code 130 is sent as PNG
            // and the others as JPEG. The upload needs the field that opened the picker, kept in
            // Session.
            case 125:
            case 126:
            case 130: {
                String imagePath = intent.getStringExtra("bitmap");
                if (imagePath == null || imagePath.equals("") || Session.getCurrentUploadFormField() == null) return;
                File file = new File(imagePath);
                RequestBody requestFile = RequestBody.create(MediaType.parse(requestCode == 130 ? "image/png" : "image/jpeg"), file);
                body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                break;
            }
            // Document picks: the selected paths plus any camera image under "bitmap".
            case 133: {
                if (Session.getCurrentUploadFormField() == null) return;
                ArrayList<String> paths = new ArrayList<>();
                if (intent.getStringArrayListExtra("KEY_SELECTED_DOCS") != null) {
                    paths.addAll(intent.getStringArrayListExtra("KEY_SELECTED_DOCS"));
                }
                if (intent.getStringExtra("bitmap") != null) {
                    paths.add(intent.getStringExtra("bitmap"));
                }
                if (paths.isEmpty()) {
                    // A content URI from the system picker is resolved to a file by PickiT and
                    // uploaded in PickiTonCompleteListener.
                    if (intent.getData() == null) return;
                    // The URI is kept because, on API 30 and above, PickiT's completion converts
                    // it instead of using the path.
                    lastUri = intent.getData();
                    pickiT.getPath(intent.getData(), Build.VERSION.SDK_INT);
                    return;
                }
                // Only the first path is uploaded, and its MIME type comes from Utils.getMimeType.
                File file = new File(paths.get(0));
                RequestBody requestFile = RequestBody.create(MediaType.parse(Utils.getMimeType(paths.get(0))), file);
                body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                break;
            }
            default:
                return;
        }

        // Reached only from the image and document cases, after they have set body.
        getProgressDialog().show();
        uploadAttach(Session.getCurrentUploadFormField().getF_type(), Session.getCurrentUploadFormField().getFBind(), body);
    }

    /**
     * Every direct store marks the bind as modified, so back asks before discarding it.
     */
    private void putValue(String fBind, Object value, Object displayValue) {
        Session.getCurrentFormValues().put(fBind, value);
        Session.getCurrentFormDisplayValues().put(fBind, displayValue);
        Session.getCurrentModifiedFBinds().put(fBind, "true");
    }

    /**
     * Stores the returned fileValue under the field: as text for images and signatures; for files
     * an object's keys are also copied into the form, otherwise the integer id is kept.
     */
    private void uploadAttach(String fType, final String fBind, MultipartBody.Part body) {
        // Each callback clears the Session upload field and object id, so a later result cannot
        // upload for a stale field.
        ApiForm.uploadAttachNoFItemNoFMirror(fType, fBind, body, new UploadContract() {
            @Override
            public void onUploadSuccess(JSONObject result) {
                Session.setCurrentUploadFormField(null);
                Session.setCurrentUploadObjectId("");
                Logger.debug("UPLOAD SUCCEDED", result.toString());
                try {
                    JSONObject uploadResult = result.getJSONObject("body").getJSONObject("result");
                    // 133 means a document upload, whose fileValue may be an object or an integer
                    // id.
                    if (lastRequestCode == 133) {
                        if (uploadResult.get("fileValue") instanceof JSONObject) {
                            JSONObject fileValue = uploadResult.getJSONObject("fileValue");
                            // The object is stored under the field as its JSON text, then each of
                            // its keys is copied into both maps. For example, {"f_name":"a.pdf"}
                            // also sets f_name.
                            putValue(fBind, "" + fileValue, "" + fileValue);
                            for (Iterator<String> iter = fileValue.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                Session.getCurrentFormDisplayValues().put(key, fileValue.get(key));
                                Session.getCurrentFormValues().put(key, fileValue.get(key));
                            }
                            // Snapshot of the modified binds, restored after reformatTypes
                            // replaces the values map below.
                            List<String> modifiedBinds = new ArrayList<>(Session.getCurrentModifiedFBinds().keySet());
                            Session.setCurrentFormValues(Utils.reformatTypes(Session.getCurrentFormValues()));
                            for (String modifiedBind : modifiedBinds) {
                                Session.getCurrentModifiedFBinds().put(modifiedBind, "true");
                            }
                        } else {
                            // getInt throws JSONException for a non-numeric id, which ends in the
                            // error toast.
                            putValue(fBind, "" + uploadResult.getInt("fileValue"), "" + uploadResult.getInt("fileValue"));
                        }
                    } else {
                        // Images and signatures store fileValue as text in both maps.
                        putValue(fBind, "" + uploadResult.getString("fileValue"), "" + uploadResult.getString("fileValue"));
                    }
                    // setCurrentFormValues clears the modified binds, so the mark is set again.
                    Session.getCurrentModifiedFBinds().put(fBind, "true");
                    updateForm();
                } catch (JSONException e) {
                    Utils.logException(e);
                    Toast.makeText(BaseFormActivity.this, Language.getInstance().translate("toaster.An error occured"), Toast.LENGTH_SHORT).show();
                }
                // The spinner is dismissed whether parsing succeeded or failed.
                getProgressDialog().dismiss();
            }

            @Override
            public void onUploadError(FailureResult result) {
                Session.setCurrentUploadFormField(null);
                Session.setCurrentUploadObjectId("");
                Logger.debug("UPLOAD UNSUCCEDED", result.getMessage());
                getProgressDialog().dismiss();
                // The FailureResult message is shown without further translation.
                Toast.makeText(BaseFormActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                Session.setCurrentUploadFormField(null);
                Session.setCurrentUploadObjectId("");
                // String.valueOf avoids a null argument when the throwable has no message.
                Logger.debug("UPLOAD UNSUCCEDED", String.valueOf(e.getMessage()));
                getProgressDialog().dismiss();
                Toast.makeText(BaseFormActivity.this, Language.getInstance().translate("toaster.An error occured"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void PickiTonUriReturned() {
    }

    @Override
    public void PickiTonStartListener() {
    }

    @Override
    public void PickiTonProgressUpdate(int progress) {
    }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDragged, boolean wasOriginal, boolean isToTar, String reason) {
        // On API 30 and above, the URI saved in onActivityResult is converted. Below that,
        // PickiT's path is used, and with no path there is no file.
        File file = Build.VERSION.SDK_INT >= 30 ? Utils.convertUriToFile(lastUri, this) : (path != null ? new File(path) : null);
        if (file == null || Session.getCurrentUploadFormField() == null) {
            // UI work here is posted with runOnUiThread, so it runs on the main thread whatever
            // thread PickiT calls from.
            runOnUiThread(() -> Toast.makeText(this, Language.getInstance().translate("toaster.An error occured"), Toast.LENGTH_SHORT).show());
            return;
        }
        // The MIME type comes from PickiT's path when there is one, and otherwise from the file
        // name.
        String mimeType = Utils.getMimeType(path != null ? path : file.getName());
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
        runOnUiThread(() -> {
            getProgressDialog().show();
            // Same upload as in onActivityResult. lastRequestCode is still 133 from that result,
            // so the callback reads fileValue as a document.
            uploadAttach(Session.getCurrentUploadFormField().getF_type(), Session.getCurrentUploadFormField().getFBind(), body);
        });
    }

    /**
     * Multiple picks are not handled. onActivityResult resolves one URI at a time through getPath.
     */
    @Override
    public void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String reason) {
    }
}
