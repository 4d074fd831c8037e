/*
 * Shows the current user's profile as an editable form built from the PROFILE module's user form
 * definition, with all form state kept in the shared Session value and display maps. onCreateView
 * copies the current user into those maps and fills the raw and display values of each SELECT,
 * TEXT and DATEPICKER field. It then stores the field list, builds a FormAdapter and may start a
 * location fix. When the adapter reports select changes, the module's field list is rewritten and
 * the adapter is rebuilt. An UPDATE_PROFILE event on EventBus sends its parameter map to
 * ApiUser.updateUser, and a DESTROY event finishes the host activity.
 */
package com.velmenia.mobile.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velmenia.mobile.R;
import com.velmenia.mobile.interfaces.OnFormPickListRemoved;
import com.velmenia.mobile.interfaces.OnFormSelectChanged;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormOption;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Priority;
import com.velmenia.mobile.models.enums.FieldType;
import com.velmenia.mobile.models.enums.ModuleType;
import com.velmenia.mobile.network.calls.ApiUser;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.adapters.FormAdapter;
import com.velmenia.mobile.views.widgets.GeoLocFormCardItem;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked"})
public class ProfileFragment extends Fragment implements OnFormSelectChanged, OnFormPickListRemoved {

    @BindView(R.id.rvProfile)
    RecyclerView recyclerView;

    private View view;
    private FormAdapter formAdapter;

    public ProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the view field across configuration changes, so
        // onCreateView can return the cached view without rebuilding the form or registering with
        // EventBus a second time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // All setup runs only for the first view of this instance, so the EventBus registration
        // here is matched once by the unregister in onDestroy.
        if (view == null) {
            view = inflater.inflate(R.layout.profile_layout, container, false);
            ButterKnife.bind(this, view);
            setHasOptionsMenu(true);
            EventBus.getDefault().register(this);

            // The value map is emptied before it is refilled so that values from a previously
            // opened form do not leak into the profile.
            Session.getCurrentFormValues().clear();
            com.velmenia.mobile.models.Module module = Session.getModuleByType(ModuleType.PROFILE);

            Session.getCurrentFormValues().put("f_timestamp", "" + Session.getCurrentUser().get("f_timestamp"));

            //Phase field is left out of the form
            String phaseField = module.getPhaseField();

            List<FormField> updatedFormList = new ArrayList<>();
            for (String key : Session.getCurrentUser().keySet()) {
                Session.getCurrentFormValues().put(key, Session.getCurrentUser().get(key));
            }

            // Both maps are replaced by their Utils.reformatTypes results, so later
            // getCurrentFormValues calls in this method write into the reformatted maps.
            Session.setCurrentFormValues(Utils.reformatTypes(Session.getCurrentFormValues()));
            Session.setCurrentFormDisplayValues(Utils.reformatTypes(Session.getCurrentFormDisplayValues()));

            for (FormField updatedField : module.getUserForm()) {
                // String concatenation turns a missing user value into the text "null", which the
                // init helpers below map back to an empty value.
                Session.getCurrentFormValues().put(updatedField.getFBind(), "" + Session.getCurrentUser().get(updatedField.getFBind()));

                // The phase field still gets its raw value above but is kept out of
                // updatedFormList, so it is never shown.
                if (updatedField.getFInstanceName().equals(phaseField)) continue;

                //PickList
                if (updatedField.getFTypeInherit().equals(FieldType.SELECT.getValue())) {
                    // A SELECT with no user value is stored as "" instead of "null", which lets
                    // initSelectFormFieldData fall back to an option already marked active.
                    if (Session.getCurrentUser().get(updatedField.getFBind()) == null) Session.getCurrentFormValues().put(updatedField.getFBind(), "");
                    //Priority picklists take their options from the session priorities
                    if (updatedField.getFServer() != null && updatedField.getFServer().equals("select/get-wo-priorities")) {
                        List<FormOption> options = new ArrayList<>();
                        for (Priority priority : Session.getPriorities().values()) {
                            FormOption option = new FormOption();
                            option.setLabel(priority.getfTitle());
                            // Priority values must be numeric strings; for example, a priority
                            // value of "3" becomes option value 3 and later matches a stored user
                            // value of "3" by its string form.
                            option.setValue(Integer.parseInt(priority.getFcActionPriorityValue()));
                            options.add(option);
                        }
                        updatedField.setfOptions(options);
                        String value = Objects.toString(Session.getCurrentUser().get(updatedField.getFBind()), "");
                        initSelectFormFieldData(updatedField.getFBind(), options, StringUtils.isEmpty(value) ? "" : value);
                    } else {
                        String value = Objects.toString(Session.getCurrentUser().get(updatedField.getFBind()), "");
                        initSelectFormFieldData(updatedField.getFBind(), updatedField.getfOptions(), StringUtils.isEmpty(value) ? "" : value);
                    }
                }

                //Text
                else if (updatedField.getFTypeInherit().equals(FieldType.TEXT.getValue()))
                {
                    // The text comes from the value map rather than straight from the user, so a
                    // missing value arrives as "null" and initTextFormFieldData stores "" for both
                    // maps.
                    Object field = Session.getCurrentFormValues().get(updatedField.getFBind());
                    if (field != null) {
                        initTextFormFieldData(updatedField.getFBind(), "" + Session.getCurrentFormValues().get(updatedField.getFBind()));
                    } else {
                        initTextFormFieldData(updatedField.getFBind(), "");
                    }
                }

                //Date
                else if (updatedField.getFTypeInherit().equals(FieldType.DATEPICKER.getValue())) {
                    Object field = Session.getCurrentFormValues().get(updatedField.getFBind());
                    if (field != null) {
                        initDateTimeFormFieldData(updatedField.getFBind(), "" + field);
                    } else {
                        initDateTimeFormFieldData(updatedField.getFBind(), "");
                    }
                }

                updatedFormList.add(updatedField);
            }

            // The stored list omits the phase field, while loadFormAdapter builds its rows from
            // the module's full user form through Utils.getCompleteForm.
            Session.setCurrentFormFields(updatedFormList);
            loadFormAdapter(true, 0);
            // Must run after setCurrentFormFields, since it scans that list, and after the adapter is built.
            doPreActions();
        }

