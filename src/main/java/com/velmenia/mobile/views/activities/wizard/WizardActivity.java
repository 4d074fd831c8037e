/*
 * Hosts a WizardFragment for one tile of the request wizard, colouring the toolbar and status bar
 * from the tile and the session contrast colour, and showing the session breadcrumb path in the
 * fragment. Search text is not handled here but broadcast as SEARCH_PERFORMED events on the
 * default EventBus. On resume, when the session marks a return from a selection screen, it waits
 * briefly and then forwards to the next screen chosen by session flags. Back navigation finishes
 * the activity and unwinds the session path.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Tile;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.WidgetColorizeHelper;
import com.velmenia.mobile.views.fragments.WizardFragment;

import org.greenrobot.eventbus.EventBus;

public class WizardActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Tile currentTile;
    private WizardFragment fragment;

    /**
     * Set only when the intent carries the extra; on back it is removed from the wizard path kept
     * in the session.
     */
    private String assetAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        this.fragment = (WizardFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentWizard);

        Intent intent = getIntent();

        // May be null; the fragment gets it either way, but toolbar colour, up arrow and title are
        // applied only for a non-null tile while the subtitle is always set.
        currentTile = (Tile) intent.getSerializableExtra("selectedTile");
        fragment.setCurrentTile(currentTile);

        if(intent.hasExtra("assetAdded"))
            assetAdded = intent.getStringExtra("assetAdded");


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(currentTile != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(currentTile.getBackgroundColor()));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Language.getInstance().translate(currentTile.getFTitle()));
        }
        getSupportActionBar().setSubtitle(Html.fromHtml("<small>" + Language.getInstance().translate("Clicca sulle tile per creare la richiesta") + "</small>"));

        setStatusBarColor();
        colorizeNavTitlesForCurrentTile();
    }


    private void colorizeNavTitlesForCurrentTile() {
        // A contrast colour of 0 is treated as unset and the toolbar is left as is;
        // setStatusBarColor passes the value without this check.
        if(Session.getNextContrastColor() != 0){
            WidgetColorizeHelper.colorizeToolbar(toolbar,Session.getNextContrastColor(),this);
        }
    }



    public void setStatusBarColor() {
        WidgetColorizeHelper.styleStatusBar(toolbar,Session.getNextContrastColor());
    }

    public Toolbar getToolbar() {
        return toolbar;
    }


    @Override
    protected void onResume() {
        super.onResume();
        printBreadcrumbFromSessionStackedPath();
        // Waits 500 ms before routing onward with backFromSelection.
        if(Session.getBackWizardSelection()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backFromSelection();
                }
            }, 500);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_top_menu_search_only, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.icSearch).getActionView();
        if(searchView != null){

            if(Session.getNextContrastColor() != 0){
                WidgetColorizeHelper.colorizeSearchView(searchView,Session.getNextContrastColor());
            }

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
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
                    // Only an emptied field is broadcast while typing, so listeners can reset;
                    // non-empty text is sent only on submit.
                    if(newText.equals("")) {
                        MessageEvent event = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
                        event.getExtraData().put("search_text", "");

                        EventBus.getDefault().post(event);
                    }
                    return false;
                }
            });
        }

        return true;
    }

    /**
     * Checks flags in order: select workorder, then form, then tile. Only the first one set is
     * cleared and followed, and the rest stay set for a later call.
     */
    private void backFromSelection() {
        if(Session.getWizardOpenSelectWorkorder()) {
            Session.setWizardOpenSelectWorkorder(false);
            FlowUtils.fromWizardToSelectWorkorder(WizardActivity.this, currentTile,null);
        }
        else {
            if (Session.getWizardOpenForm()) {
                Session.setWizardOpenForm(false);
                FlowUtils.fromWizardToForm(WizardActivity.this, Session.getWizardSelectedTileBeforeOpenSelections(), true,null);
            } else {
                if (Session.getWizardOpenTile()) {
                    Session.setWizardOpenTile(false);
                    FlowUtils.fromWizardToNextStep(WizardActivity.this, Session.getWizardSelectedTileBeforeOpenSelections(), true, null);
                }
            }
        }
    }

    public void printBreadcrumbFromSessionStackedPath() {

        String path = Utils.getBreadcrumbsText();
        fragment.getBreadcrumb().setText(path);
    }

    /**
     * Finishes, steps the session path back one level and raises the open-tile flag that
     * backFromSelection reads, then drops any asset this screen added from the wizard path.
     */
    @Override
    public void onBackPressed() {
        finish();
        Session.stepBackFlowedStackedPath();
        Session.setWizardOpenTile(true);
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);

        if(assetAdded != null) {
            Utils.removeAssetFromWizardPathSession(assetAdded);
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The up arrow goes through onBackPressed so the session path is unwound the same way as a
        // hardware back.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

}
