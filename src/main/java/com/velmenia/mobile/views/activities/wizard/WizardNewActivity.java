/*
 * Finds the wizard fragment declared in the layout and configures it from the intent's extras.
 * Styles the toolbar from the tile and from Session's contrast colour. Search queries are not
 * filtered here; they are posted on the default EventBus. The fragment controls the QR item
 * through showQrcodeMenu and hideQrcodeMenu. Scanned codes come either from the Alien H450's
 * built-in scanner or, on other devices, from a scanner activity whose result arrives in
 * onActivityResult. In both cases the code goes to fragment.apiScan. Back removes from the Session
 * paths what entering this level added, then finishes.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.velmenia.mobile.R;
import com.velmenia.mobile.interfaces.OnScannerMenuSelected;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.TileNew;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.utils.AlienDeviceUtils;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.WidgetColorizeHelper;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;
import com.velmenia.mobile.views.activities.main.DataMatrixScanner;
import com.velmenia.mobile.views.fragments.WizardNewFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts WizardNewFragment for a level below the root of the new wizard. The tile of the level
 * comes as "selectedTile"; "wizardNewFormUrl", "tileFromScan" and, for hooked levels, "wizTile",
 * "wizLevel" and "isFather" are handed to the fragment before the tile, because setting the tile
 * starts the load. The QR item, shown only when the fragment knows exactly one hook, scans a code
 * and hands it to the fragment's scan call.
 */
public class WizardNewActivity extends AppCompatActivity implements OnScannerMenuSelected {

    /**
     * One request code serves both the barcode and the data-matrix scanner, so onActivityResult
     * handles a result from either the same way.
     */
    private static final int SCAN_QR_REQUEST_CODE = 111;

    private Toolbar toolbar;
    private TileNew currentTile;
    private TileNew tileFromScan;
    private WizardNewFragment fragment;

