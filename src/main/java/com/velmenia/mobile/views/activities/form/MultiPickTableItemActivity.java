/*
 * Lets the user pick several rows of one local table (TableItem objects in Realm, matched by type
 * and type id) for a single form field, and returns the picked bind values, labels and codes in
 * the launching intent. onCreate reads the field and filters from the intent and rebuilds the
 * current picks from the session's form value. Text search, camera or hardware scans and the
 * create-new forms all swap in a new async Realm result, which reaches the adapter only through
 * the shared change listener. Picks and removals update currentSelectedFbinds, re-query selected
 * and set isChanged. The check icon, or a confirmed back press, then writes the result arrays and
 * finishes.
 */
package com.velmenia.mobile.views.activities.form;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderListener;
import com.velmenia.mobile.R;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.databinding.ActivityPickTableItemBinding;
import com.velmenia.mobile.interfaces.OnScannerMenuSelected;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.utils.AlienDeviceUtils;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.viewmodel.TableItemViewModel;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;
import com.velmenia.mobile.views.activities.main.DataMatrixScanner;
import com.velmenia.mobile.views.adapters.MultiPickListItemAdapter;
import com.velmenia.mobile.views.adapters.TopSnappedStickyLayoutManager;
import com.velmenia.mobile.views.widgets.LineItemDecoration;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScannerMenuSelected so that the scanner sheet opened from the options menu can call
 * back into the scanner-launch methods at the end of this class.
 */
public class MultiPickTableItemActivity extends AppCompatActivity implements OnScannerMenuSelected {

    /**
     * One request code serves both the barcode and the data-matrix scanner; the returned isNfc
     * extra tells onActivityResult which column to match.
     */
    private static final int SCAN_QR_REQUEST_CODE = 111;
    /**
     * Request codes for the ware and workorder creation forms; onActivityResult handles both in
     * the same branch.
     */
    public static final int CREATE_NEW_WA  = 302;
    public static final int CREATE_NEW_WO  = 301;
    /**
     * Check icon placed inside the search plate; tapping it saves or cancels, and its drawable is
     * tinted to show whether any item is picked.
     */
    ImageView checkSearchViewImageView;
    Drawable checkDrawable;
    /**
     * Hidden while the search field is expanded and shown again when it closes.
     */
    MenuItem qrCodeMenuItem;

    private Realm realm;
    /**
     * Bind values of the picked items. It is the source of truth for the selection, and selected
     * is always recomputed from it.
     */
    private ArrayList<String> currentSelectedFbinds;
    /**
     * Values OR-ed against the target filter column in applyQueryFilter, which calls isEmpty on
     * it, so the intent is expected to carry this list.
     */
    private ArrayList<String> pickFilter;
    private String tableType, typeId;
    /**
     * Realm rows whose bind column holds one of currentSelectedFbinds; null when nothing is picked
     * or the bind column cannot be resolved.
     */
    private List<TableItem> selected;
    /**
     * Set when a create form returns OK, and reported back as new_item_from_server when the caller
     * asks for all objects.
     */
    private boolean isAddingANewObjectOnServer = false;
    /**
     * True after any pick or removal since opening; it decides between save and cancel in the
     * check icon and on back.
     */
    private boolean isChanged = false;
    private SearchView searchView;
    private MultiPickListItemAdapter adapter;
    /**
     * Current async result shown in the list; every method that replaces it first removes the
     * listener from the old result and then adds it to the new one.
     */
    private RealmResults<TableItem> items;
    private AppProgressDialog progressDialog;
    /**
     * JSON map from form field keys to Realm column names, loaded lazily from preferences by
     * findMap and never null once loaded.
     */
    private JSONObject customFieldsMap;
    private FormField formField;
    private ActivityPickTableItemBinding binding;

