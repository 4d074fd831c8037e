/*
 * Builds a two-tab asset screen: a pager fed by CustomPagerAdapter_wares and kept in step with a
 * TabLayout, a toolbar search/filter menu, and a floating button that opens a new ware form.
 * Searches reach the list pages as SEARCH_PERFORMED events on the default EventBus. Text searches
 * go through the SearchView, while QR/NFC searches post the event directly and reduce the menu to
 * one close item. Any change of tab, QR state or filter state calls invalidateOptionsMenu, and
 * onCreateOptionsMenu reads these fields to decide what to show. A Realm opened in onStart
 * supplies the cached sign-in and phases JSON that the button handler uses to choose a form type.
 */
package com.velmenia.mobile.views.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Module;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.utils.CustomPagerAdapter_wares;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.WareForm;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.widgets.NonSwipeableViewPager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetsFragment extends Fragment {

    @BindView(R.id.tabsContainer)
    TabLayout myTabsContainer;

    @BindView(R.id.mainPager)
    NonSwipeableViewPager mainPager;

    @BindView(R.id.newWorkorder)
    FloatingActionButton newWorkorder;

    /**
     * Page count given to the pager adapter; it matches the two tabs added in onViewCreated.
     */
    final int numberOfTabs = 2;

    private SearchView searchView;

    /**
     * Last query stored by performSearch or performSearchWithQr; isSearching() counts null or ""
     * as no search.
     */
    private String query;

    /**
     * Kept so that a rebuilt menu gets its filter look back through showFiltersMenu.
     */
    private boolean isFiltered = false;

    private MenuItem qrCode;
    private MenuItem filter;
    private MenuItem deleteFilter;

    private Realm realm;

    /**
     * While true, onCreateOptionsMenu adds only the close item instead of inflating the
     * search/filter menu.
     */
    private boolean isSearchingWithQR;

    /**
     * Set by QR searches and cleared by the close item or by moving to the second tab, so the
     * reset event on a tab change is posted only while a QR search is active.
     */
    boolean isSearching = false;

    public AssetsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.workorders_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reopened on every start because onDestroyView closes it, and the button handler reads
        // OfflineJSON through it.
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
    }

    public boolean isSearching() {
        // Reads the stored query, not the SearchView text; isCurrentlyTextSearching reads the
        // widget instead.
        return query != null && !query.equals("");
    }

    public void performSearch(String query) {
        if (query == null) {
            return;
        }

        // A second empty query while the stored one is already empty does nothing; e.g.
        // performSearch("") twice runs invalidateFilter at most once.
        if (query.equals("") && this.query != null && this.query.equals("")) {
            return;
        }
        // An empty query only drops QR mode and resets the title; this.query keeps its old value.
        if (query.equals("")) {
            invalidateFilter();
        } else {
            this.query = query;
            // Submits the text through the SearchView, which is assigned only when
            // onCreateOptionsMenu inflated the filter menu, so the menu must exist before this
            // branch runs.
            searchView.setQuery(query,true);
            searchView.setIconified(false);
        }
    }

    private void invalidateFilter() {
        // With the flag cleared, the rebuilt menu shows the search/filter items again.
        isSearchingWithQR = false;
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).getToolbar().setTitle(Language.getInstance().translate("Assets"));
        }
    }

    public void performSearchWithQr(String query, boolean isNfc) {
        if (query == null) {
            return;
        }

        if (query.equals("") && this.query != null && this.query.equals("")) {
            return;
        }

        // Unlike performSearch, the query skips the SearchView and goes straight to the event,
        // tagged from_qr with the NFC flag.
        this.query = query;
        MessageEvent event = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
        event.getExtraData().put("search_text", this.query);
        event.getExtraData().put("from_qr", true);
        event.getExtraData().put("isNfc", isNfc);
        EventBus.getDefault().post(event);
        isSearching = true;

        // When the DeviceUtils check is true, the menu and title stay as they are; otherwise the
        // menu shrinks to the close item and the title becomes "QR search".
        if(!DeviceUtils.isAlienH450Device()) {
            isSearchingWithQR = true;
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
                ((MainActivity) getActivity()).getToolbar().setTitle(Language.getInstance().translate("QR search"));
            }
        }
    }

    public boolean isCurrentlyTextSearching() {
        // False until the menu has been created, because searchView is still null then.
        return searchView != null && searchView.getQuery() != null && !searchView.getQuery().toString().equals("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        // Leaves the menu empty while the activity is gone or finishing.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        MainActivity main = (MainActivity)getActivity();

        // In the activity's QR mode and on the second tab, no items are added at all.
        if(main.isInQRAlienMode()) {
            return;
        }

        if (myTabsContainer.getSelectedTabPosition() == 1) {
            return;
        }

        if(isSearchingWithQR) {
            MenuItem closeSearch = menu.add("Close search")
                    .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_close_white));
            closeSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            closeSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // An empty search_text without from_qr tells listeners to drop the QR search.
                    final MessageEvent event = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
                    event.getExtraData().put("search_text", "");
                    EventBus.getDefault().post(event);

                    isSearching = false;
                    isSearchingWithQR = false;
                    getActivity().invalidateOptionsMenu();
                    ((MainActivity) getActivity()).getToolbar().setTitle(Language.getInstance().translate("Assets"));

                    return false;
                }
            });
        }
        else {
            // The item fields captured here are later used by showFiltersMenu and hideFiltersMenu.
            inflater.inflate(R.menu.main_filter_menu, menu);

            searchView = (SearchView) menu.findItem(R.id.icSearch).getActionView();

            qrCode = menu.findItem(R.id.icCamera);
            filter = menu.findItem(R.id.icSearch);
            deleteFilter = menu.findItem(R.id.icDeleteFilters);

            // Rebuilding the menu loses the tint and item visibility, so the filter look is
            // applied again.
            if (isFiltered) {
                showFiltersMenu();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tabs are added in the same order as the adapter's pages, because the listener below maps
        // tab position directly to the pager item.
        myTabsContainer.addTab(myTabsContainer.newTab().setText(Language.getInstance().translate(getActivity().getResources().getString(R.string.first_tab))));
        myTabsContainer.addTab(myTabsContainer.newTab().setText(Language.getInstance().translate(getActivity().getResources().getString(R.string.second_tab))));
        CustomPagerAdapter_wares adapter = new CustomPagerAdapter_wares(getChildFragmentManager(), numberOfTabs);
        mainPager.setAdapter(adapter);
        // Page changes move the selected tab; the tab listener does the reverse.
        mainPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(myTabsContainer));
        myTabsContainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mainPager.setCurrentItem(tab.getPosition());

                // Both positions rebuild the menu so that onCreateOptionsMenu can hide it on
                // position 1.
                switch (tab.getPosition()) {
                    case 0:
                        if(getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                        break;
                    case 1:
                        if(getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                        // Moving to the second tab drops QR mode and, if a QR search was active,
                        // posts an empty search so the lists reset.
                        invalidateFilter();
                        if(isSearching){
                            isSearching = false;
                            final MessageEvent event = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
                            event.getExtraData().put("search_text", "");
                            EventBus.getDefault().post(event);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The button's click handler is set only when Utils allows the button; otherwise it is
        // hidden.
        if(Utils.isFloatingActionButtonToShow()) {
            newWorkorder.setOnClickListener(v -> {
                // Finds the first WARES "mbList" module whose cTypes include one of the active
                // module's types. If none matches, a bare Module is used.
                OfflineJSON phasesJSON = OfflineJSON.getByType(realm, OfflineJSONType.PHASES);

                try {
                    // Stays a bare Module if the loop finds no match.
                    Module waresModule = new Module();

                    OfflineJSON signInJSON = OfflineJSON.getByType(realm, OfflineJSONType.SIGNIN);

                    // Modules come from the cached sign-in response at result.modules.
                    JSONArray modulesArray = new JSONObject(signInJSON.getJson()).getJSONObject("result").getJSONArray("modules");
                    for(int i = 0; i < modulesArray.length(); i++) {
                        Module temp = new Gson().fromJson(modulesArray.get(i).toString(), Module.class);
                        if (temp.getTable() != null && temp.getType() != null && temp.getCTypes() != null && temp.getTable().equals("WARES") && temp.getType().equals("mbList")) {
                            // A module matches when any of its cTypes is among the comma-separated
                            // ftype values; e.g. ftype "A,B" and cTypes ["B","C"] share "B". The
                            // split does not trim spaces.
                            if (!Collections.disjoint(Arrays.asList(temp.getCTypes()), Arrays.asList(Session.getActiveModule().getFtype().split(",")))) {
                                waresModule = temp;
                                break;
                            }
                        }
                    }

                    // Each object in typeMap.WARES maps type ids to labels. Every key that equals
                    // one of the module's cTypes adds its translated label and its id at the same
                    // index in the two lists.
                    JSONArray types = new JSONObject(phasesJSON.getJson()).getJSONObject("result").getJSONObject("typeMap").getJSONArray("WARES");
                    List<String> filteredTypes = new ArrayList<>();
                    List<String> typeIds = new ArrayList<>();
                    for (int i = 0; i < types.length(); i++) {
                        JSONObject type = types.getJSONObject(i);
                        Iterator<String> keys = type.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();

                            for(int j = 0; j < waresModule.getCTypes().length; j++) {
                                if (key.equals(waresModule.getCTypes()[j])) {
                                    filteredTypes.add(Language.getInstance().translate(type.getString(key)));
                                    typeIds.add(key);
                                }
                            }
                        }
                    }
                    // A single matching type opens the form at once. With zero types, the code
                    // falls through to a dialog with no items.
                    if(filteredTypes.size() == 1){
                        // open form
                        openNewForm(typeIds.get(0));
                        return;
                    }
                    if (getActivity() != null) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                        builder.title(Language.getInstance().translate("Select"));
                        // -1 means no item is preselected.
                        builder.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Maps the picked label back to its id by list position; if two
                                // types share a translated label, indexOf returns the first one.
                                openNewForm(typeIds.get(filteredTypes.indexOf(text)));
                                return false;
                            }
                        });
                        builder.items(filteredTypes);
                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
        else if(!Utils.isFloatingActionButtonToShow()){
            this.newWorkorder.setVisibility(View.GONE);
        }
    }

    final void openNewForm(String typeId){
        if (getActivity() != null) {
            Intent addIntent = new Intent(getActivity(), WareForm.class);
            // WareForm receives a flag marking the asset list as the source, plus the chosen type
            // id.
            addIntent.putExtra("from_wares_list", true);
            addIntent.putExtra("f_type_id", typeId);
            startActivity(addIntent);
            // Runs after startActivity so the form slides up while this screen stays still.
            getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_still);
        }
    }

    /**
     * Requires onCreateOptionsMenu to have filled filter, qrCode and deleteFilter. mutate() gives
     * the icon its own state, so the orange tint does not spread to other users of the same
     * drawable. The method also swaps the QR item for the delete-filter item.
     */
    public void showFiltersMenu() {
        Drawable mDrawable = filter.getIcon();
        if (mDrawable != null) {
            if (getContext() != null) {
                mDrawable.mutate();
                mDrawable.setColorFilter(ContextCompat.getColor(getContext(),R.color.orange), PorterDuff.Mode.SRC_ATOP);
            }
        }
        qrCode.setVisible(false);
        deleteFilter.setVisible(true);
        isFiltered = true;
    }

    /**
     * Reverses showFiltersMenu: sets a white tint, shows the QR item again, hides delete-filter
     * and clears isFiltered.
     */
    public void hideFiltersMenu() {
        Drawable mDrawable = filter.getIcon();
        if (mDrawable != null) {
            if (getContext() != null) {
                mDrawable.mutate();
                mDrawable.setColorFilter(ContextCompat.getColor(getContext(),R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
        qrCode.setVisible(true);
        deleteFilter.setVisible(false);
        isFiltered = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with onStart, which reopens the instance if the view is created again.
        realm.close();
    }
}
