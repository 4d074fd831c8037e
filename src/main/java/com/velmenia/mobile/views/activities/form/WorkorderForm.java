/*
 * Loads, shows and saves a workorder form. onCreate picks edit or new mode. The edit path reads
 * the lock response stored with the local copy, or locks through ApiWorkorder; the new path
 * fetches a blank form or reads the stored mask for the type, merging any template. Both paths end
 * in showWorkorder, which builds the values, sets the read-only flag for an edit and calls
 * showForm and setupPhaseSelector. A save arrives through onFormEvent and goes to ApiWorkorder
 * with saveContract, or into LockedWorkorder; afterSave then clears the session edit marks, posts
 * reload events and closes.
 */
package com.velmenia.mobile.views.activities.form;

import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velmenia.mobile.contract.NewUpdateObjectContract;
import com.velmenia.mobile.contract.WorkorderContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResultContent;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.SerializationUtils;
import com.velmenia.mobile.utils.Utils;

import butterknife.ButterKnife;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form of one workorder. Extras: "workorder" with "edit_form" (edit the locked copy; the form and
 * values come from the stored lock response, with the local edits over them), or "f_type_id" (a
 * type id or "<templateCode>-<typeId>", new workorder), optional "_wares" (ware f_code written into
 * the values) and "add_new_pick_item" (FormAdapter returns the payload to the picker instead of
 * saving). Saving: PUT mobile/workorders/{f_code} or POST mobile/workorders/0 online; offline the
 * values go into the LockedWorkorder copy (a new workorder gets a local code and is flagged as
 * created offline) and are sent later from the lists.
 */
public class WorkorderForm extends BaseFormActivity implements WorkorderContract {

    /**
     * In edit mode, the workorder passed in the intent. In new mode it is built in showWorkorder,
     * and the offline save rebuilds it from the saved values.
     */
    private Workorder workorder;
    private boolean isNew = true;
    /**
     * Type id of a new workorder once the template part is split off. It is never set in edit
     * mode, and that null decides the type text passed to showForm.
     */
    private String typeId;
    /**
     * Template returned with the type id by Utils.checkTypeIdFromTemplate. When it is not null, it
     * is merged into a new workorder's form content.
     */
    private JSONObject template;
    /** The form and values shown, kept with a workorder created offline so it can be reopened. */
    private WorkorderFormResultContent shownContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Edit mode needs both a "workorder" extra and "edit_form" true; anything else opens a
        // blank new form.
        if (extras.getSerializable("workorder") != null && extras.getBoolean("edit_form", false)) {
            isNew = false;
            workorder = (Workorder) extras.getSerializable("workorder");
            getSupportActionBar().setTitle(workorder.getFTitle() != null ? workorder.getFTitle() : Language.getInstance().translate("WO") + " " + workorder.getFCode());
            loadLockedWorkorder();
        } else {
            getSupportActionBar().setTitle(Language.getInstance().translate("New"));
            // The returned array holds the type id text in its first slot and the template JSON in
            // its second; showWorkorder allows the template to be null.
            Object[] typeAndTemplate = Utils.checkTypeIdFromTemplate(extras.getString("f_type_id", ""), null);
            typeId = (String) typeAndTemplate[0];
            template = (JSONObject) typeAndTemplate[1];
            loadNewWorkorderForm();
        }
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    /**
     * The lock response stored with the local copy holds the form; a copy made by the list sync
     * has none, and the workorder is locked again to get it.
     */
    private void loadLockedWorkorder() {
        LockedWorkorder lockedWorkorder = LockedWorkorder.get(workorder.getFCode());
        // A non-empty stored lock response lets the form open without the network. This also
        // covers workorders created offline, whose save stores the shown content here.
        if (lockedWorkorder != null && lockedWorkorder.getObjJSON() != null && !lockedWorkorder.getObjJSON().isEmpty()) {
            WorkorderFormResultContent content = new Gson().fromJson(lockedWorkorder.getObjJSON(), WorkorderFormResultContent.class);
            showWorkorder(content, lockedWorkorder.getUpdatedJSON());
        } else if (Utils.isDeviceConnected()) {
            getProgressDialog().show();
            // The lock answer arrives in onSuccessGetWorkorder, which lays the local edits over
            // it.
            ApiWorkorder.lockWorkorder(this, workorder);
        } else {
            Toasty.warning(this, Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG, false).show();
            finish();
        }
    }