        return view;
    }

    // Each call builds a new adapter and layout manager, and position is the row scrolled to,
    // offset by 10 pixels from the top. Nothing happens while the fragment has no context.
    private void loadFormAdapter(boolean isFirstTime, int position) {
        if (getContext() != null) {
            recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 30);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(6, 30);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(7, 30);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(60, 30);

            ArrayList<FormField> updatedFormField = Utils.getCompleteForm(Session.getModuleByType(ModuleType.PROFILE).getUserForm());
            formAdapter = new FormAdapter(updatedFormField, getContext(), null, this, this);
            recyclerView.setAdapter(formAdapter);
            recyclerView.setHasFixedSize(true);

            // Only the first build runs the on-change triggers. Rebuilds from onFormSelectChanged
            // pass false, so the triggers run once per view creation.
            if (isFirstTime && updatedFormField != null) {
                Utils.checkOnChangeTriggers(updatedFormField, this);
            }

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mLayoutManager.scrollToPositionWithOffset(position, 10);
            recyclerView.setLayoutManager(mLayoutManager);
        }
    }

    // For every field bound to fc_latitude, a location fix is started only when no GEO_LOC field
    // with that bind exists in the stored list. Without an activity, nothing is started.
    private void doPreActions() {
        if (getActivity() != null) {
            for (FormField field : Session.getCurrentFormFields()) {
                if (field.getFBind() != null && field.getFBind().equals("fc_latitude")) {
                    GeoLocFormCardItem mGeoLocFormManagerItem = new GeoLocFormCardItem(getActivity(), formAdapter);
                    boolean listOfFormFieldsContainsLatitude = Utils.listOfFormFieldContainsFBindOfType(Session.getCurrentFormFields(), "fc_latitude", FieldType.GEO_LOC);
                    if (!listOfFormFieldsContainsLatitude) {
                        mGeoLocFormManagerItem.startGeoLocFix();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (formAdapter != null) {
            // formAdapter is still null if the view was never built without a context, hence the
            // check.
            formAdapter.destroyTempFiles();
        }
        EventBus.getDefault().unregister(this);
        // The shared set of modified binds is cleared so the next form starts without leftover
        // edits.
        Session.getCurrentModifiedFBinds().clear();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item_search = menu.findItem(R.id.icSearch);
        MenuItem icCamera = menu.findItem(R.id.icCamera);

        if (item_search != null) {
            item_search.setVisible(false);
        }

        if (icCamera != null) {
            icCamera.setVisible(false);
        }
    }

    // A form value is written only for a matching option. An option matches when its value, as a
    // string, equals codeValue, or when codeValue is empty and the option is already active (&&
    // binds tighter than ||). Each match overwrites the previous one, so the last match wins. For
    // example, with options 1 and 2 and codeValue "2", only option 2 is written and marked active.
    public void initSelectFormFieldData(String label, List<FormOption> options, String codeValue) {
        if (options.isEmpty()) {
            Session.getCurrentFormDisplayValues().put(label, "");
        } else {
            for (FormOption option : options) {
                if (("" + option.getValue()).equals(codeValue) || StringUtils.isEmpty(codeValue) && option.isActive()) {
                    Session.getCurrentFormDisplayValues().put(label, option.getLabel());
                    Session.getCurrentFormValues().put(label, ""+option.getValue());
                    option.setActive(true);
                }
            }
        }
    }

    public void initTextFormFieldData(String label, String value) {
        // The literal "null" comes from string concatenation in onCreateView and stands for a
        // missing value here.
        if (value.equals("null")) {
            Session.getCurrentFormDisplayValues().put(label, "");
            Session.getCurrentFormValues().put(label, "");
        } else {
            Session.getCurrentFormDisplayValues().put(label, value);
            Session.getCurrentFormValues().put(label, value);
        }
    }

    public void initDateTimeFormFieldData(String label, String value) {
        // Unlike text fields, a missing date stores null as the raw value and "" as the display
        // text. Any other value is treated as a timestamp and formatted for display.
        if (value.equals("null")) {
            Session.getCurrentFormDisplayValues().put(label, "");
            Session.getCurrentFormValues().put(label, null);
        } else {
            Session.getCurrentFormDisplayValues().put(label, Utils.getFormattedDateFromTimestamp(value));
            Session.getCurrentFormValues().put(label, value);
        }
    }

    // Works only while attached to a MainActivity, since it casts the activity for the progress
    // dialog and the API call. The map is sent as {"user": {...}}, and the user id is the current
    // user's f_code, which must parse as an integer. Offline, only a warning toast is shown.
    private void apiUpdateProfile(Map<String, Object> map) {
        if (getActivity() != null) {
            if (Utils.isDeviceConnected()) {
                try {
                    JSONObject updatedUser = new JSONObject(map);
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("user", updatedUser);
                    ((MainActivity) getActivity()).getProgressDialog().show();
                    ApiUser.updateUser((MainActivity) getActivity(), Integer.valueOf(String.valueOf(Session.getCurrentUser().get("f_code"))), requestBody.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (getContext() != null) {
                    Toasty.warning(getContext(), "No internet connection", Toast.LENGTH_LONG, false).show();
                }
            }
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Every posted MessageEvent reaches this subscriber. Only DESTROY and UPDATE_PROFILE are
        // handled, and other types are ignored.
        switch (event.getType()) {
            case DESTROY:
                try {
                    // Any exception from finishing, such as when no activity is attached, is
                    // swallowed.
                    getActivity().finish();
                } catch (Exception e) {
                }
                break;
            case UPDATE_PROFILE:
                // An UPDATE_PROFILE event must carry a Map<String, Object> under "params" in its
                // extra data.
                apiUpdateProfile((Map<String, Object>) event.getExtraData().get("params"));
                break;
        }
    }

    public void performSave() {
        // This requires the adapter, which exists only after onCreateView has run with a context.
        formAdapter.performSave();
    }

    public void updateForm() {
        if (getActivity() != null) {
            // Posting to the UI thread lets callers on background threads request a refresh.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    formAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public String getCurrentItem() {
        // Parsing and re-printing normalises the user code, so for example "007" becomes "7". A
        // non-numeric f_code throws NumberFormatException.
        return "" + Integer.valueOf(String.valueOf(Session.getCurrentUser().get("f_code")));
    }

    @Override
    public void onFormSelectChanged(JSONObject jsonObject, int position) {
        // Get the updated list of formFields.
        List<FormField> updatedFormFields = Utils.getUpdatedListFromOnFormSelectChanged(
                Session.getModuleByType(ModuleType.PROFILE).getUserForm(),
                jsonObject
        );
        //Update the list in the Profile Module Object
        Session.getModuleByType(ModuleType.PROFILE).setUserFormFieldList(updatedFormFields);

        // Initialize the Adapter with the provided FormFields list.
        loadFormAdapter(false, position);
        // The adapter was just rebuilt at position so the user stays near the changed field.
        formAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFormPickListRemoved(FormField field) {
        //Do nothing
    }

    @Override
    public void onFormSelectChanged(List<JSONObject> jsonObjectList) {
        // Each JSON object is applied in order to the result of the previous one. An object that
        // throws is skipped, and the list keeps the last good result.
        List<FormField> updatedFormFields = Session.getModuleByType(ModuleType.PROFILE).getUserForm();
        // Get the updated list of formFields.
        for (int i = 0; i < jsonObjectList.size(); i++) {
            try {
                updatedFormFields = Utils.getUpdatedListFromOnFormSelectChanged(
                        updatedFormFields,
                        jsonObjectList.get(i)
                );
            } catch (Exception e) {
            }
        }

        //Update the list in the Profile Module Object
        Session.getModuleByType(ModuleType.PROFILE).setUserFormFieldList(updatedFormFields);

        // Initialize the Adapter with the provided FormFields list.
        loadFormAdapter(false, 0);
        // Unlike the single-change handler, this rebuild always scrolls back to the first row.
        formAdapter.notifyDataSetChanged();
    }



    // Returns the bind key under which the profile form holds the avatar value.
    public String getAvatarBind() {
        return "fc_usr_avatar";
    }
}
