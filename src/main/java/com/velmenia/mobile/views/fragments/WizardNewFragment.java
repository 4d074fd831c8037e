/*
 * Shows one level of a tile wizard as a grid of tiles, loads each level from the server and reacts
 * when the user taps a tile or scans a code. On the first run, initData resets the wizard state in
 * Session and asks for columns. onSuccessWizardColumns stores the columns and opt in Session and
 * asks for the root rows. The root response asks for the children of the root tile, and each child
 * response builds the tile list, may download an attachment, adds generated tiles in fillTiles and
 * draws them in loadFlowLayoutData. A tap in clickTile records the step in Session and then moves
 * on through FlowUtils, opens a file or link, or adds a ware to the cart. The callers set the wiz
 * tile, level and isFather before setCurrentTile, because setCurrentTile calls initData at once,
 * and the views must already be bound because handleFabs touches the FABs.
 */
package com.velmenia.mobile.views.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.ScanBarcodeContract;
import com.velmenia.mobile.contract.WizardNewContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.TileNew;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.network.calls.ApiScan;
import com.velmenia.mobile.network.calls.ApiWizard;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.scan.ScanResultContent;
import com.velmenia.mobile.network.responses.wizard.WizardColumnsResultContent;
import com.velmenia.mobile.network.responses.wizard.WizardRowsResultContent;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.ColorUtils;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.ScreenUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.fonts.IconDrawable;
import com.velmenia.mobile.utils.fonts.fontawesome.FontAwesomeIcons;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.activities.wizard.CartListItemsActivity;
import com.velmenia.mobile.views.activities.wizard.WizardNewActivity;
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
 * Both contracts are implemented so that ApiWizard and ApiScan can be handed this fragment and
 * report their results through the onSuccess, onFailure and onError callbacks below.
 */
public class WizardNewFragment extends Fragment implements WizardNewContract, ScanBarcodeContract {
    /**
     * ButterKnife binds these views in onCreateView, and they are null before that, so any method
     * that touches them needs the view to exist.
     */
    @BindView(R.id.flowLayout) FlowLayout flowLayout;
    @BindView(R.id.breadcrumb) TextView breadcrumb;
    @BindView(R.id.cart_badge_text) TextView cartBadgeText;
    @BindView(R.id.cart_badge) FrameLayout cartBadge;
    @BindView(R.id.wizardFab) FloatingActionButton fab;
    @BindView(R.id.wizardFabCart) FloatingActionButton fabCart;

    /**
     * Created only when onCreateView gets past the active-modules check, which is why every use
     * checks it for null first.
     */
    private AppProgressDialog progressDialog;
    private TileNew wizardEndWare;

    /**
     * A non-null currentWizTile sends initData to the hooked-rows request and becomes the hook id
     * in scans. currentWizLevel is parsed as an integer there.
     */
    private String currentWizLevel, currentWizTile;
    /**
     * When the level is not 0, this flag picks between a normal request and a wizard-end request
     * in initData.
     */
    private boolean isFather;

    /**
     * Holds the tiles of the level on screen. setTiles replaces it, fillTiles and
     * checkDownloadResult append generated tiles to it, and it stays null until the first rows
     * response or a scanned tile.
     */
    private List<TileNew> tiles;
    /**
     * Rebuilt on every search with the tiles whose text contains the query.
     */
    private List<TileNew> filteredTiles = new ArrayList<>();
    /**
     * Stored in lowercase by onMessageEvent. While it is null or empty, the full tile list is
     * drawn.
     */
    private String queryString;
    /**
     * The delayed add-to-cart runnable reads this field when it runs, not the tile that was
     * tapped. The 1000 ms debounce in clickTile keeps it unchanged for the 500 ms delay.
     */
    private TileNew selectedTile;
    /**
     * The parent whose children are on screen. A null value means the wizard is at its root and
     * initData starts from the columns request.
     */
    private TileNew currentTile;
    /**
     * The form URL of the root tile. It is used whenever a tapped tile has no valid form of its
     * own, and it is handed to the cart screen.
     */
    private String wizardNewFormUrl;

    /**
     * When set, initData shows this single tile and sends no request.
     */
    private TileNew tileFromScan;

    /**
     * The elapsedRealtime of the last accepted tap, used by the debounce in clickTile.
     */
    private long lastClickTime = 0;

    /**
     * Rebuilt by checkWizTile after each rows response. The QR menu is shown only when this list
     * holds exactly one hook id, and apiScan sends only that single id.
     */
    private List<String> hooksForScan = new ArrayList<>();
    /**
     * Relation objects that onSuccessScanBarcode copies onto the tile built from a scan.
     */
    private List<String> objectForScan = new ArrayList<>();

    /**
     * The fab that opens this form is shown only when the device is offline or the active module
     * has addAlwaysOn equal to 1.
     */
    @OnClick(R.id.wizardFab)
    void overrideWokorderForm() {
        if (getContext() != null) {
            Intent form = new Intent(getContext(), WorkorderForm.class);
            form.putExtra("overrideForm", true);
            startActivity(form);
        }
    }

