/*
 * An Android screen for one wizard step, where the user picks an asset from tiles laid out in a
 * flow layout. onCreate reads the tile passed under "selectedTile", styles the toolbar from it and
 * the shared Session colour, then calls initData. initData either shows a single "Select …" tile
 * or asks ApiWizard for wares, whose results are appended as tiles. A click either ends the
 * wizard, recording the asset on the last wizard path element, or pushes a new element on
 * Session's wares path and moves on. Back navigation undoes those Session changes, so Session
 * holds the state shared across the wizard screens.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.WizardAsyncTaskInterface;
import com.velmenia.mobile.contract.WizardContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Tile;
import com.velmenia.mobile.models.WizardPathElem;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.network.calls.ApiWizard;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wizard.WizardResultContent;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.ColorUtils;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.WidgetColorizeHelper;
import com.velmenia.mobile.views.adapters.WizardTile;
import com.nex3z.flowlayout.FlowLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WizardSelectWaresActivity extends AppCompatActivity implements WizardContract, WizardAsyncTaskInterface {

    @BindView(R.id.breadcrumb)
    TextView breadcrumb;

    @BindView(R.id.flowLayout)
    FlowLayout flowLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Tile received through the intent; initData also rewrites its title, width and order when it
     * is shown as the single selectable end tile.
     */
    private Tile currentTile;
    /**
     * Elapsed-realtime timestamp of the last accepted tile click, used by clickTile to drop repeat
     * clicks within one second.
     */
    private long lastClickTime = 0;

    private AppProgressDialog progressDialog;

    /**
     * Every tile shown when no search is active; stays null until initData builds it, and
     * onSuccessWizard appends to it, so initData must run before any API result arrives.
     */
    private List<Tile> tiles;
    /**
     * Subset of tiles whose titles match the current query; performSearch replaces it on each
     * search.
     */
    private List<Tile> filteredTiles = new ArrayList<>();

    private JsonObject params;
    private String queryString;

    private Tile selectedTile;
    /**
     * The tile whose click completes the asset choice instead of opening a deeper step; clickTile
     * finds it by comparing ids.
     */
    private Tile wizardEndWare;
    /**
     * Ware id, as a string, that clickTile added to the last wizard path element; onBackPressed
     * removes it again from the Session path.
     */
    private String assetAdded;

    private Boolean wizardOpenSelectWorkorder = false;
    private Boolean wizardOpenForm = false;
    private Boolean wizardOpenTile = false;

    /**
     * Set once clickLastTile has clicked automatically, so that coming back to this screen goes
     * straight back again.
     */
    private boolean autoForward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);

        ButterKnife.bind(this);

        progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);

        // The extra must be present, since the action bar setup below dereferences it at once.
        Tile mTile = (Tile) getIntent().getSerializableExtra("selectedTile");
        setCurrentTile(mTile);

        EventBus.getDefault().register(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mTile.getBackgroundColor()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mTile.getFTitle());
        getSupportActionBar().setSubtitle(Html.fromHtml("<small>" + Language.getInstance().translate("Clicca sulle tile per selezionare un Asset") + "</small>"));
        // Colours toolbar text and icons only when an earlier step stored a nonzero contrast
        // colour in Session.
        colorizeNavTitlesForCurrentTile();
        setStatusBarColor();

        progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // Returning here while Session asks to unwind the selection, or after an automatic click,
        // leaves the screen immediately, so a chain of wizard screens closes one after another.
        super.onResume();
        if (Session.getBackWizardSelection()) {
            onBackPressed();
        }
        if (autoForward) {
            onBackPressed();
        }
    }

    private void colorizeNavTitlesForCurrentTile() {
        if (Session.getNextContrastColor() != 0) {
            WidgetColorizeHelper.colorizeToolbar(toolbar, Session.getNextContrastColor(), WizardSelectWaresActivity.this);
        }
    }

    /**
     * A tile with the grey background #a3a3a3 keeps a grey status bar; any other tile uses the
     * contrast colour stored in Session by the previous click.
     */
    public void setStatusBarColor() {
        int color = currentTile.getBackgroundColor() == Color.parseColor("#a3a3a3") ? Color.parseColor("#a3a3a3") : Session.getNextContrastColor();
        WidgetColorizeHelper.styleStatusBar(toolbar, color);
    }

    /**
     * Builds one WizardTile view for the tile and attaches it to the flow layout, sizing it from
     * the tile's own pixel width and height.
     */
    private void addTile(Tile mTile) {
        WizardTile t = new WizardTile(this);
        flowLayout.addView(t);

        t.setBackgroundColor(mTile.getBackgroundColor());
        t.setCalculatedTextColor(ColorUtils.getContrastColor(mTile.getBackgroundColor()));

        Integer tHeight = mTile.getHeightPx(this);
        t.setLayoutParams(new ViewGroup.LayoutParams(mTile.getWidthPx(this), tHeight));
        t.postInvalidate();


        // set image dimensions
        ViewGroup.LayoutParams layoutParams = t.getImageView().getLayoutParams();

        // The image slot is collapsed for span-1 tiles or tiles without an image URL; otherwise it
        // is the tile height plus 12 scaled pixels, e.g. a 200 px tile at scaledDensity 2 gets a
        // 200 + 24 = 224 px image.
        if (mTile.getSpan() == 1 || StringUtils.isEmpty(mTile.getImageUrl())) {
            layoutParams.width = 0;
        } else {
            t.getImageView().setVisibility(View.VISIBLE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            layoutParams.width = tHeight + Math.round(12 * metrics.scaledDensity);
        }

        t.getImageView().setLayoutParams(layoutParams);
        t.getImageView().postInvalidate();

        if (StringUtils.isEmpty(mTile.getFAIconClass())) {
            t.getIconTextView().setVisibility(View.GONE);
        } else {
            t.getIconTextView().setVisibility(View.VISIBLE);
            // The icon class is wrapped in braces, the form the icon text view expects for an icon
            // token.
            t.getIconTextView().setText("{" + mTile.getFAIconClass() + "}");
        }

        t.getTileTitle().setText(mTile.getFTitle());

        // Square tiles give the title up to three lines and hide the description; other tiles keep
        // the title to one line and show the description, both ellipsized at the end.
        if (mTile.isSquare()) {
            t.getTileTitle().setMaxLines(3);
            t.getTileTitle().setEllipsize(TextUtils.TruncateAt.END);
            t.getDescription().setVisibility(View.GONE);
        } else {
            t.getTileTitle().setMaxLines(1);
            t.getDescription().setVisibility(View.VISIBLE);
            t.getTileTitle().setEllipsize(TextUtils.TruncateAt.END);
            t.getDescription().setEllipsize(TextUtils.TruncateAt.END);
        }

        t.getTileBtn().setOnClickListener(v -> clickTile(mTile));
    }

    /**
     * Handles a tile click, ignoring any click less than 1000 ms after the last accepted one; e.g.
     * clicks at 5000 ms and 5600 ms keep only the first.
     */
    private void clickTile(Tile mTile){

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        this.selectedTile = mTile;

        // Picking the end tile finishes the asset choice: its id is added once to the last element
        // of the wizard path, its breadcrumb is recorded and a "_" step is pushed before
        // performLastStep navigates on. The wizard path must hold at least one element here.
        if(wizardEndWare != null && wizardEndWare.getId() == selectedTile.getId()){
            WizardPathElem last = Session.getWizardPath().get(Session.getWizardPath().size() -1);
            if(last != null && last.getWares() != null){

                if(!last.getWares().contains(""+ wizardEndWare.getId())){
                    last.getWares().add(""+ wizardEndWare.getId());
                    assetAdded = ""+ wizardEndWare.getId();
                }
            }
            last.getWaresPathParams().add(wizardEndWare.getBreadcrumb());
            Session.addStepToFlowStackedPath("_");
            performLastStep();
        }else {
            // Any other tile opens a deeper step: the new path element copies the path params of
            // the previous wares element and adds this tile's breadcrumb, e.g. [A, B] plus C gives
            // [A, B, C].
            WizardPathElem newElem;
            newElem = new WizardPathElem();
            newElem.setfFields(this.selectedTile.getfField());

            if (!Session.getWizardWaresPath().isEmpty()) {
                WizardPathElem lastWizardEl = Session.getWizardWaresPath().get(Session.getWizardWaresPath().size() - 1);

                List<String> paramz = lastWizardEl.getPathParams();
                for (String param : paramz) {
                    newElem.getPathParams().add(param);
                }
            }

            newElem.getPathParams().add(this.selectedTile.getBreadcrumb());
            Session.getWizardWaresPath().add(newElem);

            // Tiles that still carry wares are pushed as checkpoint steps, others as plain steps,
            // on the flow stacked path that feeds the breadcrumb.
            if (this.selectedTile.getWares().size() > 0) {
                Session.addCheckpointStepToFlowStackedPath(mTile.getFTitle());
            } else {
                Session.addStepToFlowStackedPath(mTile.getFTitle());
            }
            // Stored so the next screen can colour its toolbar, status bar and search view against
            // this tile's background.
            Session.setNextContrastColor(ColorUtils.getContrastColor(mTile.getBackgroundColor()));

            FlowUtils.fromSelectWareToNextStep(this, this.selectedTile);
        }

    }

    /**
     * Chooses what to show from the current tile's asset-wizard-end value and whether the wares
     * path is empty; that value must not be null, since it is compared by equals and by unboxing.
     */
    private void initData() {

        if (Session.getWizardWaresPath().isEmpty()) {

            if (getCurrentTile().getFcAssetWizardEnd().equals(0) && getCurrentTile().getWares().isEmpty()) {
                tiles = new ArrayList<>();
                tiles.add(getCurrentTile());

                filteredTiles.add(getCurrentTile());
                wizardEndWare = getCurrentTile();
            }

        }else{
            WizardPathElem elem = Session.getWizardWaresPath().get(Session.getWizardWaresPath().size()-1);
        }

        // Value 0 with no wares: the tile itself becomes the only, full-width "Select …" tile
        // (e.g. "Pump" becomes "Select Pump" when the translation is "Select") and no request is
        // made.
        if(currentTile.getFcAssetWizardEnd().equals(0) && currentTile.getWares().isEmpty()){

            currentTile.setFTitle( Language.getInstance().translate("Select") + " " + currentTile.getFTitle());
            currentTile.setFTilewidth(4);
            currentTile.setFOrder(-1);

            tiles = new ArrayList<>();
            tiles.add(currentTile);

            wizardEndWare = currentTile;

            addTile(currentTile);
        }else if(currentTile.getFcAssetWizardEnd() == 1 && !Session.getWizardWaresPath().isEmpty()) {

            currentTile.setFTitle( Language.getInstance().translate("Select")  + " " + currentTile.getFTitle());
            currentTile.setFTilewidth(4);
            currentTile.setFOrder(-1);
            tiles = new ArrayList<>();
            tiles.add(currentTile);

            wizardEndWare = currentTile;

            addTile(currentTile);
            apiWizard();
        }else if(currentTile.getFcAssetWizardEnd() == 2 && !Session.getWizardWaresPath().isEmpty()){

            currentTile.setFTitle(Language.getInstance().translate("Select") + " " + currentTile.getFTitle());
            currentTile.setFTilewidth(4);
            currentTile.setFOrder(-1);
            tiles = new ArrayList<>();
            tiles.add(currentTile);

            wizardEndWare = currentTile;

            addTile(currentTile);
            apiWizard();
        }else{

            // Otherwise both lists start empty and every tile comes from the wares request.
            tiles = new ArrayList<>();
            filteredTiles = new ArrayList<>();

            apiWizard();
        }
        printBreadcrumbFromSessionStackedPath();
    }

    public void printBreadcrumbFromSessionStackedPath() {
        String breadcrumbStr = Utils.getBreadcrumbsText();
        breadcrumb.setText(breadcrumbStr);
    }

    public void printBreadcrumbFromSessionStackedPathLastStep() {
        String breadcrumbStr = Utils.getBreadcrumbsText();
        breadcrumb.setText(breadcrumbStr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_top_menu_search_only, menu);

        MenuItem searchItem = menu.findItem(R.id.icSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();

        if (searchView != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            if (Session.getNextContrastColor() != 0) {
                WidgetColorizeHelper.colorizeSearchView(searchView, Session.getNextContrastColor());
            }

            // Submitting posts the query as a SEARCH_PERFORMED event; typing posts nothing until
            // the field is cleared, when an empty query restores the full list.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    MessageEvent event = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
                    event.getExtraData().put("search_text", query);
                    EventBus.getDefault().post(event);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.equals("")) {
                        MessageEvent event = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
                        event.getExtraData().put("search_text", newText);
                        EventBus.getDefault().post(event);
                    }
                    return false;
                }
            });

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        Session.stepBackFlowedStackedPath();

        if (assetAdded != null) {
            Utils.removeAssetFromWizardPathSession(assetAdded);
        }

        // Leaving the first level normally also clears the shared filter before finishing.
        if (!Session.getBackWizardSelection() && Session.getWizardWaresPath().isEmpty()) {
            Session.fFilter = "";
            // Leaving the picker also drops the path step its tile added, so that tile's presets
            // do not reach a ticket made from another tile.
            if (!Session.getWizardPath().isEmpty()) {
                Session.getWizardPath().remove(Session.getWizardPath().size() - 1);
            }
            finish();
            overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
        } else {
            finish();
            // On a deeper level the screen's element is popped from the wares path; while Session
            // is unwinding a selection no animation is played, so chained screens close without
            // visible slides.
            if (Session.getWizardWaresPath().isEmpty()) {
                if (Session.getBackWizardSelection()) {
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
                } else {
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
                }
            } else if (!Session.getWizardWaresPath().isEmpty()) {
                Session.getWizardWaresPath().remove(Session.getWizardWaresPath().size() - 1);
                if (Session.getBackWizardSelection()) {
                    overridePendingTransition(0, 0);
                } else {
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
                }
            } else {
                overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
            }
        }
    }


    /**
     * Checks the Session flags in a fixed order (select workorder, then form, then tile) and takes
     * only the first that is set, clearing it before navigating so it is not acted on twice.
     */
    private void performLastStep() {
        if (Session.getWizardOpenSelectWorkorder()) {
            Session.setWizardOpenSelectWorkorder(false);
            FlowUtils.fromWizardToSelectWorkorder(this, currentTile, assetAdded);
        } else if (Session.getWizardOpenForm()) {
            Session.setWizardOpenForm(false);
            FlowUtils.fromWizardToForm(this, Session.getWizardSelectedTileBeforeOpenSelections(), true, this.assetAdded);
        } else if (Session.getWizardOpenTile()) {
            Session.setWizardOpenTile(false);


            boolean openForm = true;
            openForm = !isOnlyTheLastTile();
            FlowUtils.fromWizardToNextStep(this, Session.getWizardSelectedTileBeforeOpenSelections(), openForm, assetAdded);
        }
        printBreadcrumbFromSessionStackedPathLastStep();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps tiles whose lowercased title contains the query, which onMessageEvent has already
     * lowercased, e.g. "pu" matches "Pump" and "Input"; a null tiles list does nothing.
     */
    private void performSearch() {
        if (getTiles() != null) {
            setFilteredTiles(new ArrayList<>());
            for (Tile tile : getTiles()) {
                if (tile.getFTitle().toLowerCase().contains(getQueryString())) {
                    getFilteredTiles().add(tile);
                }
            }
            loadFlowLayoutData(true);
        }
    }

    /**
     * Rebuilds every tile view from scratch; an empty or null query shows the full list, otherwise
     * the filtered one.
     */
    private void loadFlowLayoutData(boolean isSearch) {

        flowLayout.removeAllViews();

        List<Tile> tiles;
        if (StringUtils.isEmpty(getQueryString())) {
            tiles = getTiles();
        } else {
            tiles = getFilteredTiles();
        }

        if (tiles != null) {

            Utils.sortTiles(tiles);

            // Add views basing on span and size
            for (Tile mTile : tiles) {
                addTile(mTile);
            }

            // An automatic forward is only tried on loads from data, never on search results.
            if (!isSearch) {
                clickLastTile();
            }
        }
    }

    /**
     * When isOnlyTheLastTile reports true, clicks the first tile of whichever list is on screen
     * and marks autoForward, so onResume backs out on return; any exception is logged, not thrown.
     */
    private void clickLastTile() {
        if (isOnlyTheLastTile()) {
            try {
                List<Tile> tiles;
                if (StringUtils.isEmpty(getQueryString())) {
                    tiles = getTiles();
                } else {
                    tiles = getFilteredTiles();
                }
                if (tiles != null) {
                    clickTile(tiles.get(0));
                    autoForward = true;
                }
            } catch (Exception ex) {
                Utils.logException(ex);
            }
        }
    }

    private boolean isOnlyTheLastTile() {
        return false;
    }

    /**
     * The content view is hidden while wares load and shown again by every result or failure path.
     */
    private void hideRootView() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
    }

    private void showRootView() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        if (viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
        }
    }


    // ***************** API ***********************
    private void apiWizard() {
        if (Utils.isDeviceConnected()) {

            hideRootView();

            if (progressDialog != null) {
                progressDialog.show();
            }

            setParams(new JsonObject());

            JsonArray tilesSubarray = new JsonArray();
            JsonArray workordersSubarray = new JsonArray();
            JsonArray waresSubarray = new JsonArray();

            if (getCurrentTile() != null) {

                for (Integer tile : getCurrentTile().getTiles()) {
                    tilesSubarray.add(tile);
                }

                for (Integer workorder : getCurrentTile().getWorkorders()) {
                    workordersSubarray.add(workorder);
                }

                for (Integer ware : getCurrentTile().getWares()) {
                    waresSubarray.add(ware);
                }

                // A non-empty or null tile filter replaces the shared Session filter, while an
                // empty string keeps the one from an earlier step; e.g. Session "x" and tile ""
                // sends "x".
                if (!StringUtils.isEmpty(currentTile.getfFilter()) || currentTile.getfFilter() == null) {
                    Session.fFilter = currentTile.getfFilter();
                }
                getParams_2().addProperty("f_filter", Session.fFilter);
            }


            getParams_2().add("tiles", tilesSubarray);
            getParams_2().add("workorders", workordersSubarray);
            getParams_2().add("wares", waresSubarray);

            ApiWizard.wizard(this, getParams_2());

        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showRootView();
            Toasty.warning(this, "No internet connection", Toast.LENGTH_LONG, false).show();
        }
    }

    @Override
    public void onSuccessWizard(WizardResultContent wizardResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showRootView();

        // Wares come keyed by id string; each key is parsed into the tile's id, e.g. "42" becomes
        // 42, and a key that is not a number throws NumberFormatException.
        for (String key : wizardResult.getWares().keySet()) {
            Tile mTile = wizardResult.getWares().get(key);
            mTile.setId(Integer.parseInt(key));
            tiles.add(mTile);
        }

        loadFlowLayoutData(false);
    }

    @Override
    public void onFailureWizard(FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showRootView();
        Toasty.warning(WizardSelectWaresActivity.this, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
    }

    @Override
    public void onError(Throwable t) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showRootView();
        Log.e("API ERROR", String.valueOf(t.getMessage()));
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // The query is lowercased here once, so performSearch only lowercases titles; a DESTROY
        // event closes the screen.
        if (event.getType().equals(MessageEventType.SEARCH_PERFORMED)) {
            setQueryString(((String) event.getExtraData().get("search_text")).toLowerCase());
            performSearch();
        } else if (event.getType().equals(MessageEventType.DESTROY)) {
            try {
                finish();
            } catch (Exception ignored) {}
        }
    }

    public Tile getCurrentTile() {
        return currentTile;
    }

    public void setCurrentTile(Tile currentTile) {
        this.currentTile = currentTile;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }

    public AppProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(AppProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public List<Tile> getTiles() {
        return tiles;
    }

    public void setTiles(List<Tile> tiles) {
        this.tiles = tiles;
    }

    public List<Tile> getFilteredTiles() {
        return filteredTiles;
    }

    public void setFilteredTiles(List<Tile> filteredTiles) {
        this.filteredTiles = filteredTiles;
    }

    /**
     * Returns the request body built by apiWizard; null until the first request.
     */
    public JsonObject getParams_2() {
        return params;
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public Tile getSelectedTile() {
        return selectedTile;
    }

    public void setSelectedTile(Tile selectedTile) {
        this.selectedTile = selectedTile;
    }

    public Tile getWizardEndWare() {
        return wizardEndWare;
    }

    public void setWizardEndWare(Tile wizardEndWare) {
        this.wizardEndWare = wizardEndWare;
    }

    public Boolean getWizardOpenSelectWorkorder() {
        return wizardOpenSelectWorkorder;
    }

    public void setWizardOpenSelectWorkorder(Boolean wizardOpenSelectWorkorder) {
        this.wizardOpenSelectWorkorder = wizardOpenSelectWorkorder;
    }

    public Boolean getWizardOpenForm() {
        return wizardOpenForm;
    }

    public void setWizardOpenForm(Boolean wizardOpenForm) {
        this.wizardOpenForm = wizardOpenForm;
    }

    public Boolean getWizardOpenTile() {
        return wizardOpenTile;
    }

    public void setWizardOpenTile(Boolean wizardOpenTile) {
        this.wizardOpenTile = wizardOpenTile;
    }

    @Override
    public void onSuccess(final boolean isSearch) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (!isSearch) {
                            clickLastTile();
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onShowProgressDialog() {
        // The Handler is created inside runOnUiThread, so it is bound to the main looper and the
        // dialog is shown there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null){
                            progressDialog.show();
                        }
                    }
                }, 0);
            }
        });
    }

    @Override
    public void onHideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAddTile(final Tile tile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addTile(tile);
                    }
                }, 0);
            }
        });
    }

    @Override
    public void onError() {
    }
}
