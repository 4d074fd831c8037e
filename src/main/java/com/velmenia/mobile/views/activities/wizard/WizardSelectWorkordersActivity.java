/*
 * Shows the workorder tiles that belong to the tile passed in the "selectedTile" extra, laid out
 * in a FlowLayout and filtered by a toolbar search. onCreate reads the extras, registers on the
 * EventBus, styles the bar from Session colours and calls initData. initData sets the breadcrumb,
 * may seed the list with the current tile as the end tile, and usually calls apiWizard;
 * onSuccessWizard then appends the returned tiles and redraws them through loadFlowLayoutData. A
 * tile click records a step on the Session stacked path and then either files the end tile into
 * the last wizard path element and backs out, or pushes a new wares path element and hands off to
 * FlowUtils. The Session wares path, stacked path and back-selection flag are shared with the
 * other wizard screens and decide what onBackPressed does.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

/**
 * Passes itself to ApiWizard.wizard as the WizardContract, so the request outcome comes back
 * through onSuccessWizard, onFailureWizard or onError.
 */
public class WizardSelectWorkordersActivity extends AppCompatActivity implements WizardContract {

    @BindView(R.id.breadcrumb)
    TextView breadcrumb;
    @BindView(R.id.flowLayout)
    FlowLayout flowLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Set from the "assetAdded" extra only when the intent carries it, and null otherwise.
     */
    String assetAdded;
    /**
     * The tile whose children this screen lists; it is set once in onCreate and read by initData,
     * apiWizard and the end-tile checks.
     */
    private Tile currentTile;
    /**
     * elapsedRealtime of the last accepted tile click; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    /**
     * Full unfiltered list: created in initData, sometimes seeded with the current tile, then
     * extended by onSuccessWizard; stays null until initData runs.
     */
    private List<Tile> tiles;
    private AppProgressDialog progressDialog;
    /**
     * Tiles whose title contains the query, rebuilt from scratch on every search.
     */
    private List<Tile> filteredTiles = new ArrayList<>();
    private JsonObject params;
    /**
     * Lowercased search text; it stays null until the first search event, which loadFlowLayoutData
     * treats as an empty query.
     */
    private String queryString;
    private Tile selectedTile;
    /**
     * Set only when initData shows the current tile as its own end tile; a click on a tile with
     * the same id takes the closing branch in addTile.
     */
    private Tile wizardEndWare;
    private Boolean wizardOpenSelectWorkorder = false;
    private Boolean wizardOpenForm = false;
    private Boolean wizardOpenTile = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        // Binding has to come before any use of breadcrumb, flowLayout or toolbar, which starts
        // two statements below.
        ButterKnife.bind(this);
        progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);

        Intent intent = getIntent();
        // The extra must be present: the action bar lines below call methods on this tile
        // directly.
        Tile currentTile = (Tile) intent.getSerializableExtra("selectedTile");
        if (intent.hasExtra("assetAdded")) {
            assetAdded = intent.getStringExtra("assetAdded");
        }
        // The field has to be stored before initData, which reads it rather than the local.
        setCurrentTile(currentTile);
        // Registering here lets search events and DESTROY reach onMessageEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(currentTile.getBackgroundColor()));


        // The Up arrow appears only when a wares path element exists, matching onBackPressed,
        // which ignores back unless that path is non-empty or the back flag is set.
        if (Session.getWizardWaresPath().isEmpty()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        getSupportActionBar().setTitle(Language.getInstance().translate(currentTile.getFTitle()));
        getSupportActionBar().setSubtitle(Html.fromHtml("<small>" + Language.getInstance().translate("Clicca sulle tile per selezionare un Asset") + "</small>"));
        // Both colours come from the contrast colour the previous screen stored on tile click; 0
        // means none was stored, so toolbar colouring is skipped, but the status bar is styled
        // anyway.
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
        super.onResume();
        // Once a screen has set the back-selection flag, as the end-tile click does, each of these
        // screens closes itself when it returns to the front, unwinding the stack.
        if (Session.getBackWizardSelection()) {
            onBackPressed();
        }
    }

    private void colorizeNavTitlesForCurrentTile() {
        if (Session.getNextContrastColor() != 0) {
            WidgetColorizeHelper.colorizeToolbar(toolbar, Session.getNextContrastColor(), this);
        }
    }

    public void setStatusBarColor() {
        WidgetColorizeHelper.styleStatusBar(toolbar, Session.getNextContrastColor());
    }

    /**
     * Inflates one WizardTile, appends it to flowLayout, sizes it from the tile's pixel
     * dimensions, shows or hides its parts and wires the click handler.
     */
    private void addTile(final Tile tile) {
        final WizardTile tileView = new WizardTile(this);
        flowLayout.addView(tileView);
        tileView.setBackgroundColor(tile.getBackgroundColor());
        tileView.setCalculatedTextColor(ColorUtils.getContrastColor(tile.getBackgroundColor()));
        Integer height = tile.getHeightPx(this);
        tileView.setLayoutParams(new ViewGroup.LayoutParams(tile.getWidthPx(this), height));
        tileView.postInvalidate();

        ViewGroup.LayoutParams params = tileView.getImageView().getLayoutParams();
        // The image gets zero width for span-1 tiles or tiles without an image URL; otherwise its
        // width is the tile height plus 12 scaled pixels, e.g. 100px height at scaledDensity 2
        // gives 100 + 24 = 124px.
        if (tile.getSpan() == 1 || StringUtils.isEmpty(tile.getImageUrl())) {
            params.width = 0;
        } else {
            tileView.getImageView().setVisibility(View.VISIBLE);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            params.width = height + Math.round(12 * displayMetrics.scaledDensity);
        }
        tileView.getImageView().setLayoutParams(params);
        tileView.getImageView().postInvalidate();

        if (StringUtils.isEmpty(tile.getFAIconClass())) {
            tileView.getIconTextView().setVisibility(View.GONE);
        } else {
            tileView.getIconTextView().setVisibility(View.VISIBLE);
            // The icon class is wrapped in braces, so class "x" is set as "{x}".
            tileView.getIconTextView().setText("{" + tile.getFAIconClass() + "}");
        }
        tileView.getTileTitle().setText(tile.getFTitle());
        // Square tiles get a title of up to three lines and no description; other tiles get a
        // one-line title plus a description.
        if (tile.isSquare()) {
            tileView.getTileTitle().setMaxLines(3);
            tileView.getTileTitle().setEllipsize(TextUtils.TruncateAt.END);
            tileView.getDescription().setVisibility(View.GONE);
        } else {
            tileView.getTileTitle().setMaxLines(1);
            tileView.getDescription().setVisibility(View.VISIBLE);
            tileView.getTileTitle().setEllipsize(TextUtils.TruncateAt.END);
            tileView.getDescription().setEllipsize(TextUtils.TruncateAt.END);
        }
        tileView.getTileBtn().setOnClickListener(view -> {
            // ignore clicks within one second of the previous one
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // The time is recorded only for clicks that pass the one-second check, so a burst of
            // taps is measured from the first accepted tap.
            lastClickTime = SystemClock.elapsedRealtime();
            this.selectedTile = tile;
            // Tiles that carry workorders push a checkpoint step, and others push a plain step;
            // stepBackFlowedStackedPath in onBackPressed pops these later.
            if (tile.getWorkorders().size() > 0) {

                Session.addCheckpointStepToFlowStackedPath(tile.getFTitle());

            } else {
                Session.addStepToFlowStackedPath(tile.getFTitle());
            }


            // The next screen's onCreate reads this value to colour its toolbar, status bar and
            // search view.
            Session.setNextContrastColor(ColorUtils.getContrastColor(selectedTile.getBackgroundColor()));


            // The end tile's id, stored as a string such as 42 becoming "42", and its breadcrumb
            // are appended to the last wizard path element, which must exist or get(size - 1)
            // throws. The back flag then closes this screen and, through onResume, the screens
            // beneath it.
            if (wizardEndWare != null && wizardEndWare.getId() == this.selectedTile.getId()) {
                WizardPathElem elementComposite = Session.getWizardPath().get(Session.getWizardPath().size() - 1);
                elementComposite.getWorkorders().add(wizardEndWare.getId() + "");
                elementComposite.getWorkordersPathParams().add(wizardEndWare.getBreadcrumb());
                // The end tile's title is already on the stacked path, so, as in the ware picker,
                // "_" is the step that this screen's back pops.
                Session.addStepToFlowStackedPath("_");
                Session.setBackWizardSelection(true);
                onBackPressed();
            } else {
                // The new element copies the previous wares element's path params and adds this
                // tile's breadcrumb, e.g. ["A","B"] plus "C" gives ["A","B","C"]. It is pushed
                // before the next screen opens, and onBackPressed pops it again.
                WizardPathElem wizardPathElem = new WizardPathElem();
                wizardPathElem.setfFields(selectedTile.getfField());
                if (!Session.getWizardWaresPath().isEmpty()) {
                    for (String parame : Session.getWizardWaresPath().get(Session.getWizardWaresPath().size() - 1).getPathParams()) {
                        wizardPathElem.getPathParams().add(parame);
                    }
                }
                wizardPathElem.getPathParams().add(selectedTile.getBreadcrumb());
                Session.getWizardWaresPath().add(wizardPathElem);
                FlowUtils.fromSelectWorkorderToNextStep(this, tile);
            }

        });

    }

    /**
     * Fills the breadcrumb, then picks a case from the current tile's wizard-end value: 0 with no
     * workorders shows only the current tile and makes no request. Values 1 and 2, when the wares
     * path is non-empty, show the current tile and also fetch. Every other case starts with empty
     * lists and fetches.
     */
    private void initData() {

        // With no wares path, the breadcrumb is the last path param of the last wizard path
        // element, so both lists must be non-empty; otherwise the wares params are joined with " »
        // ".
        if (Session.getWizardWaresPath().isEmpty()) {
            WizardPathElem elementComposite = Session.getWizardPath().get(Session.getWizardPath().size() - 1);
            breadcrumb.setText(elementComposite.getPathParams().get(elementComposite.getPathParams().size() - 1));
        } else {
            WizardPathElem elementComposite = Session.getWizardWaresPath().get(Session.getWizardWaresPath().size() - 1);
            breadcrumb.setText(StringUtils.join(elementComposite.getPathParams(), " » "));
        }


        if (currentTile.getFcAssetWizardEnd().equals(0) && currentTile.getWorkorders().isEmpty()) {
            tiles = new ArrayList<>();
            tiles.add(currentTile);
            wizardEndWare = currentTile;
            // Drawn directly and not through loadFlowLayoutData; in the fetching branches,
            // onSuccessWizard redraws it sorted among the results.
            addTile(wizardEndWare);
        } else if (currentTile.getFcAssetWizardEnd() == 1 && !Session.getWizardWaresPath().isEmpty()) {
            tiles = new ArrayList<>();
            tiles.add(currentTile);
            wizardEndWare = currentTile;
            addTile(wizardEndWare);
            apiWizard();
        } else if (currentTile.getFcAssetWizardEnd() == 2 && !Session.getWizardWaresPath().isEmpty()) {
            tiles = new ArrayList<>();
            tiles.add(currentTile);
            wizardEndWare = currentTile;
            addTile(wizardEndWare);
            apiWizard();
        } else {
            tiles = new ArrayList<>();
            filteredTiles = new ArrayList<>();
            apiWizard();
        }
        // Replaces whatever text the branch at the top of this method put in the breadcrumb.
        printBreadcrumbFromSessionStackedPath();
    }


    public void printBreadcrumbFromSessionStackedPath() {
        String breadcrumbsText = Utils.getBreadcrumbsText();
        breadcrumb.setText(breadcrumbsText);
    }

    /**
     * Submitting posts SEARCH_PERFORMED with the text, but typing posts only when the field
     * becomes empty, so the list filters on submit and returns to the full list when the field is
     * cleared. Returning false leaves SearchView's default handling in place.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.detail_top_menu_search_only, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.icSearch);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            if (Session.getNextContrastColor() != 0) {
                WidgetColorizeHelper.colorizeSearchView(searchView, Session.getNextContrastColor());
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String text) {
                    MessageEvent messageEvent = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
                    messageEvent.getExtraData().put("search_text", text);
                    EventBus.getDefault().post(messageEvent);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.equals("")) {
                        MessageEvent messageEvent = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
                        messageEvent.getExtraData().put("search_text", "");
                        EventBus.getDefault().post(messageEvent);
                    }
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        if (Session.getBackWizardSelection() || !Session.getWizardWaresPath().isEmpty()) {
            // The stacked path steps back only when the screen really closes.
            Session.stepBackFlowedStackedPath();
            finish();
            if (Session.getWizardWaresPath().isEmpty()) {
                if (Session.getBackWizardSelection()) {
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_top);
                } else {
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_top);
                }
            } else if (!Session.getWizardWaresPath().isEmpty()) {
                // Removes the element that was pushed when the tile click opened this screen.
                Session.getWizardWaresPath().remove(Session.getWizardWaresPath().size() - 1);
                if (Session.getBackWizardSelection()) {
                    overridePendingTransition(0, 0);
                } else {
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
                }
            } else {
                overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
            }
            super.onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow goes through the same back logic, so it too does nothing when neither
        // condition in onBackPressed holds.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Does a case-insensitive substring match of titles against the already lowercased query, e.g.
     * "pump" matches "Main Pump"; nothing happens while tiles is still null.
     */
    private void performSearch() {
        if (getTiles() != null) {
            setFilteredTiles(new ArrayList<>());

            for (Tile currentTile : getTiles()) {
                if (currentTile.getFTitle().toLowerCase().contains(getQueryString())) {
                    getFilteredTiles().add(currentTile);
                }
            }
            loadFlowLayoutData();
        }
    }

    /**
     * Clears every tile view, takes the full list when the query is null or empty and the filtered
     * list otherwise, and passes it to Utils.sortTiles before redrawing each tile.
     */
    private void loadFlowLayoutData() {
        flowLayout.removeAllViews();
        List<Tile> tileArrayList;
        if (StringUtils.isEmpty(getQueryString())) {
            tileArrayList = getTiles();
        } else {
            tileArrayList = getFilteredTiles();
        }

        Utils.sortTiles(tileArrayList);

        for (Tile tile : tileArrayList) {
            addTile(tile);
        }
    }

    /**
     * Offline, it shows a warning toast and sends nothing. Online, it shows the progress dialog
     * and builds a fresh body from the current tile's id lists, e.g. tiles [3], workorders [] and
     * wares [7,8], plus f_filter.
     */
    private void apiWizard() {

        if (Utils.isDeviceConnected()) {

            if (progressDialog != null) {
                progressDialog.show();
            }


            setParams(new JsonObject());
            JsonArray fTilesArray = new JsonArray();
            JsonArray fWorkersArray = new JsonArray();
            JsonArray fWaresArray = new JsonArray();

            if (getCurrentTile() != null) {
                for (Integer integer : getCurrentTile().getTiles()) {
                    fTilesArray.add(integer);
                }

                for (Integer integer : getCurrentTile().getWorkorders()) {
                    fWorkersArray.add(integer);
                }

                for (Integer integer : getCurrentTile().getWares()) {
                    fWaresArray.add(integer);
                }

                // an empty filter keeps the previous session filter, a missing one clears it
                if (!StringUtils.isEmpty(currentTile.getfFilter()) || currentTile.getfFilter() == null) {
                    Session.fFilter = currentTile.getfFilter();
                }


                // f_filter is added only when a current tile exists; the three arrays below are
                // added either way and stay empty without one.
                getParams_2().addProperty("f_filter", Session.fFilter);

            }
            getParams_2().add("tiles", fTilesArray);
            getParams_2().add("workorders", fWorkersArray);
            getParams_2().add("wares", fWaresArray);


            ApiWizard.wizard(this, getParams_2());

        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toasty.warning(this, "No internet connection", Toast.LENGTH_LONG, false).show();
        }
    }


    @Override
    public void onSuccessWizard(WizardResultContent data) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        for (String key : data.getWorkorders().keySet()) {
            Tile currentTile = data.getWorkorders().get(key);
            currentTile.setId(Integer.parseInt(key));
            tiles.add(currentTile);
        }

        loadFlowLayoutData();

    }

    @Override
    public void onFailureWizard(FailureResult data) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            Toasty.warning(this, data.getMessage(), Toast.LENGTH_LONG, false).show();
        }
    }

    @Override
    public void onError(Throwable t) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Log.e("API ERROR", String.valueOf(t.getMessage()), t);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getType().equals(MessageEventType.SEARCH_PERFORMED)) {
            setQueryString(((String) messageEvent.getExtraData().get("search_text")).toLowerCase());
            performSearch();
        } else if (messageEvent.getType().equals(MessageEventType.DESTROY)) {
            try {
                this.finish();
            } catch (Exception e) {
            }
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
     * Returns the params field that apiWizard replaces through setParams and then fills before
     * sending it.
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

    /**
     * Callers should pass lowercased text, as onMessageEvent does, because performSearch
     * lowercases only the titles.
     */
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

}