    /**
     * wizardNewFormUrl is still null here if the root tile had no valid form.
     */
    @OnClick(R.id.wizardFabCart)
    void openCart() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), CartListItemsActivity.class);
            intent.putExtra("wizardNewFormUrl", wizardNewFormUrl);
            startActivity(intent);
        }
    }

    /**
     * Binds the views, subscribes to the event bus, decides which FABs show and sets the tile
     * spacing. The data itself is loaded later, from onResume or setCurrentTile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_new, container, false);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        // Binding has to come before any view field is used below. Otherwise flowLayout and the
        // FABs would be null.
        ButterKnife.bind(this, view);

        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // when the view is recreated, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setHasOptionsMenu(true);

        // Returning here leaves progressDialog null and the FAB visibility untouched.
        if (Utils.checkSessionActiveModulesIfNullOrEmpty(getActivity())) {
            return view;
        }

        progressDialog = new AppProgressDialog(getContext(), R.style.CustomProgressDialog);

        if (Utils.isNotConnected() || Session.getActiveModule().getAddAlwaysOn() == 1) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        // The cart button stays hidden until handleFabs finds multiple wares enabled.
        fabCart.setVisibility(View.GONE);

        // Margins, row spacing and child spacing all use TILES_SPACE times scaledDensity. For
        // example, a space of 4 at a density of 2.0 would give 8 px.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) flowLayout.getLayoutParams();
        mlp.setMargins((int) (Utils.TILES_SPACE * metrics.scaledDensity), (int) (Utils.TILES_SPACE * metrics.scaledDensity), (int) (Utils.TILES_SPACE * metrics.scaledDensity), (int) (Utils.TILES_SPACE * metrics.scaledDensity));
        flowLayout.setLayoutParams(mlp);

        flowLayout.setRowSpacing((float) (Utils.TILES_SPACE * metrics.scaledDensity));
        flowLayout.setChildSpacing((int) (Utils.TILES_SPACE * metrics.scaledDensity));

        return view;
    }

    /**
     * Unregisters the subscription made in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only when the wizard path has exactly one entry and the back-selection flag is set does
        // the fragment wait 500 ms and then reopen whatever the selection flags in
        // backFromSelection ask for.
        if (Session.getWizardPath().size() == 1 && Session.getBackWizardSelection()) {
            new Handler().postDelayed(this::backFromSelection, 500);
        }

        // The flag is cleared before initData runs, so later resumes do not reload the level.
        // clickTile also clears it.
        if (Session.getWizardFirstStep()) {
            Session.setWizardFirstStep(false);
            initData();
        }

        // Runs on every resume because the cart may have changed in the cart screen.
        handleCartBadge();
    }

    /**
     * The badge shows only while the cart button is visible and the cart holds wares. The outer
     * post waits for fabCart to be laid out, and the inner post waits until the badge has a
     * height.
     */
    private void handleCartBadge() {
        if (fabCart.getVisibility() == View.VISIBLE) {
            if (!Session.getCart().isEmpty() && getActivity() != null) {
                fabCart.post(() -> {
                    cartBadge.setVisibility(View.VISIBLE);
                    cartBadge.post(() -> {
                        ViewGroup.MarginLayoutParams cartParams = (ViewGroup.MarginLayoutParams) fabCart.getLayoutParams();
                        cartBadgeText.setText(Session.getCart().size() + "");

                        // Places the badge at the right edge of the FAB. For example, x 900, right
                        // margin 40, width 140 and 2 dp = 4 px give 900 - 40 + 140 - 4 = 996.
                        float x = fabCart.getX() - cartParams.rightMargin + fabCart.getWidth() - ScreenUtils.dip2px(getActivity(), 2);
                        // Places the badge vertically. For example, FAB y 1600, bottom margin 40
                        // and badge height 48 give 1600 - 40 + 24 = 1584.
                        float y = fabCart.getY() - cartParams.bottomMargin + cartBadge.getHeight() / 2;
                        cartBadge.setX(x);
                        cartBadge.setY(y);
                    });
                });
            } else {
                cartBadge.setVisibility(View.GONE);
            }
        } else {
            cartBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Checks three session flags in a fixed order and acts only on the first one that is set,
     * clearing it so the same navigation does not repeat on the next resume.
     */
    private void backFromSelection() {
        Session.getWizardPath().size();
        if (Session.getWizardOpenSelectWorkorder()) {
            Session.setWizardOpenSelectWorkorder(false);
            // This branch uses the fragment's own currentTile. The other two use the tile Session
            // saved before the selections were opened.
            FlowUtils.fromWizardToSelectWorkorder(Session.getMainActivity(), currentTile);
        } else if (Session.getWizardOpenForm()) {
            Session.setWizardOpenForm(false);
            FlowUtils.fromWizardToForm(Session.getMainActivity(), Session.getWizardSelectedTileBeforeOpenSelections(), true, null);
        } else if (Session.getWizardOpenTile()) {
            Session.setWizardOpenTile(false);
            FlowUtils.fromWizardToNextStep(Session.getMainActivity(), Session.getWizardSelectedTileBeforeOpenSelections(), true, null);
        }
    }

    /**
     * Chooses what to load. A scanned tile is shown on its own, a null currentTile starts the
     * wizard from the root, and otherwise the tile type and the wiz tile pick the request.
     */
    private void initData() {
        // The scanned tile bypasses setTiles, so its f_order is not renumbered. fillTiles may
        // still add generated tiles next to it.
        if (getTileFromScan() != null) {
            tiles = new ArrayList<>();
            tiles.add(getTileFromScan());

            fillTiles();
            loadFlowLayoutData(false);
            return;
        }

        // Starting from the root clears the form values and every wizard path kept in Session
        // before the columns request goes out.
        if (getCurrentTile() == null) {
            Session.setCurrentFormFields(new ArrayList<>());
            Session.setCurrentFormValues(new HashMap<>());
            Session.setCurrentFormDisplayValues(new HashMap<>());
            Session.setWizardPath( new ArrayList<>());
            Session.setWizardWaresPath( new ArrayList<>());
            Session.setWizardWorkordersPath( new ArrayList<>());
            Session.clearStackedPaths();
            // this wizard's own paths and cart too (the lines above are the tile wizard's)
            Session.resetAllForWizardNew();

            apiWizard(Utils.getActiveModuleTypeId());
        } else {
            String level = getCurrentWizLevel();
            String wiz = getCurrentWizTile();
            boolean hooked;

            // With no wiz tile, NORMAL and COMPONENT tiles load their children under the active
            // module type, and ASSET tiles use the asset request. Any other type sends no request.
            if (getCurrentTile().getTypeForApplication().equals("NORMAL_TYPE") && wiz == null) {
                apiWizardRows(getCurrentTile().getF_code_int(), Utils.getActiveModuleTypeId(), false);
            } else if (getCurrentTile().getTypeForApplication().equals("ASSET_TYPE") && wiz == null) {
                apiWizardAssetRows(getCurrentTile().getF_code_int());
            } else if (getCurrentTile().getTypeForApplication().equals("COMPONENT_TYPE") && wiz == null) {
                apiWizardRows(getCurrentTile().getF_code_int(), Utils.getActiveModuleTypeId(), false);
            } else if (wiz != null) {
                try {
                    // hooked is true for HOOKED_ASSET_TYPE and ASSET_TYPE only. In a wizard-end
                    // request it decides whether endHook or endComponent is sent.
                    if (getCurrentTile().getTypeForApplication().equals("HOOKED_ASSET_TYPE") || getCurrentTile().getTypeForApplication().equals("ASSET_TYPE")) {
                        hooked = true;
                    } else {
                        hooked = false;
                    }

                    // A normal request needs a level other than 0, isFather set and
                    // fc_asset_wizard_end not equal to "1". For example, level "0" always leads to
                    // the wizard-end request. A null or non-numeric level throws
                    // NumberFormatException, which is caught below, and no request is sent.
                    if (Integer.parseInt(level) != 0 && getCurrentIsFather() && (getCurrentTile().getFc_asset_wizard_end() == null || !getCurrentTile().getFc_asset_wizard_end().equals("1"))) {
                        apiWizardRows(Integer.parseInt(getCurrentWizTile()), getCurrentTile().getF_code_int(), Utils.getActiveModuleTypeId(), false, hooked);
                    } else {
                        apiWizardRows(Integer.parseInt(getCurrentWizTile()), getCurrentTile().getF_code_int(), Utils.getActiveModuleTypeId(), true, hooked);

                        // The wiz tile is cleared before the response arrives, so checkWizTile
                        // sees null when the response comes, and later initData calls take the
                        // branches above.
                        setCurrentWizTile(null);
                    }
                } catch (Exception e) {
                    Utils.logException(e);
                }
            }
        }
    }

    /**
     * Shows the search item and hides the camera item whenever this fragment prepares the menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem searchItem = menu.findItem(R.id.icSearch);
        MenuItem qrItem = menu.findItem(R.id.icCamera);
        menu.findItem(R.id.qrSearch);

        if (searchItem != null) {
            searchItem.setVisible(true);
        }

        if (qrItem != null) {
            qrItem.setVisible(false);
        }
    }

    /**
     * Matches the query against the lowercased title, description and subtitle, so the query must
     * already be lowercase. For example, "pump" matches the title "Water Pump".
     */
    private void performSearch() {
        if (getTiles() == null) {
            return;
        }

        setFilteredTiles(new ArrayList<>());
        for (TileNew tn : getTiles()) {
            // check if search query match in some fields
            if (tn.getF_title().toLowerCase().contains(getQueryString()) || tn.getF_description().toLowerCase().contains(getQueryString()) || tn.getF_subtitle_wiz().toLowerCase().contains(getQueryString())) {
                getFilteredTiles().add(tn);
            }
        }

        // Passing true stops loadFlowLayoutData from tapping the fill-in-form tile automatically
        // while the user is searching.
        loadFlowLayoutData(true);
    }

    /**
     * Rebuilds the whole grid: it clears the old views, picks the full or filtered list, passes it
     * through Utils.sortTilesNew and creates one WizardTile per entry.
     */
    private void loadFlowLayoutData(boolean fromSearch) {
        flowLayout.removeAllViews();
        List<TileNew> tilesForElaboration;
        if (StringUtils.isEmpty(getQueryString())) {
            tilesForElaboration = getTiles();
        } else {
            tilesForElaboration = getFilteredTiles();
        }
        Utils.sortTilesNew(tilesForElaboration);

        for (final TileNew tn : tilesForElaboration) {
            // Tiles are skipped while the fragment is detached, because WizardTile needs a
            // context.
            if (getContext() != null) {
                WizardTile wt = new WizardTile(getContext());
                flowLayout.addView(wt);

                wt.setBackgroundColor(tn.getBackgroundColor());
                // The text color is derived from the background so the text stays readable on any
                // tile color.
                wt.setCalculatedTextColor(ColorUtils.getContrastColor(tn.getBackgroundColor()));

                // The pixel size comes from the tile's own shape, and the IMAGE_TYPE branch below
                // may replace it.
                Integer height = tn.getHeightPx(getContext());
                Integer width = tn.getWidthPx(getContext());
                wt.setLayoutParams(new ViewGroup.LayoutParams(width, height));

                wt.postInvalidate();

                // The title gets 3 lines on a square tile, 2 on a rectangle and 1 on a large
                // rectangle. The description is visible and ellipsized in all three cases.
                if (tn.isSquare()) {
                    wt.getTileTitle().setMaxLines(3);
                    wt.getTileTitle().setEllipsize(TextUtils.TruncateAt.END);
                    wt.getDescription().setVisibility(View.VISIBLE);
                    wt.getDescription().setEllipsize(TextUtils.TruncateAt.END);
                } else if (tn.isRect()) {
                    wt.getTileTitle().setMaxLines(2);
                    wt.getDescription().setVisibility(View.VISIBLE);
                    wt.getTileTitle().setEllipsize(TextUtils.TruncateAt.END);
                    wt.getDescription().setEllipsize(TextUtils.TruncateAt.END);
                } else if (tn.isLargeRect()) {
                    wt.getTileTitle().setMaxLines(1);
                    wt.getDescription().setVisibility(View.VISIBLE);
                    wt.getTileTitle().setEllipsize(TextUtils.TruncateAt.END);
                    wt.getDescription().setEllipsize(TextUtils.TruncateAt.END);
                }
                wt.getDescription().setText(tn.getF_subtitle_wiz());

                ViewGroup.LayoutParams lp = wt.getImageView().getLayoutParams();
                // The image area gets a width only for PDF tiles with a span other than 1 and an
                // image URL. The width is the tile height plus 12 scaled units, so height 200 at
                // density 2 gives 224 px. Every other tile gets width 0.
                if (tn.getSpan() != 1 && !StringUtils.isEmpty(tn.getImageUrl()) && tn.getTypeForApplication().equals("PDF_TYPE")) {
                    wt.getImageView().setVisibility(View.VISIBLE);

                    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

                    lp.width = height + Math.round(12 * metrics.scaledDensity);
                } else {
                    lp.width = 0;
                }
                wt.getImageView().setLayoutParams(lp);
                wt.getImageView().postInvalidate();

                // The icon text view takes the icon class wrapped in braces. Without a class, the
                // icon view is removed from layout.
                if (StringUtils.isEmpty(tn.getFAIconClass())) {
                    wt.getIconTextView().setVisibility(View.GONE);
                } else {
                    wt.getIconTextView().setVisibility(View.VISIBLE);
                    wt.getIconTextView().setText("{" + tn.getFAIconClass() + "}");
                }

                // PDF tiles get a red border and a red icon. IMAGE tiles double their height, show
                // the file from the wizard temp folder with a 12-unit margin and get a black
                // border.
                if (tn.getTypeForApplication().equals("PDF_TYPE")) {
                    wt.addBorder(tn.getBackgroundColor(), Color.parseColor("#ff6961"));
                    wt.getIconTextView().setTextColor(Color.parseColor("#ff6961"));
                } else if (tn.getTypeForApplication().equals("IMAGE_TYPE")) {
                    Integer height1 = tn.getHeightPx(getContext());
                    Integer width1 = tn.getWidthPx(getContext());
                    // Replaces the params set above. For example, a tile height of 150 px becomes
                    // 300 px.
                    wt.setLayoutParams(new ViewGroup.LayoutParams(width1, height1 * 2));
                    wt.postInvalidate();

                    // If decodeFile cannot read the file, it returns null, and the image view then
                    // shows no bitmap.
                    Bitmap bitmap = BitmapFactory.decodeFile(DeviceUtils.getWizardNewFileTempPath() + tn.getFileName());
                    wt.getImageView().setImageBitmap(bitmap);
                    wt.getImageView().setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                    int margin = Math.round(12 * metrics.scaledDensity);
                    rlp.setMargins(margin, margin, margin, margin);

                    wt.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);

                    wt.getImageView().setLayoutParams(rlp);
                    wt.getImageView().postInvalidate();

                    wt.addBorder(tn.getBackgroundColor(), Color.parseColor("#000000"));
                }

                wt.getTileTitle().setText(tn.getF_title());
                // from 0 marks a tap by the user. clickLastTile passes 1.
                wt.getTileBtn().setOnClickListener(v -> clickTile(tn, 0));

            }
        }

        // After a load that is not a search, a level whose only tile is the fill-in form is opened
        // without a tap.
        if (!fromSearch) {
            clickLastTile();
        }
    }

    /**
     * Handles a tap: it records the step in Session and then navigates, opens a file or link, or
     * adds a ware to the cart, depending on the tile type.
     */
    private void clickTile(@NonNull TileNew clickedTile, int from) {
        // Taps closer than 1000 ms apart are dropped. For example, a tap at 5000 ms blocks every
        // tap until 6000 ms, and this includes the automatic tap from clickLastTile.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        selectedTile = clickedTile;

        // Link tiles only open the browser and leave Session untouched.
        if (selectedTile.isLink()) {
            if (getActivity() != null) {
                Utils.openBrowser(getActivity(), selectedTile.getF_wizard_link());
            }

            return;
        }

        JsonObject currentJsonObject = selectedTile.getF_wizard_tile_workorder_properties_jsonObject();

        // The fill-in-form tile is generated here rather than loaded, so it adds no fields to the
        // path.
        if (!selectedTile.getTypeForApplication().equals("FILL_IN_FORM_TYPE")) {
            Session.addFieldToWizardNewFieldsPath(currentJsonObject);
        }

        // An end value of "2" puts the tile's code on the show-form list and "1" puts it on the
        // do-not-show list. fillTiles reads both lists.
        if (selectedTile.getF_wizard_end_tile() != null && selectedTile.getF_wizard_end_tile().equals("2")) {
            Session.addTileToWizardTilesAfterWhichShowFillInForm(selectedTile.getF_code());
        } else if (selectedTile.getF_wizard_end_tile() != null && selectedTile.getF_wizard_end_tile().equals("1")) {
            Session.addTileToWizardTilesAfterWhichNotShowFillInForm(selectedTile.getF_code());
        }

        Session.setWizardFirstStep(false);
        Session.setLastTileNew(selectedTile);
        Session.setNextContrastColor(ColorUtils.getContrastColor(selectedTile.getBackgroundColor()));
        // A tile's own form wins only when it is valid. Otherwise the navigation below falls back
        // to wizardNewFormUrl.
        String formUrl = Utils.isF_wizard_tile_formValid(selectedTile.getF_wizard_tile_form()) ? selectedTile.getF_wizard_tile_form() : null;

        // Every tile of these types adds its title to the tiles path, and the four asset and
        // component types also add the ware to the wares path.
        if (selectedTile.getTypeForApplication().equals("NORMAL_TYPE")) {
            Session.addTileToWizardNewTilesPath(selectedTile.getF_title());
        } else if (selectedTile.getTypeForApplication().equals("ASSET_TYPE") || selectedTile.getTypeForApplication().equals("COMPONENT_TYPE") || selectedTile.getTypeForApplication().equals("HOOKED_ASSET_TYPE") || selectedTile.getTypeForApplication().equals("HOOKED_COMPONENT_TYPE")) {
            Session.addTileToWizardNewTilesPath(selectedTile.getF_title());
            Session.addWareToWizardNewWaresPath(selectedTile.getF_code_int(), selectedTile.getF_title(), selectedTile);
        }
        // The step title is pushed onto the stacked path only after the navigation call, and only
        // when an activity is present.
        if (selectedTile.getTypeForApplication().equals("NORMAL_TYPE") || selectedTile.getTypeForApplication().equals("ASSET_TYPE") || selectedTile.getTypeForApplication().equals("HOOKED_ASSET_TYPE") || selectedTile.getTypeForApplication().equals("HOOKED_COMPONENT_TYPE") || selectedTile.getTypeForApplication().equals("COMPONENT_TYPE")) {
            if (getActivity() != null) {
                FlowUtils.fromWizardToNextStep(getActivity(), selectedTile, true, getCurrentWizTile(), getCurrentWizLevel(), getCurrentIsFather(), formUrl == null ? wizardNewFormUrl : formUrl, null);
                Session.addStepToFlowStackedPath(clickedTile.getF_title());
            }
        } else if (selectedTile.getTypeForApplication().equals("FILL_IN_FORM_TYPE")) {
            if (getActivity() != null) {
                // from tells the form whether it was opened by a tap (0) or automatically (1).
                FlowUtils.fromWizardNewToForm(getActivity(), null, true, from, wizardNewFormUrl);
            }
        } else if (selectedTile.getTypeForApplication().equals("PDF_TYPE")) {
            if (getActivity() != null) {
                Utils.openPdfFile(getActivity(), selectedTile.getFileName());
            }
        } else if (selectedTile.getTypeForApplication().equals("IMAGE_TYPE")) {
            if (getActivity() != null) {
                Utils.openImage(getActivity(), selectedTile.getFileName());
            }
        } else if (selectedTile.getTypeForApplication().equals("ADD_TO_CART_TYPE")) {
            if (progressDialog != null) {
                progressDialog.show();
            }

            new Handler().postDelayed(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();

                    if (Session.getCart().contains(selectedTile.getWare())) {
                        if (getContext() != null) {
                            Toasty.normal(getContext(), Language.getInstance().translate("wizard.WARE_ALREADY_SELECTED"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Session.addToCart(selectedTile.getWare());
                        handleCartBadge();
                    }
                }
            }, 500);
        }
    }

    /**
     * Taps the single tile automatically with from = 1 when the level holds nothing but the
     * fill-in-form tile. Errors are logged rather than thrown.
     */
    private void clickLastTile() {
        if (isOnlyTheLastTile()) {
            try {
                List<TileNew> list = getTiles();
                if (list != null) {
                    clickTile(list.get(0), 1);
                }
            } catch (Exception e) {
                Utils.logException(e);
            }
        }
    }

    private boolean isOnlyTheLastTile() {
        return (getTiles() != null && getTiles().size() == 1 && getTiles().get(0).getTypeForApplication().equals("FILL_IN_FORM_TYPE"));
    }

    /**
     * The downloaded file comes back through onSuccessWizardDownloadFile, which draws the grid
     * after adding the file's tile.
     */
    private void apiWizardDownloadFile(String url) {
        if (Utils.isDeviceConnected()) {
            if (progressDialog != null) {
                progressDialog.show();
            }

            ApiWizard.wizardDownloadFile(this, url);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (getContext() != null) {
                Toasty.warning(getContext(), "No internet connection", Toast.LENGTH_LONG, false).show();
            }
        }
    }

    /**
     * A type id of 0 only shows a warning and sends nothing. Otherwise the columns response
     * continues the chain in onSuccessWizardColumns.
     */
    private void apiWizard(int typeId) {
        if (typeId == 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (getContext() != null) {
                Toasty.warning(getContext(), "Type id not set for active module", Toast.LENGTH_LONG, false).show();
            }
        } else {
            if (Utils.isDeviceConnected()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }

                JsonObject fields = new JsonObject();
                fields.addProperty("types", typeId);
                fields.addProperty("model", "wares");

                ApiWizard.wizardColumns(this, fields);
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (getContext() != null) {
                    Toasty.warning(getContext(), "No internet connection", Toast.LENGTH_LONG, false).show();
                }
            }
        }
    }

    /**
     * Asks for the children of parentCode, one level deep. The limit ends at 9999999999, which is
     * larger than the int range and so is added as a long, and asks for everything in one page.
     * opt and columns are read from Session, so onSuccessWizardColumns must have stored them
     * first.
     */
    private void apiWizardRows(int parentCode, int typeId, boolean isWizardEnd) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        JsonArray limit = new JsonArray();
        limit.add(0L);
        limit.add(9999999999L);

        JsonObject fields = new JsonObject();
        fields.addProperty("parent", parentCode);
        fields.addProperty("hierarchy", 1);
        fields.addProperty("types", typeId);
        fields.add("limit", limit);
        fields.add("opt", Session.getOptJsonObjectForWizardNew());
        fields.add("columns", Session.getColumnsJsonArrayForWizardNew());
        fields.addProperty("wizard", true);
        fields.addProperty("model", "wares");

        ApiWizard.wizardRows(this, fields, isWizardEnd);
    }

    /**
     * Same request as above plus the wizard hook id. An end request adds endHook for hooked tiles
     * and endComponent for all others, and a normal request adds neither.
     */
    private void apiWizardRows(int wizard, int parentCode, int typeId, boolean isWizardEnd, boolean hooked) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        JsonArray limit = new JsonArray();
        limit.add(0L);
        limit.add(9999999999L);

        JsonObject fields = new JsonObject();
        fields.addProperty("parent", parentCode);
        fields.addProperty("hierarchy", 1);
        fields.addProperty("types", typeId);
        fields.addProperty("wizHook", wizard);
        if (isWizardEnd && hooked) {
            fields.addProperty("endHook", true);
        } else if (isWizardEnd && !hooked) {
            fields.addProperty("endComponent", true);
        }
        fields.add("limit", limit);
        fields.add("opt", Session.getOptJsonObjectForWizardNew());
        fields.add("columns", Session.getColumnsJsonArrayForWizardNew());
        fields.addProperty("wizard", true);
        fields.addProperty("model", "wares");

        ApiWizard.wizardRows(this, fields, isWizardEnd);
    }

    /**
     * The type filter is fixed to 1 here instead of the module's type id.
     */
    private void apiWizardAssetRows(int assetCode) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        JsonArray limit = new JsonArray();
        limit.add(0L);
        limit.add(9999999999L);

        JsonObject fields = new JsonObject();
        fields.addProperty("parent", assetCode);
        fields.addProperty("hierarchy", 1);
        fields.addProperty("types", 1);
        fields.add("limit", limit);
        fields.add("opt", Session.getOptJsonObjectForWizardNew());
        fields.add("columns", Session.getColumnsJsonArrayForWizardNew());
        fields.addProperty("wizard", true);
        fields.addProperty("model", "wares");

        ApiWizard.wizardAssetRows(this, fields);
    }

    /**
     * Stores the columns and opt before asking for the root rows (parent 0), because every rows
     * request reads them from Session.
     */
    @Override
    public void onSuccessWizardColumns(WizardColumnsResultContent result) {
        List<String> columns = result.getColumnsBindList();
        JsonObject opt = result.getOpt();

        Session.setColumnsJsonArrayForWizardNew(Utils.convertStringListToJsonArray(columns));
        Session.setOptJsonObjectForWizardNew(opt);

        apiWizardRows(0, Utils.getActiveModuleTypeId(), false);
    }

    /**
     * A parentCode of 0 means the root: the first row becomes the wizard root tile and its
     * children are requested next. Any other code builds the tiles of the current level.
     */
    @Override
    public void onSuccessWizardRows(WizardRowsResultContent result, int parentCode, boolean wizardEnd) {
        JsonArray rows = result.getRows();

        if (parentCode == 0) {
            TileNew tg = Utils.getFirstTileNewFromRows(rows, Session.getColumnsJsonArrayForWizardNew());
            // Records the root's properties, multiple-wares flag and form URL, which later taps,
            // fillTiles and the cart rely on.
            Session.addFieldToWizardNewFieldsPath(tg.getF_wizard_tile_workorder_properties_jsonObject());
            Session.setWizardMultipleWares(tg.getF_wizard_multiple_wares());

            String breadcrumbText = tg.getF_title();
            String subtitle = tg.getF_subtitle_wiz();

            if (Utils.isF_wizard_tile_formValid(tg.getF_wizard_tile_form())) {
                wizardNewFormUrl = tg.getF_wizard_tile_form();
            }

            if (!StringUtils.isEmpty(breadcrumbText)) {
                breadcrumb.setText(breadcrumbText);

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).getToolbar().setTitle(breadcrumbText);
                }
            }
            // A subtitle that is the literal text "null" is skipped along with empty ones.
            if (!StringUtils.isEmpty(subtitle) && !subtitle.equals("null") && getActivity() != null) {
                ((MainActivity) getActivity()).getToolbar().setSubtitle(subtitle);
            }

            int code = tg.getF_code_int();
            // A root code of 0 stops the chain, and no tiles are loaded.
            if (code != 0) {
                apiWizardRows(code, Utils.getActiveModuleTypeId(), false);
            }
        } else {
            // Rows become NORMAL_TYPE tiles, and any asset relations are appended when a current
            // tile exists.
            setTiles( Utils.getTilesNewListFromRows(rows, Session.getColumnsJsonArrayForWizardNew(), "NORMAL_TYPE"));

            TileNew tile = getCurrentTile();
            if (tile != null) {
                List<? extends TileNew> assets = Utils.getWizardAssetsFromRelations(result.getRelations(), Session.getColumnsJsonArrayForWizardNew());
                if (!assets.isEmpty()) {
                    for (int i = 0; i < assets.size(); i++) {
                        getTiles().add(assets.get(i));
                    }
                }

                // With an attachment, drawing is deferred until the download finishes. Without
                // one, fillTiles adds the generated tiles first.
                if (!checkAttach()) {
                    fillTiles();
                } else {
                    apiWizardDownloadFile(tile.getF_wizard_attach());
                }
            }

            // At the root's own children currentTile is null, so checkAttach is false and the
            // tiles are drawn without generated tiles.
            if (!checkAttach()) {
                loadFlowLayoutData(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
        
        checkWizTile(wizardEnd);
    }

    /**
     * Collects the current wiz tile and the wiz tile of every hooked tile, without duplicates. For
     * example, hooks "12" and "12" leave one entry, so the QR menu shows. Hooks "12" and "15"
     * leave two, so it is hidden.
     */
    private void checkWizTile(boolean wizardEnd) {
        hooksForScan.clear();
        // A new list is made instead of clearing, because objectForScan may point to a tile's own
        // objects list, and clear would empty that tile's list.
        objectForScan = new ArrayList<>();

        WizardNewActivity wizardActivity = null;
        if (getActivity() instanceof WizardNewActivity) {
            wizardActivity = (WizardNewActivity) getActivity();
        }

        // A wizard-end level always hides the QR menu. The menu calls below are skipped when the
        // host is not WizardNewActivity, but hooksForScan is still filled for apiScan.
        if (wizardActivity != null && wizardEnd) {
            wizardActivity.hideQrcodeMenu();
            return;
        }

        if (getCurrentWizTile() != null) {
            if (!hooksForScan.contains(getCurrentWizTile())) {
                hooksForScan.add(getCurrentWizTile());
            }

            // The current hooked tile's objects come first. Otherwise the first hooked tile with
            // objects supplies them.
            if (currentTile != null && currentTile.isHooked() && currentTile.getObjects() != null) {
                objectForScan = currentTile.getObjects();
            }
        }

        List<TileNew> tiles = getTiles();
        if (tiles != null && !tiles.isEmpty()) {
            for (int i = 0; i < tiles.size(); i++) {
                TileNew tn = tiles.get(i);
                if (tn.isHooked() && tn.getWizTile() != null) {
                    if (!hooksForScan.contains(tn.getWizTile())) {
                        hooksForScan.add(tn.getWizTile());
                    }
                    if (objectForScan.isEmpty() && tn.getObjects() != null) {
                        objectForScan = tn.getObjects();
                    }
                }
            }
        }

        if (hooksForScan.isEmpty() && wizardActivity != null) {
            wizardActivity.hideQrcodeMenu();
            return;
        }

        if (!hooksForScan.isEmpty() && hooksForScan.size() > 1 && wizardActivity != null) {
            wizardActivity.hideQrcodeMenu();
            return;
        }

        if (hooksForScan.size() == 1 && wizardActivity != null) {
            wizardActivity.showQrcodeMenu();
        }
    }
    
    /**
     * An attachment counts only when it is non-null, non-empty and not "0".
     */
    private boolean checkAttach() {
        TileNew tile = getCurrentTile();
        return tile != null && tile.getF_wizard_attach() != null && !tile.getF_wizard_attach().equals("0") && !tile.getF_wizard_attach().isEmpty();
    }

    /**
     * Mirrors the child branch of onSuccessWizardRows with ASSET_TYPE tiles, but does not call
     * checkWizTile, so hooksForScan keeps its previous contents.
     */
    @Override
    public void onSuccessWizardAssetRows(WizardRowsResultContent result, int parentCode) {
        setTiles( Utils.getTilesNewListFromRows(result.getRows(), Session.getColumnsJsonArrayForWizardNew()
                , "ASSET_TYPE"));

        TileNew tile = getCurrentTile();
        if (tile != null) {
            List<? extends TileNew> assets = Utils.getWizardAssetsFromRelations(result.getRelations(), Session.getColumnsJsonArrayForWizardNew());
            if (!assets.isEmpty()) {
                for (int i = 0; i < assets.size(); i++) {
                    getTiles().add(assets.get(i));
                }
            }

            if (!checkAttach()) {
                fillTiles();
            } else {
                apiWizardDownloadFile(tile.getF_wizard_attach());
            }
        }

        if (!checkAttach()) {
            loadFlowLayoutData(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The warning is shown only when the dialog exists, and it is posted to the UI thread.
     */
    @Override
    public void onFailureWizardColumns(@NonNull FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> Toasty.warning(getContext(), failureResult.getMessage(), Toast.LENGTH_LONG, false).show());
            }
        }
    }

    @Override
    public void onFailureWizardRows(@NonNull FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> Toasty.warning(getContext(), failureResult.getMessage(), Toast.LENGTH_LONG, false).show());
            }
        }
    }

    @Override
    public void onFailureWizardAssetRows(@NonNull FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> Toasty.warning(getContext(), failureResult.getMessage(), Toast.LENGTH_LONG, false).show());
            }
        }
    }

    /**
     * fillTiles runs before the file tile is added, so its empty-list checks see the list without
     * the file tile.
     */
    @Override
    public void onSuccessWizardDownloadFile(String fileName, String contentType) {
        fillTiles();

        checkDownloadResult(fileName, contentType);

        loadFlowLayoutData(false);
    }

    /**
     * A PDF or image tile is added only when the path and content type are both non-empty. The
     * type is matched case-insensitively, so "application/pdf" adds a PDF tile, "image/png" an
     * image tile and "text/plain" nothing. A path of "401" gives the account-error message.
     */
    private void checkDownloadResult(String path, String contentType) {
        if (path != null && contentType != null && !path.isEmpty() && !contentType.isEmpty()) {
            if (contentType.toLowerCase().contains("pdf")) {
                TileNew pdfFile = Utils.createPdfTile(path);
                getTiles().add(pdfFile);
            } else if (contentType.toLowerCase().contains("image")) {
                TileNew img = Utils.createImageTile(path);
                getTiles().add(img);
            }
        } else {
            if ("401".equals(path)) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() ->
                            Toasty.warning(getContext(), Language.getInstance().translate("toaster.File not uploaded") + "\n401: " + Language.getInstance().translate("Account error"), Toast.LENGTH_LONG, false).show());
                }
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() ->
                            Toasty.warning(getContext(), Language.getInstance().translate("toaster.File not uploaded"), Toast.LENGTH_SHORT, false).show());
                }
            }
        }
    }

    /**
     * Requires tiles to be set first. It adds the generated tiles that lead to the form or put the
     * current ware into the cart.
     */
    private void fillTiles() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        TileNew tile = getCurrentTile();
        if (tile != null) {
            if (Session.getWizardMultipleWares() != null && Session.getWizardMultipleWares().equals("1")) {
                // The && binds tighter than ||. So with multiple wares on, the form tile is added
                // either for an empty NORMAL level or for any end tile "1".
                if (getTiles().isEmpty() && tile.getTypeForApplication().equals("NORMAL_TYPE")
                        || tile.getF_wizard_end_tile() != null
                        && tile.getF_wizard_end_tile().equals("1")) {

                    //TILE TO GO TO FORM
                    TileNew goToFormTile = Utils.createFillInFormTile(tile.getF_wizard_tile_form());
                    getTiles().add(goToFormTile);
                }

                // With multiple wares on, an asset or component tile also offers an add-to-cart
                // tile. For example, an ASSET_TYPE tile with end "1" gets both the form tile and
                // the cart tile.
                if (tile.getTypeForApplication().equals("HOOKED_ASSET_TYPE") || tile.getTypeForApplication().equals("ASSET_TYPE")
                        || tile.getTypeForApplication().equals("HOOKED_COMPONENT_TYPE") || tile.getTypeForApplication().equals("COMPONENT_TYPE")) {
                    //TILE TO ADD THE WARE TO THE CART
                    TileNew backToCartTile = Utils.createAddToCartTile(tile);
                    getTiles().add(backToCartTile);
                }
            } else {
                // With a single ware, an end tile "1" or an empty level leads straight to the
                // form.
                if (tile.getF_wizard_end_tile() != null
                        && tile.getF_wizard_end_tile().equals("1")) {

                    //TILE TO GO TO FORM
                    TileNew goToFormTile = Utils.createFillInFormTile(tile.getF_wizard_tile_form());
                    getTiles().add(goToFormTile);

                } else if (getTiles().isEmpty()) {

                    //TILE TO GO TO FORM
                    TileNew goToFormTile = Utils.createFillInFormTile(tile.getF_wizard_tile_form());
                    getTiles().add(goToFormTile);
                }
            }

            // A form tile is added here only when some tapped tile asked for one, none asked not
            // to, and the list has no form tile yet, so no second one appears.
            if (!Session.getWizardTilesAfterWhichShowFillInForm().isEmpty() && Session.getWizardTilesAfterWhichNotShowFillInForm().isEmpty() && !Utils.listOfTilesContainsFillInFormTile(getTiles())) {
                TileNew goToFormTile = Utils.createFillInFormTile(tile.getF_wizard_tile_form());
                getTiles().add(goToFormTile);
            }
        }
    }

    /**
     * Builds a tile from the scan result field by field and gives it the objects collected by
     * checkWizTile. Only results of type WARES go further.
     */
    @Override
    public void onSuccessScanBarcode(ScanResultContent result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Log.d("CODE", result.getfCode() + "");

        TileNew tnb = new TileNew();
        tnb.setF_code(result.getfCode() + "");
        tnb.setFc_progress(result.getFc_progress());
        tnb.setF_type_id(result.getfTypeId());
        tnb.setF_title(result.getfTitle());
        tnb.setF_wizard_tile_type(result.getF_wizard_tile_type());
        tnb.setF_timestamp(result.getF_timestamp());
        tnb.setF_description(result.getF_description());
        tnb.setF_subtitle_wiz(result.getF_subtitle_wiz());
        tnb.setF_wizard_tile_color(result.getF_wizard_tile_color());
        tnb.setF_wizard_tile_shape(result.getF_wizard_tile_shape());
        tnb.setF_wizard_tile_icon(result.getF_wizard_tile_icon());
        tnb.setF_phase_id(result.getF_phase_id());
        tnb.setF_name(result.getF_name());
        tnb.setFc_parent_code(result.getFc_parent_code());
        tnb.setFc_hierarchy_codes(result.getFc_hierarchy_codes());
        tnb.setF_wizard_tile_form(result.getF_wizard_tile_form());
        tnb.setF_wizard_end_tile(result.getF_wizard_end_tile());
        tnb.setF_wizard_tile_workorder_properties(result.getF_wizard_tile_workorder_properties());
        tnb.setF_order(result.getF_order());
        tnb.setF_wizard_attach(result.getF_wizard_attach());
        tnb.setFc_asset_wizard_end(result.getFc_asset_wizard_end());
        tnb.setF_wizard_multiple_wares(result.getF_wizard_multiple_wares());
        tnb.setF_wizard_levels(result.getF_wizard_levels());
        tnb.setF_wizard_ware_type(result.getF_wizard_ware_type());
        if (objectForScan != null) {
            tnb.setObjects(objectForScan);
        }

        try {
            // Gson deserializes an untyped JSON object as LinkedTreeMap. The map is turned back
            // into a JsonObject, gets wiz_tile from the new tile when the object has none, and
            // replaces the objects with a one-item list holding its JSON text.
            if (result.getRelated_object() instanceof LinkedTreeMap) {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.toJsonTree(result.getRelated_object()).getAsJsonObject();

                String wiz_tile_current = tnb.getWizTile();
                if (wiz_tile_current != null && !wiz_tile_current.isEmpty() && !jsonObject.has("wiz_tile")) {
                    jsonObject.addProperty("wiz_tile", wiz_tile_current);
                }

                String objectString = jsonObject.toString();
                List<String> relations = new ArrayList<>();
                if (!objectString.isEmpty()) {
                    relations.add(objectString);
                    tnb.setObjects(relations);
                }
            }
        } catch (Exception e) {
            Utils.logException(e);
        }

        tnb.setTypeForApplication("ASSET_TYPE");
        if (result.getfType() != null && result.getfType().equals("WARES")) {
            // With multiple wares on, the scanned ware joins the cart unless it is already there.
            // Otherwise the wizard moves to the next step with currentTile as the parent and the
            // scanned tile attached.
            if (Session.getWizardMultipleWares() != null && Session.getWizardMultipleWares().equals("1")) {
                if (Session.getCart().contains(tnb)) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() ->
                                Toasty.normal(getContext(), Language.getInstance().translate("wizard.WARE_ALREADY_SELECTED"), Toast.LENGTH_SHORT).show());
                    }
                } else {
                    Session.addToCart(tnb);
                    handleCartBadge();
                }
            } else {
                if (getActivity() != null) {
                    // currentTile is read here without a null check, so this branch needs a parent
                    // tile to be set.
                    String formUrl = Utils.isF_wizard_tile_formValid(currentTile.getF_wizard_tile_form()) ? currentTile.getF_wizard_tile_form() : null;
                    FlowUtils.fromWizardToNextStep(getActivity(), currentTile, true, getCurrentWizTile(), getCurrentWizLevel(), getCurrentIsFather(), formUrl == null ? wizardNewFormUrl : formUrl, tnb);
                    Session.setLastTileNew(currentTile);
                    Session.setNextContrastColor(ColorUtils.getContrastColor(currentTile.getBackgroundColor()));
                    Session.forceAddStepToFlowStackedPath(currentTile.getF_title());
                }
            }
        }

    }

    @Override
    public void onFailureScanBarcode(@NonNull FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> Toasty.warning(getContext(), failureResult.getMessage(), Toast.LENGTH_LONG, false).show());
            }
        }
    }

    /**
     * Closes the dialog and logs the message, with no toast.
     */
    @Override
    public void onError(@NonNull Throwable throwable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Log.e("API ERROR", String.valueOf(throwable.getMessage()));
    }

    /**
     * A search event carries its text under "search_text", which is stored in lowercase before
     * filtering. A DESTROY event finishes the host activity, and any exception, such as a detached
     * fragment, is ignored.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getType().equals(MessageEventType.SEARCH_PERFORMED)) {
            String queryString = (String) messageEvent.getExtraData().get("search_text");
            setQueryString(queryString.toLowerCase());

            performSearch();
        }

        if (messageEvent.getType().equals(MessageEventType.DESTROY)) {
            try {
                getActivity().finish();
            } catch (Exception e) {

            }
        }
    }

    public TileNew getCurrentTile() {
        return currentTile;
    }

    /**
     * Updates the FABs and loads at once, so the caller sets the wiz tile, level and isFather
     * before this call. The views must be bound, and for child requests the columns must already
     * be in Session.
     */
    public void setCurrentTile(TileNew currentTile) {
        this.currentTile = currentTile;

        handleFabs();

        initData();
    }

    /**
     * The cart button shows only when the root allows multiple wares ("1"). It uses a white 24 dp
     * cart icon.
     */
    private void handleFabs() {
        if (getActivity() != null && Session.getWizardMultipleWares() != null && Session.getWizardMultipleWares().equals("1")) {
            fabCart.setVisibility(View.VISIBLE);
            IconDrawable cart = new IconDrawable(getActivity(), FontAwesomeIcons.fa_shopping_cart);
            cart.sizeDp(24);
            cart.color(Color.WHITE);
            fabCart.setImageDrawable(cart);
        } else {
            fabCart.setVisibility(View.GONE);
        }

        // When both buttons are visible, the main fab is moved out of the cart button's way by
        // fabCart's width plus one and a half of its bottom margin. For example, width 140 and
        // margin 33 give 140 + 33 + 16 = 189, since the halving is integer division.
        if (fab.getVisibility() == View.VISIBLE && fabCart.getVisibility() == View.VISIBLE) {
            fab.post(() -> {
                int margin;
                if (fabCart.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    margin = ((ViewGroup.MarginLayoutParams) fabCart.getLayoutParams()).bottomMargin;
                } else {
                    margin = 0;
                }

                Utils.setMargins(fab, -1, -1, -1, fabCart.getWidth() + margin + margin / 2);
            });
        }
    }

    /**
     * The hooks array gets the single hook id only when there is exactly one, otherwise it is
     * empty. The id is inserted without quotes, so "12" becomes [12]. isISO sends the code under
     * "nfc" instead of "qr".
     */
    public void apiScan(String code, boolean isISO) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        String hooks = "[]";
        if (hooksForScan != null && hooksForScan.size() == 1) {
            hooks = "[" + hooksForScan.get(0) + "]";
        }

        // the scanned code is quoted and escaped as a JSON string
        String quotedCode = new JsonPrimitive(String.valueOf(code)).toString();
        // For example, code ABC with hook 12 gives {"scan": {"qr": "ABC"},"wizard":true,
        // "hooks":[12]}.
        String body = "{\"scan\": {\"qr\": " + quotedCode + "},\"wizard\":true, \"hooks\":" + hooks + "}";
        String body2 = "{\"scan\": {\"nfc\": " + quotedCode + "},\"wizard\":true, \"hooks\":" + hooks + "}";
        ApiScan.scanByCode(this, isISO ? body2 : body);
    }

    public List<TileNew> getTiles() {
        return tiles;
    }

    /**
     * Renumbers f_order on the given tiles as "1", "2", "3" and so on, in list order, changing the
     * tiles themselves. The list itself is kept, not copied.
     */
    public void setTiles(List<TileNew> tiles) {
        for(int i=0; i<tiles.size(); i++){
            tiles.get(i).setF_order(""+(i+1));
        }

        this.tiles = tiles;
    }

    public List<TileNew> getFilteredTiles() {
        return filteredTiles;
    }

    public void setFilteredTiles(List<TileNew> filteredTiles) {
        this.filteredTiles = filteredTiles;
    }

    public String getQueryString() {
        return queryString;
    }

    /**
     * performSearch compares against lowercased fields, so the query is expected in lowercase.
     */
    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public TileNew getSelectedTile() {
        return selectedTile;
    }

    public void setSelectedTile(TileNew selectedTile) {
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

    public TileNew getWizardEndWare() {
        return wizardEndWare;
    }

    public void setWizardEndWare(TileNew wizardEndWare) {
        this.wizardEndWare = wizardEndWare;
    }

    public String getCurrentWizLevel() {
        return currentWizLevel;
    }

    public void setCurrentWizLevel(String currentWizLevel) {
        this.currentWizLevel = currentWizLevel;
    }

    public String getCurrentWizTile() {
        return currentWizTile;
    }

    /**
     * Read by initData on the next load and by checkWizTile, and through it it decides the hooks
     * that apiScan sends.
     */
    public void setCurrentWizTile(String currentWizTile) {
        this.currentWizTile = currentWizTile;
    }

    public boolean getCurrentIsFather() {
        return isFather;
    }

    public void setCurrentIsFather(boolean isFather) {
        this.isFather = isFather;
    }

    public String getWizardNewFormUrl() {
        return wizardNewFormUrl;
    }

    /**
     * The fallback form for taps, scans and the cart when a tile has no valid form of its own.
     */
    public void setWizardNewFormUrl(String wizardNewFormUrl) {
        this.wizardNewFormUrl = wizardNewFormUrl;
    }

    public TileNew getTileFromScan() {
        return tileFromScan;
    }

    /**
     * Must be set before initData runs, through onResume or setCurrentTile, to take the
     * single-tile path.
     */
    public void setTileFromScan(TileNew tileFromScan) {
        this.tileFromScan = tileFromScan;
    }

}
