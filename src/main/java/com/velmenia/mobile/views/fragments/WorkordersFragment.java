/*
 * Shows work orders in two tabs and changes the toolbar menu to match the selected tab, the search
 * state and the filter state. It announces searches and menu changes on the EventBus. The floating
 * button reads cached phase JSON from Realm, keeps only the work order types listed in the active
 * module's CTypes, and opens WorkorderForm for the chosen type. The flags isSearching,
 * isSearchingWithQR and isFiltered are read again each time invalidateOptionsMenu makes
 * onCreateOptionsMenu rebuild the menu. The Realm instance is opened in onStart and closed in
 * onDestroyView.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Module;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.utils.CustomPagerAdapter;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.widgets.NonSwipeableViewPager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkordersFragment extends Fragment {

    @BindView(R.id.tabsContainer)
    TabLayout myTabsContainer;

    @BindView(R.id.mainPager)
    NonSwipeableViewPager mainPager;

    @BindView(R.id.newWorkorder)
    FloatingActionButton newWorkorder;

    /**
     * Must equal the number of tabs added in onViewCreated, so the pager adapter and the tab strip
     * have the same count.
     */
    final int numberOfTabs = 2;
    /**
     * Kept so that a rebuilt menu puts the filter look back through showFiltersMenu.
     */
    private boolean isFiltered = false;
    /**
     * Used only by the floating button's click handler, so it has to be open while the view
     * exists.
     */
    private Realm realm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.workorders_fragment, container, false);
        // Binding happens before the view is returned, so the tab, pager and button fields are set
        // by the time onViewCreated runs.
        ButterKnife.bind(this, v);
        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onDestroyView closes the instance, so a fragment that gets a new view gets a fresh
        // instance here instead of a closed one.
        if (realm == null || realm.isClosed())
            realm = Realm.getDefaultInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Last QR text searched. performSearchWithQr compares it so that an empty scan is not sent
     * twice in a row.
     */
    private String query;
    /**
     * While true, the menu holds only a close-search button instead of the filter menu.
     */
    private boolean isSearchingWithQR;
    private Menu menu;
    /**
     * Set by a QR search. Selecting the second tab clears it and posts an empty search.
     */
    boolean isSearching = false;
    /**
     * Returns false until the filter menu has created searchView, and false when the query is
     * empty.
     */
    public boolean isCurrentlyTextSearching() {
        return searchView != null && searchView.getQuery() != null && !searchView.getQuery().toString().equals("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (getActivity() != null && !getActivity().isFinishing()) {
            // In QR alien mode no menu items are added at all.
            if ( ! ((MainActivity)getActivity()).isInQRAlienMode()) {
                // The second tab has the unlock menu. MENU_UPDATED is posted after
                // unlockWorkorders is set, so listeners can reach the new item.
                if (myTabsContainer.getSelectedTabPosition() == 1) {
                    inflater.inflate(R.menu.unlock_menu, menu);
                    unlockWorkorders = menu.findItem(R.id.unlockWorkorders);
                    EventBus.getDefault().post(new MessageEvent(MessageEventType.MENU_UPDATED));
                } else {
                    if (isSearchingWithQR) {
                        MenuItem closeSearch = menu.add("Close search").setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_close_white));
                        closeSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        // Closing posts an empty search text, clears both search flags and
                        // invalidates the menu, so the next build inflates the filter menu again.
                        closeSearch.setOnMenuItemClickListener(item -> {
                            MessageEvent messageEvent = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
                            messageEvent.getExtraData().put("search_text", "");
                            EventBus.getDefault().post(messageEvent);
                            this.isSearching = false;

                            this.isSearchingWithQR = false;
                            getActivity().invalidateOptionsMenu();
                            ((MainActivity)getActivity()).getToolbar().setTitle(Language.getInstance().translate("Ordini di lavoro"));
                            return true;
                        });
                    } else {
                        inflater.inflate(R.menu.main_filter_menu, menu);
                        MenuItem mainSearch = menu.findItem(R.id.icSearch);
                        searchView = (SearchView) mainSearch.getActionView();


                        qrCode = menu.findItem(R.id.icCamera);

                        // filter is the same icSearch item as mainSearch. Its icon is what
                        // showFiltersMenu and hideFiltersMenu tint.
                        filter = menu.findItem(R.id.icSearch);
                        deleteFilter = menu.findItem(R.id.icDeleteFilters);

                        // A rebuilt menu starts in its default state, so an active filter has to
                        // be shown again.
                        if (isFiltered)
                            showFiltersMenu();
                    }
                }
            }

        }
    }

    /**
     * Assigned only when the second tab's menu is built.
     */
    public MenuItem unlockWorkorders;
    private MenuItem qrCode;
    private MenuItem filter;
    private MenuItem deleteFilter;
    private SearchView searchView;

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends a QR search, so the normal menu and title come back on return.
        if (isSearchingWithQR && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            ((MainActivity)getActivity()).getToolbar().setTitle(Language.getInstance().translate("Ordini di lavoro"));
            this.isSearchingWithQR = false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tab order fixes the positions: position 0 is first_tab and position 1 is second_tab, the
        // one onCreateOptionsMenu checks.
        myTabsContainer.addTab(myTabsContainer.newTab().setText(Language.getInstance().translate(getActivity().getResources().getString(R.string.first_tab))));
        myTabsContainer.addTab(myTabsContainer.newTab().setText(Language.getInstance().translate(getActivity().getResources().getString(R.string.second_tab))));

        CustomPagerAdapter adapter = new CustomPagerAdapter(getChildFragmentManager(), numberOfTabs, myTabsContainer);
        mainPager.setAdapter(adapter);
        // The pager moves the tabs here, and the tab listener below moves the pager, so both
        // directions stay in step.
        mainPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(myTabsContainer));

        myTabsContainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mainPager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case 0:
                        if (getActivity() != null)
                            getActivity().invalidateOptionsMenu();
                        break;
                    case 1:
                        if (getActivity() != null)
                            getActivity().invalidateOptionsMenu();

                        // A QR search left running is cleared when moving to the second tab, by
                        // posting an empty search text.
                        if (isSearching) {
                            isSearching = false;
                            MessageEvent messageEvent = new MessageEvent(MessageEventType.SEARCH_PERFORMED);
                            messageEvent.getExtraData().put("search_text", "");
                            EventBus.getDefault().post(messageEvent);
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

        if (Utils.isFloatingActionButtonToShow()) {
            newWorkorder.setOnClickListener(v -> {
                // The cached JSON is read as result.typeMap.WORKORDERS, an array of objects that
                // map a type key to its label.
                OfflineJSON phases = OfflineJSON.getByType(realm, OfflineJSONType.PHASES);

                try {
                    Module activeModule = Session.getActiveModule();
                    JSONObject allPhases = new JSONObject(phases.getJson());
                    JSONArray workorders;
                    workorders = allPhases.getJSONObject("result").getJSONObject("typeMap").getJSONArray("WORKORDERS");

                    // The two lists are parallel, so index i of the labels belongs to index i of
                    // the keys.
                    List<String> workordersKeys = new ArrayList<>();
                    List<String> workordersItems = new ArrayList<>();
                    for (int i = 0; i < workorders.length(); i++) {
                        JSONObject jsonObject = workorders.getJSONObject(i);

                        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            jsonObject.getString(key).toLowerCase().equals("corrective");
                            // Keeps a key only if it appears in the module's CTypes. A key listed
                            // twice there is added twice.
                            for (int j = 0; j < activeModule.getCTypes().length; j++) {
                                if (key.equals(activeModule.getCTypes()[j])) {
                                    workordersItems.add(Language.getInstance().translate(jsonObject.getString(key)));
                                    workordersKeys.add(key);
                                }
                            }

                        }
                    }
                    // Example: entries {"A":"x"} and {"B":"y"} with CTypes ["B"] give one item,
                    // and the form for B opens directly. With zero items or several, a selection
                    // dialog is shown, and it has an empty list when there are zero.
                    if (workordersItems.size() == 1) {
                        openNewForm(workordersKeys.get(0));
                    } else {
                        if (getActivity() != null) {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                            builder.title(Language.getInstance().translate("Select")).
                                    itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                            // Maps the chosen label back to its key through the
                                            // parallel lists. If two types share a translated
                                            // label, indexOf returns the first one's key.
                                            openNewForm(workordersKeys.get(workordersItems.indexOf(text)));
                                            return false;
                                        }
                                    })
                                    .items(workordersItems).show();
                        }
                    }
                }
                catch (JSONException ex) {
                    // On a JSON parsing error only the stack trace is printed, and no form opens.
                    ex.printStackTrace();
                }
            });
        } else if ( ! Utils.isFloatingActionButtonToShow()) {
            newWorkorder.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the work order form for one type key, passed as the extra "f_type_id".
     */
    final void openNewForm(String f_type_id) {
        if (getActivity() == null)
            return;
        Intent intent = new Intent(getActivity(), WorkorderForm.class);
        intent.putExtra("f_type_id", f_type_id);
        startActivity(intent);
        // Called after startActivity so the new form slides in from the bottom while this screen
        // stays still.
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_still);

    }

    /**
     * A null qr does nothing. An empty qr is skipped only when the previous query was also empty.
     * For example, with query null and qr "", the code goes on and stores "".
     */
    public void performSearchWithQr(String qr, boolean isNfc) {
        if (qr != null) {
            if (qr.equals("") && this.query != null && this.query.equals("")) {
                return;
            }
            else
                query = qr;


            // The event always carries the text, from_qr set to true and the isNfc flag.
            MessageEvent messageEvent = new MessageEvent(MessageEventType.BARCODE_SCANNED);
            messageEvent.getExtraData().put("search_text", query);
            messageEvent.getExtraData().put("from_qr", true);
            messageEvent.getExtraData().put("isNfc", isNfc);
            EventBus.getDefault().post(messageEvent);

            isSearching = true;

            // On the Alien H450 device the search is posted, but the menu and title stay as they
            // are.
            if ( ! DeviceUtils.isAlienH450Device()) {
                this.isSearchingWithQR = true;

                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                    ((MainActivity) getActivity()).getToolbar().setTitle(Language.getInstance().translate("QR search"));
                }
            }
        }
    }

    /**
     * Needs onCreateOptionsMenu to have built the filter menu first, because filter, qrCode and
     * deleteFilter are assigned only there.
     */
    public void showFiltersMenu() {
        Drawable drawable = filter.getIcon();
        if (drawable != null && getContext() != null) {
            // mutate gives this item its own drawable state, so the orange tint does not spread to
            // other users of the same icon.
            drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.orange), PorterDuff.Mode.SRC_ATOP);
        }
        // While a filter is active, the QR button is replaced by the delete-filter button.
        qrCode.setVisible(false);
        deleteFilter.setVisible(true);
        this.isFiltered = true;
    }

    /**
     * Reverses showFiltersMenu: the icon is tinted white, the QR button comes back and
     * delete-filter is hidden. It has the same need for the menu items to be assigned.
     */
    public void hideFiltersMenu() {
        Drawable drawable = filter.getIcon();
        if (drawable != null && getContext() != null) {
            drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        qrCode.setVisible(true);
        deleteFilter.setVisible(false);
        this.isFiltered = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed here together with the view, and reopened by onStart if the fragment starts
        // again.
        if (realm != null)
            realm.close();
    }
}
