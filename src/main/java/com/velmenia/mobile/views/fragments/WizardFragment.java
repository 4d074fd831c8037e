/*
 * Shows one level of a tile-based wizard. It asks the wizard API for the children of the current
 * tile, draws them as tiles in a flow layout, and on a tap records the step in the shared Session
 * wizard path before FlowUtils moves to the next screen. setCurrentTile, or onResume when Session
 * marks a first step, runs initData, which resets or seeds state and calls apiWizard. The reply
 * arrives in onSuccessWizard, which rebuilds the tile list and calls loadFlowLayoutData. Search
 * text arrives as an EventBus message and filters the loaded tiles by title without a new request.
 */
package com.velmenia.mobile.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.WizardContract;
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
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.adapters.WizardTile;
import com.nex3z.flowlayout.FlowLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the wizard contract so that ApiWizard.wizard reports back through onSuccessWizard,
 * onFailureWizard or onError.
 */
public class WizardFragment extends Fragment implements WizardContract {

    /**
     * Elapsed-realtime stamp of the last accepted tile click. It starts at 0, and clickTile drops
     * any click that arrives within 1000 ms of it.
     */
    private long lastClickTime = 0;

    @BindView(R.id.wizardFab)
    FloatingActionButton fab;

    @BindView(R.id.breadcrumb)
    TextView breadcrumb;

    @BindView(R.id.flowLayout)
    FlowLayout flowLayout;

    /**
     * Parent tile whose children this screen shows. When it is null, initData treats the screen as
     * the wizard root and clears the session's form and path state.
     */
    private Tile currentTile;
    private JsonObject params;
    /**
     * Full tile list from the last successful response, replaced as a whole each time. It stays
     * null until the first reply, so performSearch does nothing before then.
     */
    private List<Tile> tiles;
    private List<Tile> filteredTiles = new ArrayList<>();
    /**
     * Lower-cased search text. When it is null or empty, loadFlowLayoutData and clickLastTile use
     * the full tiles list instead of filteredTiles.
     */
    private String queryString;
    private AppProgressDialog progressDialog;
    private Tile selectedTile;
    private Tile wizardEndWare;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View fragment_wizard = inflater.inflate(R.layout.fragment_wizard, container, false);

        // Binding must happen before anything below touches fab or flowLayout, because those
        // fields are only filled here.
        ButterKnife.bind(this, fragment_wizard);

        // EventBus throws when the same subscriber registers twice, and onCreateView can run again
        // for this instance. Unregistering happens only in onDestroy, so the registration spans
        // view re-creation.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        setHasOptionsMenu(true);

        progressDialog = new AppProgressDialog(getContext(), R.style.CustomProgressDialog);

        // With no active modules, the view returns without fab visibility or tile spacing being
        // set up.
        if (Utils.checkSessionActiveModulesIfNullOrEmpty(getActivity()))
            return fragment_wizard;