    /**
     * Pushes each result update to the adapter and toggles the empty label. If a search finds
     * nothing, it runs one fallback search on f_code with the same text. For example, "pump" finds
     * 0 rows, the flag becomes true and the f_code query runs; if that also finds 0, the else
     * branch resets the flag and no further fallback follows.
     */
    RealmChangeListener<RealmResults<TableItem>>  listener = new RealmChangeListener<RealmResults<TableItem>>() {
        boolean isQueringForFcode = false;
        @Override
        public void onChange(RealmResults<TableItem> tableItems) {
            // A null update keeps the previously held items and only shows the empty label.
            if(tableItems==null){
                binding.noData.setVisibility(View.VISIBLE);
                adapter.setData(items, formField.getF_table_bind_label(), selected);
            }else {
                items = tableItems;
                // Deferred through the list view's message queue so that the adapter is updated
                // outside the current change callback.
                binding.recyclerview.post(() -> {
                    if (items.size() > 0) {
                        binding.noData.setVisibility(View.GONE);
                        adapter.setData(items, formField.getF_table_bind_label(), selected);
                        isQueringForFcode = false;
                    }else{
                        binding.noData.setVisibility(View.VISIBLE);
                        adapter.setData(items, formField.getF_table_bind_label(), selected);
                        if(items.size()==0 && !isQueringForFcode) {
                            isQueringForFcode = true;
                            // queryItemsForFCode replaces items and re-attaches this same
                            // listener, so the f_code results come back through this method with
                            // the flag still set.
                            binding.recyclerview.post(() -> queryItemsForFCode());
                        }else {
                            isQueringForFcode = false;
                        }
                    }
                });
            }
        }
    };

    /**
     * Last search text. The f_code fallback reuses it, and queryItems and queryItemsForQr
     * overwrite it.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every query in this activity runs on this main-thread Realm instance, which is closed in
        // onDestroy.
        realm = Realm.getDefaultInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pick_table_item);
        // Lower-cased here for the Realm "type" column and the custom-fields key; the intent must
        // carry f_table_type, since toLowerCase is called on it directly.
        tableType = getIntent().getStringExtra("f_table_type").toLowerCase();
        typeId = getIntent().getStringExtra("f_type_id");
        pickFilter = getIntent().getStringArrayListExtra("pickFilter");
        formField = (FormField) getIntent().getSerializableExtra("form_field");
        progressDialog = new AppProgressDialog(this,R.style.CustomProgressDialog);
        binding.progress.setVisibility(View.GONE);
        binding.noData.setText(Language.getInstance().translate("Use search tools to show a list"));
        // The total, last-sync and reached-100 keys use the table type as given in the extra, as
        // the table download writes them.
        long size = ApplicationController.getPreferences().getLong("table_" + getIntent().getStringExtra("f_table_type") + "_" + typeId + "_total",-1);
        long lastSync = ApplicationController.getPreferences().getLong("table_" + getIntent().getStringExtra("f_table_type") + "_" + typeId + "_last_sync",-1);
        // When no total and no last-sync time were stored but the table is flagged as having
        // reached 100, the local copy is taken as incomplete. finish() only schedules the close,
        // so the rest of onCreate still runs.
        if(size==-1 && lastSync==-1 && ApplicationController.getPreferences().getBoolean("table_" + getIntent().getStringExtra("f_table_type") + "_" + typeId + "_has_reached_100",false)){
            Toast.makeText(this,Language.getInstance().translate("Download all assets before proceed from settings menu."),Toast.LENGTH_SHORT).show();
            finish();
        }

        initToolbar();
        currentSelectedFbinds = new ArrayList<>();

        // Utils turns the field's current session value into the array of already picked bind
        // values; null means nothing was picked yet.
        String fBinds[] = Utils.getfBindsForMultiPick(Session.getCurrentFormValues().get(formField.getFBind()));
        if (fBinds != null) {
            for (String aFBind : fBinds) {
                currentSelectedFbinds.add(aFBind);
            }
        }

        // Must run after the picks are loaded and before initCollection, because the adapter is
        // created with selected; it also loads customFieldsMap.
        findSelected();
        initCollection();
        // The add button shows only inside a census session, and never for workorders.
        binding.add.setVisibility((tableType != null && tableType.equals("workorders"))|| !Session.isInsideCensusSession() ? View.GONE : View.VISIBLE);
        binding.add.setOnClickListener(view -> {
            switch (tableType){
                case "workorders":
                    Intent addWo = new Intent(this, WorkorderForm.class);
                    addWo.putExtra("f_type_id", typeId);
                    addWo.putExtra("add_new_pick_item", true);
                    startActivityForResult(addWo, CREATE_NEW_WO);
                    break;
                case "wares":
                    Intent createWA = new Intent(this, WareForm.class);
                    createWA.putExtra("f_type_id", typeId);
                    createWA.putExtra("add_new_pick_item", true);
                    startActivityForResult(createWA, CREATE_NEW_WA);
                    break;
            }
        });

        // A search length of "0" means the list is shown without typing, so it is filled at once
        // with an empty query.
        if(formField.getF_table_search_length().equals("0")){
            try {
                queryItems("");
            }catch (Exception ex){
                Utils.logException(ex);
            }
        }
    }

    /**
     * The adapter starts with an empty list; the sticky header listener only logs attach and
     * detach positions.
     */
    private void initCollection() {
        adapter = new MultiPickListItemAdapter();
        adapter.setData(new ArrayList<>(),formField.getF_table_bind_label(), selected);
        StickyLayoutManager layoutManager = new TopSnappedStickyLayoutManager(this, adapter);
        layoutManager.elevateHeaders(false);
        binding.recyclerview.addItemDecoration(new LineItemDecoration(this));
        binding.recyclerview.setLayoutManager(layoutManager);
        binding.recyclerview.setAdapter(adapter);

        layoutManager.setStickyHeaderListener(new StickyHeaderListener() {
            @Override
            public void headerAttached(View headerView, int adapterPosition) {
                Logger.debug("Listener","Attached with position: " + adapterPosition);
            }

            @Override
            public void headerDetached(View headerView, int adapterPosition) {
                Logger.debug("Listener","Detached with position: " + adapterPosition);
            }
        });
    }

