/*
 * Renders a form described by a list of FormField objects in a RecyclerView, one row per field.
 * Each row's layout or card widget is chosen from the field's FieldType value, and its label,
 * hint, enabled state and current value are bound into it. User input flows through listeners,
 * dialogs and started activities into the value, display-value and modified-flag maps that the
 * getCurrent* accessors pick from Session, choosing either the CRUD set or the regular set
 * depending on isCrudForm. Binding also records each field's input layout, edit text or card by
 * f_bind, so that validateForm can mark errors later. performSave validates the form and then,
 * depending on the item passed to the constructor, posts an EventBus message, calls the ware API,
 * or finishes the hosting activity with a payload; the getForm*Payload methods build JSON from the
 * same value map.
 */
package com.velmenia.mobile.views.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.internal.LinkedTreeMap;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.NewUpdateObjectContract;
import com.velmenia.mobile.interfaces.OnFormPickListRemoved;
import com.velmenia.mobile.interfaces.OnFormSelectChanged;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormOption;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.WizardTicket;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.FieldType;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.network.calls.ApiWare;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.ScreenUtils;
import com.velmenia.mobile.utils.SerializationUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.FullscreenTextAreaActivity;
import com.velmenia.mobile.views.activities.form.OCRScan;
import com.velmenia.mobile.views.activities.form.WareForm;
import com.velmenia.mobile.views.widgets.CrudFormCardItem;
import com.velmenia.mobile.views.widgets.CustomTextInputLayout;
import com.velmenia.mobile.views.widgets.FormCardItem;
import com.velmenia.mobile.views.widgets.GeoLocFormCardItem;
import com.velmenia.mobile.views.widgets.MultiPickTableItemFormCardItem;
import com.velmenia.mobile.views.widgets.PickTableItemFormCardItem;
import com.velmenia.mobile.views.widgets.ScanQrFormCardItem;
import com.velmenia.mobile.views.widgets.ScanRFIDFormCardItem;
import com.velmenia.mobile.views.widgets.SignatureFormCardItem;
import com.velmenia.mobile.views.widgets.StaticPickTableItemFormCardItem;
import com.velmenia.mobile.views.widgets.UploadFileFormCardItem;
import com.velmenia.mobile.views.widgets.UploadImageFormCardItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids. getItemViewType returns form.get(position).getFieldType().getValue(), so each
     * constant must equal the value of the matching FieldType for onCreateViewHolder to build the
     * right row. A value with no case gets the submit-button row. PICK_TABLE_ITEM and TEMPLATE_PCK
     * share one holder class and one bind branch.
     */
    public static final int TITLE_VIEW              = 1;

    public static final int TEXT_VIEW               = 6;
    public static final int SELECT_VIEW             = 7;
    public static final int CHECKBOX                = 8;
    public static final int UPLOAD_IMAGE            = 13;
    public static final int PICK_TABLE_ITEM         = 14;
    public static final int STATIC_PCK              = 30;
    public static final int DATEPICKER_VIEW         = 60;
    public static final int TEMPLATE_PCK            = 25;
    public static final int GEO_LOC                 = 15;
    public static final int SCAN_QR                 = 16;
    public static final int FILE_UPLOAD             = 17;
    public static final int SIGNATURE               = 18;
    public static final int RFID                    = 19;
    /**
     * Also the request code FullscreenTextViewHolder passes to startActivityForResult when it
     * opens the full-screen editor.
     */
    public static final int FULLSCREEN_TEXTAREA     = 23;
    public static final int DURATION_PICKER         = 24;
    public static final int MULTIPICK_TABLE_ITEM    = 21;
    public static final int CRUD                    = 999;

    /**
     * Request code passed to startActivityForResult by SimpleEditTextViewHolder.openCamera;
     * onCreateViewHolder does not refer to this constant.
     */
    public static final int OCR_SCAN                = 24;

    /**
     * The caller's list object itself, because the constructors assign it without copying.
     * doPreActions, setTemplateSelected and the invisible-field removal in onBindViewHolder all
     * remove entries from it, and item count, positions and view types are read from it directly.
     */
    private List<FormField> form = null;
    private Context mContext;
    private AppProgressDialog progressDialog;

    /**
     * Set to true inside the delayed autofocus runnables. Once it is true, fieldCanAutofocus
     * returns false for every field, so later binds schedule no new autofocus action. Runnables
     * that were already posted before it flipped still run.
     */
    private boolean autofocusPushed = false;
    /**
     * Per-field views keyed by f_bind, overwritten on every bind of that field; row types that set
     * no layout, edit text or card store null. validateForm reads these maps to decide where to
     * show an error, so a field that was never bound has no entry and gets no marker.
     */
    private Map<String, TextInputLayout> formTextLayout = new HashMap<>();
    private Map<String, FormCardItem> formCardLayout = new HashMap<>();
    private Map<String, EditText> formEditText = new HashMap<>();

    private Ware currentWare;
    private Workorder currentWorkorder;
    private JSONObject currentCrudItem;
    /**
     * Null unless the current item was a Ware, a Workorder, or (in the constructor taking both
     * callbacks) a JSONObject. performSave unboxes it only in the workorder and ware branches,
     * where it has been set.
     */
    private Boolean isNewForm;
    private Boolean isWizardForm = false;
    private boolean isTemplateSelected = false;
    /**
     * Chooses the CRUD Session maps in the getCurrent* accessors; it is assigned only by the
     * constructors that take it.
     */
    private boolean isCrudForm = false;

    private OnFormSelectChanged onFormSelectChanged;
    private OnFormPickListRemoved onFormPickListRemoved;

    /**
     * With no current item, currentWare and currentWorkorder stay null and isWizardForm stays
     * false, so performSave takes the profile-settings branch. Values go to the regular Session
     * maps because isCrudForm stays false.
     */
    public FormAdapter(List<FormField> initialForm, Context mContext) {
        this.form = initialForm;
        this.mContext = mContext;
        this.doPreActions();
    }

    /**
     * Classifies the item being edited by exact class, because getClass().equals means a subclass
     * matches none of the branches. A Ware or Workorder counts as new when its f_code is null or
     * 0; a JSONObject counts as new when it has no keys; a WizardTicket only sets isWizardForm.
     * Example: a Workorder whose getFCode() returns 17 gives isNewForm false, so performSave posts
     * the edit event.
     */
    public FormAdapter(List<FormField> initialForm, Context mContext, Object currentItem, OnFormSelectChanged onFormSelectChanged, OnFormPickListRemoved onFormPickListRemoved) {
        this.onFormSelectChanged = onFormSelectChanged;
        this.onFormPickListRemoved = onFormPickListRemoved;
        if (currentItem != null) {
            if (currentItem.getClass().equals(Ware.class)) {
                currentWare = (Ware) currentItem;
                isNewForm = currentWare.getFCode() == null || currentWare.getFCode() == 0;
            } else if (currentItem.getClass().equals(Workorder.class)) {
                currentWorkorder = (Workorder) currentItem;
                isNewForm = currentWorkorder.getFCode() == null || currentWorkorder.getFCode() == 0;
            } else if (currentItem.getClass().equals(WizardTicket.class)) {
                isWizardForm = true;
            } else if (currentItem.getClass().equals(JSONObject.class)) {
                currentCrudItem = (JSONObject) currentItem;
                isNewForm = currentCrudItem.length() == 0;
            }
        }
        this.form = initialForm;
        this.mContext = mContext;
        this.doPreActions();
    }

    /**
     * Same classification as the previous constructor, minus the JSONObject case, so here a
     * JSONObject item leaves every current-item field unset. isCrudForm is assigned after
     * doPreActions; from then on the getCurrent* accessors use the CRUD Session maps.
     */
    public FormAdapter(List<FormField> initialForm, Context mContext, Object currentItem, boolean isCrudForm) {
        if (currentItem != null) {
            if (currentItem.getClass().equals(Ware.class)) {
                currentWare = (Ware) currentItem;
                isNewForm = currentWare.getFCode() == null || currentWare.getFCode() == 0;
            } else if (currentItem.getClass().equals(Workorder.class)) {
                currentWorkorder = (Workorder) currentItem;
                isNewForm = currentWorkorder.getFCode() == null || currentWorkorder.getFCode() == 0;
            } else if (currentItem.getClass().equals(WizardTicket.class)) {
                isWizardForm = true;
            }
        }
        this.form = initialForm;
        this.mContext = mContext;
        this.doPreActions();
        this.isCrudForm = isCrudForm;
    }

    /**
     * Like the previous constructor, but it also keeps the OnFormSelectChanged callback that
     * select rows call when an option has an f_onchange entry. No OnFormPickListRemoved is stored,
     * so pick cards bound by this adapter receive none.
     */
    public FormAdapter(List<FormField> initialForm, Context mContext, Object currentItem, boolean isCrudForm, OnFormSelectChanged onFormSelectChanged) {
        this.onFormSelectChanged = onFormSelectChanged;
        if (currentItem != null) {
            if (currentItem.getClass().equals(Ware.class)) {
                currentWare = (Ware) currentItem;
                isNewForm = currentWare.getFCode() == null || currentWare.getFCode() == 0;
            } else if (currentItem.getClass().equals(Workorder.class)) {
                currentWorkorder = (Workorder) currentItem;
                isNewForm = currentWorkorder.getFCode() == null || currentWorkorder.getFCode() == 0;
            } else if (currentItem.getClass().equals(WizardTicket.class)) {
                isWizardForm = true;
            }
        }
        this.form = initialForm;
        this.mContext = mContext;
        this.doPreActions();
        this.isCrudForm = isCrudForm;
    }

    /**
     * Counts non-null fields whose FTypeInherit is neither -1 nor 1. onBindViewHolder clicks a
     * file-upload card at once when this count is exactly 1. Example: fields with FTypeInherit -1,
     * 0 and 2 give a size of 2.
     */
    public int getFormSize() {
        int size = 0;
        for (FormField field: form) {
            if (field != null && field.getFTypeInherit() != -1 && field.getFTypeInherit() != 1) {
                size++;
            }
        }
        return size;
    }


    /**
     * Runs from every constructor, before any binding. For each field bound to fc_latitude it
     * builds a GeoLocFormCardItem tied to this adapter. It starts a location fix only when
     * Utils.listOfFormFieldContainsFBindOfType reports no fc_latitude field of type GEO_LOC. The
     * card built here is held only in a local variable.
     */
    private void doPreActions() {
        for (FormField formField: form) {
            if(formField.getFBind() != null && formField.getFBind().equals("fc_latitude")) {
                GeoLocFormCardItem geoLocFormCardItem = new GeoLocFormCardItem(mContext, this);
                if(!Utils.listOfFormFieldContainsFBindOfType(form, "fc_latitude", FieldType.GEO_LOC)) {
                    geoLocFormCardItem.startGeoLocFix();
                }
            }
        }
        // When both coordinates are GEO_LOC fields, the longitude entry is removed, leaving the
        // latitude entry as the only geo row. This happens before RecyclerView first reads the
        // item count.
        if(Utils.listOfFormFieldContainsFBindOfType(form, "fc_latitude", FieldType.GEO_LOC) &&
                Utils.listOfFormFieldContainsFBindOfType(form, "fc_longitude", FieldType.GEO_LOC)) {
            form.remove(Utils.getFormFieldOfType(form, "fc_longitude", FieldType.GEO_LOC));
        }
    }

    /**
     * For each field, builds the signature-image path DeviceUtils derives from its f_bind and
     * deletes the file there if it exists; fields with no such file are passed over.
     */
    public void destroyTempFiles() {
        for (FormField field: form) {
            File imageSignature = new File(DeviceUtils.getImageSignatureFilePath(field.getFBind()));
            if (imageSignature.exists()) {
                File file = new File(DeviceUtils.getImageSignatureFilePath(field.getFBind()));
                file.delete();
            }
        }
    }

    /**
     * Creates one row per view type. Layout-based rows are inflated against the parent without
     * being attached. Card rows are constructed in code with full width and Utils' default card
     * height, and their holders later cast itemView back to the card class. Holders are recycled,
     * so all per-field state is applied in onBindViewHolder, not here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case TITLE_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.title_custom_row_cell_one, parent, false);
                viewHolder = new FormAdapter.TitleViewHolder(view);
                break;
            case TEXT_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.edittext_custom_row_cell_two, parent, false);
                viewHolder = new FormAdapter.SimpleEditTextViewHolder(view);
                break;
            case CHECKBOX:
                view = LayoutInflater.from(mContext).inflate(R.layout.form_checkbox_item, parent, false);
                viewHolder = new FormAdapter.CheckBoxViewHolder(view);
                break;
            case SELECT_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.edittext_custom_row_cell_two, parent, false);
                viewHolder = new FormAdapter.SelectViewHolder(view);
                break;
            case PICK_TABLE_ITEM:
            case TEMPLATE_PCK:
                view = new PickTableItemFormCardItem(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getCardItemHeightDefault(mContext)));
                viewHolder = new FormAdapter.PickTableItemViewHolder(view);
                break;
            case STATIC_PCK:
                view = new StaticPickTableItemFormCardItem(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getCardItemHeightDefault(mContext)));
                viewHolder = new FormAdapter.StaticPickTableItemViewHolder(view);
                break;
            case MULTIPICK_TABLE_ITEM:
                view = new MultiPickTableItemFormCardItem(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getCardItemHeightDefault(mContext)));
                viewHolder = new FormAdapter.MultiPickTableItemViewHolder(view);
                break;
            case DATEPICKER_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.date_time_edittext_custom_row_cell_four, parent, false);
                viewHolder = new FormAdapter.DateTimePickerViewHolder(view);
                break;
            case UPLOAD_IMAGE:
                view = new UploadImageFormCardItem(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getCardItemHeightDefault(mContext)));
                viewHolder = new FormAdapter.UploadImageViewHolder(view);
                break;
            case GEO_LOC:
                view = new GeoLocFormCardItem(mContext, this);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getCardItemHeightDefault(mContext)));
                viewHolder = new FormAdapter.GeoLocViewHolder(view);
                break;
            case SCAN_QR:
                view = new ScanQrFormCardItem(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getCardItemHeightDefault(mContext)));
                viewHolder = new FormAdapter.ScanQrViewHolder(view);
                break;
            case FILE_UPLOAD:
                // The upload card is keyed by the f_code of the ware or workorder being edited, or
                // else by the session user's f_code. The + "" concatenation turns a null code into
                // the text "null"; for example, a ware whose getFCode() returns null yields
                // "null".
                String fCode = "";
                if (currentWare != null) {
                    fCode = currentWare.getFCode() + "";
                } else if ( currentWorkorder != null) {
                    fCode = currentWorkorder.getFCode() + "";
                } else {
                    fCode = Session.getCurrentUser().get("f_code") + "";
                }
                view = new UploadFileFormCardItem(mContext, fCode);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getCardItemHeightDefault(mContext)));
                viewHolder = new FormAdapter.UploadFileViewHolder(view);
                break;
            case SIGNATURE:
                view = new SignatureFormCardItem(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getCardItemHeightDefault(mContext)));
                viewHolder = new FormAdapter.SignatureViewHolder(view);
                break;
            case RFID:
                view = new ScanRFIDFormCardItem(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getCardItemHeightDefault(mContext)));
                viewHolder = new FormAdapter.ScanRFIDViewHolder(view);
                break;
            case CRUD:
                view = new CrudFormCardItem(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getCardItemHeightDefault(mContext)));
                viewHolder = new FormAdapter.CrudItemViewHolder(view);
                break;
            case FULLSCREEN_TEXTAREA:
                view = LayoutInflater.from(mContext).inflate(R.layout.simple_edittext_custom_row, parent, false);
                viewHolder = new FormAdapter.FullscreenTextViewHolder(view);
                break;
            case DURATION_PICKER:
                view = LayoutInflater.from(mContext).inflate(R.layout.duration_picker, parent, false);
                viewHolder = new FormAdapter.DurationPickerViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.button_custom_row_cell_five, parent, false);
                viewHolder = new FormAdapter.ButtonViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Binds field data into the recycled holder for this position. Each branch sets again every
     * property it touches (visibility, hint, enabled state, listeners, text) because the holder
     * may still show a previous field. Values are read from the current form maps, and the
     * listeners write back to those maps. After the switch, the views left in textInputLayout,
     * editText and formCardItem are stored by f_bind for validateForm.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FormField formField = this.form.get(position);
        EditText editText = null;
        TextInputLayout textInputLayout = null;
        FormCardItem formCardItem = null;
        switch (holder.getItemViewType()) {
            case TITLE_VIEW:
                TitleViewHolder titleViewHolder = ((TitleViewHolder) holder);
                titleViewHolder.tvTitle.setText(Language.getInstance().translate(formField.getFGroupname()));
                // Headers of the msim-default, msim-phases and autofocus groups are hidden with
                // GONE visibility and zero-width params.
                if (formField.getFGroupname().equals("msim-default") || formField.getFGroupname().equals("msim-phases") || formField.getFGroupname().equals("autofocus")) {
                    titleViewHolder.itemView.setVisibility(View.GONE);
                    titleViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(0, ScreenUtils.dpToPixels(mContext, 24)));
                } else if (formField.getFGroupname().toLowerCase().equals("template") && isTemplateSelected) {
                    titleViewHolder.itemView.setVisibility(View.GONE);
                    titleViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                } else {
                    // Restores full-width params and visibility, because a holder hidden by one of
                    // the branches above may be reused for a visible header.
                    titleViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    titleViewHolder.itemView.setVisibility(View.VISIBLE);
                }
                checkIfViewReadonly(titleViewHolder.tvTitle);
                break;
            case SELECT_VIEW:
                SelectViewHolder selectViewHolder = ((SelectViewHolder) holder);

                // When Gson parsed f_onchange as a LinkedTreeMap, it maps option values to JSON
                // objects that are passed to onFormSelectChanged when that option is picked. Any
                // other type leaves it null, and then no callback is made.
                JSONObject fOnchangeJSON = (formField.getFOnchange() instanceof LinkedTreeMap ?
                        Utils.convertLinkedTreeMapToJSON((LinkedTreeMap) formField.getFOnchange()) : null);

                String[] fOptionsListLabels = new String[formField.getfOptions().size()];
                String[] fOptionsListValues = new String[formField.getfOptions().size()];
                Integer activeOptionIndex = null;
                // Labels and values are parallel arrays indexed like the options. Values are
                // stringified so they can be compared with String.valueOf of the stored value.
                // When several options are active the last one wins: active flags at indexes 1 and
                // 3 leave activeOptionIndex at 3.
                for (int i = 0; i < formField.getfOptions().size(); i++) {
                    FormOption formOption = formField.getfOptions().get(i);
                    fOptionsListLabels[i] = formOption.getLabel();
                    fOptionsListValues[i] = formOption.getValue() + "";
                    if (formOption.isActive()) {
                        activeOptionIndex = i;
                    }
                }

                if (isFieldMandatory(formField)) {
                    selectViewHolder.simpleEditTextLayout.setHint(Language.getInstance().translate(formField.getPlaceholder()) + "*");
                } else {
                    selectViewHolder.simpleEditTextLayout.setHint(Language.getInstance().translate(formField.getPlaceholder()));
                }

                if (formField.getfD() || formField.getfR()) {
                    selectViewHolder.simpleEditTextLayout.setEnabled(false);
                } else {
                    selectViewHolder.simpleEditTextLayout.setEnabled(true);
                }

                // String.valueOf turns a missing key into "null", which is handled like an empty
                // value: the active option's label is shown, or nothing. Otherwise the label whose
                // value string equals the stored one is shown; for example, a stored Integer 5
                // matches option value "5".
                String selectedOptionValue = String.valueOf(getCurrentFormValues().get(formField.getFBind()));
                if (StringUtils.isEmpty(selectedOptionValue) || selectedOptionValue.equals("null")) {
                    if (activeOptionIndex != null) {
                        selectViewHolder.simpleEditText.setText(fOptionsListLabels[activeOptionIndex]);
                    } else {
                        selectViewHolder.simpleEditText.setText("");
                    }
                } else {
                    for (int i = 0; i < fOptionsListLabels.length; i++) {
                        if (fOptionsListValues[i].equals(selectedOptionValue)) {
                            selectViewHolder.simpleEditText.setText(fOptionsListLabels[i]);
                        }
                    }
                }

                if ( formField.getFInfo() != null && !formField.getFInfo().equals("") && selectViewHolder.simpleEditTextLayout instanceof CustomTextInputLayout ) {
                    ((CustomTextInputLayout) selectViewHolder.simpleEditTextLayout).setHelperText(Language.getInstance().translate(formField.getFInfo()));
                }

                selectViewHolder.alertDialog.setTitle(Language.getInstance().translate("Select") + " " + formField.getFInfo());
                final JSONObject fOnchangeJSONFinal = fOnchangeJSON;
                // Each bind replaces the builder's title and items, so a click opens a list of
                // this field's options. Picking one stores the label as the display value and the
                // value string as the value, and flags the field modified. If f_onchange has an
                // entry for that value, the entry and this binding's position are passed to
                // onFormSelectChanged. A JSON error while reading the entry is logged, and the
                // choice stays stored.
                selectViewHolder.alertDialog.setItems(fOptionsListLabels, (dialog, which) -> {
                    dialog.dismiss();
                    selectViewHolder.simpleEditText.setText(fOptionsListLabels[which]);
                    getCurrentFormDisplayValues().put(formField.getFBind(), fOptionsListLabels[which]);
                    getCurrentFormValues().put(formField.getFBind(), fOptionsListValues[which]);
                    // Mark this field as modified
                    getCurrentModifiedFBinds().put(formField.getFBind(), "true");

                    // check if there not be some callbacks -> onFormSelectChanged
                    if (fOnchangeJSONFinal != null && fOnchangeJSONFinal.has(fOptionsListValues[which])) {
                        try {
                            JSONObject newSelectedJSONItem = fOnchangeJSONFinal.getJSONObject((fOptionsListValues[which]));
                            if (newSelectedJSONItem != null && onFormSelectChanged != null) {
                                onFormSelectChanged.onFormSelectChanged(newSelectedJSONItem, position);
                            }
                        } catch (Exception e) {
                            Utils.logException(e);
                        }
                    }
                });

                textInputLayout = selectViewHolder.simpleEditTextLayout;
                editText = selectViewHolder.simpleEditText;
                // When this is the autofocus field and no autofocus has run yet, the option dialog
                // opens 500 ms after binding.
                if (fieldCanAutofocus(formField)) {
                    new Handler().postDelayed(() -> {
                        autofocusPushed = true;
                        ((SelectViewHolder) holder).alertDialog.show();
                    }, 500);
                }
                checkIfViewReadonly(selectViewHolder.simpleEditText);
                break;
            case CHECKBOX:
                CheckBoxViewHolder checkBoxViewHolder = ((CheckBoxViewHolder) holder);

                // The old listener is removed before setChecked. Otherwise, restoring the state of
                // a recycled holder would write through the previous field's listener into that
                // other field's f_bind.
                checkBoxViewHolder.checkBox.setOnCheckedChangeListener(null);
                checkBoxViewHolder.secondLine.setText(formField.getFInfo());

                if (isFieldMandatory(formField)) {
                    checkBoxViewHolder.firstLine.setText(formField.getFLabel() + " *");
                } else {
                    checkBoxViewHolder.firstLine.setText(formField.getFLabel());
                }

                if (formField.getfD() || formField.getfR()) {
                    checkBoxViewHolder.checkBox.setEnabled(false);
                } else {
                    checkBoxViewHolder.checkBox.setEnabled(true);
                }

                // Only the text "1" counts as checked. An Integer 1 also works because of
                // String.valueOf, while "true" or a missing key leave the box unchecked.
                if (getCurrentFormValues().containsKey(formField.getFBind())) {
                    checkBoxViewHolder.checkBox.setChecked(String.valueOf(getCurrentFormValues().get(formField.getFBind())).equals("1"));
                } else {
                    checkBoxViewHolder.checkBox.setChecked(false);
                }

                // Writes "1" or "0" to both the value map and the display map; this listener does
                // not flag the field modified.
                CompoundButton.OnCheckedChangeListener checkBoxListener = (buttonView, isChecked) -> {
                    getCurrentFormDisplayValues().put(formField.getFBind(), isChecked ? "1" : "0");
                    getCurrentFormValues().put(formField.getFBind(), isChecked ? "1" : "0");
                };

                checkBoxViewHolder.checkBox.setOnCheckedChangeListener(checkBoxListener);

                checkIfViewReadonly(checkBoxViewHolder.checkBox);
                break;
            case TEXT_VIEW:
                SimpleEditTextViewHolder simpleEditTextViewHolder = ((SimpleEditTextViewHolder) holder);
                simpleEditTextViewHolder.fBind = formField.getFBind();

                // The keyboard type comes from f_db_type, compared in upper case, with VARCHAR as
                // the default when it is null. Integer types get numeric input, floating types
                // also allow a decimal point, and any unlisted type falls back to plain text.
                String fieldDbType = "VARCHAR";
                if (formField.getF_db_type() != null) {
                    fieldDbType = formField.getF_db_type().toUpperCase();
                }

                switch (fieldDbType) {
                    case "TINYINT":
                    case "MEDIUMINT":
                    case "SMALLINT":
                    case "BIGINT":
                    case "NUMERIC":
                    case "INT":
                    case "INTEGER":
                        simpleEditTextViewHolder.simpleEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case "FLOAT":
                    case "DECIMAL":
                    case "DOUBLE":
                        // setRawInputType changes only the keyboard type shown, without installing
                        // the key listener that setInputType would set.
                        simpleEditTextViewHolder.simpleEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    case "PWD":
                        simpleEditTextViewHolder.simpleEditTextLayout.setPasswordVisibilityToggleEnabled(true);
                        simpleEditTextViewHolder.simpleEditText.setInputType(0x00000081);// 129 = TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
                        break;
                    case "CHAR":
                    case "VARCHAR":
                        simpleEditTextViewHolder.simpleEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    default:
                        simpleEditTextViewHolder.simpleEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                // Each holder keeps its current TextWatcher in the EditText tag. It is detached
                // first so that text set during this bind is not written into the f_bind of the
                // field the holder showed before. On a freshly created holder the tag is null.
                simpleEditTextViewHolder.simpleEditText.removeTextChangedListener((TextWatcher) simpleEditTextViewHolder.simpleEditText.getTag());

                simpleEditTextViewHolder.simpleEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Any editor action flags the field modified. IME_ACTION_NEXT moves focus to the
                // next view below inside the root view; if that view is not focusable, its
                // simpleEditTextCell child, when present, is clicked instead. With no next view,
                // or for any other action, the keyboard is hidden; mContext must be an Activity
                // for that cast. The action is always consumed.
                simpleEditTextViewHolder.simpleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                        getCurrentModifiedFBinds().put(formField.getFBind(), "true");

                        if(actionId == EditorInfo.IME_ACTION_NEXT) {
                            if (textView.getRootView() instanceof ViewGroup) {
                                View nextView = FocusFinder.getInstance().findNextFocus((ViewGroup) textView.getRootView(), textView, View.FOCUS_DOWN);
                                if (nextView != null) {
                                    if (nextView.isFocusable()) {
                                        nextView.requestFocus();
                                    } else {
                                        if (nextView.findViewById(R.id.simpleEditTextCell) != null) {
                                            nextView.findViewById(R.id.simpleEditTextCell).performClick();
                                        }
                                    }
                                } else {
                                    Utils.hideKeyboard((Activity) mContext);
                                }

                            } else {
                                Utils.hideKeyboard((Activity) mContext);
                            }
                            return true;
                        }

                        Utils.hideKeyboard((Activity) mContext);
                        return true;
                    }
                });
                if ( formField.getFInfo() != null && !formField.getFInfo().equals("") && simpleEditTextViewHolder.simpleEditTextLayout instanceof CustomTextInputLayout ) {
                    ((CustomTextInputLayout) simpleEditTextViewHolder.simpleEditTextLayout).setHelperText(Language.getInstance().translate(formField.getFInfo()));
                }
                if (isFieldMandatory(formField)) {
                    simpleEditTextViewHolder.simpleEditTextLayout.setHint(Language.getInstance().translate(formField.getPlaceholder()) + " *");
                } else {
                    simpleEditTextViewHolder.simpleEditTextLayout.setHint(Language.getInstance().translate(formField.getPlaceholder()));
                }
                if (formField.getfD() || formField.getfR()) {
                    simpleEditTextViewHolder.simpleEditTextLayout.setEnabled(false);
                    simpleEditTextViewHolder.visionImageButton.setVisibility(View.GONE);

                } else {
                    simpleEditTextViewHolder.simpleEditTextLayout.setEnabled(true);
                    // The OCR camera button is shown only for editable fields with f_ocr equal to
                    // 1 on devices other than the one DeviceUtils checks for. It is hidden again
                    // whenever Utils reports no connection.
                    if (formField.getfOcr() == 1 && !DeviceUtils.isAlienH450Device()) {
                        simpleEditTextViewHolder.visionImageButton.setVisibility(View.VISIBLE);
                    } else {
                        simpleEditTextViewHolder.visionImageButton.setVisibility(View.GONE);
                    }
                }
                if (Utils.isNotConnected()) {
                    simpleEditTextViewHolder.visionImageButton.setVisibility(View.GONE);
                }
                // Copies every text change into both the display map and the value map under this
                // field's f_bind, without flagging the field modified; the editor-action listener
                // above sets that flag.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        getCurrentFormDisplayValues().put(formField.getFBind(), s.toString());
                        getCurrentFormValues().put(formField.getFBind(), s.toString());
                    }
                };

                simpleEditTextViewHolder.simpleEditText.setTag(textWatcher);
                simpleEditTextViewHolder.simpleEditText.addTextChangedListener(textWatcher);

                // The text is set after the new watcher is attached, so the watcher fires once
                // here and writes the shown text back into both maps. The shown text is "" for
                // null, "null" or "<null>", so a stored display value of "null" becomes "" in the
                // value map as soon as the row binds.
                simpleEditTextViewHolder.simpleEditText.setText(
                        getCurrentFormDisplayValues().get(formField.getFBind()) == null
                                || getCurrentFormDisplayValues().get(formField.getFBind()).equals("null")
                                || getCurrentFormDisplayValues().get(formField.getFBind()).equals("<null>")
                                ? "" : String.valueOf(getCurrentFormDisplayValues().get(formField.getFBind())));

                textInputLayout = simpleEditTextViewHolder.simpleEditTextLayout;
                editText = simpleEditTextViewHolder.simpleEditText;
                if (fieldCanAutofocus(formField)) {
                    new Handler().postDelayed(() -> {
                        autofocusPushed = true;
                        ((SimpleEditTextViewHolder) holder).simpleEditText.requestFocus();
                    }, 500);
                }
                checkIfViewReadonly(simpleEditTextViewHolder.simpleEditText);
                checkIfViewReadonly(simpleEditTextViewHolder.visionImageButton);
                break;
            case DATEPICKER_VIEW:
                DateTimePickerViewHolder dateTimePickerViewHolder = ((DateTimePickerViewHolder) holder);
                // The dialogs open on the stored value, or on the current time when the value is
                // empty or "null". Joda months run from 1 to 12 and DatePickerDialog months from 0
                // to 11, hence the minus one: a stored month of 3 opens the picker at month index
                // 2.
                DateTime dateTime = getDateTime(String.valueOf(getCurrentFormValues().get(formField.getFBind())));

                dateTimePickerViewHolder.setfBind(formField.getFBind());
                // On API levels above 19 both dialogs use the CustomPicker style; on older levels
                // they use the default theme.
                if (Build.VERSION.SDK_INT > 19) {
                    dateTimePickerViewHolder.datePickerDialog = new DatePickerDialog(dateTimePickerViewHolder.itemView.getContext(), R.style.CustomPicker,
                            dateTimePickerViewHolder, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
                } else {
                    dateTimePickerViewHolder.datePickerDialog = new DatePickerDialog(dateTimePickerViewHolder.itemView.getContext(),
                            dateTimePickerViewHolder, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
                }
                // The neutral RESET button clears the text, stores null as both the value and the
                // display value, and flags the field modified, so a date field can be emptied
                // again.
                dateTimePickerViewHolder.datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, Language.getInstance().translate("RESET"),
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                            dialog.dismiss();
                            dateTimePickerViewHolder.dateTimeEditText.setText("");
                            getCurrentFormValues().put(formField.getFBind(), null);
                            getCurrentFormDisplayValues().put(formField.getFBind(), null);
                            // Mark this field as modified
                            getCurrentModifiedFBinds().put(formField.getFBind(), "true");
                        });

                if (Build.VERSION.SDK_INT > 19) {
                    dateTimePickerViewHolder.timePickerDialog = new TimePickerDialog(dateTimePickerViewHolder.itemView.getContext(), R.style.CustomPicker,
                            dateTimePickerViewHolder, dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), true);
                } else {
                    dateTimePickerViewHolder.timePickerDialog = new TimePickerDialog(dateTimePickerViewHolder.itemView.getContext(),
                            dateTimePickerViewHolder, dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), true);
                }

                if ( formField.getFInfo() != null && !formField.getFInfo().equals("") && dateTimePickerViewHolder.dateTimeEditTextLayout instanceof CustomTextInputLayout ) {
                    ((CustomTextInputLayout) dateTimePickerViewHolder.dateTimeEditTextLayout).setHelperText(Language.getInstance().translate(formField.getFInfo()));
                }

                if (isFieldMandatory(formField)) {
                    dateTimePickerViewHolder.dateTimeEditTextLayout.setHint(Language.getInstance().translate(formField.getPlaceholder())  + " *");
                } else {
                    dateTimePickerViewHolder.dateTimeEditTextLayout.setHint(Language.getInstance().translate(formField.getPlaceholder()));
                }

                if (formField.getfD() || formField.getfR()) {
                    dateTimePickerViewHolder.dateTimeEditTextLayout.setEnabled(false);
                } else {
                    dateTimePickerViewHolder.dateTimeEditTextLayout.setEnabled(true);
                }

                // Only an f_dtmpicker of "datetime" chains the time dialog after the date. Any
                // other value stores the date alone, at local midnight. getFDtmpicker() must not
                // be null here.
                if(formField.getFDtmpicker().equals("datetime")) {
                    dateTimePickerViewHolder.setHasTime(true);
                } else {
                    dateTimePickerViewHolder.setHasTime(false);
                }

                // A missing display value arrives as the text "null" through String.valueOf and is
                // shown as empty.
                String currentFormValue = String.valueOf(getCurrentFormDisplayValues().get(formField.getFBind()));
                dateTimePickerViewHolder.dateTimeEditText.setText(currentFormValue == null || currentFormValue.equals("") || currentFormValue.equals("null") ? "" : currentFormValue);

                textInputLayout = dateTimePickerViewHolder.dateTimeEditTextLayout;
                editText = dateTimePickerViewHolder.dateTimeEditText;
                if (fieldCanAutofocus(formField)) {
                    new Handler().postDelayed(() -> {
                        autofocusPushed = true;
                        ((DateTimePickerViewHolder) holder).datePickerDialog.show();
                    }, 500);
                }
                checkIfViewReadonly(dateTimePickerViewHolder.dateTimeEditText);
                break;
            case UPLOAD_IMAGE:
                UploadImageViewHolder uploadImageViewHolder = ((UploadImageViewHolder) holder);
                // Card rows hand the whole FormField to the card and let reset() rebuild the card
                // from it; value handling is inside the card classes. Only some card types are
                // stored in formCardItem: validateForm can flag upload-image, pick, static-pick,
                // multi-pick, file-upload and CRUD cards, but it has no card to flag for geo, QR,
                // signature or RFID rows.
                uploadImageViewHolder.getCardItem().setFormField(formField);
                uploadImageViewHolder.getCardItem().reset();
                formCardItem = uploadImageViewHolder.getCardItem();
                checkIfViewReadonly(uploadImageViewHolder.getCardItem().getCardView());
                break;
            case PICK_TABLE_ITEM:
            case TEMPLATE_PCK:
                PickTableItemViewHolder pickTableItemViewHolder = ((PickTableItemViewHolder) holder);
                pickTableItemViewHolder.getCardItem().setFormField(formField);
                if (onFormPickListRemoved != null) {
                    pickTableItemViewHolder.getCardItem().setOnFormPickListRemoved(onFormPickListRemoved);
                }
                pickTableItemViewHolder.getCardItem().reset();
                // The pick list is opened only if the card view is still clickable after reset; it
                // is opened through the card's performClickFirstTime.
                if (fieldCanAutofocus(formField) && pickTableItemViewHolder.getCardItem().getCardView().isClickable()) {
                    new Handler().postDelayed(() -> {
                        autofocusPushed = true;
                        pickTableItemViewHolder.getCardItem().performClickFirstTime();
                    }, 500);
                }

                formCardItem = pickTableItemViewHolder.getCardItem();
                checkIfViewReadonly(pickTableItemViewHolder.getCardItem().getCardView());
                break;
            case STATIC_PCK:
                StaticPickTableItemViewHolder staticPickTableItemViewHolder = ((StaticPickTableItemViewHolder) holder);
                staticPickTableItemViewHolder.getCardItem().setFormField(formField);
                staticPickTableItemViewHolder.getCardItem().reset();
                if(fieldCanAutofocus(formField) && staticPickTableItemViewHolder.getCardItem().getCardView().isClickable()) {
                    new Handler().postDelayed(() -> {
                        autofocusPushed = true;
                        staticPickTableItemViewHolder.getCardItem().performClickFirstTime();
                    }, 500);
                }
                formCardItem = staticPickTableItemViewHolder.getCardItem();
                checkIfViewReadonly(staticPickTableItemViewHolder.getCardItem().getCardView());
                break;
            case MULTIPICK_TABLE_ITEM:
                MultiPickTableItemViewHolder multiPickTableItemViewHolder = ((MultiPickTableItemViewHolder) holder);
                multiPickTableItemViewHolder.getCardItem().setFormField(formField);
                multiPickTableItemViewHolder.getCardItem().reset();
                if (fieldCanAutofocus(formField) && multiPickTableItemViewHolder.getCardItem().getCardView().isClickable()) {
                    new Handler().postDelayed(() -> {
                        autofocusPushed = true;
                        multiPickTableItemViewHolder.getCardItem().performClickFirstTime();
                    }, 500);
                }

                formCardItem = multiPickTableItemViewHolder.getCardItem();
                checkIfViewReadonly(multiPickTableItemViewHolder.getCardItem().getCardView());
                break;
            case GEO_LOC:
                GeoLocViewHolder geoLocViewHolder = ((GeoLocViewHolder) holder);
                geoLocViewHolder.getCardItem().setFormField(formField);
                geoLocViewHolder.getCardItem().reset();
                checkIfViewReadonly(geoLocViewHolder.getCardItem().getCardView());
                break;
            case SCAN_QR:
                ScanQrViewHolder scanQrViewHolder = ((ScanQrViewHolder) holder);
                scanQrViewHolder.getCardItem().setFormField(formField);
                scanQrViewHolder.getCardItem().reset();
                checkIfViewReadonly(scanQrViewHolder.getCardItem().getCardView());
                break;
            case FILE_UPLOAD:
                UploadFileViewHolder uploadFileViewHolder = ((UploadFileViewHolder) holder);
                uploadFileViewHolder.getCardItem().setFormField(formField);
                uploadFileViewHolder.getCardItem().reset();
                // When getFormSize is exactly 1, performClickFirstTime runs at once on bind,
                // independently of the delayed autofocus click below.
                if(getFormSize() == 1) {
                    uploadFileViewHolder.getCardItem().performClickFirstTime();
                }
                if (fieldCanAutofocus(formField)) {
                    new Handler().postDelayed(() -> {
                        autofocusPushed = true;
                        uploadFileViewHolder.getCardItem().getCardView().performClick();
                    }, 500);
                }
                formCardItem = uploadFileViewHolder.getCardItem();
                // In a locked workorder the card is first disabled by checkIfViewReadonly, then
                // enabled again with the card's own read-only flag set, so the card stays
                // clickable while in read-only mode.
                if(checkIfViewReadonly(uploadFileViewHolder.getCardItem().getCardView())) {
                    uploadFileViewHolder.getCardItem().getCardView().setEnabled(true);
                    uploadFileViewHolder.getCardItem().setReadOnly(true);
                }
                break;
            case SIGNATURE:
                SignatureViewHolder signatureViewHolder = ((SignatureViewHolder) holder);
                signatureViewHolder.getCardItem().setFormField(formField);
                signatureViewHolder.getCardItem().reset();
                checkIfViewReadonly(signatureViewHolder.getCardItem().getCardView());
                break;
            case RFID:
                ScanRFIDViewHolder scanRFIDViewHolder = ((ScanRFIDViewHolder) holder);
                scanRFIDViewHolder.getCardItem().setFormField(formField);
                scanRFIDViewHolder.getCardItem().reset();
                checkIfViewReadonly(scanRFIDViewHolder.getCardItem().getCardView());
                break;
            case CRUD:
                CrudItemViewHolder crudItemViewHolder = ((CrudItemViewHolder) holder);
                crudItemViewHolder.getCardItem().setFormField(formField);
                crudItemViewHolder.getCardItem().reset();
                formCardItem = crudItemViewHolder.getCardItem();
                checkIfViewReadonly(crudItemViewHolder.getCardItem().getCardView());
                checkIfViewReadonly(crudItemViewHolder.getCardItem().getAddView());
                break;
            case FULLSCREEN_TEXTAREA:
                FullscreenTextViewHolder fullscreenTextViewHolder = ((FullscreenTextViewHolder) holder);

                if ( formField.getFInfo() != null && !formField.getFInfo().equals("")) {
                    fullscreenTextViewHolder.customTextInputLayout.setHelperText(Language.getInstance().translate(formField.getFInfo()));
                }
                if (isFieldMandatory(formField)) {
                    fullscreenTextViewHolder.customTextInputLayout.setHint(Language.getInstance().translate(formField.getPlaceholder()) + " *");
                } else {
                    fullscreenTextViewHolder.customTextInputLayout.setHint(Language.getInstance().translate(formField.getPlaceholder()));
                }

                // f_d disables the text box. f_r keeps it enabled and clickable, but passes
                // f_enabled false to the full-screen editor when it opens.
                if (formField.getfD()) {
                    fullscreenTextViewHolder.simpleEditText.setEnabled(false);
                } else {
                    if (formField.getfR()) {
                        fullscreenTextViewHolder.isFullscreenEnabled = false;
                        fullscreenTextViewHolder.simpleEditText.setEnabled(true);
                    } else {
                        fullscreenTextViewHolder.simpleEditText.setEnabled(true);
                        fullscreenTextViewHolder.isFullscreenEnabled = true;
                    }
                }

                fullscreenTextViewHolder.setFBind(formField.getFBind());
                fullscreenTextViewHolder.simpleEditText.setText(
                        (getCurrentFormDisplayValues().get(formField.getFBind()) == null
                                || getCurrentFormDisplayValues().get(formField.getFBind()).equals("null")
                                || getCurrentFormDisplayValues().get(formField.getFBind()).equals("<null>"))
                                ? "" : String.valueOf(getCurrentFormDisplayValues().get(formField.getFBind())));

                if (fieldCanAutofocus(formField)) {
                    new Handler().postDelayed(() -> {
                        autofocusPushed = true;
                        ((FullscreenTextViewHolder) holder).openFullscreenArea();
                    }, 500);
                }
                checkIfViewReadonly(fullscreenTextViewHolder.simpleEditText);
                break;
            case DURATION_PICKER:
                DurationPickerViewHolder durationPickerViewHolder = ((DurationPickerViewHolder) holder);
                // The duration holder builds its own UI and returns its layout and edit text. A
                // null list (for a null field) or an element of the wrong type throws inside the
                // try, is logged, and leaves both views null.
                List<Object> list = durationPickerViewHolder.setFormField(formField);
                try {
                    textInputLayout = (TextInputLayout) list.get(0);
                    editText = (EditText) list.get(1);
                } catch (Exception e) {
                    Utils.logException(e);
                }
                break;
        }
        // Stored on every bind, nulls included, so each map holds the views of the most recent row
        // bound for each f_bind.
        this.formTextLayout.put(formField.getFBind(), textInputLayout);
        this.formEditText.put(formField.getFBind(), editText);
        this.formCardLayout.put(formField.getFBind(), formCardItem);

        if (!isFieldVisible(formField)) {
            // Fields whose fV flag is false are taken out of the backing list once the layout
            // pass has finished, and the list is told, so positions after this one shift down by one.
            holder.itemView.post(() -> {
                // The field is looked up again because positions may have shifted since it was
                // bound; a negative index means an earlier posted removal already took it out.
                int at = form.indexOf(formField);
                if (at >= 0) {
                    form.remove(at);
                    notifyItemRemoved(at);
                }
            });
        }
    }


    /**
     * Plain holder with no bound views; onCreateViewHolder never creates it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Text row for TEXT_VIEW. fBind is refreshed on each bind and sent as the f_bind extra when
     * the OCR activity is started.
     */
    public class SimpleEditTextViewHolder extends RecyclerView.ViewHolder {
        private String fBind;
        @BindView(R.id.simpleEditTextCell)
        EditText simpleEditText;
        @BindView(R.id.simpleEditTextCellLayout)
        TextInputLayout simpleEditTextLayout;
        @BindView(R.id.visionImageButton)
        ImageButton visionImageButton;

        public SimpleEditTextViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Visible by default; onBindViewHolder hides the button for each field as its flags
            // require.
            visionImageButton.setVisibility(View.VISIBLE);
        }

        /**
         * Starts OCRScan for a result with request code OCR_SCAN, passing this row's f_bind;
         * mContext must be an AppCompatActivity.
         */
        @OnClick(R.id.visionImageButton)
        void openCamera() {
            Intent ocr = new Intent(mContext, OCRScan.class);
            ocr.putExtra("f_bind", this.fBind);
            ((AppCompatActivity) mContext).startActivityForResult(ocr, OCR_SCAN);
        }
    }

    /**
     * The EditText is made non-focusable, so a tap opens the option list instead of the keyboard.
     * One AlertDialog.Builder lives as long as the holder; its title and items are replaced on
     * every bind, and each show() builds a new dialog from it.
     */
    public class SelectViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.simpleEditTextCell)
        EditText simpleEditText;
        @BindView(R.id.simpleEditTextCellLayout)
        TextInputLayout simpleEditTextLayout;
        AlertDialog.Builder alertDialog;

        public SelectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            simpleEditText.setFocusable(false);
            alertDialog = new AlertDialog.Builder(itemView.getContext());
            simpleEditText.setOnClickListener(view -> alertDialog.show());
        }
    }

    public class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.checkbox)
        AppCompatCheckBox checkBox;
        @BindView(R.id.first_line)
        TextView firstLine;
        @BindView(R.id.second_line)
        TextView secondLine;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Card holders: onCreateViewHolder sets the card widget itself as itemView, so getCardItem
     * only casts itemView back. Giving such a holder any other view would make that cast throw
     * ClassCastException.
     */
    public class PickTableItemViewHolder extends RecyclerView.ViewHolder {
        public PickTableItemViewHolder(View itemView) {
            super(itemView);
        }

        public PickTableItemFormCardItem getCardItem() {
            return ((PickTableItemFormCardItem) itemView);
        }
    }

    public class StaticPickTableItemViewHolder extends RecyclerView.ViewHolder {
        public StaticPickTableItemViewHolder(View itemView) {
            super(itemView);
        }

        public StaticPickTableItemFormCardItem getCardItem() {
            return ((StaticPickTableItemFormCardItem) itemView);
        }
    }

    public class MultiPickTableItemViewHolder extends RecyclerView.ViewHolder {
        public MultiPickTableItemViewHolder(View itemView) {
            super(itemView);
        }

        public MultiPickTableItemFormCardItem getCardItem() {
            return ((MultiPickTableItemFormCardItem) itemView);
        }
    }

    public class UploadImageViewHolder extends RecyclerView.ViewHolder {
        public UploadImageViewHolder(View itemView) {
            super(itemView);
        }

        public UploadImageFormCardItem getCardItem() {
            return ((UploadImageFormCardItem) itemView);
        }
    }

    public class GeoLocViewHolder extends RecyclerView.ViewHolder {
        public GeoLocViewHolder(View itemView) {
            super(itemView);
        }

        public GeoLocFormCardItem getCardItem() {
            return ((GeoLocFormCardItem) itemView);
        }
    }

    public class ScanQrViewHolder extends RecyclerView.ViewHolder {
        public ScanQrViewHolder(View itemView) {
            super(itemView);
        }

        public ScanQrFormCardItem getCardItem() {
            return ((ScanQrFormCardItem) itemView);
        }
    }

    public class ScanRFIDViewHolder extends RecyclerView.ViewHolder {
        public ScanRFIDViewHolder(View itemView) {
            super(itemView);
        }

        public ScanRFIDFormCardItem getCardItem() {
            return ((ScanRFIDFormCardItem) itemView);
        }
    }

    public class SignatureViewHolder extends RecyclerView.ViewHolder {
        public SignatureViewHolder(View itemView) {
            super(itemView);
        }

        public SignatureFormCardItem getCardItem() {
            return ((SignatureFormCardItem) itemView);
        }
    }

    public class UploadFileViewHolder extends RecyclerView.ViewHolder {
        public UploadFileViewHolder(View itemView) {
            super(itemView);
        }

        public UploadFileFormCardItem getCardItem() {
            return ((UploadFileFormCardItem) itemView);
        }
    }

    public class CrudItemViewHolder extends RecyclerView.ViewHolder {
        public CrudItemViewHolder(View itemView) {
            super(itemView);
        }

        public CrudFormCardItem getCardItem() {
            return ((CrudFormCardItem) itemView);
        }
    }

    /**
     * Row created for any view type that has no case in onCreateViewHolder.
     */
    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.btnSubmit)
        Button btnSubmit;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            btnSubmit.setOnClickListener(view -> {
            });
        }
    }

    /**
     * Date row that is its own date and time listener. On each bind, datePickerDialog and
     * timePickerDialog are rebuilt and fBind and hasTime are set again. The click listener reads
     * datePickerDialog at tap time, so it opens the dialog of the current binding.
     */
    public class DateTimePickerViewHolder extends RecyclerView.ViewHolder implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
        @BindView(R.id.dateTimeEditTextCell)
        EditText dateTimeEditText;
        @BindView(R.id.dateTimeEditTextCellLayout)
        TextInputLayout dateTimeEditTextLayout;
        DatePickerDialog datePickerDialog;
        TimePickerDialog timePickerDialog;
        String fBind = "";
        boolean hasTime = true;

        public DateTimePickerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            dateTimeEditText.setOnClickListener(v -> datePickerDialog.show());

        }

        public void setfBind(String fBind) {
            this.fBind = fBind;
        }

        public void setHasTime(boolean hasTime) {
            this.hasTime = hasTime;
        }

        /**
         * Writes day/month/year text with unpadded numbers and a 1-based month. Without time, it
         * stores the local-midnight epoch seconds as a string. With time, nothing is stored yet:
         * the time dialog follows, and its handler stores the combined value.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            dateTimeEditText.setText((dayOfMonth) + "/" + (month + 1) + "/" + year);
            if(hasTime) {
                timePickerDialog.show();
            } else {
                GregorianCalendar g = new GregorianCalendar(year, month, dayOfMonth);
                getCurrentFormValues().put(fBind, g.getTimeInMillis() / 1000 + "");
                getCurrentFormDisplayValues().put(fBind, dayOfMonth + "/" + (month + 1) + "/" + year);
                // Mark this field as modified
                getCurrentModifiedFBinds().put(fBind, "true");
            }
        }

        /**
         * Pads hour and minute to two digits, so 7 and 5 give "07:05", and appends them to the
         * date text set by onDateSet after two spaces, a dash and two spaces. The stored value
         * takes the date read back from datePickerDialog's picker, not from the text, and is in
         * epoch seconds in the local zone: a getTimeInMillis() of 90061000 is stored as "90061".
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String tmpDate = dateTimeEditText.getText().toString();
            String formattedHour;
            String formattedMinute;
            if(hourOfDay >= 0 && hourOfDay <= 9) {
                formattedHour = "0" + String.valueOf(hourOfDay);
            } else {
                formattedHour = String.valueOf(hourOfDay);
            }
            if(minute >= 0 && minute <= 9) {
                formattedMinute = "0" + String.valueOf(minute);
            } else {
                formattedMinute = String.valueOf(minute);
            }

            GregorianCalendar g = new GregorianCalendar(
                    this.datePickerDialog.getDatePicker().getYear(),
                    this.datePickerDialog.getDatePicker().getMonth(),
                    this.datePickerDialog.getDatePicker().getDayOfMonth(),
                    hourOfDay,
                    minute);

            Log.d("DATETIME", g.getTimeInMillis() + "");
            getCurrentFormValues().put(fBind, (g.getTimeInMillis() / 1000) + "");
            getCurrentFormDisplayValues().put(fBind, tmpDate + "  -  " + formattedHour  + ":" + formattedMinute);
            // Mark this field as modified
            getCurrentModifiedFBinds().put(fBind, "true");


            dateTimeEditText.setText(tmpDate + "  -  " + formattedHour + ":" + formattedMinute);

        }
    }

    /**
     * Three-line preview of a long text field that opens the full-screen editor on tap.
     * onBindViewHolder sets isFullscreenEnabled and fBind before any tap can happen.
     */
    public class FullscreenTextViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.customTextInputLayout)
        CustomTextInputLayout customTextInputLayout;
        @BindView(R.id.simpleEditTextCell)
        EditText simpleEditText;

        private Boolean isFullscreenEnabled = false;
        private String fBind;

        FullscreenTextViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            simpleEditText.setMaxLines(3);
            simpleEditText.setLines(3);
        }

        void setFBind(String fBind) {
            this.fBind = fBind;
        }

        /**
         * Passes f_bind, the enabled flag, the layout hint as the title, and the current text,
         * then starts the editor with request code FULLSCREEN_TEXTAREA and a slide-up animation;
         * mContext must be an AppCompatActivity.
         */
        @OnClick(R.id.simpleEditTextCell)
        public void openFullscreenArea() {
            Intent intent = new Intent(mContext, FullscreenTextAreaActivity.class);
            intent.putExtra("f_bind", fBind);
            intent.putExtra("f_enabled", isFullscreenEnabled);
            intent.putExtra("title", customTextInputLayout.getHint());
            intent.putExtra("content", simpleEditText.getText().toString());
            ((AppCompatActivity) mContext).startActivityForResult(intent, FULLSCREEN_TEXTAREA);
            ((AppCompatActivity) mContext).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_still);
        }
    }

    public class DurationPickerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.simpleEditTextCell)
        EditText simpleEditText;
        @BindView(R.id.simpleEditTextCellLayout)
        TextInputLayout simpleEditTextLayout;
        private FormField formField;

        public DurationPickerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Returns null for a null field. Otherwise it binds the field and returns [layout,
         * editText] for onBindViewHolder to record. Every call builds a new full-screen light
         * Dialog with hour, minute and second wheels, which opens when the text is tapped.
         */
        public List<Object> setFormField(FormField formField) {
            if ( formField == null ) {
                return null;
            }

            this.formField = formField;

            if (formField.getFInfo() != null && !formField.getFInfo().equals("")) {
                if (simpleEditTextLayout instanceof CustomTextInputLayout) {
                    ((CustomTextInputLayout) simpleEditTextLayout).setHelperText(Language.getInstance().translate(formField.getFInfo()));
                }
            }

            // The stored value is read as a number of seconds. null, "null" and "<null>" become
            // "", which makes Float.parseFloat throw; the error is logged, totalTimeSec stays 0,
            // and the text is empty.
            String value = getCurrentFormValues().get(formField.getFBind()) != null && !getCurrentFormValues().get(formField.getFBind()).equals("null") && !getCurrentFormValues().get(formField.getFBind()).equals("<null>") ? String .valueOf(getCurrentFormValues().get(formField.getFBind())) : "";
            String time = "";
            float totalTimeSec = 0;
            try {
                totalTimeSec = Float.parseFloat(value);
                time = Utils.convertSecondsToHoursMinutesSeconds(totalTimeSec);
            } catch (Exception e) {
                Utils.logException(e);
            }
            simpleEditText.setText(time);

            if (isFieldMandatory(formField)) {
                simpleEditTextLayout.setHint(Language.getInstance().translate(formField.getPlaceholder()) + " *");
            } else {
                simpleEditTextLayout.setHint(Language.getInstance().translate(formField.getPlaceholder()));
            }

            // Splits the seconds for the wheels: 3725 gives hours 1, minutes (3725 % 3600) / 60 =
            // 2, and seconds 3725 - 3600 - 120 = 5. A fractional value such as 3725.9 still gives
            // seconds 5, because of the int cast.
            final int hours = (int) (totalTimeSec / 3600);
            final int minutes = (int) ((totalTimeSec % 3600) / 60);
            final int seconds = (int) totalTimeSec - (hours * 3600) - (minutes * 60);
            final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Light);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.duration_picker_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WheelPicker wheelPickerHours = (WheelPicker) dialog.findViewById(R.id.wp_hours);
            WheelPicker wheelPickerMinutes = (WheelPicker) dialog.findViewById(R.id.wp_minutes);
            WheelPicker wheelPickerSeconds = (WheelPicker) dialog.findViewById(R.id.wp_seconds);

            // hour range starts at 1000 and grows in steps of 50 until it covers the current value
            int hour = 1000;
            // Example: hours 1020 raises the limit to 1050, so the wheel lists 0 h to 1049 h and
            // position 1020 exists; any hours value under 1000 keeps 1000 entries.
            while (hours >= hour) { hour += 50; }

            List<String> dataHour = new ArrayList<>();
            for (int i = 0; i < hour; i++) { dataHour.add(i + " h");}
            wheelPickerHours.setData(dataHour);
            wheelPickerHours.setSelectedItemPosition(hours, false);

            List<String> dataMins = new ArrayList<>();
            for (int i = 0; i < 60; i++) { dataMins.add(i + " m");}
            wheelPickerMinutes.setData(dataMins);
            wheelPickerMinutes.setSelectedItemPosition(minutes, false);

            List<String> dataSecs = new ArrayList<>();
            for (int i = 0; i < 60; i++) { dataSecs.add(i + " s");}
            wheelPickerSeconds.setData(dataSecs);
            wheelPickerSeconds.setSelectedItemPosition(seconds, false);

            LinearLayout rootLinearLayout = (LinearLayout) dialog.findViewById(R.id.ll_root);

            rootLinearLayout.setOnClickListener(v -> dialog.dismiss());
            // The close button, title and OK handler are wired again on every tap. OK reads the
            // wheel positions directly as hours, minutes and seconds, because each wheel's items
            // start at 0 and step by 1.
            simpleEditText.setOnClickListener(v -> {
                ImageButton closeDialogButton = (ImageButton) dialog.findViewById(R.id.close_button);
                closeDialogButton.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });

                TextView title = (TextView) dialog.findViewById(R.id.tv_title);
                title.setText(Language.getInstance().translate(formField.getPlaceholder()));

                TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
                ok.setOnClickListener(v12 -> {
                    int realHourPosition = wheelPickerHours.getCurrentItemPosition();
                    int realMinutesPosition = wheelPickerMinutes.getCurrentItemPosition();
                    int realSecondPosition = wheelPickerSeconds.getCurrentItemPosition();
                    wheelPickerHours.setSelectedItemPosition(realHourPosition, false);
                    wheelPickerMinutes.setSelectedItemPosition(realMinutesPosition, false);
                    wheelPickerSeconds.setSelectedItemPosition(realSecondPosition, false);
                    // Example: wheels at 2, 30 and 15 give 2*3600 + 30*60 + 15 = 9015. It is
                    // stored as an Integer in both maps, whereas the other rows store strings, and
                    // this handler does not flag the field modified.
                    int totalSec = realHourPosition * 3600 + realMinutesPosition * 60 + realSecondPosition;
                    getCurrentFormDisplayValues().put(this.formField.getFBind(), totalSec);
                    getCurrentFormValues().put(this.formField.getFBind(), totalSec);
                    try {
                        simpleEditText.setText(Utils.convertSecondsToHoursMinutesSeconds(totalSec));
                    } catch (Exception e) {
                        Utils.logException(e);
                    }
                    dialog.dismiss();
                });

                dialog.show();
            });
            // Utils.setReadOnly receives false for f_d or f_r fields and true otherwise;
            // checkIfViewReadonly then disables the text in a locked workorder.
            if (formField.getfD() || formField.getfR()) {
                Utils.setReadOnly(simpleEditText, false);
            } else {
                Utils.setReadOnly(simpleEditText, true);
            }
            checkIfViewReadonly(simpleEditText);

            List<Object> list = new ArrayList<>();
            list.add(this.simpleEditTextLayout);
            list.add(this.simpleEditText);
            return list;
        }
    }


    /**
     * An empty value or "null" gives the current time. Anything else goes through
     * Utils.getFormattedTimestamp, and its result is used as the Date's milliseconds.
     */
    private DateTime getDateTime(String fieldValue) throws NumberFormatException {
        if (StringUtils.isEmpty(fieldValue) || fieldValue.equals("null")) {
            return new DateTime(new Date());
        } else {
            Date date = new Date(Utils.getFormattedTimestamp(fieldValue));
            return new DateTime(date);
        }
    }

    /**
     * Visibility comes directly from the field's fV flag; false makes onBindViewHolder remove the
     * row once layout has finished.
     */
    private Boolean isFieldVisible(FormField field) {
        return field.getfV();
    }

    /**
     * True only for fields in the autofocus group that are neither disabled (f_d) nor read-only
     * (f_r), and only until some autofocus runnable has run.
     */
    private boolean fieldCanAutofocus(FormField field) {
        return field.getFGroupname().equals("autofocus") && !field.getfD() && !field.getfR() && !autofocusPushed;
    }

    /**
     * A field is checked when it is mandatory or has a non-empty f_checkexp; validateForm passes
     * over every other field.
     */
    private Boolean isFieldToValidate(FormField field) {
        return isFieldMandatory(field) || !StringUtils.isEmpty(field.getFCheckexp());
    }

    /**
     * Walks the whole list, not only bound rows, and keeps checking after the first failure, so
     * every failing bound field shows its marker. Mandatory failures are set on the EditText, or
     * on the card when there is no EditText. Pattern failures are set on the TextInputLayout, or
     * on the card. Fields whose rows were never bound have no recorded views and show nothing, but
     * they still make the result false.
     */
    private Boolean validateForm() {
        Boolean isValid = true;
        for (FormField field: form) {
            if (isFieldToValidate(field)) {
                TextInputLayout textInputLayout = formTextLayout.get(field.getFBind());
                EditText editText = formEditText.get(field.getFBind());
                FormCardItem formCardItem = formCardLayout.get(field.getFBind());
                // Concatenation stringifies the value, so a missing key or a null value reads as
                // "null", which both checks below handle like empty.
                String fieldValue = getCurrentFormValues().get(field.getFBind()) + "";
                if (isFieldMandatory(field)) {
                    if (StringUtils.isEmpty(fieldValue) || fieldValue.equals("null")) {
                        isValid = false;
                        if (editText != null) {
                            editText.setError(field.getPlaceholder() + " " + Language.getInstance().translate("FIELD_MANDATORY"));
                        } else if (formCardItem != null) {
                            formCardItem.setErrorState();
                        }
                    }
                }

                // Uses find(), so the expression only has to match somewhere in the value unless
                // it is anchored; "[0-9]+" accepts "a1". An empty field ("null") is not checked.
                if (!StringUtils.isEmpty(fieldValue) && !fieldValue.equals("null") && !StringUtils.isEmpty(field.getFCheckexp())) {
                    final String USERNAME_PATTERN = field.getFCheckexp();
                    java.util.regex.Pattern pattern;
                    pattern = java.util.regex.Pattern.compile(USERNAME_PATTERN);
                    Matcher matcher = pattern.matcher(fieldValue);
                    if (!matcher.find()) {
                        isValid = false;
                        if ( textInputLayout != null ) {
                            textInputLayout.setError(field.getPlaceholder() + " " + Language.getInstance().translate("FIELD_NOT_VALID"));
                        } else if ( formCardItem != null ) {
                            formCardItem.setErrorState();
                        }
                    } else {
                        if ( textInputLayout != null ) {
                            textInputLayout.setError("");
                        }
                    }
                } else {
                    if ( textInputLayout != null ) {
                        textInputLayout.setError("");
                    }
                }
            }
        }
        return isValid;
    }

    @Override
    public int getItemCount() {
        return this.form.size();
    }

    /**
     * The view type is the FieldType's numeric value, matched against the constants at the top of
     * the class.
     */
    @Override
    public int getItemViewType(int position) {
        return form.get(position).getFieldType().getValue();
    }

    /**
     * Ids equal positions, so the id of a row changes when a field before it is removed from the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isTemplateSelected() {
        return isTemplateSelected;
    }

    /**
     * Stores the flag that template headers read when they bind. When the flag is true, it also
     * removes fields bound to fc_wo_apply_tpl (compared case-insensitively) from the list.
     */
    public void setTemplateSelected(boolean templateSelected) {
        isTemplateSelected = templateSelected;
        if (templateSelected) {
            for (int i = 0; i < form.size(); i++) {
                if (form.get(i).getFBind().toLowerCase().equals("fc_wo_apply_tpl")) {
                    form.remove(i);
                }
            }
        }
    }

    /**
     * Same as performSave(true).
     */
    public void performSave() {
        performSave(true);
    }

    /**
     * When validateForm fails, the only effect is a toast. Otherwise the branch depends on the
     * constructor's item: a workorder, a ware, a wizard ticket, or anything else, including none
     * or a JSONObject, which is handled as the profile-settings form.
     */
    public void performSave(boolean skipGPSErrorDialog) {
        if ( validateForm() ) {
            MessageEvent messageEvent = null;
            if (currentWorkorder != null) {
                if (!isNewForm) {
                    // edit workorder
                    messageEvent = new MessageEvent(MessageEventType.OPEN_EDIT_WORKORDER_FORM);
                    messageEvent.getExtraData().put("fCode", currentWorkorder.getFCode());
                } else {
                    // When the host activity's intent has the add_new_pick_item extra set to true,
                    // the validated payload is put on that intent as a JSON string extra,
                    // form_payload, and the activity finishes with RESULT_OK; no event is posted.
                    if (((Activity) mContext).getIntent().getExtras() != null &&
                            ((Activity) mContext).getIntent().getExtras().getBoolean("add_new_pick_item", false)) {
                        try {
                            ((Activity) mContext).getIntent().putExtra("form_payload", getFormPayload().toString());
                            ((Activity) mContext).setResult(Activity.RESULT_OK, ((Activity) mContext).getIntent());
                            ((Activity) mContext).finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // add new workorder
                        messageEvent = new MessageEvent(MessageEventType.OPEN_NEW_WORKORDER_FORM);
                    }
                }

                // Runs on every workorder path, including the one that has just finished the
                // activity, before any event is posted. INTEGER fields in the regular Session
                // value map are rewritten as Integer values.
                for (FormField field : form) {
                    if(field.getF_db_type() != null &&
                            field.getF_db_type().equalsIgnoreCase("INTEGER")) {
                        // A missing key reads as the string "null" here; it and an empty string
                        // become null. For example "42" becomes 42 and "4.5" becomes 0.
                        String fValue = String.valueOf(Session.getCurrentFormValues().get(field.getFBind()));
                        // store INTEGER fields as Integer values; unparsable values become 0
                        Integer fValueInt = null;
                        if(fValue.isEmpty() || fValue.equals("null")) {
                            fValueInt = null;
                        } else {
                            try {
                                fValueInt = Integer.parseInt(fValue);
                            } catch (Exception e) {
                                Utils.logException(e);
                                fValueInt = 0;
                            }
                        }
                        Session.getCurrentFormValues().put(field.getFBind(), fValueInt);
                    }
                }

                if (messageEvent != null) {
                    messageEvent.getExtraData().put("params", getCurrentFormValues());
                    EventBus.getDefault().post(messageEvent);
                }
            } else if (currentWare != null) {
                // Editing a ware posts OPEN_EDIT_WARE_FORM with its f_code and the current values
                // at once; ware values get no INTEGER conversion.
                if (!isNewForm) {
                    // edit ware
                    messageEvent = new MessageEvent(MessageEventType.OPEN_EDIT_WARE_FORM);
                    messageEvent.getExtraData().put("fCode", currentWare.getFCode());
                    messageEvent.getExtraData().put("params", getCurrentFormValues());
                    EventBus.getDefault().post(messageEvent);
                } else {
                    // For a new ware when add_new_pick_item is set, the ware is created through
                    // ApiWare with the {"ware": values} payload while a progress dialog, created
                    // once and then reused, is shown. Every callback dismisses the dialog; only
                    // the onSuccessCreate variant that receives fields does anything more.
                    if (((Activity) mContext).getIntent().getExtras() != null &&
                            ((Activity) mContext).getIntent().getExtras().getBoolean("add_new_pick_item", false)) {
                        try {
                            if (progressDialog == null) {
                                progressDialog = new AppProgressDialog(mContext, R.style.CustomProgressDialog);
                            }
                            progressDialog.show();
                            NewUpdateObjectContract wareApiContract = new NewUpdateObjectContract() {
                                @Override
                                public void onSuccessCreate() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onSuccessCreate(HashMap<String, Object> fields) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // The fields given to the callback are merged into the regular
                                    // Session values. The merged map is serialized as a "wares"
                                    // table item for the intent's f_type_id (mContext must be a
                                    // WareForm here) and returned as form_payload before the
                                    // activity finishes with RESULT_OK. A JSON error while
                                    // serializing is printed, and the result is still returned.
                                    Session.getCurrentFormValues().putAll(fields);

                                    try {
                                        SerializationUtils.serializeTableItem(Utils.reformatTypes(new HashMap<String, Object>(Session.getCurrentFormValues())),
                                                "wares",
                                                ((WareForm) mContext).getIntent().getExtras().getString("f_type_id", ""));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ((Activity) mContext).getIntent().putExtra("form_payload", (Serializable) Session.getCurrentFormValues());
                                    ((Activity) mContext).setResult(Activity.RESULT_OK, ((Activity) mContext).getIntent());
                                    ((Activity) mContext).finish();
                                }

                                @Override
                                public void onFailureCreate(FailureResult failureResult) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onSuccessUpdate(Integer affectedRows) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFailureUpdate(FailureResult failureResult) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            };
                            ApiWare.createWare(wareApiContract, getFormPayloadForApi().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // add new ware
                        messageEvent = new MessageEvent(MessageEventType.OPEN_NEW_WARE_FORM);
                        messageEvent.getExtraData().put("params", getCurrentFormValues());
                        EventBus.getDefault().post(messageEvent);
                    }
                }

            } else {
                // Wizard forms post WIZARD_NEW_TICKET with the current values as they are.
                if (isWizardForm) {
                    // wizard
                    messageEvent = new MessageEvent(MessageEventType.WIZARD_NEW_TICKET);
                    messageEvent.getExtraData().put("params", getCurrentFormValues());
                    EventBus.getDefault().post(messageEvent);
                } else {
                    // settings form - profile
                    Boolean passwordMatch = true;
                    // A password key missing from the form values reads as empty.
                    String pass = Objects.toString(getCurrentFormValues().get("fc_usr_pwd"), "");
                    String repeatPass = Objects.toString(getCurrentFormValues().get("fc_usr_repeat_pwd"), "");
                    // When both password values are empty, both keys are removed from the value
                    // map before it is sent. Otherwise the two must be exactly equal: "abc" and
                    // "abd" show the mismatch toast and post nothing.
                    if (StringUtils.isEmpty(pass) && StringUtils.isEmpty(repeatPass)) {
                        getCurrentFormValues().remove("fc_usr_pwd");
                        getCurrentFormValues().remove("fc_usr_repeat_pwd");
                    } else {
                        passwordMatch = pass.equals(repeatPass);
                    }
                    if (passwordMatch) {
                        messageEvent = new MessageEvent(MessageEventType.UPDATE_PROFILE);
                        // Values pass through Utils.reformatTypes before being posted with
                        // UPDATE_PROFILE.
                        messageEvent.getExtraData().put("params", Utils.reformatTypes(getCurrentFormValues()));
                        EventBus.getDefault().post(messageEvent);
                    } else {
                        Toast.makeText(mContext, "Passwords dot not match", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            Toast.makeText(mContext, "Check all fields", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Validates first, which also sets the error markers, and when the form is valid builds a JSON
     * object as text from the value map. Keys containing a comma are left out. Every non-null
     * value is stringified and JSON-escaped, so numbers become strings: Integer 5 becomes "5". A
     * null value or the text "null" becomes JSON null. An invalid form yields an empty object.
     */
    public JSONObject getFormPayload() throws JSONException {
        if ( validateForm() ) {
            Map<String, Object> currentValues = getCurrentFormValues();
            List<String> allKeysWithValues = new ArrayList<>();
            for (String fBind : getCurrentFormValues().keySet()) {
                if (fBind.contains(",")) {
                    continue;
                }

                if (currentValues.get(fBind) != null && !String.valueOf(currentValues.get(fBind)).equals("null")) {
                    String fValue = StringEscapeUtils.escapeJson(String.valueOf(currentValues.get(fBind)));
                    allKeysWithValues.add("\"" + fBind + "\": \"" + fValue + "\"");
                } else {
                    allKeysWithValues.add("\"" + fBind + "\": null");
                }
            }
            String jsondata = "{" + StringUtils.join(allKeysWithValues, ", ") + "}";
            return new JSONObject(jsondata);
        }
        return new JSONObject();
    }

    /**
     * Collects only the values, skipping comma keys, f_code_label and null values, and inserts
     * them unquoted into array text that JSONArray then parses; values 12 and 34 give [12, 34]. An
     * invalid form yields an empty array.
     */
    public JSONArray getFCodeFormPayload() throws JSONException {
        if ( validateForm() ) {
            Map<String, Object> currentValues = getCurrentFormValues();
            List<String> allKeysWithValues = new ArrayList<>();
            for (String fBind : getCurrentFormValues().keySet()) {
                if (fBind.contains(",")) {
                    continue;
                }

                if (fBind.equals("f_code_label")) continue;

                if (currentValues.get(fBind) != null && !String.valueOf(currentValues.get(fBind)).equals("null")) {
                    String fValue = String.valueOf(currentValues.get(fBind));
                    allKeysWithValues.add(fValue);
                }
            }
            String jsondata = "[" + StringUtils.join(allKeysWithValues, ", ") + "]";
            return new JSONArray(jsondata);
        }
        return new JSONArray();
    }

    /**
     * Wraps the whole value map under "ware" for ApiWare.createWare; an invalid form returns an
     * empty object without that key.
     */
    public JSONObject getFormPayloadForApi() throws JSONException {
        JSONObject params = new JSONObject();
        if ( validateForm() ) {
            params.put("ware", new JSONObject(getCurrentFormValues()));
        }
        return params;
    }

    /**
     * Copies the value map into a JSON object, except that a key made of comma-separated binds is
     * split and each part is set to an empty string: "a,b" gives a: "" and b: "". org.json's put
     * with a null value removes the key, so null values are left out.
     */
    public JSONObject getFormPayloadForCensus() throws JSONException {
        if ( validateForm() ) {
            JSONObject params = new JSONObject();
            for (String fBind : getCurrentFormValues().keySet()) {
                if (fBind.contains(",")) {
                    String[] fBinds = fBind.split(",");
                    for (int i = 0; i < fBinds.length; i++) {
                        params.put(fBinds[i], "");
                    }
                } else {
                    params.put(fBind, getCurrentFormValues().get(fBind));
                }
            }
            return params;
        }
        return new JSONObject();
    }

    public List<FormField> getCurrentFormFields() {
        if (isCrudForm) {
            return Session.getCrudCurrentFormFields();
        } else {
            return Session.getCurrentFormFields();
        }
    }

    /**
     * These accessors choose between the CRUD and the regular Session stores by isCrudForm. All
     * form-state reads and writes in this adapter go through them, except the INTEGER conversion
     * and the ware-creation success path in performSave, which use the regular store directly.
     */
    public Map<String, Object> getCurrentFormValues() {
        if (isCrudForm) {
            return Session.getCrudCurrentFormValues();
        } else {
            return Session.getCurrentFormValues();
        }
    }

    public Map<String, Object> getCurrentFormDisplayValues() {
        if (isCrudForm) {
            return Session.getCrudCurrentFormDisplayValues();
        } else {
            return Session.getCurrentFormDisplayValues();
        }
    }

    public Map<String, String> getCurrentModifiedFBinds() {
        if (isCrudForm) {
            return Session.getCrudCurrentModifiedFBinds();
        } else {
            return Session.getCurrentModifiedFBinds();
        }
    }

    /**
     * A read-only field is never mandatory, even when f_m is set, so it gets no asterisk and no
     * required-value check.
     */
    private boolean isFieldMandatory(FormField field) {
        return field.getfM() && !field.getfR();
    }

    /**
     * Disables the view, and returns true, only when the current workorder is locked read-only. In
     * every other case it leaves the enabled state the bind set and returns false.
     */
    private boolean checkIfViewReadonly(View view) {
        if ( currentWorkorder != null && currentWorkorder.isLockedReadonly() ) {
            view.setEnabled(false);
            return true;
        }

        return false;
    }
    
}