        // The override button is offered when the device is offline or when the active module's
        // add-always-on flag equals 1.
        if (Utils.isNotConnected() || Session.getActiveModule().getAddAlwaysOn() == 1) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }


        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) flowLayout.getLayoutParams();

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        // Spacing is scaled by scaledDensity, which includes the user's font scale. For example, a
        // spacing of 4 at scaledDensity 2.0 gives 8 px margins, row spacing and child spacing.
        layoutParams.setMargins((int) (displayMetrics.scaledDensity * Utils.TILES_SPACE), (int) (displayMetrics.scaledDensity * Utils.TILES_SPACE), (int) (displayMetrics.scaledDensity * Utils.TILES_SPACE), (int) (displayMetrics.scaledDensity * Utils.TILES_SPACE));

        flowLayout.setLayoutParams(layoutParams);

        flowLayout.setRowSpacing((float) (displayMetrics.scaledDensity * Utils.TILES_SPACE));

        flowLayout.setChildSpacing((int) (displayMetrics.scaledDensity * Utils.TILES_SPACE));

        return fragment_wizard;
    }

    /**
     * Opens WorkorderForm with overrideForm set, skipping tile selection. The context check covers
     * a click that lands after the fragment is detached.
     */
    @OnClick(R.id.wizardFab)
    void overrideWokorderForm() {

        if (getContext() != null) {
            Intent intent = new Intent(getContext(), WorkorderForm.class);
            intent.putExtra("overrideForm", true);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user is back at the first path level after a selection, backFromSelection runs
        // after 500 ms to reopen the follow-up screen that clickTile recorded.
        if (Session.getWizardPath().size() == 1 && Session.getBackWizardSelection()) {
            new Handler().postDelayed(this::backFromSelection, 500);
        }
        // The flag is cleared before initData so that later resumes do not reload the tiles.
        if (Session.getWizardFirstStep()) {
            Session.setWizardFirstStep(false);
            initData();
        }

        // When isOnlyTheLastTile reports true, the host's back press runs after 500 ms so the
        // screen closes by itself.
        if (isOnlyTheLastTile()) {
            if (this.getActivity() != null) {
                new Handler().postDelayed(() -> this.getActivity().onBackPressed(), 500);
            }
        }
    }

    /**
     * Reads three Session flags in priority order: select a workorder, then open a form, then open
     * the next tile step. Only the first flag that is set is cleared and acted on, and each case
     * reuses the tile saved before the selection opened.
     */
    private void backFromSelection() {

        int step = Session.getWizardPath().size();

        if (Session.getWizardOpenSelectWorkorder()) {
            Session.setWizardOpenSelectWorkorder(false);
            FlowUtils.fromWizardToSelectWorkorder(Session.getMainActivity(), Session.getWizardSelectedTileBeforeOpenSelections(), null);
        } else if (Session.getWizardOpenForm()) {
            Session.setWizardOpenForm(false);
            FlowUtils.fromWizardToForm(Session.getMainActivity(), Session.getWizardSelectedTileBeforeOpenSelections(), true, null);
        } else if (Session.getWizardOpenTile()) {
            Session.setWizardOpenTile(false);
            FlowUtils.fromWizardToNextStep(Session.getMainActivity(), Session.getWizardSelectedTileBeforeOpenSelections(), true, null);
        }
    }

    /**
     * At the root, this clears the form fields, form values, all wizard paths and stacked paths.
     * For a tile whose asset-wizard-end value is 0 and that has no wares, it seeds that tile as
     * the only tile and as wizardEndWare. Both cases then request the tile's children from the
     * API.
     */
    private void initData() {

        if (getCurrentTile() == null) {

            Session.setCurrentFormFields(new ArrayList<>());

            Session.setCurrentFormValues(new HashMap<>());

            Session.setCurrentFormDisplayValues(new HashMap<>());

            Session.setWizardPath(new ArrayList<>());

            Session.setWizardWaresPath(new ArrayList<>());

            Session.setWizardWorkordersPath(new ArrayList<>());

            Session.clearStackedPaths();

        } else {

            if (getCurrentTile().getFcAssetWizardEnd().equals(0) && getCurrentTile().getWares().isEmpty()) {
                tiles = new ArrayList<>();

                tiles.add(getCurrentTile());

                filteredTiles.add(getCurrentTile());

                wizardEndWare = getCurrentTile();
            }

            if (Session.getWizardPath().size() > 0) {

                WizardPathElem wizardPathElem = Session.getWizardPath().get(Session.getWizardPath().size() - 1);
            }
        }

        apiWizard();
    }

    /**
     * Search is shown and camera is hidden on this screen. Each item is null-checked because the
     * host menu may not contain it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.icSearch);
        MenuItem itemCam = menu.findItem(R.id.icCamera);

        if (item != null) {
            item.setVisible(true);
        }

        if (itemCam != null)
            itemCam.setVisible(false);
    }

    /**
     * Rebuilds filteredTiles from the tiles whose lower-cased title contains the query. The query
     * was already lower-cased, so matching ignores case; for example, "pump" matches "Water Pump".
     * It passes true so that a search never auto-clicks a tile.
     */
    private void performSearch() {
        if (getTiles() != null) {
            setFilteredTiles(new ArrayList<>());
            for (Tile tile : getTiles()) {
                if ((tile.getFTitle().toLowerCase().contains(getQueryString())))
                    getFilteredTiles().add(tile);
            }

            loadFlowLayoutData(true);
        }
    }

    private boolean isOnlyTheLastTile() {
        return false;
    }

    /**
     * Clears the layout, picks the full or filtered list depending on the query, sorts it with
     * Utils.sortTiles, and adds one WizardTile view per tile.
     */
    private void loadFlowLayoutData(boolean fromSearch) {
        flowLayout.removeAllViews();

        List<Tile> tiles;

        if (StringUtils.isEmpty(getQueryString()))
            tiles = getTiles();
        else tiles = getFilteredTiles();

        Utils.sortTiles(tiles);

        for (Tile tile : tiles) {

            if (getContext() != null) {
                WizardTile wizardTile = new WizardTile(getContext());
                flowLayout.addView(wizardTile);
                wizardTile.setBackgroundColor(tile.getBackgroundColor());
                wizardTile.setCalculatedTextColor(ColorUtils.getContrastColor(tile.getBackgroundColor()));

                Integer tileHeight = tile.getHeightPx(getContext());

                // Each tile's pixel size comes from the tile itself, so tiles in one row can
                // differ in size.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(tile.getWidthPx(getContext()), tileHeight);

                wizardTile.setLayoutParams(params);

                wizardTile.postInvalidate();

                // Square tiles show a title of up to three lines and no description. Other tiles
                // show a one-line title plus the subtitle.
                if (tile.isSquare()) {
                    wizardTile.getTileTitle().setMaxLines(3);
                    wizardTile.getTileTitle().setEllipsize(TextUtils.TruncateAt.END);
                    wizardTile.getDescription().setVisibility(View.GONE);
                } else {
                    wizardTile.getTileTitle().setMaxLines(1);
                    wizardTile.getDescription().setVisibility(View.VISIBLE);
                    wizardTile.getTileTitle().setEllipsize(TextUtils.TruncateAt.END);
                    wizardTile.getDescription().setEllipsize(TextUtils.TruncateAt.END);
                }

                wizardTile.getDescription().setText(tile.getFSubtitle());

                ViewGroup.LayoutParams imgViewParams = wizardTile.getImageView().getLayoutParams();

                // An image is shown only for tiles whose span is not 1 and that have an image URL.
                // Its width is the tile height plus 12 scaled units; for example, height 200 px at
                // scaledDensity 2.0 gives 200 + 24 = 224 px. Otherwise the width is set to 0,
                // which hides the image without changing its visibility.
                if (tile.getSpan() != 1 && !StringUtils.isEmpty(tile.getImageUrl())) {
                    wizardTile.getImageView().setVisibility(View.VISIBLE);
                    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                    int padding = Math.round(12 * displayMetrics.scaledDensity);
                    imgViewParams.width = tileHeight + padding;
                } else {
                    imgViewParams.width = 0;
                }

                wizardTile.getImageView().setLayoutParams(imgViewParams);

                wizardTile.getImageView().postInvalidate();

                if (StringUtils.isEmpty(tile.getFAIconClass())) {
                    wizardTile.getIconTextView().setVisibility(View.GONE);
                } else {
                    wizardTile.getIconTextView().setVisibility(View.VISIBLE);
                    // The icon class is wrapped in braces, so class x is displayed as the text
                    // {x}.
                    wizardTile.getIconTextView().setText("{" + tile.getFAIconClass() + "}");
                }

                wizardTile.getTileTitle().setText(tile.getFTitle());

                wizardTile.getTileBtn().setOnClickListener(view -> clickTile(tile));
            }
        }

        // Only a load from the server, not a search, may trigger the automatic click in
        // clickLastTile.
        if (!fromSearch) {
            clickLastTile();
        }
    }

    /**
     * Builds a path element holding the tile's fields and path params. The params are the previous
     * element's params plus this tile's breadcrumb; for example, [A, B] followed by breadcrumb C
     * gives [A, B, C]. It then branches in priority order: wares, workorders, a form source, or
     * else the next tile step.
     */
    private void clickTile(Tile tile) {
        // ignore clicks arriving less than a second after the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        selectedTile = tile;

        WizardPathElem wizardPathElem = new WizardPathElem();

        wizardPathElem.setfFields(selectedTile.getfField());

        if (!Session.getWizardPath().isEmpty()) {
            WizardPathElem previousWizardPathElem = Session.getWizardPath().get(Session.getWizardPath().size() - 1);

            wizardPathElem.setPathParams(new ArrayList<>());

            for (String string : previousWizardPathElem.getPathParams()) {
                wizardPathElem.getPathParams().add(string);
            }
        }

        wizardPathElem.getPathParams().add(selectedTile.getBreadcrumb());

        // Clearing the first-step flag keeps this fragment's onResume from reloading when the user
        // comes back.
        Session.setWizardFirstStep(false);

        Session.setLastTile(selectedTile);

        // Stores the contrast color of the tapped tile's background for the next screen.
        Session.setNextContrastColor(ColorUtils.getContrastColor(selectedTile.getBackgroundColor()));

        // Wares come first. The branch pushes the path element, saves the tile, and records which
        // follow-ups (workorders, form, child tiles) remain. backFromSelection reads these records
        // when the user returns.
        if (!selectedTile.getWares().isEmpty()) {

            Session.setWizardWaresPath(new ArrayList<>());

            Session.getWizardPath().add(wizardPathElem);

            Session.setWizardSelectedTileBeforeOpenSelections(selectedTile);

            Session.setWizardOpenSelectWorkorder(!selectedTile.getWorkorders().isEmpty());

            Session.setWizardOpenForm(!StringUtils.isEmpty(selectedTile.getFSrcbox()));

            Session.setWizardOpenTile(!selectedTile.getTiles().isEmpty());

            Session.setBackWizardSelection(false);

            // The wares list is non-empty in this branch, so a checkpoint step is the one recorded
            // here.
            if(selectedTile.getWares().size() > 0) {

                Session.addCheckpointStepToFlowStackedPath(selectedTile.getFTitle());

            } else {

                Session.addStepToFlowStackedPath(selectedTile.getFTitle());

            }

            if (getContext() != null) {
                FlowUtils.fromWizardToSelectWare(getContext(), tile);
            }

        } else if (!selectedTile.getWorkorders().isEmpty()) {

            Session.setWizardWorkordersPath(new ArrayList<>());

            Session.getWizardPath().add(wizardPathElem);

            Session.setWizardSelectedTileBeforeOpenSelections(selectedTile);

            Session.setBackWizardSelection(false);

            Session.setWizardOpenSelectWorkorder(false);

            Session.setWizardOpenTile(!selectedTile.getTiles().isEmpty());

            Session.setWizardOpenForm(!StringUtils.isEmpty(selectedTile.getFSrcbox()));

            Session.addStepToFlowStackedPath(selectedTile.getFTitle());

            if (getActivity() != null) {
                FlowUtils.fromWizardToSelectWorkorder(getActivity(), selectedTile, null);
            }

        } else if (!StringUtils.isEmpty(selectedTile.getFSrcbox())) {

            Session.setWizardOpenSelectWorkorder(false);
            Session.setWizardOpenForm(false);

            boolean backPressActive = !isOnlyTheLastTile();

            if (getActivity() != null) {
                FlowUtils.fromWizardToForm(getActivity(), selectedTile, backPressActive, null);
            }

        } else {

            Session.getWizardPath().add(wizardPathElem);

            Session.setWizardOpenSelectWorkorder(false);
            Session.setWizardOpenTile(false);
            Session.setWizardOpenForm(false);

            Session.addStepToFlowStackedPath(tile.getFTitle());

            if (getActivity() != null) {
                FlowUtils.fromWizardToNextStep(getActivity(), selectedTile, true, null);
            }
        }

    }

    /**
     * When isOnlyTheLastTile reports true, this clicks the first tile of the current list. Any
     * exception, such as indexing an empty list, is logged instead of raised.
     */
    private void clickLastTile() {
        if (isOnlyTheLastTile()) {
            try {
                List<Tile> tiles;
                if (StringUtils.isEmpty(getQueryString()))
                    tiles = getTiles();
                else tiles = getFilteredTiles();

                if (tiles != null) {
                    clickTile(tiles.get(0));
                }
            } catch (Exception e) {
                Utils.logException(e);
            }
        }
    }

    /**
     * Hides the host activity's content while a request is in flight. Every reply path calls
     * showRootView to undo it.
     */
    private void hideRootView() {
        if (getActivity() != null) {
            ViewGroup rootView = (ViewGroup) getActivity().findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    private void showRootView() {
        if (getActivity() != null) {
            ViewGroup rootView = (ViewGroup) getActivity().findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When offline, it restores the view, dismisses the dialog, warns the user and sends nothing.
     * When online, it sends the current tile's child tile, workorder and ware ids as JSON arrays
     * plus f_filter, for example {"f_filter":…,"tiles":[3,7],"workorders":[],"wares":[12]}. At the
     * root, the arrays are empty and f_filter is left out.
     */
    private void apiWizard() {

        if (Utils.isDeviceConnected()) {

            hideRootView();

            if (progressDialog != null)
                progressDialog.show();

        } else {

            showRootView();

            if (progressDialog != null)
                progressDialog.dismiss();

            if (getContext() != null) {
                Toasty.warning(getContext(), "No internet connection", Toast.LENGTH_LONG, false).show();
            }

            return;
        }

        setParams(new JsonObject());

        JsonArray jsonArrayTiles = new JsonArray();

        JsonArray jsonArrayWorkorders = new JsonArray();

        JsonArray jsonArrayWares = new JsonArray();

        if (getCurrentTile() != null) {

            for (Integer integer : getCurrentTile().getTiles()) {
                jsonArrayTiles.add(integer);
            }

            for (Integer integer : getCurrentTile().getWorkorders()) {
                jsonArrayWorkorders.add(integer);
            }

            for (Integer integer : getCurrentTile().getWares()) {
                jsonArrayWares.add(integer);
            }

            // A null or non-empty filter replaces the session filter, while an empty string keeps
            // the value from the earlier step.
            if (!StringUtils.isEmpty(currentTile.getfFilter()) || currentTile.getfFilter() == null) {
                Session.fFilter = currentTile.getfFilter();
            }

            getParams().addProperty("f_filter", Session.fFilter);
        }

        getParams().add("tiles", jsonArrayTiles);
        getParams().add("workorders", jsonArrayWorkorders);
        getParams().add("wares", jsonArrayWares);

        ApiWizard.wizard(this, params);
    }

    /**
     * The response maps tile ids, as strings, to tiles. If the current id is a key, the child ids
     * come from that entry's own list in order; otherwise every key is used. Ids without an entry
     * are skipped. For example, current 5 with {"5":{tiles:[8,9,10]},"8":…,"9":…} yields tiles 8
     * and 9.
     */
    @Override
    public void onSuccessWizard(WizardResultContent result) {

        if (progressDialog != null)
            progressDialog.dismiss();

        showRootView();

        setTiles(new ArrayList<>());

        List<Integer> ids = new ArrayList<>();

        if (result.getTiles().keySet().contains(String.valueOf(result.getCurrent()))) {

            ids.addAll(result.getTiles().get("" + result.getCurrent()).getTiles());

        } else {
            for (String key : result.getTiles().keySet()) {
                ids.add(Integer.valueOf(key));
            }
        }

        for (Integer elem : ids) {
            if (result.getTiles().keySet().contains(String.valueOf(elem))) {
                getTiles().add(result.getTiles().get(String.valueOf(elem)));
            }
        }

        if (result.getTiles().keySet().contains(String.valueOf(result.getCurrent()))) {
            String current = result.getTiles().get("" + result.getCurrent()).getFTitle();
            // String.valueOf turns a null subtitle into the text "null", which is why the check
            // below rejects that string.
            String subtitle = String.valueOf(result.getTiles().get("" + result.getCurrent()).getFSubtitle());

            if (!StringUtils.isEmpty(current)) {
                breadcrumb.setText(current);

                // Only the root fragment's host, MainActivity, takes the title from the response.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getToolbar().setTitle(current);
                }

            }

            if (!StringUtils.isEmpty(subtitle) && !subtitle.equals("null")) {

                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getToolbar().setSubtitle(subtitle);
                }

            }
        }

        // Passing false lets clickLastTile run after a fresh load.
        loadFlowLayoutData(false);
    }

    /**
     * The failure message is shown only when the progress dialog exists.
     */
    @Override
    public void onFailureWizard(FailureResult failureDetails) {

        showRootView();

        if (progressDialog != null) {

            progressDialog.dismiss();

            if (getContext() != null) {
                Toasty.warning(getContext(), failureDetails.getMessage(), Toast.LENGTH_LONG, false).show();
            }
        }
    }

    @Override
    public void onError(Throwable t) {

        if (progressDialog != null)
            progressDialog.dismiss();

        showRootView();

        // String.valueOf keeps the log call working when the throwable has no message.
        Log.e("API ERROR", String.valueOf(t.getMessage()));
    }

    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {

        // The search text is lower-cased here, once, before performSearch compares it with
        // lower-cased titles.
        if (messageEvent.getType().equals(MessageEventType.SEARCH_PERFORMED)) {

            setQueryString(((String) messageEvent.getExtraData().get("search_text")).toLowerCase());

            performSearch();
        }

        if (messageEvent.getType().equals(MessageEventType.DESTROY)) {

            // getActivity can be null once the fragment is detached, so any exception from
            // finishing the activity is swallowed.
            try {
                getActivity().finish();
            } catch (Exception e) {
                //nothing
            }

        }
    }

    public Tile getCurrentTile() {
        return currentTile;
    }

    /**
     * Setting the tile runs initData, and with it a request, right away. If this happens before
     * onCreateView, the null-checked progress dialog is simply skipped.
     */
    public void setCurrentTile(Tile currentTile) {
        this.currentTile = currentTile;
        initData();
    }

    public JsonObject getParams() {
        return params;
    }

    public void setParams(JsonObject params) {
        this.params = params;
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

    public TextView getBreadcrumb() {
        return breadcrumb;
    }

    public void setBreadcrumb(TextView breadcrumb) {
        this.breadcrumb = breadcrumb;
    }

    public FlowLayout getFlowLayout() {
        return flowLayout;
    }

    public void setFlowLayout(FlowLayout flowLayout) {
        this.flowLayout = flowLayout;
    }

    public AppProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(AppProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public Tile getWizardEndWare() {
        return wizardEndWare;
    }

    public void setWizardEndWare(Tile wizardEndWare) {
        this.wizardEndWare = wizardEndWare;
    }
}