    /**
     * If the column map is not loaded yet, this loads it, shows the progress dialog, and retries
     * the same query after 1 second, hiding the dialog after 20 seconds at the latest. findMap
     * always leaves a non-null map, so the retry takes the query path.
     */
    private void queryItems(final String query) {

        try {
            this.query = query;
            if (customFieldsMap == null) {
                if(progressDialog!=null)progressDialog.show();
                findMap();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryItems(query);
                    }
                },1000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog!=null)progressDialog.hide();
                    }
                },20000);
                return;
            }
            // Hides the dialog left open by an earlier deferred retry.
            if (progressDialog != null) progressDialog.hide();
        }catch (Exception ex){
            Utils.logException(ex);
        }

        // Realm column to search, resolved through the map from the field's search key; it stays
        // empty when the key is not mapped.
        String fTableSearch = "";
        try {
            if (customFieldsMap.has(formField.getF_table_bind_search()))
                fTableSearch = customFieldsMap.optString(formField.getF_table_bind_search());
        }catch (Exception ex){
            Utils.logException(ex);
        }

        try {
            // No query runs when there is no search column, or when the text is empty and the
            // search length is not "0". With length "3" and text "", the inner test is false, so
            // the list is cleared; with length "0" and text "", the query runs.
            if (fTableSearch.equals("") || (!query.equals("") || formField.getF_table_search_length().equals("0")) == false){
                adapter.setData(null, formField.getF_table_bind_label(), selected);
                binding.noData.setVisibility(View.VISIBLE);
            } else {
                // contains is the default criterion; each criterion below rebuilds the query from
                // scratch with the same type and type id conditions.
                RealmQuery r = realm.where(TableItem.class)
                        .equalTo("type", tableType)
                        .equalTo("f_type_id", typeId)
                        .contains(fTableSearch, query, Case.INSENSITIVE);

                if(formField.getPck_search_criteria()!=null) {
                    if (formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_BEGINS_WITH)) {
                        r = realm.where(TableItem.class)
                                .equalTo("type", tableType)
                                .equalTo("f_type_id", typeId)
                                .beginsWith(fTableSearch, query, Case.INSENSITIVE);
                    } else if ((formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_NOT_CONTAINS)) || (formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_NOT_CONTAINS_2))) {

                        r = realm.where(TableItem.class)
                                .equalTo("type", tableType)
                                .equalTo("f_type_id", typeId)
                                .not()
                                .contains(fTableSearch, query, Case.INSENSITIVE);
                    } else if (formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_END_WITH)) {

                        r = realm.where(TableItem.class)
                                .equalTo("type", tableType)
                                .equalTo("f_type_id", typeId)
                                .endsWith(fTableSearch, query, Case.INSENSITIVE);
                    } else if (formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_EQUALS)) {

                        r = realm.where(TableItem.class)
                                .equalTo("type", tableType)
                                .equalTo("f_type_id", typeId)
                                .equalTo(fTableSearch, query, Case.INSENSITIVE);
                    } else if (formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_NOT_EQUALS)) {

                        r = realm.where(TableItem.class)
                                .equalTo("type", tableType)
                                .equalTo("f_type_id", typeId)
                                .notEqualTo(fTableSearch, query, Case.INSENSITIVE);
                    }
                }
                // The listener comes off the old result before items is replaced, so stale results
                // no longer drive the adapter. findAllAsync returns at once, and the listener
                // fires when the rows are loaded.
                r = applyQueryFilter(r);
                if(items!=null)items.removeChangeListener(listener);
                RealmResults queryResults = r.findAllAsync();
                items = queryResults;
            }
        } catch (RealmException e) {
            e.printStackTrace();
        }

        // In the empty branch, items still holds the previous result, and the listener is attached
        // to it again.
        if(items!=null)items.addChangeListener(listener);
    }

    /**
     * Appends AND (col contains v1 OR col contains v2 …) on the mapped target filter column. For
     * example, ["A","B"] adds "and (col contains A or col contains B)". A JSONException stops the
     * loop, keeping the conditions added so far.
     */
    private RealmQuery<TableItem> applyQueryFilter(RealmQuery<TableItem> realmQuery) {
        if (!pickFilter.isEmpty()){
            realmQuery.and();
            realmQuery.beginGroup();
            int index = 0;
            for (String v : pickFilter){
                // index counts the conditions added, so or() is placed only between two
                // conditions.
                if(index>0){
                    realmQuery.or();
                }
                try {
                    realmQuery = realmQuery.contains(customFieldsMap.getString(formField.getF_bind_target_filter()), v, Case.INSENSITIVE);
                    index ++ ;
                }catch(JSONException ex){
                    break;
                }
            }
            realmQuery.endGroup();
        }
        return realmQuery;
    }

    /**
     * Exact match on f_qr_code, or on f_nfc_code for NFC scans; search criteria and the pick
     * filter are not applied here.
     */
    private void queryItemsForQr(final String query, boolean isNfc) {
        if(items!=null)items.removeChangeListener(listener);
        this.query = query;
        if(!query.equals("")){
            if(!isNfc)
                items = realm.where(TableItem.class)
                        .equalTo("type", tableType)
                        .equalTo("f_type_id", typeId)
                        .equalTo( "f_qr_code", query)
                        .findAllAsync();
            else if(isNfc)
                items = realm.where(TableItem.class)
                        .equalTo("type", tableType)
                        .equalTo("f_type_id", typeId)
                        .equalTo( "f_nfc_code", query)
                        .findAllAsync();
        }else {
            // An empty scan shows the full list only when the search length is "0"; otherwise the
            // list is cleared, and the listener is re-attached to the old items.
            if(formField.getF_table_search_length().equals("0")) {
                items = realm.where(TableItem.class)
                        .equalTo("type", tableType)
                        .equalTo("f_type_id", typeId)
                        .findAllAsync();
            } else {
                adapter.setData(null, formField.getF_table_bind_label(), selected);
                binding.noData.setVisibility(View.VISIBLE);
            }
        }
        if(items!=null)items.addChangeListener(listener);
    }

    /**
     * When the preference is missing, its "" default fails to parse, and the catch installs an
     * empty map, so the map is never null afterwards.
     */
    private void findMap(){
        if (customFieldsMap == null) {
            try {
                customFieldsMap = new JSONObject(ApplicationController.getPreferences().getString("table_" + tableType.toLowerCase() + "_" + typeId + "_custom_fields_map", ""));
                if (customFieldsMap == null) {
                    customFieldsMap = new JSONObject();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customFieldsMap = new JSONObject();
            }
        }
    }

    /**
     * Resolves the bind column through the map, falling back to the raw field name, then loads
     * synchronously every row whose column is in the picked values. If an exception occurs,
     * selected keeps its previous value.
     */
    private void findSelected() {
        findMap();
        try {
            String fTableBind = "";
            if (customFieldsMap.has(formField.getF_table_bind()))
                fTableBind = customFieldsMap.optString(formField.getF_table_bind());
            else fTableBind = formField.getF_table_bind();

            // Both an empty bind column and the literal "null" count as an unresolvable column.
            if(currentSelectedFbinds==null || currentSelectedFbinds.size()==0 || fTableBind==null || fTableBind.equals("") || fTableBind.equals("null")){
                selected = null;
            } else {
                RealmQuery query = realm.where(TableItem.class)
                        .equalTo("type", tableType)
                        .equalTo("f_type_id", typeId);

                String[] toArray = currentSelectedFbinds.toArray(new String[currentSelectedFbinds.size()]);

                // Always true here, since the empty case was handled above.
                if(toArray.length>0){
                    selected = query.and().in(fTableBind, toArray).findAll();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fallback search on f_code using the last search text, without the pick filter or the search
     * criteria.
     */
    private void queryItemsForFCode() {
        if(items!=null)items.removeChangeListener(listener);
        try {
            items = realm.where(TableItem.class)
                    .equalTo("type", tableType)
                    .equalTo("f_type_id", typeId)
                    .contains( "f_code", query, Case.INSENSITIVE)
                    .findAllAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(items!=null)items.addChangeListener(listener);
    }


    @Override
    public void onStop() {
        super.onStop();
        // The listener is removed here and added back in onStart.
        if(items!=null)items.removeChangeListener(listener);
    }

    @Override
    protected void onStart() {
        // Re-attaches the listener removed in onStop. If the rows are already loaded, onChange is
        // called directly so that changes made while the activity was stopped are shown.
        super.onStart();
        if(items!=null) {
            items.addChangeListener(listener);
            if(items.isLoaded()) listener.onChange(items);
        }
    }

    private void initToolbar() {
        // Title and subtitle come from the f_label and f_info extras, passed through translation.
        getSupportActionBar().setTitle(Language.getInstance().translate(getIntent().getStringExtra("f_label")));
        getSupportActionBar().setSubtitle(Language.getInstance().translate(getIntent().getStringExtra("f_info")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // On the H450, this opens the built-in scanner and rebuilds the menu into its
            // Close-only form. Other devices get the scanner sheet, which calls back the
            // OnScannerMenuSelected methods below.
            case R.id.qrSearch:
                if (DeviceUtils.isAlienH450Device()) {
                    isInQRAlienMode = true;
                    showAlienQR();
                    invalidateOptionsMenu();
                } else {
                    Utils.showScannerSheetMenu(this, this, true);
                }
                break;
            case R.id.icCamera:
                if (DeviceUtils.isAlienH450Device()) {
                    isInQRAlienMode = true;
                    showAlienQR();
                } else {
                    Utils.showScannerSheetMenu(this, this, true);
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Every item, handled or not, still goes through the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // F9 opens the hardware scanner only when not already scanning and the search text is
        // empty. F9 and back are consumed, back being routed to onBackPressed explicitly; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_F9){
            if (!isInQRAlienMode && (searchView.getQuery() == null ||  searchView.getQuery().toString().equals("")))
            showAlienQR();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True while the hardware scanner is showing; it switches the options menu to Close-only and
     * makes F9 do nothing.
     */
    private boolean isInQRAlienMode = false;
    public boolean isInQRAlienMode() {
        return isInQRAlienMode;
    }
    /**
     * On a scan, this gives sound and vibration feedback, hides the scanner, runs an exact QR
     * search (never NFC), then leaves scan mode and rebuilds the menu.
     */
    private void showAlienQR() {

        isInQRAlienMode = true;

        AlienDeviceUtils.showQRScanner(this, s -> {
            Logger.debug("CODE", s);
            DeviceUtils.playDiscoveredItemAndVibrate(this, true, false);
            AlienDeviceUtils.hideQRScanner(MultiPickTableItemActivity.this);
            binding.recyclerview.post(()->queryItemsForQr(s, false));
            isInQRAlienMode = false;
            invalidateOptionsMenu();
        });

        // Rebuilds the menu at once so that the Close item and its 6-second timeout appear while
        // the scanner is open.
        invalidateOptionsMenu();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so data is only read for RESULT_OK.
        if (resultCode != RESULT_OK){
            return;
        }

        switch (requestCode){
            case SCAN_QR_REQUEST_CODE:
                if (data.getExtras().containsKey("code")){
                    runOnUiThread(()-> {

                        // The scanned code is trimmed before the exact match, and the search view
                        // is collapsed so its text does not show beside the scan results.
                        queryItemsForQr(data.getStringExtra("code").trim(),data.getBooleanExtra("isNfc", false));
                        searchView.setIconified(true);
                    });
                }
                break;
            // The new record's f_code from the returned payload locates its Realm row, which is
            // then picked as if tapped, so the pick limit still applies. If the row is not found,
            // nothing is picked, but the new-item flag stays set.
            case CREATE_NEW_WA : case CREATE_NEW_WO:
                isAddingANewObjectOnServer = true;
                if (data.getExtras().containsKey("form_payload")) {
                    HashMap<String, Object> formPayload = (Utils.reformatTypes((HashMap<String, Object>) data.getExtras().get("form_payload")));
                    TableItem item = realm.where(TableItem.class)
                            .equalTo("type", tableType)
                            .equalTo("f_type_id", typeId)
                            .equalTo("f_code", String.valueOf(formPayload.get("f_code")))
                            .findFirst();

                    if (item != null){
                        onTableItemPicked(new TableItemViewModel(item));
                    }
                }

                break;
            default:

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        boolean isAlienDevice = DeviceUtils.isAlienH450Device();
        // While the hardware scanner is open, the menu holds only a Close item. After 6 seconds
        // the scanner is hidden and scan mode ends if it is still on; a received scan ends it
        // itself.
        if(isAlienDevice && isInQRAlienMode) {
            final Handler h = new Handler();
            final Runnable r = () -> {
                AlienDeviceUtils.hideQRScanner(MultiPickTableItemActivity.this);
                if(isInQRAlienMode) {
                    isInQRAlienMode = false;
                    invalidateOptionsMenu();
                }
            };
            // Each rebuild in scan mode posts its own 6-second timeout; the Close item cancels
            // only the timeout created by this rebuild.
            h.postDelayed( () -> r.run(),6000);

            MenuItem closeButton = menu.add("Close");
            closeButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    h.removeCallbacks(r);
                    AlienDeviceUtils.hideQRScanner(MultiPickTableItemActivity.this);
                    isInQRAlienMode = false;
                    invalidateOptionsMenu();
                    // An empty QR query restores the full list or the empty label, depending on
                    // the search length.
                    binding.recyclerview.post(()->queryItemsForQr("", false));
                    return false;
                }
            });

            closeButton.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_white));
            closeButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            // The normal menu has search, QR and camera items. The SearchView is kept for F9
            // handling, and the check icon is added to it.
            menuInflater.inflate(R.menu.search_menu_search_qr, menu);
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            searchView = (SearchView) menu.findItem(R.id.icSearch).getActionView();
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            qrCodeMenuItem = menu.findItem(R.id.qrSearch);
            addCheckImageToSearchView(searchView);
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideQrCodeIcon();
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    // Queries only once the text reaches the configured length, and empty text
                    // only when that length is 0. With length "3", "ab" clears the list and "abc"
                    // searches. The length must be numeric, or Integer.valueOf throws.
                    if ((!s.equals("") || Integer.valueOf(formField.getF_table_search_length()) == 0) && s.length() >= Integer.valueOf(formField.getF_table_search_length())) {
                        binding.recyclerview.post(() -> queryItems(s));
                    } else {
                        adapter.setData(null, formField.getF_table_bind_label(), selected);
                        binding.noData.setVisibility(View.VISIBLE);
                    }

                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
            });

            searchView.setOnCloseListener( new SearchView.OnCloseListener(){
                @Override
                public boolean onClose(){
                    showQrCodeIcon();
                    return false;
                }
            } );

        }
        return true;
    }

    private void showQrCodeIcon(){
        if(qrCodeMenuItem!=null) qrCodeMenuItem.setVisible(true);
    }

    private void hideQrCodeIcon(){
        if(qrCodeMenuItem!=null) qrCodeMenuItem.setVisible(false);
    }

    /**
     * Adds the check icon to the search plate and tints it according to whether any item is
     * picked; any failure is only logged.
     */
    private void addCheckImageToSearchView(SearchView searchView) {
        try {
            // Get the linearlayout holding all the search view
            LinearLayout linearLayout1 = (LinearLayout) searchView.findViewById(R.id.search_plate);
            // Create the check image
            checkSearchViewImageView = new ImageView(this);
            checkSearchViewImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCheckSearchViewImageViewClicked();
                }
            });
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params1.gravity = Gravity.CENTER_VERTICAL;
            checkSearchViewImageView.setLayoutParams(params1);
            checkDrawable = ContextCompat.getDrawable(searchView.getContext(),
                    R.drawable.ic_check_white_24dp);
            if (currentSelectedFbinds != null && !currentSelectedFbinds.isEmpty())
                enableCheckSearchViewImageView();
            else disableCheckSearchViewImageView();
            checkSearchViewImageView.setImageDrawable(checkDrawable);
            linearLayout1.addView(checkSearchViewImageView);
        } catch (Exception ex){
            Utils.logException(ex);
        }
    }

    /**
     * A disabled ImageView does not deliver clicks, so this runs only while at least one item is
     * picked. An unchanged selection returns RESULT_CANCELED.
     */
    private void onCheckSearchViewImageViewClicked() {
        if (isChanged) {
            onSaveTableItemPicked();
        } else {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }

    /**
     * Called when a row is picked. A positive limit blocks further picks; with limit 2 and 2
     * already picked, a toast is shown and nothing changes. A value that is already picked is
     * ignored. Otherwise selected is re-queried and the adapter redraws the current items.
     */
    public void onTableItemPicked(TableItemViewModel item) {
        if (formField != null){
            int f_table_bind_limit = Utils.isStringAInteger(formField.getF_table_bind_limit());
            if (f_table_bind_limit > 0 && (currentSelectedFbinds != null && currentSelectedFbinds.size() >= f_table_bind_limit)){
                    Toast.makeText(this, Language.getInstance().translate("edit.MPCK_LIMIT") + " (" + f_table_bind_limit + ")", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!currentSelectedFbinds.contains(item.getItemForField(formField.getF_table_bind()))) {
            currentSelectedFbinds.add(item.getItemForField(formField.getF_table_bind()));
            findSelected();
            adapter.setData(items, formField.getF_table_bind_label(), selected);
            isChanged = true;
        }

        if (currentSelectedFbinds != null && !currentSelectedFbinds.isEmpty())
            enableCheckSearchViewImageView();
    }

    private void enableCheckSearchViewImageView() {
        if (checkSearchViewImageView != null && checkDrawable != null) {
            checkSearchViewImageView.setEnabled(true);
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other users of the same resource.
            checkDrawable.mutate();
            checkDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            checkSearchViewImageView.setImageDrawable(checkDrawable);
        }
    }

    /**
     * Removing a picked row re-queries selected, redraws the list and marks the selection changed;
     * when no picks remain, the check icon is disabled.
     */
    public void onTableItemDeleted(TableItemViewModel item) {
        if (currentSelectedFbinds.contains(item.getItemForField(formField.getF_table_bind()))) {
            currentSelectedFbinds.remove(item.getItemForField(formField.getF_table_bind()));
            findSelected();
            adapter.setData(items, formField.getF_table_bind_label(), selected);
            isChanged = true;
        }
        if (currentSelectedFbinds != null && currentSelectedFbinds.isEmpty())
            disableCheckSearchViewImageView();
    }

    private void disableCheckSearchViewImageView() {
        if (checkSearchViewImageView != null && checkDrawable != null) {
            checkSearchViewImageView.setEnabled(false);
            checkDrawable.mutate();
            checkDrawable.setColorFilter(Color.parseColor("#9AAEBA"), PorterDuff.Mode.SRC_IN);
            checkSearchViewImageView.setImageDrawable(checkDrawable);
        }
    }

    /**
     * Builds parallel arrays with one entry per row of selected, in Realm result order.
     * fTableBindList repeats the bind field name for each entry. Codes are filled only when
     * get_all_object is set. The launching intent is reused as the result.
     */
    private void onSaveTableItemPicked(){
        int length = selected == null ? 0 : selected.size();
        String[] fTableBindValue = new String[length];
        String[] fTableBindLabelValue = new String[length];
        String[] fTableBindCode = new String[length];
        String[] fTableBindList = new String[length];
        boolean isGetAllObject = getIntent().getBooleanExtra("get_all_object",false);

        getIntent().putExtra("f_table_bind", formField.getF_table_bind());
        getIntent().putExtra("f_table_bind_label", formField.getF_table_bind_label());

        if (selected != null) {
            for (int i = 0; i < selected.size(); i++) {
                TableItemViewModel item = new TableItemViewModel(selected.get(i));
                fTableBindValue[i] = item.getItemForField(formField.getF_table_bind());
                fTableBindLabelValue[i] = item.getItemForField(formField.getF_table_bind_label());
                fTableBindList[i] = formField.getF_table_bind();
                if(isGetAllObject){
                    fTableBindCode[i] = item.getItem().getF_code();
                }
            }
        }

        if (isGetAllObject){
            getIntent().putExtra("new_item_from_server", isAddingANewObjectOnServer);
            getIntent().putExtra("item_f_code", fTableBindCode);
        }
        getIntent().putExtra("f_table_bind_value", fTableBindValue);
        getIntent().putExtra("f_table_bind_label_value", fTableBindLabelValue);
        getIntent().putExtra("f_table_bind_list", fTableBindList);
        // Tells the caller that existing picks were all removed, rather than that nothing was
        // touched.
        if (isChanged && length == 0){
            getIntent().putExtra("changedAndEmpty", true);
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // With changes, Yes saves, No discards, and Undo only closes the dialog, leaving the user
        // on this screen. onKeyDown also routes the hardware back key here.
        if(isChanged){
            new MaterialDialog.Builder(this).content(Language.getInstance().translate("QUIT_FIELD_CONFIRMATION"))
                    .positiveText(Language.getInstance().translate("YES"))
                    .negativeText(Language.getInstance().translate("NO"))
                    .neutralText(Language.getInstance().translate("UNDO"))
                    .autoDismiss(true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            onSaveTableItemPicked();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            setResult(RESULT_CANCELED, getIntent());
                            finish();
                        }
                    }).show();
        } else {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Results from this instance, including items and selected, cannot be used after this
        // point.
        realm.close();
    }


    @Override
    public void onScannerMenuSelectedBarCodeStartActivityForResult() {
        // Barcode scans return through onActivityResult under SCAN_QR_REQUEST_CODE; from_form is
        // passed to the scanner activity.
        Intent barcodeIntent = new Intent(this, BarcodeScanner.class);
        barcodeIntent.putExtra("from_form", true);
        startActivityForResult(barcodeIntent, SCAN_QR_REQUEST_CODE);
    }

    /**
     * Left empty: this screen takes scans only through the for-result variants.
     */
    @Override
    public void onScannerMenuSelectedBarCodeStartActivity() {

    }

    @Override
    public void onScannerMenuSelectedDataMatrixStartActivityForResult() {
        // Data-matrix scans share the barcode request code and the same result handling.
        Intent barcodeIntent = new Intent(this, DataMatrixScanner.class);
        barcodeIntent.putExtra("from_form", true);
        startActivityForResult(barcodeIntent, SCAN_QR_REQUEST_CODE);
    }

    @Override
    public void onScannerMenuSelectedDataMatrixStartActivity() {

    }
}
