/*
 * Shows a paged list of the workorders or wares whose parent is the item passed in the launching
 * Intent, with the "bundleKey" extra choosing which kind. onCreate fills the shared params JSON
 * (per_page, page, search, parent, types) and calls loadWorkorders or loadWares. Those send the
 * request through ApiWorkorder or ApiWare with this activity as the callback. onSuccessGetList
 * then appends the results, recomputes totalPages and refreshes the adapter. Scrolling to the end,
 * applying or clearing a filter, and EventBus messages all reset or advance currentPage and reload
 * through the same two loaders, while isLoading keeps page requests from overlapping.
 */
package com.velmenia.mobile.views.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.WaresListContract;
import com.velmenia.mobile.contract.WorkordersListContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.OptionMenuType;
import com.velmenia.mobile.models.realm.LockedWare;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.network.calls.ApiWare;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wares.WaresListResultContent;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;
import com.velmenia.mobile.network.responses.workorders.WorkordersListContent;
import com.velmenia.mobile.utils.AppActivity;
import com.velmenia.mobile.utils.AppDividerItemDecoration;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.FilterActivity;
import com.velmenia.mobile.views.activities.form.WareForm;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.adapters.WaresAdapter;
import com.velmenia.mobile.views.adapters.WorkordersAdapter;
import com.velmenia.mobile.views.fragments.OptionsBottomSheetDialogFragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ItemDetail extends AppActivity implements WaresListContract, WorkordersListContract {

    /**
     * One request body reused by every load; "page", "search" and "filters" are overwritten in
     * place, so each later request, including scroll paging, carries whatever search and filter
     * were last set.
     */
    private JsonObject params = new JsonObject();

    /**
     * Page size sent as per_page, and also the smallest loaded item count at which the scroll
     * listener will ask for another page.
     */
    private static final Integer PER_PAGE = 40;
    /**
     * currentPage is 1-based; totalPages starts at 1 so no second page is requested until a
     * response has set the real count.
     */
    private Integer currentPage = 1, totalPages = 1;
    /**
     * True from the moment a loader sends its request until a success, failure or error callback
     * clears it.
     */
    private Boolean isLoading = false;

    @BindView(R.id.rvDetail)
    RecyclerView recyclerView;

    @BindView(R.id.newItem)
    FloatingActionButton newItem;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private LinearLayoutManager linearLayoutManager;

    private Workorder currentWorkorder, selectedWorkorder, workorder;
    /**
     * Backing list shared with workordersAdapter; on page 1 both the list and the adapter are
     * replaced, later pages append to it.
     */
    private List<Workorder> workorders;

    private Ware currentWare, selectedWare, ware;
    private List<Ware> wares;

    private OptionsBottomSheetDialogFragment bottomSheetDialogFragment;

    private WaresAdapter waresAdapter;
    private WorkordersAdapter workordersAdapter;

    /**
     * Chosen once in onCreate; every method uses it to pick the workorder path or the ware path.
     */
    private OptionMenuType type;

    private MenuItem filter;
    private MenuItem menuOptions;
    private MenuItem deleteFilter;

    private AppProgressDialog progressDialog;

    private ArrayList<String> options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_detail);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        //abilitazione * disabilitazione dei tasti
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the session check returns true, setup stops here, so there is no dialog, no
        // EventBus registration and no load.
        if (Utils.checkSessionActiveModulesIfNullOrEmpty(this)) {
            return;
        }

        progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);
        progressDialog.show();

        newItem.setVisibility(View.GONE);

        // Registers so that onMessageEvent receives events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        //Preparazione paginazione
        params.addProperty("per_page", PER_PAGE);
        params.addProperty("page", currentPage);
        params.addProperty("search", "");

        //Ottieni i dati dalla bundle e popola params
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // bundleKey must be present: it both selects the type and is the extras key holding the
        // parent item. Any value other than "workorder" selects the ware path.
        String bundleKey = intent.getStringExtra("bundleKey");

        if (bundleKey.equals("workorder")) {
            type = OptionMenuType.WORKORDER;
        } else {
            type = OptionMenuType.WARE;
        }

        wares = new ArrayList<>();
        workorders = new ArrayList<>();

        if (type.equals(OptionMenuType.WORKORDER)) {

            currentWorkorder = (Workorder) bundle.getSerializable(bundleKey);
            workordersAdapter = new WorkordersAdapter(this, workorders, recyclerView);
            recyclerView.setAdapter(workordersAdapter);

            if (currentWorkorder != null) {

                // The parent item's code filters the list to its children; when there is no parent
                // item, 0 is sent instead.
                params.addProperty("parent", currentWorkorder.getFCode());
                String workorderTitle = currentWorkorder.getFirstLayoutMask();

                // An empty layout mask falls back to the translated "WO ID" plus the code;
                // otherwise the title is the translated "WO" plus the mask.
                if (workorderTitle.isEmpty()) {
                    getSupportActionBar().setTitle(Language.getInstance().translate("WO ID") + " " + currentWorkorder.getFCode());
                } else {
                    getSupportActionBar().setTitle(Language.getInstance().translate("WO") + " " + workorderTitle);
                }

            } else {
                params.addProperty("parent", 0);
            }

            bottomSheetDialogFragment = new OptionsBottomSheetDialogFragment(currentWorkorder);
            params.addProperty("types", Session.getActiveModule().getFtype());
            loadWorkorders();

        } else {

            currentWare = (Ware) bundle.getSerializable(bundleKey);
            waresAdapter = new WaresAdapter(this, wares, recyclerView);
            recyclerView.setAdapter(waresAdapter);

            if (currentWare != null) {

                params.addProperty("parent", currentWare.getFCode());

                // The category is lowercased to build a "types.<category>" translation key. For
                // example, a translation of "pump" gives waresId "Pump ID". substring(0,1)
                // requires the translation to be non-empty.
                String waresDetailKey = Language.getInstance().translate("types." + currentWare.getFCategory().toLowerCase());
                String waresId = waresDetailKey.substring(0,1).toUpperCase() + waresDetailKey.substring(1) + " ID";
                String wareTitle = currentWare.getFirstLayoutMask();

                if (wareTitle.isEmpty()) {
                    getSupportActionBar().setTitle(waresId + " " + currentWare.getFCode());
                } else {
                    waresDetailKey = Language.getInstance().translate("types." + currentWare.getFCategory().toLowerCase());
                    String waresTitle = waresDetailKey.substring(0,1).toUpperCase() + waresDetailKey.substring(1) + " ";
                    getSupportActionBar().setTitle(waresTitle + wareTitle);
                }

            } else {
                params.addProperty("parent", 0);
            }

            bottomSheetDialogFragment = new OptionsBottomSheetDialogFragment(currentWare);
            params.addProperty("types", Session.getActiveModule().getFtype());
            loadWares();
        }

        // The layout manager is stored in a field because the scroll listener reads positions from
        // it.
        recyclerView.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new AppDividerItemDecoration(this));
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);

        // Opens an empty form for the current type; no extras are passed.
        newItem.setOnClickListener(view -> {

            if (type.equals(OptionMenuType.WORKORDER)) {

                Intent intentNewWorkorder = new Intent(this, WorkorderForm.class);

                startActivity(intentNewWorkorder);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_still);

            } else if (type.equals(OptionMenuType.WARE)) {

                Intent intentNewWare = new Intent(this, WareForm.class);

                startActivity(intentNewWare);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_still);

            }
        });

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Example: with 40 items loaded and 10 visible starting at position 30, 10 + 30 >= 40
            // counts as the end of the list, and the next page loads if currentPage < totalPages.
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

            if (!isLoading && currentPage < totalPages) {
                // totalItemCount >= PER_PAGE stops paging when the list holds fewer items than one
                // full page; pastVisibleItems >= 0 skips the case where no item is laid out.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount
                        && pastVisibleItems >= 0 && totalItemCount >= PER_PAGE) {

                    if (progressDialog != null)
                        progressDialog.show();

                    // Incremented before loading because the loaders copy currentPage into params
                    // when they send.
                    currentPage++;
                    if (type.equals(OptionMenuType.WORKORDER)) {
                        loadWorkorders();
                    } else {
                        loadWares();
                    }
                    // No request went out (offline), so the page is not consumed.
                    if (!isLoading) currentPage--;
                }
            }
        }
    };

    /**
     * Records in LockedWare every ware flagged as locked by the current user. It receives the
     * whole accumulated list, so items from earlier pages are passed again on each new page.
     */
    private void setLockedWares(List<Ware> wares) {
        for (Ware ware: wares) {
            if (ware.isLockedByMe()) {
                LockedWare.lock(ware);
            }
        }
    }

    private void setLockedWorkorders(List<Workorder> workorders) {
        for (Workorder workorder: workorders) {
            if (workorder.isLockedByMe()) {
                LockedWorkorder.lock(workorder);
            }
        }
    }

    /**
     * When offline, it returns without setting isLoading; the scroll listener relies on that to
     * undo its page increment. Otherwise it shows the dialog, sets isLoading, checks the session
     * and sends the current page.
     */
    private void loadWorkorders() {
        if (!Utils.isDeviceConnected()) {

            if (progressDialog != null)
                progressDialog.dismiss();
            return;
        }

        if (progressDialog != null)
            progressDialog.show();

        isLoading = true;

        if (Utils.checkSessionActiveModulesIfNullOrEmpty(this)) return;

        // Written just before sending, so the request reflects currentPage at the moment of the
        // call.
        params.addProperty("page", currentPage);
        ApiWorkorder.getWorkordersList(this, params);
    }

    /**
     * Ware counterpart of loadWorkorders, with the same offline, isLoading and session rules.
     */
    private void loadWares() {
        if (!Utils.isDeviceConnected()) {

            if (progressDialog != null)
                progressDialog.dismiss();
            return;
        }

        if (progressDialog != null)
            progressDialog.show();

        isLoading = true;

        if (Utils.checkSessionActiveModulesIfNullOrEmpty(this)) return;

        params.addProperty("page", currentPage);
        ApiWare.getWaresList(this, params);
    }

    /**
     * total / PER_PAGE rounded up. For example, 85 records gives 3 pages and 80 records gives 2.
     */
    private void paginationInfoCallback(WaresListResultContent content){
        int total = content.getPageContext().getTotalRecords();
        // The rounding up happens in integer arithmetic before the float conversion, so Math.round
        // leaves it unchanged. Zero records gives (0 + 39) / 40 = 0 pages, which stops any scroll
        // paging.
        float totalPagesCalc = (total + PER_PAGE - 1) / PER_PAGE;
        this.totalPages = Math.round(totalPagesCalc);
    }

    /**
     * Same page count calculation as above, from the workorder response's page context.
     */
    private void paginationInfoCallback(WorkordersListContent content){
        int total = content.getPageContext().getTotalRecords();
        float totalPagesCalc = (total + PER_PAGE - 1) / PER_PAGE;
        this.totalPages = Math.round(totalPagesCalc);
    }


    //############# TOOLBAR #################################
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The three items are kept in fields so that applying or clearing a filter can toggle
        // their visibility and icon tint.
        getMenuInflater().inflate(R.menu.filter_item_detail, menu);

        filter = menu.findItem(R.id.icSearch);
        menuOptions = menu.findItem(R.id.nav_options);
        deleteFilter = menu.findItem(R.id.icDeleteFilters);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.icSearch:
                Intent intent = new Intent(this, FilterActivity.class);

                // 332 is the request code that onActivityResult matches to recognise a returning
                // filter screen.
                startActivityForResult(intent, 332);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_still);
                break;

            // Clearing filters restores the white search icon, the options item and a title,
            // empties the session form values, removes "filters" from params and reloads from page
            // 1.
            case R.id.icDeleteFilters:
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                Drawable icon = filter.getIcon();
                if (icon != null) {
                    icon.mutate();
                    icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }

                deleteFilter.setVisible(false);
                menuOptions.setVisible(true);

                if (currentWorkorder != null) {

                    getSupportActionBar().setTitle(Language.getInstance().translate("WO ID") + currentWorkorder.getFCode());

                } else if (currentWare != null) {

                    getSupportActionBar().setTitle("Ware n. " + currentWare.getFCode());

                }

                //reset valori del filtro
                Session.getCurrentFormValues().clear();
                Session.getCurrentFormDisplayValues().clear();
                Session.getCurrentModifiedFBinds().clear();

                //Ripopola params
                currentPage = 1;
                // The "search" property is left as it is, so an earlier search text still applies
                // to the reload.
                params.remove("filters");

                if (type.equals(OptionMenuType.WORKORDER)) {

                    loadWorkorders();
                } else {

                    loadWares();
                }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the filter screen returns RESULT_OK for request 332; any other result
        // leaves the list and the menu unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 332) {

            //Cambiamento icone
            Drawable icon = filter.getIcon();
            if (icon != null) {
                icon.mutate();
                icon.setColorFilter(ContextCompat.getColor(this, R.color.orange), PorterDuff.Mode.SRC_ATOP);
            }

            //Ripopolamento adapter con lista filtrata
            menuOptions.setVisible(false);
            deleteFilter.setVisible(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle("Ricerca");

            currentPage = 1;

            // If the session check trips here, the menu and title have already switched to search
            // mode, but no filters are added and nothing loads.
            if (Utils.checkSessionActiveModulesIfNullOrEmpty(this)) return;

            //Aggiungo i filtri della sessione ai params che vengono utilizzati per l'api call
            params.add("filters", new Gson().toJsonTree(Session.getActiveModule().getFilters().getItem()));

            if (type.equals(OptionMenuType.WORKORDER)) {
                loadWorkorders();
            } else {
                loadWares();
            }

        }
    }

    /**
     * Builds the option labels from the parent item's lock state and shows the sheet. Unlocked
     * gives Open and Lock; locked by me gives Undo (if the stored lock is updated) or Open, then
     * Unlock. The current item must be non-null. When isLocked() is true, no options or menu type
     * are set before showing.
     */
    public void openBottomSheet(MenuItem item) {

        options = new ArrayList<>();

        if (type.equals(OptionMenuType.WORKORDER)) {

            if (!currentWorkorder.isLocked()) {

                if (currentWorkorder.isUnlocked()) {

                    options = new ArrayList<>();
                    options.add(Language.getInstance().translate("Open"));
                    options.add(Language.getInstance().translate("Lock"));
                    bottomSheetDialogFragment.setOptions(options);
                } else if (currentWorkorder.isLockedByMe()) {
                    options = new ArrayList<>();

                    LockedWorkorder lockedWorkorder = LockedWorkorder.get(currentWorkorder.getFCode());
                    if (lockedWorkorder.isUpdated()) {

                        options.add(Language.getInstance().translate("Undo"));
                    } else {

                        options.add(Language.getInstance().translate("Open"));
                    }
                    options.add(Language.getInstance().translate("Unlock"));

                    bottomSheetDialogFragment.setOptions(options);
                }
                // Stop or Start is appended to the same list object that was already passed to
                // setOptions in the branches above.
                if (currentWorkorder.isWorking()) {

                    options.add(Language.getInstance().translate("Stop"));
                } else {

                    options.add(Language.getInstance().translate("Start"));
                }
                bottomSheetDialogFragment.setOptionMenuType(OptionMenuType.WORKORDER);
            }

        } else {

            if (!currentWare.isLocked()) {

                if (currentWare.isUnlocked()) {
                    options = new ArrayList<>();
                    options.add(Language.getInstance().translate("Open"));
                    options.add(Language.getInstance().translate("Lock"));

                    bottomSheetDialogFragment.setOptions(options);

                } else if (currentWare.isLockedByMe()) {

                    options = new ArrayList<>();

                    LockedWare lockedWare = LockedWare.get(currentWare.getFCode());

                    if (lockedWare.isUpdated()) {

                        options.add(Language.getInstance().translate("Undo"));
                    } else {

                        options.add(Language.getInstance().translate("Open"));
                    }

                    options.add(Language.getInstance().translate("Unlock"));

                    bottomSheetDialogFragment.setOptions(options);
                }
                bottomSheetDialogFragment.setOptionMenuType(OptionMenuType.WARE);
            }
        }

        bottomSheetDialogFragment.show(getSupportFragmentManager(), "options");

    }

    /**
     * Page 1 replaces the list and the adapter, so reloads after a filter, search or event start
     * clean; later pages append to the existing list.
     */
    @Override
    public void onSuccessGetList(WaresListResultContent content) {
        isLoading = false;

        if (currentPage == 1) {

            wares = new ArrayList<>();
            waresAdapter = new WaresAdapter(this, wares, recyclerView);
            recyclerView.setAdapter(waresAdapter);
        }

        wares.addAll(content.getWares());
        // Runs after appending, so totalPages is up to date before the next scroll check.
        paginationInfoCallback(content);

        // Runs after the append so newly arrived items locked by the current user are recorded
        // too.
        setLockedWares(wares);
        waresAdapter.notifyDataSetChanged();

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Workorder counterpart of the ware success callback, with the same page-1 reset and append
     * rules.
     */
    @Override
    public void onSuccessGetList(WorkordersListContent content) {
        isLoading = false;

        if(currentPage == 1) {

            workorders = new ArrayList<>();
            workordersAdapter = new WorkordersAdapter(this, workorders, recyclerView);
            recyclerView.setAdapter(workordersAdapter);
        }

        workorders.addAll(content.getWorkorders());
        paginationInfoCallback(content);

        setLockedWorkorders(workorders);
        workordersAdapter.notifyDataSetChanged();

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onFailureGetList(FailureResult failureResult) {
        try {
            isLoading = false;
            // Rolls back the page advance made by the scroll listener, so the same page is
            // requested again on the next scroll.
            if (currentPage > 1) currentPage--;
            progressDialog.dismiss();
            // Any exception from dismissing the dialog or showing the toast is logged rather than
            // thrown.
            Toasty.warning(this, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Save, lock-change and open events reload from page 1, but only when they match the current
     * type. DESTROY finishes the activity, and SEARCH_PERFORMED stores the new search text and
     * reloads whichever type is shown.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.getType()) {
            case AFTER_SAVE_WARE:
                if (!type.equals(OptionMenuType.WARE)) break;
                currentPage = 1;
                loadWares();
                // This notify runs right after the request is sent, before any results arrive; the
                // success callback notifies again with the new data.
                waresAdapter.notifyDataSetChanged();
                break;
            case AFTER_SAVE_WORKORDER:
                if (!type.equals(OptionMenuType.WORKORDER)) break;
                currentPage = 1;
                loadWorkorders();
                workordersAdapter.notifyDataSetChanged();
                break;
            case LOCKED_WORKODER_CHANGED:
                if (!type.equals(OptionMenuType.WORKORDER)) break;
                currentPage = 1;
                loadWorkorders();
                workordersAdapter.notifyDataSetChanged();
                break;
            case OPEN_WORKORDER:
                if (!type.equals(OptionMenuType.WORKORDER)) break;
                currentPage = 1;
                loadWorkorders();
                break;
            case LOCKED_WARE_CHANGED:
                if (!type.equals(OptionMenuType.WARE)) break;
                currentPage = 1;
                loadWares();
                waresAdapter.notifyDataSetChanged();
                break;
            case OPEN_WARE:
                if (!type.equals(OptionMenuType.WARE)) break;
                currentPage = 1;
                loadWares();
                break;
            case DESTROY:
                try {
                    finish();
                } catch (Exception ignored) { }
                break;
            case SEARCH_PERFORMED:
                currentPage = 1;
                // String concatenation turns a missing "search_text" entry into the text "null".
                params.addProperty("search", event.getExtraData().get("search_text") + "");

                if (type.equals(OptionMenuType.WORKORDER)) {
                    loadWorkorders();
                } else {
                    loadWares();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same rollback as onFailureGetList: it clears isLoading, steps back a page advance and closes
     * the dialog. String.valueOf logs "null" when the throwable has no message.
     */
    @Override
    public void onError(Throwable throwable) {
        isLoading = false;
        if (currentPage > 1) currentPage--;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Log.e("API ERROR", String.valueOf(throwable.getMessage()));

    }

    /**
     * Phase results are part of the contract but are not used by this screen.
     */
    @Override
    public void onFailureGetPhases(FailureResult failureResult) { }

    @Override
    public void onSuccessGetPhases(ExitPhasesResult result) { }
}
