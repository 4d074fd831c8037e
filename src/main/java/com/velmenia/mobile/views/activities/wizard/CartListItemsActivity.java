/*
 * Shows the session cart as two filtered lists, assets and components, each with its own
 * CartItemAdapter, and filters both with one toolbar search query. onResume re-reads the cart into
 * fresh adapters, reapplies the last query and registers on the application bus; onPause
 * unregisters. After every rebuild or search, checkNoDataVisibility hides empty sections and shows
 * the empty-cart text only when both lists are empty. A deleted cart item comes back through
 * OnCartItemDeleted, which repeats the rebuild and the search. A fill-in-form menu action is
 * offered only when the launching intent supplied a form URL.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velmenia.mobile.R;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.databinding.ActivityCartListItemsBinding;
import com.velmenia.mobile.interfaces.OnCartItemDeleted;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.TileNew;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.fonts.IconDrawable;
import com.velmenia.mobile.utils.fonts.fontawesome.FontAwesomeIcons;
import com.velmenia.mobile.views.adapters.CartItemAdapter;
import com.velmenia.mobile.views.widgets.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CartListItemsActivity extends AppCompatActivity implements OnCartItemDeleted {

    private ActivityCartListItemsBinding binding;
    private CartItemAdapter assetsAdapter, componentsAdapter;
    private SearchView searchView;

    /**
     * Last query given to performSearch; kept so a rebuild on resume or after a delete can
     * re-filter the new adapters. Empty means unfiltered.
     */
    private String lastSearch = "";
    /**
     * Stays null unless the intent carries the extra; both the menu item's visibility and
     * openFillInForm depend on it.
     */
    private String wizardNewFormUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_cart_list_items);
        binding.llCartItems.post(()->{

                });
        if(getIntent().hasExtra("wizardNewFormUrl"))
            wizardNewFormUrl = getIntent().getStringExtra("wizardNewFormUrl");

        initToolbar();

    }



    @Override
    public void onResume() {
        super.onResume();
        // Adapters are created here rather than in onCreate, so the cart is re-read on every
        // return to the screen; the search and notify calls below need them to exist.
        initUI();
        if(!lastSearch.isEmpty())
            performSearch(lastSearch);
        assetsAdapter.notifyDataSetChanged();
        componentsAdapter.notifyDataSetChanged();
        ApplicationController.getBus().register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        ApplicationController.getBus().unregister(this);
    }

    private void initUI() {
        loadData();
        binding.nodata.setText(Language.getInstance().translate("wizard.EMPTY_CART"));
        binding.tvAssets.setText(Language.getInstance().translate("Assets"));
        binding.tvComponents.setText(Language.getInstance().translate("sidebar.heading.COMPONENTS"));
        checkNoDataVisibility();
    }

    /**
     * Builds new adapters on every call, so any previous filter is lost and callers must reapply
     * lastSearch. Dividers are added only when none exist, because this runs on each resume and
     * would otherwise stack another decoration every time.
     */
    private void loadData() {
        List<TileNew> assets = getAssets(Session.getCart());
        List<TileNew> components = getComponents(Session.getCart());

        binding.recyclerviewAssets.setLayoutManager(new LinearLayoutManager(this));
        if(binding.recyclerviewAssets.getItemDecorationCount() == 0)
            binding.recyclerviewAssets.addItemDecoration(new LineItemDecoration(this));
        assetsAdapter = new CartItemAdapter(assets,this);
        binding.recyclerviewAssets.setAdapter(assetsAdapter);

        binding.recyclerviewComponents.setLayoutManager(new LinearLayoutManager(this));
        if(binding.recyclerviewComponents.getItemDecorationCount() == 0)
            binding.recyclerviewComponents.addItemDecoration(new LineItemDecoration(this));
        componentsAdapter = new CartItemAdapter(components,this);
        binding.recyclerviewComponents.setAdapter(componentsAdapter);


    }

    /**
     * Keeps cart order. Tiles that match neither filter here nor in getComponents show in neither
     * list, and a tile matching both would show in both.
     */
    private List<TileNew> getAssets(List<TileNew> cart){
        List<TileNew> assets = new ArrayList<>();
        for(int i=0;i<cart.size();i++){
            TileNew tile = cart.get(i);
            if(tile.isAsset())
                assets.add(tile);
        }

        return assets;
    }

    /**
     * Compares type strings exactly; a tile whose getTypeForApplication returns null makes equals
     * throw.
     */
    private List<TileNew> getComponents(List<TileNew> cart){
        List<TileNew> components = new ArrayList<>();
        for(int i=0;i<cart.size();i++){
            TileNew tile = cart.get(i);
            if(tile.getTypeForApplication().equals("HOOKED_COMPONENT_TYPE") || tile.getTypeForApplication().equals("COMPONENT_TYPE"))
                components.add(tile);
        }

        return components;
    }

    /**
     * The first block handles the both-empty case; the next two then set each section on its own
     * and clear the empty-cart text if either has items. Example: 0 assets and 2 components leaves
     * the assets header and list gone, components shown, empty text gone.
     */
    private void checkNoDataVisibility() {
        if(assetsAdapter.getItemCount() == 0 && componentsAdapter.getItemCount() == 0) {
            binding.nodata.setVisibility(View.VISIBLE);
            binding.tvAssets.setVisibility(View.GONE);
            binding.tvComponents.setVisibility(View.GONE);
            binding.recyclerviewAssets.setVisibility(View.GONE);
            binding.recyclerviewComponents.setVisibility(View.GONE);
        }
        if(assetsAdapter.getItemCount() > 0){
            binding.tvAssets.setVisibility(View.VISIBLE);
            binding.recyclerviewAssets.setVisibility(View.VISIBLE);
            binding.nodata.setVisibility(View.GONE);
        }
        else{
            binding.tvAssets.setVisibility(View.GONE);
            binding.recyclerviewAssets.setVisibility(View.GONE);
        }
        if(componentsAdapter.getItemCount() > 0){
            binding.tvComponents.setVisibility(View.VISIBLE);
            binding.recyclerviewComponents.setVisibility(View.VISIBLE);
            binding.nodata.setVisibility(View.GONE);
        }
        else{
            binding.tvComponents.setVisibility(View.GONE);
            binding.recyclerviewComponents.setVisibility(View.GONE);
        }

    }

    private void initToolbar() {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Language.getInstance().translate("wizard.CART"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes through onBackPressed so the search filter is cleared before finishing.
                onBackPressed();
                break;
            case R.id.icFillInForm:
                openFillInForm();
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    private void openFillInForm() {
        FlowUtils.fromWizardNewToForm(this, null, true,1,wizardNewFormUrl);
    }


    @Override
    public void onBackPressed() {
        // Clears the filter, which also resets lastSearch to empty, before the activity closes.
        performSearch("");
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu_cart, menu);
        MenuItem fillInForm = menu.findItem(R.id.icFillInForm);
        IconDrawable formDrawable = new IconDrawable(this, FontAwesomeIcons.fa_edit);
        formDrawable.sizeDp(22);
        formDrawable.color(Color.WHITE);
        fillInForm.setIcon(formDrawable);
        // Without a form URL the action stays hidden, so openFillInForm cannot be reached from the
        // menu.
        if(wizardNewFormUrl == null)
            fillInForm.setVisible(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.icSearch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.requestFocusFromTouch();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Filters on every keystroke; submit is not handled, and returning false leaves
            // SearchView's default behaviour in place.
            @Override
            public boolean onQueryTextChange(String query) {
                performSearch(query);
                return false;
            }
        });

        // Hides the form action while the search field is open; onClose brings it back only when a
        // URL exists, then clears the filter.
        searchView.setOnSearchClickListener(v -> {
            if(fillInForm != null)
                fillInForm.setVisible(false);
            searchView.requestFocus();
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if(fillInForm!= null && wizardNewFormUrl != null)
                    fillInForm.setVisible(true);
                performSearch("");
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both adapters take the same query before visibility is recomputed, since filtering changes
     * their item counts.
     */
    private void performSearch(String query) {
        assetsAdapter.search(query);
        componentsAdapter.search(query);
        checkNoDataVisibility();
        this.lastSearch = query;
    }


    /**
     * Rebuilds both lists from the current cart, then reapplies any active query so the user's
     * filter survives the deletion.
     */
    @Override
    public void OnCartItemDeleted() {
        loadData();
        if(!lastSearch.isEmpty() )
            performSearch(lastSearch);
        checkNoDataVisibility();
    }
}