    private MenuItem qrItem;
    /**
     * Holds the wanted QR visibility because the fragment may call show or hide before
     * onCreateOptionsMenu has created qrItem. The menu applies the stored value when it is built.
     */
    private boolean qrMenuVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_new);
        // The fragment is declared in the layout, so it exists as soon as setContentView returns
        // and is looked up by id rather than added.
        this.fragment = (WizardNewFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentWizardNew);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        currentTile = (TileNew) intent.getSerializableExtra("selectedTile");
        tileFromScan = (TileNew) intent.getSerializableExtra("tileFromScan");

        fragment.setWizardNewFormUrl(intent.getStringExtra("wizardNewFormUrl"));
        fragment.setTileFromScan(tileFromScan);
        // The three hook extras are read only when "wizTile" is present. A missing "isFather"
        // counts as false.
        if (intent.hasExtra("wizTile")) {
            fragment.setCurrentWizTile(intent.getStringExtra("wizTile"));
            fragment.setCurrentWizLevel(intent.getStringExtra("wizLevel"));
            fragment.setCurrentIsFather(intent.getBooleanExtra("isFather", false));
        }

        // Without a tile, the colour, the up arrow and the title are all left as the theme sets
        // them. The subtitle below is set either way.
        if (currentTile != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(currentTile.getBackgroundColor()));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Language.getInstance().translate(currentTile.getF_title()));
        }
        getSupportActionBar().setSubtitle(Html.fromHtml("<small>" + Language.getInstance().translate("Clicca sulle tile per creare la richiesta") + "</small>"));

        // A contrast colour of 0 means none is set, and the toolbar keeps its default colours. The
        // status bar is styled only when Session also holds a last tile of the new wizard.
        if (Session.getNextContrastColor() != 0) {
            WidgetColorizeHelper.colorizeToolbar(toolbar, Session.getNextContrastColor(), this);
            if (Session.getLastTileNew() != null) {
                WidgetColorizeHelper.styleStatusBarNew(toolbar, Session.getNextContrastColor());
            }
        }

        fragment.setCurrentTile(currentTile);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume because deeper levels change the Session breadcrumb and take
        // their step off when Back returns here.
        fragment.getBreadcrumb().setText(Utils.getBreadcrumbsText());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wizard_new_menu, menu);

        qrItem = menu.findItem(R.id.qrSearch);
        // Applies the state stored by showQrcodeMenu or hideQrcodeMenu, which may have run before
        // this menu existed.
        qrItem.setVisible(qrMenuVisible);

        SearchView searchView = (SearchView) menu.findItem(R.id.icSearch).getActionView();
        if (Session.getNextContrastColor() != 0) {
            WidgetColorizeHelper.colorizeMenuItem(qrItem, Session.getNextContrastColor());
            if (searchView != null) {
                WidgetColorizeHelper.colorizeSearchView(searchView, Session.getNextContrastColor());
            }
        }

        // Returning false from both callbacks leaves the SearchView's own handling in place.
        // Submitting posts the query, and clearing the text posts an empty one.
        if (searchView != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    postSearch(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // An emptied query is sent at once so the full list comes back.
                    if (newText.equals("")) {
                        postSearch("");
                    }
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * The text travels as a SEARCH_PERFORMED event under the key "search_text". Whichever
     * subscriber listens on the default bus does the filtering.
     */
    private void postSearch(String text) {
        MessageEvent event = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
        event.getExtraData().put("search_text", text);
        EventBus.getDefault().post(event);
    }

    /**
     * Only the flag changes if the menu has not been created yet, because qrItem is null until
     * onCreateOptionsMenu runs.
     */
    public void hideQrcodeMenu() {
        qrMenuVisible = false;
        if (qrItem != null) {
            qrItem.setVisible(false);
        }
    }

    public void showQrcodeMenu() {
        qrMenuVisible = true;
        if (qrItem != null) {
            qrItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.qrSearch) {
            // On the Alien H450 the device's own scanner is shown, hidden again once a code is
            // read, and the code is passed on as a non-NFC scan. Other devices get a sheet for
            // choosing a scanner type, which calls back one of the ForResult methods below.
            if (DeviceUtils.isAlienH450Device()) {
                AlienDeviceUtils.showQRScanner(this, code -> {
                    AlienDeviceUtils.hideQRScanner(WizardNewActivity.this);
                    fragment.apiScan(code, false);
                });
            } else {
                Utils.showScannerSheetMenu(this, this, true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScannerMenuSelectedBarCodeStartActivity() {

    }

    @Override
    public void onScannerMenuSelectedBarCodeStartActivityForResult() {
        startActivityForResult(new Intent(this, BarcodeScanner.class), SCAN_QR_REQUEST_CODE);
    }

    @Override
    public void onScannerMenuSelectedDataMatrixStartActivity() {

    }

    @Override
    public void onScannerMenuSelectedDataMatrixStartActivityForResult() {
        startActivityForResult(new Intent(this, DataMatrixScanner.class), SCAN_QR_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, a missing intent or a result without "code" is ignored. Otherwise the
        // code is trimmed before the lookup.
        if (requestCode == SCAN_QR_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getStringExtra("code") != null) {
            // An NFC tag is looked up as "nfc", anything else as "qr".
            fragment.apiScan(data.getStringExtra("code").trim(), data.getBooleanExtra("isNfc", false));
        }
    }

    /**
     * Undoes what tapping this level's tile added to the Session paths. A level opened by a scan
     * only added its breadcrumb step.
     */
    @Override
    public void onBackPressed() {
        // The breadcrumb step is removed in every case, including levels opened by a scan.
        Session.stepBackFlowedStackedPath();
        // Removes entries in this order: the fields entry, then the tile code from one end-tile
        // list, then the tiles entry, then the wares entry. The end-tile list depends on
        // f_wizard_end_tile: "2" uses the show-form list, "1" the no-form list, and any other
        // value touches neither. For example, an asset tile with end tile "2" loses its fields
        // entry, its code in the show-form list, its tiles entry and its wares entry.
        if (tileFromScan == null && currentTile != null) {
            Session.removeLastFromWizardNewFieldsPath();
            if ("2".equals(currentTile.getF_wizard_end_tile())) {
                Session.removeTileToWizardTilesAfterWhichShowFillInForm(currentTile.getF_code());
            } else if ("1".equals(currentTile.getF_wizard_end_tile())) {
                Session.removeTileToWizardTilesAfterWhichNotShowFillInForm(currentTile.getF_code());
            }
            Session.removeLastFromWizardNewTilesPath();
            if (currentTile.isAsset() || currentTile.isComponent()) {
                Session.removeLastFromWizardNewWaresPath();
            }
        }
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
    }
}
