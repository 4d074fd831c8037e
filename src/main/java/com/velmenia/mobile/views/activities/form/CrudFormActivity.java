/*
 * Shows a form for creating or editing one related record and returns what the user enters to the
 * screen that started it. On launch it reads the field definition and any existing item from the
 * intent, then fills Session's value map (stored values) and display map (shown text) from them.
 * It draws the fields through a FormAdapter in a RecyclerView. Results from child screens come
 * back through onActivityResult, which either writes the returned value into both Session maps or
 * uploads a file and then writes the server's fileValue; when a URI has no file path, PickiT
 * resolves it first. Changes made this way are flagged in Session's modified map, which decides
 * whether leaving asks for confirmation, and Save returns the adapter's payload JSON in the result
 * intent.
 */
package com.velmenia.mobile.views.activities.form;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.UploadContract;
import com.velmenia.mobile.databinding.ActivityCrudFormBinding;
import com.velmenia.mobile.interfaces.OnFormSelectChanged;
import com.velmenia.mobile.models.CrudPairCross;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormOption;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.Priority;
import com.velmenia.mobile.models.enums.FieldType;
import com.velmenia.mobile.network.calls.ApiForm;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.adapters.FormAdapter;
import com.velmenia.mobile.views.widgets.GeoLocFormCardItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to FormAdapter as the OnFormSelectChanged listener, so select rows can trigger a
 * rebuild, and to PickiT as its callback target, so resolved file paths come back here.
 */
