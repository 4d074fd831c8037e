/*
 * Shows the work orders tied to one asset, whose code arrives as the currentWareFCode intent
 * extra, and lets the user start, stop, open or create them. onCreate builds a shared JSON params
 * object holding module types, page size, page, search text and asset, and every list load sends
 * it through ApiWorkorder. The contract callbacks rebuild the adapter and, on the first load only,
 * prompt the user when zero or one order is found. Start, stop and lock requests record the
 * follow-up action in eventType, and the callbacks post that type on EventBus so onMessageEvent
 * reloads the list. Creating a new order builds its choices from offline phases, sign-in modules
 * and templates stored in Realm, then opens WorkorderForm; returning from that form finishes this
 * screen.
 */
package com.velmenia.mobile.views.activities.main;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.StartStopContract;
import com.velmenia.mobile.contract.WorkorderContract;
import com.velmenia.mobile.contract.WorkordersListContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.enums.ModuleType;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.enums.OptionMenuType;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.models.realm.OthTableItem;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wares.WaresListResultContent;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResultContent;
import com.velmenia.mobile.network.responses.workorders.WorkordersListContent;
import com.velmenia.mobile.utils.AppActivity;
import com.velmenia.mobile.utils.AppDividerItemDecoration;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.SerializationUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.adapters.WorkordersAdapter;
import com.velmenia.mobile.views.fragments.OptionsBottomSheetDialogFragment;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkordersByWareActivity extends AppActivity implements WorkorderContract, WorkordersListContract, StartStopContract {
    /**
     * Page size sent as per_page, and also the divisor when totalPages is derived from the record
     * count.
     */
    private static final Integer PER_PAGE = 5000;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.newItem) FloatingActionButton newItem;
    @BindView(R.id.rvDetail) RecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;
    private WorkordersAdapter workordersAdapter;
    private List<Workorder> workorders;
    private Workorder workorder;
    private OptionsBottomSheetDialogFragment bottomSheetDialogFragment;
    private ArrayList<String> options;
    private AppProgressDialog progressDialog;
    /**
     * Remembers which action started the current request; the start/stop callbacks post a
     * MessageEvent of this type, so it must be set before those API calls.
     */
    private MessageEventType eventType;
    private Realm realm;
    /**
     * Explicit reference to the activity for use inside anonymous listeners, where this would
     * refer to the listener object.
     */
    private WorkordersByWareActivity activity = this;
    /**
     * Asset code from the intent extra, 0 when the extra is absent. It is sent as the ware filter,
     * shown in the title, passed to new forms and used to look up the asset's selectors.
     */
    private Integer currentWareFCode;
    /**
     * True until the first list result is handled, so the empty and single-order prompts appear
     * once and not after searches or event-driven reloads.
     */
    private Boolean firstTime = true;
    /**
     * Request body reused by every list load; addProperty replaces an existing key, so changing
     * the search text just overwrites that member.
     */
    private JsonObject params = new JsonObject();
    private Integer totalPages = 1;
    private Integer currentPage = 1;
    /**
     * Set by openNewForm; onResume checks it so that coming back from the new-order form closes
     * this screen.
     */
    private boolean isCreatingANewTiketFromQR = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("velmeniaLog", "WorkordersByWareActivity -> onCreate");
        setContentView(R.layout.activity_workorder_detail);
        // Binds the @BindView fields, so it must run after setContentView and before any view is
        // touched.
        ButterKnife.bind(this);

        // Leaves onCreate before Realm, the dialog and the EventBus registration are set up, which
        // is why onDestroy checks realm for null.
        if (Utils.checkSessionActiveModulesIfNullOrEmpty(this)) {
            return;
        }

        this.realm = Realm.getDefaultInstance();

        this.progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);
        this.progressDialog.show();

        setSupportActionBar(toolbar);

        // Registered so that onMessageEvent receives refresh and destroy events, including those
        // this activity posts itself.
        EventBus.getDefault().register(this);

        params.addProperty("types", Session.getActiveModule().getFtype());
        params.addProperty("per_page", PER_PAGE);
        params.addProperty("page", currentPage);
        params.addProperty("search", "");

        Intent intent = getIntent();
        intent.getExtras();
        // Defaults to 0 when the extra is missing, and that 0 is then used as the asset filter and
        // in the title.
        currentWareFCode = intent.getIntExtra("currentWareFCode", 0);

        params.addProperty("ware", currentWareFCode);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setTitle(Language.getInstance().translate("Asset ID") + " " + currentWareFCode);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        workorders = new ArrayList<>();

        recyclerView.setAdapter(workordersAdapter);
        recyclerView.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        AppDividerItemDecoration divider = new AppDividerItemDecoration(this);
        recyclerView.addItemDecoration(divider);

        // Both branches wire the button to the same chooser. In the else branch it is hidden, and
        // onSuccessGetList makes it visible again when zero or one order is found on the first
        // load.
        if(Utils.isFloatingActionButtonToShow()) {
            newItem.setOnClickListener(v -> {
                showSelectNewWorkorderType();
            });
        } else {
            newItem.setOnClickListener(v -> showSelectNewWorkorderType());
            newItem.setVisibility(View.GONE);
        }

        // First load; the progress dialog shown above is dismissed by whichever list callback
        // answers, or right away when offline.
        loadWorkorders();
    }

    @Override
    protected void onDestroy() {
        // realm stays null when onCreate returned early
        if (realm != null) {
            realm.close();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is false on the first resume after onCreate, so this only fires after
        // openNewForm launched a form and the user came back.
        if (isCreatingANewTiketFromQR) {
            isCreatingANewTiketFromQR = false;
            finish();
        }
    }

    /**
     * Records each order flagged as locked by the current user in the local LockedWorkorder store;
     * orders in other states are left untouched.
     */
    private void setLockedWorkorders(List<Workorder> _workorders) {
        for (Workorder workorder : _workorders) {
            if (workorder.isLockedByMe()) {
                LockedWorkorder.lock(workorder);
            }
        }
    }

    /**
     * Sends params to ApiWorkorder with this activity as the WorkordersListContract, so the answer
     * is expected through onSuccessGetList or onFailureGetList. When offline nothing is requested
     * and the current list stays as it is.
     */
    private void loadWorkorders() {
        if (Utils.isDeviceConnected()) {
            if (progressDialog != null) {
                progressDialog.show();
            }

            // The session check is repeated because reloads also come from search and EventBus
            // events long after onCreate; returning here leaves the progress dialog showing.
            if (Utils.checkSessionActiveModulesIfNullOrEmpty(this)) {
                return;
            }

            ApiWorkorder.getWorkordersList(this, params);

        } else {
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    private void paginationInfoCallback(WaresListResultContent content) {
        // Page count from the total records: for example 12000 records with PER_PAGE 5000 gives
        // 12000 / 5000 rounded to 2, plus 1, so 3 pages.
        totalPages = Math.round(content.getPageContext().getTotalRecords() / PER_PAGE) + 1;
    }

    private void paginationInfoCallback(WorkordersListContent content) {
        // Same formula for the work order list result, the overload that onSuccessGetList calls.
        totalPages = Math.round(content.getPageContext().getTotalRecords() / PER_PAGE) + 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_top_menu, menu);
        //hide filter options item
        MenuItem actionViewItem = menu.findItem(R.id.icSearch);
        View v = (View) actionViewItem.getActionView();
        // The options entry of the shared detail menu is hidden on this screen.
        menu.findItem(R.id.nav_options).setVisible(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.icSearch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting overwrites the search member of params and reloads; returning false
                // leaves SearchView's default submit handling in place.
                params.addProperty("search", query);
                loadWorkorders();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view clears the filter so the reload returns the asset's full
                // list again.
                params.addProperty("search", "");
                loadWorkorders();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Finishes first and sets the exit animation, then lets the default back handling run.
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home arrow behaves like back; every item, handled or not, is reported as
            // consumed by returning true.
            onBackPressed();
        }

        return true;
    }

    /**
     * Builds the option list from the workorder field's lock state before showing the sheet: an
     * unlocked order gets Open and Lock, one locked by this user gets Undo (when its local copy is
     * updated) or Open, plus Unlock, and either gets Start or Stop depending on isWorking. When
     * isLocked is true none of this runs and the sheet is shown with whatever options it already
     * holds.
     */
    public void openBottomSheet(final MenuItem item) {
        options = new ArrayList<>();

        if (!workorder.isLocked()) {
            if (workorder.isUnlocked()) {
                options = new ArrayList<>();
                options.add("Open");
                options.add("Lock");
                bottomSheetDialogFragment.setOptions(options);

            } else if (workorder.isLockedByMe()) {
                options = new ArrayList<>();
                // Relies on a local LockedWorkorder record existing for orders locked by this
                // user, which setLockedWorkorders stores after each list load.
                LockedWorkorder lockedWorkorder = LockedWorkorder.get(workorder.getFCode());

                if (lockedWorkorder.isUpdated()) {
                    options.add("Undo");
                } else {
                    options.add("Open");
                }

                options.add("Unlock");
                bottomSheetDialogFragment.setOptions(options);
            }

            if (workorder.isWorking()) {
                options.add("Stop");
            } else {
                options.add("Start");
            }

            bottomSheetDialogFragment.setOptionMenuType(OptionMenuType.WORKORDER);
        }

        bottomSheetDialogFragment.show(getSupportFragmentManager(), "options");
    }

    @Override
    public void onSuccessGetList(final WorkordersListContent content) {
        // Each result replaces the list and the adapter entirely instead of appending, so reloads
        // never duplicate rows.
        workorders = new ArrayList<>();
        workordersAdapter = new WorkordersAdapter(this, (ArrayList<Workorder>) workorders, recyclerView);
        recyclerView.setAdapter(workordersAdapter);

        this.workorders.addAll(content.getWorkorders());
        paginationInfoCallback(content);
        setLockedWorkorders(this.workorders);
        workordersAdapter.notifyDataSetChanged();

        // On the first result only: no orders offers to create one, with NO closing the screen,
        // and exactly one order offers a quick start, stop or open. Later loads skip both prompts.
        if (firstTime && workorders.isEmpty()) {
            newItem.setVisibility(View.VISIBLE);
            final AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(Language.getInstance().translate("Warning"));
            alert.setMessage(Language.getInstance().translate("No work order found for this asset. Do you want create a new one?"));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, Language.getInstance().translate("YES"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showSelectNewWorkorderType();
                    dialog.dismiss();
                }
            });

            alert.setButton(AlertDialog.BUTTON_NEGATIVE, Language.getInstance().translate("NO"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            alert.show();

        } else if (firstTime && workorders.size() == 1) {
            newItem.setVisibility(View.VISIBLE);

            // This local shadows the field, and the listeners below capture this one.
            Workorder workorder = workorders.get(0);
            final AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(Language.getInstance().translate("Alert"));

            if (workorder.isWorking()) {
                alert.setMessage(Language.getInstance().translate("Found WO for this asset. Do you want stop or open this workorder?"));
            } else {
                alert.setMessage(Language.getInstance().translate("Found WO for this asset. Do you want start or open this workorder?"));
            }

            if (workorder.isWorking()) {
                alert.setButton(AlertDialog.BUTTON_POSITIVE, Language.getInstance().translate("Stop"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // eventType is set so onSuccessStartStop or onFailureStartStop posts
                        // START_STOP_WORKORDER, which makes onMessageEvent reload the list.
                        eventType = MessageEventType.START_STOP_WORKORDER;
                        Session.setSelectedOptionsWorkorder(workorder);
                        // Time in whole seconds since the epoch, e.g. 1234567890123 ms becomes
                        // 1234567890, sent as an int.
                        Long unixTime = System.currentTimeMillis() / 1000L;
                        if (!Utils.isDeviceConnected() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ApiWorkorder.stopWorkorder(activity, workorder.getFCode(), unixTime.intValue());
                        dialog.dismiss();
                    }
                });
            } else {
                alert.setButton(AlertDialog.BUTTON_POSITIVE, Language.getInstance().translate("Start"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eventType = MessageEventType.START_STOP_WORKORDER;
                        Session.setSelectedOptionsWorkorder(workorder);
                        Long unixTime = System.currentTimeMillis() / 1000L;
                        if (!Utils.isDeviceConnected() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ApiWorkorder.startWorkorder(activity, workorder.getFCode(), unixTime.intValue(), null);
                        dialog.dismiss();
                    }
                });
            }

            // Online, Open first locks the order through the API, and onSuccessGetWorkorder then
            // opens the edit form with the order kept in Session. Offline, it posts
            // OPEN_EDIT_WORKORDER_FORM with the order in the extras, a type that onMessageEvent
            // here does not handle.
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, Language.getInstance().translate("Open"), (dialog, which) -> {
                eventType = MessageEventType.OPEN_EDIT_WORKORDER_FORM;

                if (Utils.isDeviceConnected()) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }

                    Session.setSelectedOptionsWorkorder(workorder);
                    ApiWorkorder.lockWorkorder(activity, workorder);

                } else {
                    MessageEvent event = new MessageEvent(eventType);
                    event.getExtraData().put("workorder", workorder);
                    EventBus.getDefault().post(event);
                }

                dialog.dismiss();
            });

            alert.show();
        }

        // Cleared after any result, empty or not, so the prompts never repeat for this activity
        // instance.
        firstTime = false;
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Builds the list of new-order types from offline data: phase types allowed by the workorders
     * module, then templates whose selectors match this asset. One choice opens the form directly;
     * otherwise a single-choice dialog is shown. A JSONException from any stored JSON only prints
     * the stack trace and shows nothing.
     */
    private void showSelectNewWorkorderType() {

// Get Phases offline
        OfflineJSON phasesOffline = OfflineJSON.getByType(realm, OfflineJSONType.PHASES);
        try {
            OfflineJSON phasesOfflineJson = phasesOffline;
            // Empty default used when the sign-in data has no module with table WORKORDERS and
            // type mbList.
            com.velmenia.mobile.models.Module moduleWorkorders = new com.velmenia.mobile.models.Module();

// Get signin offline
            OfflineJSON offlineSignin = OfflineJSON.getByType(realm, OfflineJSONType.SIGNIN);
            JSONObject jsonObj = new JSONObject(offlineSignin.getJson());
            JSONArray arrayModules = jsonObj.getJSONObject("result").getJSONArray("modules");
            for(int i=0;i<arrayModules.length();i++){
                com.velmenia.mobile.models.Module module = new Gson().fromJson(arrayModules.get(i).toString(),com.velmenia.mobile.models.Module.class);
                // Keeps the first module that is both the WORKORDERS table and of type mbList.
                if(!"WORKORDERS".equals(module.getTable()) || !"mbList".equals(module.getType())) continue;
                moduleWorkorders = module;
                break;
            }

            JSONObject obj = new JSONObject(phasesOfflineJson.getJson());
            JSONArray mArray = obj.getJSONObject("result").getJSONObject("typeMap").getJSONArray("WORKORDERS");
            JSONArray jsonTemplates = SerializationUtils.getJSONTemplates();
            String correctiveType = "0";

            final ArrayList<String> phasesSelections = new ArrayList<String>();
            final ArrayList<String> phasesSelectionsIds = new ArrayList<String>();
            // Each phase object maps type ids to names. A key whose name is corrective, in any
            // case, becomes correctiveType (the last such key wins, "0" if none). A key listed in
            // the module's CTypes becomes a selectable entry with its translated name as label and
            // the key as id.
            for(int i=0; i < mArray.length(); i++) {
                JSONObject phase = mArray.getJSONObject(i);
                Iterator<?> keys = phase.keys();
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    String value = phase.getString(key).toLowerCase();

                    if (value.equals("corrective")) {
                        correctiveType = key;
                    }

                    for(int j=0;j<moduleWorkorders.getCTypes().length;j++){
                        if (key.equals(moduleWorkorders.getCTypes()[j])) {
                            phasesSelections.add(Language.getInstance().translate(phase.getString(key)));
                            phasesSelectionsIds.add(key);
                        }
                    }
                }
            }

            // Selectors assigned to this asset; left null when the query throws, which makes
            // isTemplateToAdd reject every template.
            RealmResults<OthTableItem> wareSelectors = null;
            try {
                wareSelectors = realm.where(OthTableItem.class).equalTo("f_type", Utils.OTH_TABLE_WARE_SELECTORS).equalTo("f_id", "" + currentWareFCode).findAll();
            } catch (Exception e) {

            }

            for(int i=0; i < jsonTemplates.length(); i++) {
                JSONObject template = jsonTemplates.getJSONObject(i);
                // f_code is read as text and stripped of ".0", e.g. "12.0" becomes "12", the form
                // used as f_id when looking up template selectors.
                String code = template.getString("f_code").replace(".0", "");
                String title = template.has("f_title") ? template.getString("f_title") : "";

                // The title falls back to the field named by the module's first bind, then to
                // Template plus the code, e.g. Template 12.
                if (title.isEmpty()) {
                    String transKey = Utils.getFirstBindForModule(ModuleType.WORKORDER);

                    if (!transKey.isEmpty() && template.has(transKey)) {
                        title = template.getString(transKey);
                    }
                }

                title = title.isEmpty() ? "Template " + code : title;

                if (!title.isEmpty()) {
                    RealmResults<OthTableItem> templateWorkorders = null;
                    try {
                        templateWorkorders = realm.where(OthTableItem.class).equalTo("f_type", Utils.OTH_TABLE_WORKORDER_SELECTORS).equalTo("f_id", "" + code).findAll();
                    } catch (Exception e) {

                    }

                    if (isTemplateToAdd(wareSelectors, templateWorkorders)) {
                        phasesSelections.add(title);
                        // Template ids join the template code and the corrective phase key, e.g.
                        // "12-3" for code 12 and corrective key 3, so openNewForm passes both
                        // through f_type_id.
                        phasesSelectionsIds.add(code + "-" + correctiveType);
                    }
                }
            }

            // Exactly one choice skips the dialog; zero choices still opens a dialog with an empty
            // list.
            if (phasesSelections.size() == 1) {
                openNewForm(phasesSelectionsIds.get(0));

            } else {
                final MaterialDialog.Builder adb = new MaterialDialog.Builder(this);
                adb.title(Language.getInstance().translate(Language.getInstance().translate("Select")));
                adb.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The tapped position is mapped to its id, so entries sharing a title
                        // keep their own ids.
                        String selectedStringId = phasesSelectionsIds.get(which);
                        openNewForm(selectedStringId);
                        return false;
                    }
                });

                adb.items(phasesSelections);
                adb.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when both result sets are non-empty and, for each distinct non-null selector type
     * among the template's selectors, the asset has a selector of that type with the same
     * f_selector_id. For example, template (A, s1) against asset (A, s1), (B, s2) passes; against
     * asset (A, s9) it fails, and a type the asset lacks fails too.
     */
    private boolean isTemplateToAdd(RealmResults<OthTableItem> wareSelectors, RealmResults<OthTableItem> templateWorkorders) {
        if (wareSelectors == null || templateWorkorders == null || wareSelectors.size() == 0 || templateWorkorders.size() == 0) return false;

        List<String> added = new ArrayList<>();

        for (int i = 0; i < templateWorkorders.size(); i++) {
            OthTableItem templateWorkorder = templateWorkorders.get(i);
            String selectorTypeID = templateWorkorder.getSelector_type_id();

            // Template rows with no type are ignored, and once a type has matched its later rows
            // are skipped, so a template with (A, s1) and (A, s2) passes for an asset holding only
            // (A, s1). If every row has a null type the method returns true.
            if (selectorTypeID == null || added.contains(selectorTypeID)) {
                continue;
            }

            boolean selectorModuleTypeFound = false;

            for (int j = 0; j < wareSelectors.size(); j++) {
                OthTableItem wareSelector = wareSelectors.get(j);

                if (wareSelector.getSelector_type_id() != null && wareSelector.getSelector_type_id().equals(selectorTypeID)) {
                    selectorModuleTypeFound = true;
                    break;
                }
            }

            // Early false when the asset has no selector of this type at all.
            if (!selectorModuleTypeFound) {
                return false;
            }

            boolean selectorModuleTypeMatch = false;

            for (int j = 0; j < wareSelectors.size(); j++) {
                OthTableItem wareSelector = wareSelectors.get(j);

                if (wareSelector.getSelector_type_id() != null && wareSelector.getSelector_type_id().equals(selectorTypeID) && wareSelector.getF_selector_id().equals(templateWorkorder.getF_selector_id())) {
                    if (!added.contains(selectorTypeID)) added.add(selectorTypeID);
                    selectorModuleTypeMatch = true;
                    break;
                }
            }

            // The type exists on the asset but only with a different selector id, so the template
            // is rejected.
            if (!selectorModuleTypeMatch) {
                return  false;
            }
        }

        return true;
    }

    /**
     * Opens a new-order form for this asset with the chosen type id, either a phase key or a
     * template code joined with the corrective key, and marks this screen to finish once the user
     * returns.
     */
    private void openNewForm(String type) {
        Intent newWorkorderIntent = new Intent(activity, WorkorderForm.class);
        newWorkorderIntent.putExtra("_wares", currentWareFCode);
        newWorkorderIntent.putExtra("f_type_id", type);
        startActivity(newWorkorderIntent);
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_still);

        isCreatingANewTiketFromQR = true;
    }

    @Override
    public void onFailureGetList(FailureResult result) {
        // The warning is shown inside the null check, so it appears only when the dialog exists.
        if (progressDialog != null) {
            progressDialog.dismiss();
            Toasty.warning(this, result.getMessage(), Toast.LENGTH_LONG, false).show();
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Every refresh-type event resets currentPage to 1 and reloads with the current params;
        // SEARCH_PERFORMED first stores the text from the event's search_text extra. Types not
        // listed, such as OPEN_EDIT_WORKORDER_FORM, are ignored here.
        switch(event.getType()) {
            case START_STOP_WORKORDER:
                currentPage = 1; //Restart
                loadWorkorders();
                break;
            case LOCKED_WORKODER_CHANGED:
                currentPage = 1; //Restart
                loadWorkorders();
                break;
            case OPEN_WORKORDER:
                currentPage = 1; //Restart
                loadWorkorders();
                break;
            case AFTER_SAVE_WORKORDER:
                currentPage = 1; //Restart
                loadWorkorders();
                break;
            case SEARCH_PERFORMED:
                currentPage = 1; //Restart
                params.addProperty("search", "" + event.getExtraData().get("search_text"));
                loadWorkorders();
                break;

            case DESTROY:
                try {
                    // Finishes this screen; any exception from finish is swallowed.
                    finish();
                } catch (Exception e) {

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccessStartStop(Integer id, Date startTime) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // A start time means the order was started and is recorded with that time in
        // LockedWorkorder; null means it was stopped.
        if (startTime != null) {
            LockedWorkorder.start(id, startTime);
        } else {
            LockedWorkorder.stop(id);
        }

        // Posts the stored eventType, which for start and stop is START_STOP_WORKORDER and
        // triggers a reload through onMessageEvent.
        EventBus.getDefault().post(new MessageEvent(eventType));
    }

    @Override
    public void onFailureStartStop(FailureResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The event is posted on failure as well, so the list is reloaded even when the request
        // failed.
        EventBus.getDefault().post(new MessageEvent(eventType));
        Toasty.warning(this, result.getMessage(), Toast.LENGTH_LONG, false).show();
    }

    @Override
    public void onSuccessGetWorkorder(WorkorderFormResultContent success) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Requires the order saved in Session before the request; it is marked with lock 2, stored
        // locally and then removed from Session.
        Workorder workorder = Session.getSelectedOptionsWorkorder();
        workorder.setLock(2);
        LockedWorkorder.lock(workorder);
        Session.setSelectedOptionsWorkorder(null);

        // The form opens only when the request came from the Open choice; otherwise the lock is
        // just recorded.
        if (eventType == MessageEventType.OPEN_EDIT_WORKORDER_FORM) {
            Intent workorderFormIntent = new Intent(activity, WorkorderForm.class);
            workorderFormIntent.putExtra("workorder", workorder);
            workorderFormIntent.putExtra("edit_form", true);
            startActivity(workorderFormIntent);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
        }
    }

    @Override
    public void onFailureGetWorkorder(FailureResult failure) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Toasty.warning(this, failure.getMessage(), Toast.LENGTH_LONG, false).show();
    }

    @Override
    public void onError(Throwable throwable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // String.valueOf turns a null message into the text null.
        Log.e("API ERROR", String.valueOf(throwable.getMessage()));
    }

    /**
     * Phase results are not used here; the chooser reads phases from offline storage instead.
     */
    @Override
    public void onSuccessGetPhases(ExitPhasesResult result) {

    }

    @Override
    public void onFailureGetPhases(FailureResult result) {
        // Only closes the progress dialog; no message is shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
