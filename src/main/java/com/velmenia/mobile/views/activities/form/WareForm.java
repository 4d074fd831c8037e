/*
 * Loads a ware's form, fills it with values and saves what the user enters. Editing reads the form
 * stored with the local LockedWare copy, or locks the ware through ApiWare when no form is stored.
 * A new ware fetches a blank form online, or offline reads the mask stored for its type. Both
 * paths end in showWare, which layers the values and passes them to showForm and
 * setupPhaseSelector. A save arrives through onFormEvent and goes either to ApiWare, with
 * saveContract as callback, or into LockedWare; afterSave then clears the session edit marks,
 * posts reload events and closes the screen.
 */
package com.velmenia.mobile.views.activities.form;

import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velmenia.mobile.contract.NewUpdateObjectContract;
import com.velmenia.mobile.contract.WareContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.realm.LockedWare;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.network.calls.ApiWare;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wares.WareFormResultContent;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import butterknife.ButterKnife;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Form of one ware (asset). Extras: "ware" with "edit_form" (edit the locked copy), or
 * "f_type_id" (String type id, new ware), with "add_new_pick_item" (FormAdapter creates the ware
 * and returns it to the picker) and "ware_override" (a census child row whose values prefill the
 * new ware; it is echoed back with the result). Saving: PUT mobile/wares/{f_code} or POST
 * mobile/wares/0 online; offline into the LockedWare copy.
 */
public class WareForm extends BaseFormActivity implements WareContract {

    /**
     * In edit mode, the ware passed in the intent. In new mode it is built in showWare, and the
     * offline save writes its code and title into it.
     */
    private Ware ware;
    /**
     * True unless the intent carries both a "ware" extra and "edit_form" true. It picks the loader
     * and decides how showWare layers the values.
     */
    private boolean isNew = true;
    /**
     * Type id text from "f_type_id", "" when the extra is absent; only set for a new ware.
     */
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent without extras is read as an empty bundle, which leads to the new-ware path
        // with an empty type id.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // A "ware" extra without "edit_form" true still opens a blank new form.
        if (extras.getSerializable("ware") != null && extras.getBoolean("edit_form", false)) {
            isNew = false;
            ware = (Ware) extras.getSerializable("ware");
            getSupportActionBar().setTitle(ware.getFTitle() != null ? ware.getFTitle() : Language.getInstance().translate("Asset ID") + " " + ware.getFCode());
            loadLockedWare();
        } else {
            getSupportActionBar().setTitle(Language.getInstance().translate("New"));
            typeId = extras.getString("f_type_id", "");
            loadNewWareForm();
        }
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    /**
     * Tries three sources in order. First, a form stored in the local copy, shown with the local
     * edits from getUpdatedJSON. Second, a fresh lock through ApiWare, whose answer arrives in
     * onSuccessGetWare. Otherwise, offline with no stored form, it shows a warning and closes.
     */
    private void loadLockedWare() {
        LockedWare lockedWare = LockedWare.get(ware.getFCode());
        if (lockedWare != null && lockedWare.getObjJSON() != null && !lockedWare.getObjJSON().isEmpty()) {
            showWare(new Gson().fromJson(lockedWare.getObjJSON(), WareFormResultContent.class), lockedWare.getUpdatedJSON());
        } else if (Utils.isDeviceConnected()) {
            getProgressDialog().show();
            ApiWare.lockWare(this, ware);
        } else {
            Toasty.warning(this, Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG, false).show();
            finish();
        }
    }