public class CrudFormActivity extends AppCompatActivity implements OnFormSelectChanged, PickiTCallbacks {
    private ActivityCrudFormBinding binding;
    private AppProgressDialog progressDialog;
    private FormAdapter formAdapter;
    /**
     * Read from the "fType" extra; when it equals "relations", Save also records crudPairCross's
     * bind names in Session's relations list.
     */
    private String fType = "";
    /**
     * The record being edited, parsed from the "current_item" extra; empty when creating. On first
     * load an empty item is replaced with the pair_cross values, so a new record starts from them.
     */
    private JSONObject currentItem;
    private FormField formField;
    /**
     * Looked up in Session by formField's fBind; it supplies the default values and both the new
     * and the edit field lists.
     */
    private CrudPairCross crudPairCross;
    boolean isEditing = false;
    /**
     * Cached on first load so later rebuilds after a select change reuse these definitions instead
     * of seeding Session again.
     */
    List<FormField> firstListFormField;
    PickiT pickiT;
    /**
     * Set before each result is handled so the upload callback knows how to read fileValue for the
     * request that started the upload.
     */
    int lastRequestCode;
    /**
     * Kept for the asynchronous PickiT callback, which on API 30 and above builds the file from
     * this URI rather than from the resolved path.
     */
    Uri lastUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_crud_form);
        pickiT = new PickiT(this, this, this);

        progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);

        // Must run before initToolbar, which reads isEditing and formField, and before
        // prepareFormAdapter, which needs crudPairCross and currentItem.
        getExtras();
        initToolbar();
        initUI();
        // First load with scroll position 0: seeds Session, runs pre-actions and change triggers.
        prepareFormAdapter(true, 0);
    }

    private void initUI() {
    }

    private void getExtras() {
        // Assumes the launching intent carries extras; form_field is the definition whose fBind
        // selects the CrudPairCross below.
        this.formField = (FormField) getIntent().getExtras().getSerializable("form_field");
        this.fType = getIntent().getStringExtra("fType");

        try {
            // A missing current_item defaults to "{}". isEditing becomes true only when the parsed
            // object has entries, so {"id":5} opens an edit form and {} opens a new one. On
            // malformed JSON the exception is printed and currentItem stays null.
            this.currentItem = new JSONObject(getIntent().getExtras().getString("current_item", "{}"));
            if (this.currentItem == null) {
                this.currentItem = new JSONObject();
                this.isEditing = false;
            } else {
                if (!currentItem.toString().equals("{}")) {
                    this.isEditing = true;
                } else {
                    this.isEditing = false;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The cast assumes the Session map holds a CrudPairCross under this fBind.
        this.crudPairCross = (CrudPairCross) Session.getCrudPairCrossMapformFieldGroup().get(this.formField.getFBind());
    }

    private void prepareFormAdapter(boolean isFirstTime, int position) {

        // Only the first call builds the list and seeds Session. Later calls return the cached
        // list, so values the user changed in Session are kept.
        List<FormField> originalListFormFields = getListFormField(isFirstTime);

        // A non-zero "_wares" extra is stored as a string. For example, 12 becomes "12" in the
        // value map; a value of 0 is treated as absent.
        Integer _wares = 0;
        if (getIntent().getExtras() != null) {
            _wares = getIntent().getExtras().getInt("_wares", 0);
        }

        if (_wares != 0)
            Session.getCrudCurrentFormValues().put("_wares", "" + _wares);

        // Raises the recycled-view cap to 30 for view types 1, 6, 7 and 60, so those rows are
        // reused instead of inflated again when the adapter is replaced.
        binding.recyclerview.getRecycledViewPool().setMaxRecycledViews(1, 30);
        binding.recyclerview.getRecycledViewPool().setMaxRecycledViews(6, 30);
        binding.recyclerview.getRecycledViewPool().setMaxRecycledViews(7, 30);
        binding.recyclerview.getRecycledViewPool().setMaxRecycledViews(60, 30);

        // The adapter gets the list returned by Utils.getCompleteForm, while pre-actions below use
        // the raw definitions.
        ArrayList<FormField> listFormField = Utils.getCompleteForm(originalListFormFields);

        // A null item is replaced by an empty JSON object so the adapter always gets a non-null
        // item.
        if (this.currentItem != null) {
            formAdapter = new FormAdapter(listFormField, this, currentItem, true, this);
            binding.recyclerview.setAdapter(formAdapter);
        } else {
            formAdapter = new FormAdapter(listFormField, this, new JSONObject(), true, this);
            binding.recyclerview.setAdapter(formAdapter);
        }

        // Pre-actions run after the adapter exists because the geolocation helper is built with
        // it. Pre-actions and change triggers run only on first load, so a rebuild after a select
        // change does not start them again.
        if (isFirstTime && originalListFormFields != null) {
            doPreActions(originalListFormFields);
        }

        if (isFirstTime && listFormField != null) {
            Utils.checkOnChangeTriggers(listFormField, this);
        }

        // A fresh layout manager is attached on every rebuild; scrolling it to the given position
        // with an offset of 10 keeps the changed row in view instead of jumping to the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPositionWithOffset(position, 10);
        binding.recyclerview.setLayoutManager(layoutManager);
    }

    private List<FormField> getListFormField(boolean isFirstTime) {

        if (!isFirstTime) {
            return (firstListFormField);
        }

        // Reached only on first load, before any defaults are written.
        Session.clearCrudDataStructures();

        // The pair_cross defaults, after Utils.reformatTypes, seed both the display map and the
        // value map; item values written below overwrite them key by key.
        for (String key : Utils.reformatTypes(crudPairCross.getPair_cross()).keySet()) {
            Session.getCrudCurrentFormDisplayValues().put(key, Utils.reformatTypes(crudPairCross.getPair_cross()).get(key));
            Session.getCrudCurrentFormValues().put(key, Utils.reformatTypes(crudPairCross.getPair_cross()).get(key));
        }

        List<FormField> fields;

        // The edit form is used only for an item with entries that was flagged as editing;
        // otherwise the new form is used.
        if (this.currentItem.length() > 0 && this.isEditing) {
            fields = crudPairCross.getPair_cross_edit_form();
        } else {
            fields = crudPairCross.getPair_cross_new_form();
        }

        List<FormField> crudFields = new ArrayList<>();
        if (this.currentItem.length() == 0) {
            this.currentItem = new JSONObject(crudPairCross.getPair_cross());
        }

        // Every key of the item is copied raw into the value map, including keys that no field
        // binds to.
        if (this.currentItem != null) {
            for (Iterator<String> iter = this.currentItem.keys(); iter.hasNext(); ) {
                final String fBindKey = iter.next();
                Session.getCrudCurrentFormValues().put(fBindKey, this.currentItem.opt(fBindKey));
            }
        }

        for (FormField field : fields) {
            //fill current item values
            Session.getCrudCurrentFormValues().put(field.getFBind(), "" + this.currentItem.opt(field.getFBind()));

            // For picklist fields a "null" value is blanked, and a companion label key is
            // guaranteed, e.g. "fc_site" also gets "fc_site_label" set to "" if it is not already
            // present.
            if (field.getFTypeInherit().equals(FieldType.PICKLIST.getValue())) {
                if (String.valueOf(Session.getCrudCurrentFormValues().get(field.getFBind())).equals("null")) {
                    Session.getCrudCurrentFormValues().put(field.getFBind(), "");
                }

                if (!Session.getCrudCurrentFormValues().containsKey(field.getFBind() + "_label")) {
                    Session.getCrudCurrentFormValues().put(field.getFBind() + "_label", "");
                }
            }
            if (field.getFTypeInherit().equals(FieldType.SELECT.getValue())) {
                // This server source gets its options from Session's priorities instead of the
                // field's own list. Each option's value is parsed with Integer.parseInt, so a
                // non-numeric priority value throws here.
                if (field.getFServer().equals("select/get-wo-priorities")) {
                    List<FormOption> selectOptions = new ArrayList<>();

                    for (Priority priority : Session.getPriorities().values()) {
                        FormOption selectOption = new FormOption();
                        selectOption.setLabel(priority.getfTitle());
                        selectOption.setValue(Integer.parseInt(priority.getFcActionPriorityValue()));
                        selectOptions.add(selectOption);
                    }
                    field.setfOptions(selectOptions);
                    // String.valueOf on a missing value gives "null", which is mapped to "" so the
                    // option marked active becomes the default.
                    String defaultValue = String.valueOf(this.currentItem.opt(field.getFBind()));
                    if (defaultValue == null || defaultValue.equals("null")) {
                        defaultValue = "";
                    }
                    initSelectFormFieldData(field.getFBind(), selectOptions, defaultValue);
                } else {
                    String defaultValue = String.valueOf(this.currentItem.opt(field.getFBind()));
                    if (defaultValue == null || defaultValue.equals("null")) {
                        defaultValue = "";
                    }
                    initSelectFormFieldData(field.getFBind(), field.getfOptions(), defaultValue);
                }


            } else if (field.getFTypeInherit().equals(FieldType.TEXT.getValue())) {
                // ob is the string stored just above, so a missing item value reaches
                // initTextFormFieldData as "null".
                final Object ob = Session.getCrudCurrentFormValues().get(field.getFBind());
                if (ob != null) {
                    final String strValue = "" + ob;
                    initTextFormFieldData(field.getFBind(), strValue);
                } else {
                    initTextFormFieldData(field.getFBind(), "");
                }

            } else if (field.getFTypeInherit().equals(FieldType.FULLSCREEN_TEXTAREA.getValue())) {

                final Object ob = Session.getCrudCurrentFormValues().get(field.getFBind());
                if (ob != null) {
                    final String strValue = "" + ob;
                    initTextFormFieldData(field.getFBind(), strValue);
                } else {
                    initTextFormFieldData(field.getFBind(), "");
                }

            } else if (field.getFTypeInherit().equals(FieldType.DATEPICKER.getValue())) {
                // Date values go through the date initializer, which formats the stored timestamp
                // for display.
                final Object ob = Session.getCrudCurrentFormValues().get(field.getFBind());
                if (ob != null) {
                    final String strValue = "" + ob;
                    initDateTimeFormFieldData(field.getFBind(), strValue);
                } else {
                    initDateTimeFormFieldData(field.getFBind(), "");
                }

            }

            // Every field is kept, whatever its type; only the types above get their Session
            // entries initialized.
            crudFields.add(field);
        }

        // This Session list is the one the select-change handlers update.
        Session.setCrudCurrentFormFields(crudFields);

        firstListFormField = fields;
        return (fields);
    }

    /**
     * An option matches when its value, as a string, equals defaultValue, or when defaultValue is
     * empty and the option is already active. Every match writes its label and value and is marked
     * active, so with several matches the last one wins. Example: with values 1, 2, 3 and default
     * "2", the display becomes the label of 2 and the value "2". A null or empty list only blanks
     * the display entry.
     */
    public void initSelectFormFieldData(String field_key, List<FormOption> options, String defaultValue) {
        if (options == null || options.isEmpty()) {
            Session.getCrudCurrentFormDisplayValues().put(field_key, "");
        } else {

            for (FormOption formOption : options) {
                if (("" + formOption.getValue()).equals(defaultValue) || (StringUtils.isEmpty(defaultValue) && formOption.isActive())) {
                    Session.getCrudCurrentFormDisplayValues().put(field_key, formOption.getLabel());
                    Session.getCrudCurrentFormValues().put(field_key, "" + formOption.getValue());
                    formOption.setActive(true);
                }
            }
        }
    }

    /**
     * Unlike the three-argument form, this one does not mark the matched option active. With an
     * empty list it blanks the display entry under field_key2, but matches are written under
     * field_key.
     */
    public void initSelectFormFieldData(String field_key, List<FormOption> options, String field_key2, String defaultValue) {
        if (options.isEmpty()) {
            Session.getCrudCurrentFormDisplayValues().put(field_key2, "");
        } else {
            String[] options_labels = new String[options.size()];
            String[] options_values = new String[options.size()];
            for (int i = 0; i < options.size(); i++) {
                options_labels[i] = options.get(i).getLabel();
                options_values[i] = "" + options.get(i).getValue();

                if (("" + options.get(i).getValue()).equals(defaultValue) || (StringUtils.isEmpty(defaultValue) && options.get(i).isActive())) {
                    Session.getCrudCurrentFormDisplayValues().put(field_key, options.get(i).getLabel());
                    Session.getCrudCurrentFormValues().put(field_key, "" + options.get(i).getValue());
                }
            }

        }
    }

    /**
     * The string "null" shows as empty text while the value map keeps "null" itself; any other
     * string goes into both maps unchanged.
     */
    public void initTextFormFieldData(String field_key, String defaultValue) {
        if (defaultValue.equals("null")) {
            Session.getCrudCurrentFormDisplayValues().put(field_key, "");
            Session.getCrudCurrentFormValues().put(field_key, defaultValue);
        } else {
            Session.getCrudCurrentFormDisplayValues().put(field_key, defaultValue);
            Session.getCrudCurrentFormValues().put(field_key, defaultValue);
        }
    }

    /**
     * "null" shows as empty and stores a real null; any other value is stored raw and shown
     * through Utils.getFormattedDateFromTimestamp.
     */
    public void initDateTimeFormFieldData(String field_key, String dateTime) {
        if (dateTime.equals("null")) {
            Session.getCrudCurrentFormDisplayValues().put(field_key, "");
            Session.getCrudCurrentFormValues().put(field_key, null);
        } else {
            Session.getCrudCurrentFormDisplayValues().put(field_key, Utils.getFormattedDateFromTimestamp(dateTime));
            Session.getCrudCurrentFormValues().put(field_key, dateTime);
        }
    }

    private void doPreActions(List<FormField> listFormField) {
        for (FormField f : listFormField) {
            // Each field bound to "fc_latitude" creates a geolocation helper tied to the adapter.
            // The fix starts only when the list has no "fc_latitude" field of type GEO_LOC.
            if (f.getFBind() != null && f.getFBind().equals("fc_latitude")) {
                //start geoLoc fix
                GeoLocFormCardItem geoLocFormCardItem = new GeoLocFormCardItem(this, formAdapter);
                if (!Utils.listOfFormFieldContainsFBindOfType(listFormField, "fc_latitude", FieldType.GEO_LOC)) {
                    geoLocFormCardItem.startGeoLocFix();
                }
            }
        }
    }

    private void initToolbar() {
        setSupportActionBar(this.binding.toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (this.isEditing) {
            // The whole phrase, such as "Edit " plus the untranslated label, is the translation
            // key.
            getSupportActionBar().setTitle(Language.getInstance().translate("Edit " + this.formField.getUntranslatedLabel()));
        } else {
            getSupportActionBar().setTitle(Language.getInstance().translate("New " + this.formField.getUntranslatedLabel()));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through onBackPressed so the unsaved-data prompt also
        // applies to it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void end() {
        // Calls the superclass directly so leaving does not run the override below and show the
        // prompt again.
        super.onBackPressed();
        this.finish();
    }

    public void onBackPressed() {
        // With nothing flagged as modified (the map is null or empty), the screen closes at once.
        // Otherwise a dialog asks first: OK closes it and CANCEL only dismisses the dialog.
        if (Session.getCrudCurrentModifiedFBinds() == null || Session.getCrudCurrentModifiedFBinds().size() <= 0) {
            end();
            return;
        }

        new MaterialDialog.Builder(this)
                .content(Language.getInstance().translate("form.UNSAVED_DATA"))
                .positiveText(Language.getInstance().translate("OK"))
                .negativeText(Language.getInstance().translate("CANCEL"))
                .autoDismiss(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        end();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than OK is ignored, so each case below handles only successful returns.
        if (resultCode != Activity.RESULT_OK) return;

        MultipartBody.Part body = null;

        // Stored before the switch so the asynchronous upload callback can read it.
        lastRequestCode = requestCode;

        switch (requestCode) {
            // Code 23 returns edited text under "updated_content". It is written to both maps,
            // flagged as modified and redrawn without any upload.
            case 23:
                if (intent.getExtras().containsKey("updated_content") && intent.getExtras().containsKey("f_bind")) {
                    Session.getCrudCurrentFormDisplayValues().put(intent.getStringExtra("f_bind"), intent.getStringExtra("updated_content"));
                    Session.getCrudCurrentFormValues().put(intent.getStringExtra("f_bind"), intent.getStringExtra("updated_content"));
                    Session.getCrudCurrentModifiedFBinds().put(intent.getStringExtra("f_bind"), "true");

                    updateForm();
                }
                return;
            case 24:
                if (intent.getExtras().containsKey("scannedContent") && intent.getExtras().containsKey("f_bind")) {
                    Session.getCrudCurrentFormDisplayValues().put(intent.getStringExtra("f_bind"), intent.getStringExtra("scannedContent"));
                    Session.getCrudCurrentFormValues().put(intent.getStringExtra("f_bind"), intent.getStringExtra("scannedContent"));
                    Session.getCrudCurrentModifiedFBinds().put(intent.getStringExtra("f_bind"), "true");

                    updateForm();
                }
                return;
            // The returned image path is sent as a JPEG part, and the target field's type and bind
            // are copied from Session's current upload field into the intent for the upload call
            // after the switch. An empty path leaves body null.
            case 125:
                if (resultCode == Activity.RESULT_OK) {
                    String bitmapPath = intent.getStringExtra("bitmap");
                    if (bitmapPath != null && !bitmapPath.equals("")) {
                        File file = new File(bitmapPath);
                        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                        body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        intent.putExtra("f_type", Session.getCurrentUploadFormField().getF_type());
                        intent.putExtra("f_bind", Session.getCurrentUploadFormField().getFBind());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                break;
            case 126:
                if (resultCode == Activity.RESULT_OK) {
                    String bitmapPath = intent.getStringExtra("bitmap");
                    if (bitmapPath != null && !bitmapPath.equals("")) {
                        File file = new File(bitmapPath);
                        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                        body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        intent.putExtra("f_type", Session.getCurrentUploadFormField().getF_type());
                        intent.putExtra("f_bind", Session.getCurrentUploadFormField().getFBind());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                break;
            case 127:
                if (intent.getExtras().containsKey("code") && intent.getExtras().containsKey("f_bind")) {
                    Session.getCrudCurrentFormDisplayValues().put(intent.getStringExtra("f_bind"), intent.getStringExtra("code"));
                    Session.getCrudCurrentFormValues().put(intent.getStringExtra("f_bind"), intent.getStringExtra("code"));
                    Session.getCrudCurrentModifiedFBinds().put(intent.getStringExtra("f_bind"), "true");

                    updateForm();
                }
                return;
            // Code 129 writes both the value and its label, the label under f_bind + "_label".
            // "f_table_bind_fields" is a comma list of further extras to copy, e.g. "fc_a,fc_b"
            // copies extras fc_a and fc_b into both maps.
            case 129:
                if (intent.getExtras().containsKey("f_table_bind_value") && intent.getExtras().containsKey("f_bind")) {
                    Session.getCrudCurrentFormDisplayValues().put(intent.getStringExtra("f_bind"), intent.getStringExtra("f_table_bind_value"));
                    Session.getCrudCurrentFormValues().put(intent.getStringExtra("f_bind"), intent.getStringExtra("f_table_bind_value"));

                    Session.getCrudCurrentFormDisplayValues().put(intent.getStringExtra("f_bind") + "_label", intent.getStringExtra("f_table_bind_label_value"));
                    Session.getCrudCurrentFormValues().put(intent.getStringExtra("f_bind") + "_label", intent.getStringExtra("f_table_bind_label_value"));
                    Session.getCrudCurrentModifiedFBinds().put(intent.getStringExtra("f_bind"), "true");

                    if (intent.getStringExtra("f_table_bind_fields") != null && !intent.getStringExtra("f_table_bind_fields").isEmpty()) {
                        String[] fields = intent.getStringExtra("f_table_bind_fields").split(",");
                        for (String field : fields) {
                            Session.getCrudCurrentFormDisplayValues().put(field, intent.getStringExtra(field));
                            Session.getCrudCurrentFormValues().put(field, intent.getStringExtra(field));
                        }
                    }

                    updateForm();
                }
                return;
            case 131:
                if (intent.getExtras().containsKey("f_table_bind_value") && intent.getExtras().containsKey("f_bind")) {
                    // String arrays are stored as they are; the label array goes only into the
                    // display map.
                    Session.getCrudCurrentFormValues().put(intent.getStringExtra("f_bind"), intent.getStringArrayExtra("f_table_bind_value"));
                    Session.getCrudCurrentFormDisplayValues().put(intent.getStringExtra("f_bind"), intent.getStringArrayExtra("f_table_bind_value"));
                    Session.getCrudCurrentFormDisplayValues().put(intent.getStringExtra("f_bind") + "_label", intent.getStringArrayExtra("f_table_bind_label_value"));
                    Session.getCrudCurrentModifiedFBinds().put(intent.getStringExtra("f_bind"), "true");
                    updateForm();
                }
                return;
            case 132:
                if (intent.getExtras().containsKey("selectedValues") && intent.getExtras().containsKey("f_bind")) {
                    // Selected values and labels are each joined with commas, e.g. values
                    // ["3","7"] are stored as "3,7".
                    Session.getCrudCurrentFormValues().put(intent.getStringExtra("f_bind"), TextUtils.join(",", intent.getStringArrayListExtra("selectedValues")));
                    Session.getCrudCurrentFormDisplayValues().put(intent.getStringExtra("f_bind"), TextUtils.join(",", intent.getStringArrayListExtra("selectedLabels")));
                    Session.getCrudCurrentModifiedFBinds().put(intent.getStringExtra("f_bind"), "true");
                    updateForm();
                }
                return;
            case 130:
                if (resultCode == Activity.RESULT_OK) {
                    String imagePAth = intent.getStringExtra("bitmap");
                    if (imagePAth != null && !imagePAth.equals("")) {
                        File file = new File(imagePAth);
                        // Same as the JPEG cases, but the part is sent as PNG.
                        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
                        body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        intent.putExtra("f_type", Session.getCurrentUploadFormField().getF_type());
                        intent.putExtra("f_bind", Session.getCurrentUploadFormField().getFBind());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                break;
            case 133:
                if (resultCode == Activity.RESULT_OK) {
                    // Paths come from "KEY_SELECTED_DOCS" and from "bitmap". If neither yields
                    // one, the data URI is resolved asynchronously by PickiT and uploaded from its
                    // callback, so this method returns early. Otherwise only the first path is
                    // uploaded, with its MIME type taken from Utils.getMimeType.
                    ArrayList<String> stringArrayList = new ArrayList<>();
                    if (intent != null) {
                        if (intent.getExtras() != null && intent.getExtras().containsKey("KEY_SELECTED_DOCS")) {
                            stringArrayList.addAll(intent.getStringArrayListExtra("KEY_SELECTED_DOCS"));
                        }
                        if (intent.getExtras() != null && intent.getExtras().containsKey("bitmap")) {
                            stringArrayList.add(intent.getExtras().getString("bitmap"));
                        }
                        if (stringArrayList.size() == 0) {
                            // the path is resolved asynchronously and uploaded in PickiTonCompleteListener
                            lastUri = intent.getData();
                            pickiT.getPath(intent.getData(), Build.VERSION.SDK_INT);
                            return;
                        } else {
                            File file = new File(stringArrayList.get(0));
                            RequestBody requestFile = RequestBody.create(MediaType.parse(Utils.getMimeType(stringArrayList.get(0))), file);
                            body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                            intent.putExtra("f_type", Session.getCurrentUploadFormField().getF_type());
                            intent.putExtra("f_mirror", Session.getCurrentUploadFormField().getFBind());
                            intent.putExtra("f_bind", Session.getCurrentUploadFormField().getFBind());
                        }
                    }
                }
                break;
        }

        // Only the upload cases reach this point; the cases that store a value directly return
        // earlier.
        getProgressDialog().show();
        uploadAttach(intent.getStringExtra("f_type"), intent.getStringExtra("f_bind"), body);
    }

    private void uploadAttach(String f_type, final String f_bind, MultipartBody.Part body) {
        // All three outcomes clear Session's current upload field and object id and dismiss the
        // progress dialog.
        ApiForm.uploadAttachNoFItemNoFMirror(f_type, f_bind, body, new UploadContract() {
            @Override
            public void onUploadSuccess(JSONObject result) {
                Session.setCurrentUploadFormField(null);
                Session.setCurrentUploadObjectId("");
                Logger.debug("UPLOAD SUCCEDED", result.toString());
                try {
                    // How fileValue is read depends on the request that started the upload. Other
                    // codes store nothing here but still flag the bind as modified and redraw.
                    switch (lastRequestCode) {
                        case 125:
                        case 126:
                        case 130:
                            // For 125, 126 and 130, fileValue is read as a string and stored as both
                            // display and stored value.
                            Session.getCrudCurrentFormDisplayValues().put(f_bind, "" + result.getJSONObject("body").getJSONObject("result").getString("fileValue"));
                            Session.getCrudCurrentFormValues().put(f_bind, "" + result.getJSONObject("body").getJSONObject("result").getString("fileValue"));
                            break;
                        case 133:
                            // fileValue is either a JSONObject whose entries are copied into the form, or an int id
                            if (result.getJSONObject("body").getJSONObject("result").get("fileValue") instanceof JSONObject) {
                                Session.getCrudCurrentFormDisplayValues().put(f_bind, "" + result.getJSONObject("body").getJSONObject("result").getJSONObject("fileValue"));
                                Session.getCrudCurrentFormValues().put(f_bind, "" + result.getJSONObject("body").getJSONObject("result").getJSONObject("fileValue"));
                                JSONObject fileValue = result.getJSONObject("body").getJSONObject("result").getJSONObject("fileValue");

                                for (Iterator<String> iter = fileValue.keys(); iter.hasNext(); ) {
                                    final String key = iter.next();
                                    Session.getCrudCurrentFormDisplayValues().put(key, fileValue.get(key));
                                    Session.getCrudCurrentFormValues().put(key, fileValue.get(key));
                                }

                                Session.setCrudCurrentFormValues(Utils.reformatTypes(Session.getCrudCurrentFormValues()));
                                Session.setCrudCurrentFormValues(Utils.reformatTypes(Session.getCrudCurrentFormValues()));
                            } else {
                                Session.getCrudCurrentFormDisplayValues().put(f_bind, "" + result.getJSONObject("body").getJSONObject("result").getInt("fileValue"));
                                Session.getCrudCurrentFormValues().put(f_bind, "" + result.getJSONObject("body").getJSONObject("result").getInt("fileValue"));
                            }
                            break;
                    }

                    Session.getCrudCurrentModifiedFBinds().put(f_bind, "true");
                    updateForm();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response missing the expected keys is handled as an upload error with code
                    // 500.
                    onUploadError(new FailureResult(e.getMessage(), 500));
                }

                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onUploadError(FailureResult result) {
                Session.setCurrentUploadFormField(null);
                Session.setCurrentUploadObjectId("");
                Logger.debug("UPLOAD UNSUCCEDED", result.getMessage());
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Session.setCurrentUploadFormField(null);
                Session.setCurrentUploadObjectId("");
                Logger.debug("UPLOAD UNSUCCEDED", e.getMessage());
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    public void updateForm() {
        // Rebinds every row so values just written to Session become visible.
        formAdapter.notifyDataSetChanged();

    }

    public AppProgressDialog getProgressDialog() {
        // Creates the dialog again if it is missing, so callers never get null.
        if (this.progressDialog == null) {
            this.progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);
        }
        return this.progressDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Save action is always shown in the toolbar.
        MenuItem item = menu.add("Save")
                .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_check_white_24dp))
                .setOnMenuItemClickListener(item1 -> {

                    // The launching intent is reused as the result, so the caller gets back its
                    // own extras plus "form_payload".
                    Intent returnIntent = getIntent();
                    // Each tap appends one relation entry, including taps where the payload turns
                    // out empty and the screen stays open.
                    if (fType.equals("relations")) {
                        final HashMap<String, String> stringStringMap = new HashMap<>();
                        stringStringMap.put("f_bind", crudPairCross.getF_bind());
                        stringStringMap.put("f_bind_save", crudPairCross.getF_bind_save());
                        stringStringMap.put("f_db_type", crudPairCross.getF_db_type());
                        Session.getCrudCurrentFormCrudRelations().add(stringStringMap);

                    }
                    try {
                        JSONObject payload = formAdapter.getFormPayload();

                        // The screen closes with RESULT_OK only for a non-empty payload; a null or
                        // empty payload, or a JSONException, keeps it open.
                        if (payload != null && payload.length() > 0) {
                            returnIntent.putExtra("form_payload", payload.toString());
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                });
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onFormSelectChanged(JSONObject field, int position) {
        // Updates Session's field list from the changed field, then rebuilds the adapter from the
        // cached definitions and scrolls back to the row that changed.
        Session.setCrudCurrentFormFields(Utils.getUpdatedListFromOnFormSelectChanged(Session.getCrudCurrentFormFields(), field));
        prepareFormAdapter(false, position);
        formAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFormSelectChanged(List<JSONObject> fields) {
        List<FormField> updatedList = Session.getCrudCurrentFormFields();
        // Changes are applied in order, each on top of the previous result. A change that throws
        // is skipped and the list from before it is kept, and the rebuild scrolls to the top.
        for (int i = 0; i < fields.size(); i++) {
            try {
                updatedList = Utils.getUpdatedListFromOnFormSelectChanged(updatedList, fields.get(i));
            } catch (Exception e) {
            }
        }

        Session.setCrudCurrentFormFields(updatedList);
        prepareFormAdapter(false, 0);
        formAdapter.notifyDataSetChanged();
    }

    /**
     * The start, progress, multiple-file and URI-returned callbacks do nothing; only single-file
     * completion leads to an upload.
     */
    @Override
    public void PickiTonStartListener() {

    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    @Override
    public void PickiTonCompleteListener(String path, boolean isSuccessful, boolean isOriginal, boolean isToTar, String message) {
        // A path counts as resolved only if PickiT succeeded and returned one. On API 30 and above
        // the file is built from the stored URI through Utils.convertUriToFile; below that it is
        // opened from the path.
        boolean resolved = isSuccessful && path != null;
        String mimeType = resolved ? Utils.getMimeType(path) : null;
        File file = null;
        if (resolved && Build.VERSION.SDK_INT >= 30) {
            file = Utils.convertUriToFile(lastUri, this);
        } else if (resolved) {
            file = new File(path);
        }

        if (file == null) {
            // The error toast is posted through runOnUiThread, so it shows whichever thread
            // delivers this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CrudFormActivity.this, Language.getInstance().translate("toaster.An error occured"), Toast.LENGTH_SHORT).show();
                }
            });

            return;
        }
        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // Session's current upload field must still be set here; it is cleared only when the
        // upload finishes or fails.
        String f_type = Session.getCurrentUploadFormField().getF_type();
        String f_bind = Session.getCurrentUploadFormField().getFBind();

        if (progressDialog != null)
            progressDialog.show();

        uploadAttach(f_type, f_bind, body);
    }

    @Override
    public void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String Reason) {

    }

    @Override
    public void PickiTonUriReturned() {

    }
}