    /**
     * A blank form from the server, or offline the one stored at sign-in for the type.
     */
    private void loadNewWorkorderForm() {
        if (Utils.isDeviceConnected()) {
            getProgressDialog().show();
            if (typeId.isEmpty()) {
                ApiWorkorder.getNewWorkorderForm(this);
            } else {
                ApiWorkorder.getWorkorderFormWithTypeId(this, typeId);
            }
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        // The mask key joins "mask-WORKORDERS-" with the type id. The JSON string is copied out
        // before the Realm instance closes.
        OfflineJSON mask = OfflineJSON.getByType(realm, "mask-WORKORDERS-" + typeId);
        String json = mask != null ? mask.getJson() : null;
        realm.close();
        // Offline, an empty type id is refused, and the screen closes even if a mask was found.
        if (json != null && !typeId.isEmpty()) {
            showWorkorder(new Gson().fromJson(json, WorkorderFormResultContent.class), null);
        } else {
            Toasty.warning(this, Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG, false).show();
            finish();
        }
    }

    /**
     * Layers the values: first the content's workorder map, after any template merge, then the
     * local edits from updatedJSON, with later keys winning. For example, a server f_title "A"
     * under a stored edit "B" shows "B". The content must carry a workorder map, because the value
     * map is copied straight from it.
     */
    private void showWorkorder(WorkorderFormResultContent content, String updatedJSON) {
        if (content == null) {
            finish();
            return;
        }
        // This is the same object the template merge changes next, so the content stored with an
        // offline workorder includes the merge.
        shownContent = content;
        if (isNew && template != null) {
            SerializationUtils.mergeWorkordersMaps(content, template, false);
        }
        Map<String, Object> values = new HashMap<>(content.getWorkorder());
        if (updatedJSON != null && !updatedJSON.isEmpty()) {
            values.putAll(Utils.reformatTypes((Map<String, Object>) new Gson().fromJson(updatedJSON, HashMap.class)));
        }

        Integer fTypeId;
        if (isNew) {
            workorder = new Workorder();
            // An integer type id text from the intent wins, so "7" gives 7. Otherwise the
            // f_type_id in the values is used, or null when it is missing or not numeric.
            fTypeId = Utils.isStringAInteger(typeId) != -1 ? Integer.valueOf(typeId) : toInteger(values.get("f_type_id"));
            workorder.setFTypeId(fTypeId);
            workorder.setFType("WORKORDERS");
            if (fTypeId != null) values.put("f_type_id", fTypeId);
            // Zero, the default, means no ware was passed. Any other code is stored as text, so
            // 345 becomes "345".
            int wares = getIntent().getIntExtra("_wares", 0);
            if (wares != 0) values.put("_wares", "" + wares);
        } else {
            fTypeId = workorder.getFTypeId() != null ? workorder.getFTypeId() : toInteger(values.get("f_type_id"));
            // readOnly is assigned from the locked copy before showForm runs.
            readOnly = workorder.isLockedReadonly();
        }

        // In edit mode typeId is null, so the resolved type id goes as text; a new workorder
        // passes the intent's type id.
        showForm(content.getWorkorderForm(), values, workorder, typeId != null ? typeId : "" + fTypeId, !isNew);
        setupPhaseSelector("WORKORDERS", fTypeId, values.get("f_phase_id"), content.getWfExit(), isNew);
    }

    /**
     * Null gives null. A value whose best-type form is not an int also gives null, instead of
     * throwing.
     */
    private static Integer toInteger(Object value) {
        try {
            return value == null ? null : Integer.valueOf(Utils.getBestTypeFromObject(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onSuccessGetWorkorder(WorkorderFormResultContent content) {
        // Answers both the lock and the new-form requests. For an edit, the local copy is read
        // again so the stored edits cover the fresh form.
        getProgressDialog().dismiss();
        if (!isNew) {
            LockedWorkorder lockedWorkorder = LockedWorkorder.get(workorder.getFCode());
            showWorkorder(content, lockedWorkorder != null ? lockedWorkorder.getUpdatedJSON() : null);
        } else {
            showWorkorder(content, null);
        }
    }

    @Override
    public void onFailureGetWorkorder(FailureResult errors) {
        // A failed load closes the screen with the server's message; onError closes it with the
        // generic message key.
        closeWithError(errors.getMessage());
    }

    @Override
    public void onError(Throwable throwable) {
        closeWithError("generic_error");
    }

    @Override
    protected void onFormEvent(MessageEvent event) {
        // OPEN_NEW_WORKORDER_FORM carries "params", and OPEN_EDIT_WORKORDER_FORM carries "fCode"
        // and "params". Other event types are ignored.
        if (event.getType() == MessageEventType.OPEN_NEW_WORKORDER_FORM) {
            saveNewWorkorder((Map<String, Object>) event.getExtraData().get("params"));
        } else if (event.getType() == MessageEventType.OPEN_EDIT_WORKORDER_FORM) {
            saveWorkorder((Integer) event.getExtraData().get("fCode"), (Map<String, Object>) event.getExtraData().get("params"));
        }
    }

    private void saveWorkorder(Integer fCode, Map<String, Object> params) {
        JSONObject values = new JSONObject(params);
        // When no connection exists, or LockedWorkorder reports this workorder as saved offline,
        // the edit goes into the local copy instead of a PUT.
        if (!Utils.isDeviceConnected() || LockedWorkorder.isSavedOffline(fCode)) {
            LockedWorkorder.update(fCode, values.toString());
            Toasty.info(this, Language.getInstance().translate("Saved offline"), Toast.LENGTH_SHORT, false).show();
            afterSave();
            return;
        }
        try {
            JSONObject body = new JSONObject();
            // The request body wraps the field values under "workorder".
            body.put("workorder", values);
            getProgressDialog().show();
            ApiWorkorder.updateWorkorder(saveContract, fCode, body.toString());
        } catch (JSONException e) {
            Utils.logException(e);
        }
    }

    private void saveNewWorkorder(Map<String, Object> params) {
        try {
            JSONObject values = new JSONObject(params);
            // A missing or JSON-null f_code becomes 0, which the offline path then replaces with a
            // local code.
            if (!values.has("f_code") || values.isNull("f_code")) values.put("f_code", 0);
            if (!Utils.isDeviceConnected()) {
                saveNewWorkorderOffline(values);
                return;
            }
            JSONObject body = new JSONObject();
            body.put("workorder", values);
            getProgressDialog().show();
            ApiWorkorder.createWorkorder(saveContract, body.toString());
        } catch (JSONException e) {
            Utils.logException(e);
        }
    }

    /**
     * The copy gets an unused local negative code; "unlock all" or the row's upload sends it with
     * f_code 0.
     */
    private void saveNewWorkorderOffline(JSONObject values) throws JSONException {
        // Negated seconds since the epoch: 1,700,000,000 s gives -1700000000. If that code is
        // taken, the loop tries -1700000001, and so on down until a code is free.
        int localCode = -(int) (System.currentTimeMillis() / 1000L);
        while (LockedWorkorder.get(localCode) != null) localCode--;
        values.put("f_code", localCode);
        // Built as the list builds its rows, so the row shows the layout-mask columns.
        shownContent.setWorkorder(new Gson().fromJson(values.toString(), HashMap.class));
        // getWorkorderAsObj builds the object from the values just set, so it carries the local
        // code and the entered fields.
        workorder = shownContent.getWorkorderAsObj();
        workorder.setLock(2);

        LockedWorkorder lockedWorkorder = new LockedWorkorder(localCode, new Gson().toJson(workorder), values.toString(), null);
        // Storing the shown content as the lock response lets loadLockedWorkorder reopen this
        // workorder from it without the network.
        lockedWorkorder.setObjJSON(new Gson().toJson(shownContent));
        lockedWorkorder.setHasBeenCreatedOffline(true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealmOrUpdate inserts the copy, or overwrites an object with the same primary key,
        // within the open transaction.
        realm.copyToRealmOrUpdate(lockedWorkorder);
        realm.commitTransaction();
        realm.close();

        Toasty.info(this, Language.getInstance().translate("Saved offline"), Toast.LENGTH_SHORT, false).show();
        afterSave();
    }

    /**
     * Runs after a save succeeds online or is stored offline. It clears the session's
     * modified-field marks before the next form, posts AFTER_SAVE_WORKORDER and
     * RELOAD_LOCKED_LIST, and closes.
     */
    private void afterSave() {
        Session.getCurrentModifiedFBinds().clear();
        EventBus.getDefault().post(new MessageEvent(MessageEventType.AFTER_SAVE_WORKORDER));
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
        finish();
    }

    private final NewUpdateObjectContract saveContract = new NewUpdateObjectContract() {
        @Override
        public void onSuccessUpdate(Integer id) {
            getProgressDialog().dismiss();
            afterSave();
        }

        @Override
        public void onFailureUpdate(FailureResult errors) {
            getProgressDialog().dismiss();
            // On a failed save the dialog is dismissed and the translated message shown, but the
            // screen stays open for another try.
            Toasty.error(WorkorderForm.this, Language.getInstance().translate(errors.getMessage()), Toast.LENGTH_LONG, false).show();
        }

        @Override
        public void onError(Throwable throwable) {
            getProgressDialog().dismiss();
            Toasty.error(WorkorderForm.this, Language.getInstance().translate("generic_error"), Toast.LENGTH_LONG, false).show();
        }

        @Override
        public void onSuccessCreate(HashMap<String, Object> content) {
        }

        @Override
        public void onSuccessCreate() {
            getProgressDialog().dismiss();
            afterSave();
        }

        @Override
        public void onFailureCreate(FailureResult errors) {
            getProgressDialog().dismiss();
            Toasty.error(WorkorderForm.this, Language.getInstance().translate(errors.getMessage()), Toast.LENGTH_LONG, false).show();
        }
    };
}