    /**
     * Online, asks for the generic new-ware form when no type id was given and the typed form
     * otherwise; both answer through onSuccessGetWare.
     */
    private void loadNewWareForm() {
        if (Utils.isDeviceConnected()) {
            getProgressDialog().show();
            if (typeId.isEmpty()) {
                ApiWare.getWaresForm(this);
            } else {
                ApiWare.getWaresFormWithTypeId(this, typeId);
            }
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        OfflineJSON mask = OfflineJSON.getByType(realm, "mask-WARES-" + typeId);
        String json = mask != null ? mask.getJson() : null;
        // The JSON string is read out before the Realm instance is closed, so it stays usable
        // after the close.
        realm.close();
        // Offline, a new ware needs a type id: with an empty one the screen closes even if a mask
        // was found.
        if (json != null && !typeId.isEmpty()) {
            showWare(new Gson().fromJson(json, WareFormResultContent.class), null);
        } else {
            Toasty.warning(this, Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG, false).show();
            finish();
        }
    }

    /**
     * Builds the value map in layers, where each later putAll wins per key: the server's ware
     * values, then the local edits, then, for a new ware, the census override. For example, a
     * server f_title "A" with a stored edit "B" shows "B". A null content closes the screen.
     */
    private void showWare(WareFormResultContent content, String updatedJSON) {
        if (content == null) {
            finish();
            return;
        }
        Map<String, Object> values = new HashMap<>();
        if (content.getWare() != null) values.putAll(content.getWare());
        if (updatedJSON != null && !updatedJSON.isEmpty()) {
            values.putAll(Utils.reformatTypes((Map<String, Object>) new Gson().fromJson(updatedJSON, HashMap.class)));
        }

        Integer fTypeId;
        if (isNew) {
            String override = getIntent().getStringExtra("ware_override");
            if (override != null) {
                values.putAll(Utils.reformatTypes((Map<String, Object>) new Gson().fromJson(override, HashMap.class)));
                // The census row's code is not a ware code: the ware is created as a new one.
                values.remove("f_code");
            }
            ware = new Ware();
            // A type id text that Utils.isStringAInteger accepts wins, so "12" gives 12. Otherwise
            // the f_type_id among the values is used, or null when it is missing or not numeric.
            fTypeId = Utils.isStringAInteger(typeId) != -1 ? Integer.valueOf(typeId) : toInteger(values.get("f_type_id"));
            ware.setFTypeId(fTypeId);
            ware.setFType("WARES");
            // Writes the resolved type back, so the values carry it even when it came only from
            // the intent.
            if (fTypeId != null) values.put("f_type_id", fTypeId);
        } else {
            // An edited ware keeps its own type id and falls back to the one in the stored values.
            fTypeId = ware.getFTypeId() != null ? ware.getFTypeId() : toInteger(values.get("f_type_id"));
        }

        // A new ware passes the intent's type id text, and an edited one its resolved type id as
        // text. The last argument marks edit mode.
        showForm(content.getNewWareForm(), values, ware, isNew ? typeId : "" + fTypeId, !isNew);
        setupPhaseSelector("WARES", fTypeId, values.get("f_phase_id"), content.getWfExit(), isNew);
    }

    /**
     * Null gives null. A value whose best-type form does not parse as an int also gives null,
     * instead of throwing NumberFormatException.
     */
    private static Integer toInteger(Object value) {
        try {
            return value == null ? null : Integer.valueOf(Utils.getBestTypeFromObject(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onSuccessGetWare(WareFormResultContent content) {
        // Answers both the lock and the new-form requests. For an edit, the LockedWare row is read
        // again here, so the edits stored earlier are laid over the freshly fetched form.
        getProgressDialog().dismiss();
        if (!isNew) {
            LockedWare lockedWare = LockedWare.get(ware.getFCode());
            showWare(content, lockedWare != null ? lockedWare.getUpdatedJSON() : null);
        } else {
            showWare(content, null);
        }
    }

    @Override
    public void onSuccessGetWareForCensus(WareFormResultContent content) {
    }

    @Override
    public void onSuccessPutCensus(Response<Object> response) {
    }

    @Override
    public void onFailureGetWare(FailureResult errors) {
        // A failed load closes the screen with the server's message; onError below closes it with
        // the generic message key.
        closeWithError(errors.getMessage());
    }

    @Override
    public void onError(Throwable throwable) {
        closeWithError("generic_error");
    }

    @Override
    protected void onFormEvent(MessageEvent event) {
        // The form posts OPEN_NEW_WARE_FORM with "params" for a new ware, and OPEN_EDIT_WARE_FORM
        // with "fCode" and "params" for an edit. Other event types are ignored here.
        if (event.getType() == MessageEventType.OPEN_NEW_WARE_FORM) {
            saveNewWare((Map<String, Object>) event.getExtraData().get("params"));
        } else if (event.getType() == MessageEventType.OPEN_EDIT_WARE_FORM) {
            saveWare((Integer) event.getExtraData().get("fCode"), (Map<String, Object>) event.getExtraData().get("params"));
        }
    }

    private void saveWare(Integer fCode, Map<String, Object> params) {
        JSONObject values = new JSONObject(params);
        // Once LockedWare reports the ware as saved offline, later edits also go into the local
        // copy even when a connection exists, instead of a PUT.
        if (!Utils.isDeviceConnected() || LockedWare.isSavedOffline(fCode)) {
            LockedWare.update(fCode, values.toString());
            Toasty.info(this, Language.getInstance().translate("Saved offline"), Toast.LENGTH_SHORT, false).show();
            afterSave();
            return;
        }
        try {
            JSONObject body = new JSONObject();
            // The request body wraps the field values under "ware".
            body.put("ware", values);
            getProgressDialog().show();
            ApiWare.updateWare(saveContract, fCode, body.toString());
        } catch (JSONException e) {
            Utils.logException(e);
        }
    }

    private void saveNewWare(Map<String, Object> params) {
        try {
            JSONObject values = new JSONObject(params);
            // A missing or JSON-null f_code becomes 0. The offline path below then replaces it
            // with a local code.
            if (!values.has("f_code") || values.isNull("f_code")) values.put("f_code", 0);
            if (!Utils.isDeviceConnected()) {
                saveNewWareOffline(values);
                return;
            }
            JSONObject body = new JSONObject();
            body.put("ware", values);
            getProgressDialog().show();
            ApiWare.createWare(saveContract, body.toString());
        } catch (JSONException e) {
            Utils.logException(e);
        }
    }

    /**
     * The copy gets an unused local negative code; the wares list sends it later with f_code 0.
     */
    private void saveNewWareOffline(JSONObject values) throws JSONException {
        // Negated seconds since the epoch. At 1,700,000,000 s the code is -1700000000; if a
        // LockedWare already has it, the loop steps down to -1700000001, and so on until a code is
        // free.
        int localCode = -(int) (System.currentTimeMillis() / 1000L);
        while (LockedWare.get(localCode) != null) localCode--;
        values.put("f_code", localCode);
        ware.setFCode(localCode);
        ware.setLock(2);
        // Title and description are set on the ware object, so the object JSON stored next carries
        // them.
        ware.setFTitle(values.optString("f_title", null));
        ware.setFDescription(values.optString("f_description", null));

        LockedWare lockedWare = new LockedWare(localCode, new Gson().toJson(ware), values.toString());
        // An empty stored form makes loadLockedWare treat this copy as having no form. Reopening
        // it online therefore locks it through ApiWare, and offline it closes with a warning.
        lockedWare.setObjJSON("");
        lockedWare.setHasBeenCreatedOffline(true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealmOrUpdate inserts the copy, or overwrites a stored object with the same
        // primary key, inside the transaction begun just above.
        realm.copyToRealmOrUpdate(lockedWare);
        realm.commitTransaction();
        realm.close();

        Toasty.info(this, Language.getInstance().translate("Saved offline"), Toast.LENGTH_SHORT, false).show();
        afterSave();
    }

    /**
     * Runs after a save succeeds online or is stored offline. It clears the session's
     * modified-field marks so they do not carry into the next form, then posts AFTER_SAVE_WARE and
     * RELOAD_LOCKED_LIST to EventBus listeners before closing.
     */
    private void afterSave() {
        Session.getCurrentModifiedFBinds().clear();
        EventBus.getDefault().post(new MessageEvent(MessageEventType.AFTER_SAVE_WARE));
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
        finish();
    }

    /**
     * createWare calls both onSuccessCreate variants; the screen closes on the first.
     */
    private final NewUpdateObjectContract saveContract = new NewUpdateObjectContract() {
        @Override
        public void onSuccessUpdate(Integer id) {
            getProgressDialog().dismiss();
            afterSave();
        }

        @Override
        public void onFailureUpdate(FailureResult errors) {
            getProgressDialog().dismiss();
            // A failed save only dismisses the dialog and shows the translated message; the screen
            // stays open so the save can be tried again.
            Toasty.error(WareForm.this, Language.getInstance().translate(errors.getMessage()), Toast.LENGTH_LONG, false).show();
        }

        @Override
        public void onError(Throwable throwable) {
            getProgressDialog().dismiss();
            Toasty.error(WareForm.this, Language.getInstance().translate("generic_error"), Toast.LENGTH_LONG, false).show();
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
            Toasty.error(WareForm.this, Language.getInstance().translate(errors.getMessage()), Toast.LENGTH_LONG, false).show();
        }
    };
}
