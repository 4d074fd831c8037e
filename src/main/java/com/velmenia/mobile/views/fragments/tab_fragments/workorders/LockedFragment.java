/*
 * Lists locked work orders in a RecyclerView tab and reacts to EventBus messages. Events can
 * reload the list, with or without the current search text, refresh the count on the second tab's
 * label, or toggle the parent WorkordersFragment's unlock menu item. Another event starts an
 * unlock-all request and shows a progress dialog, which every UnlockContract callback dismisses.
 * The fragment subscribes in onCreateView and unsubscribes in onDestroy, so a recreated view keeps
 * a single registration.
 */
package com.velmenia.mobile.views.fragments.tab_fragments.workorders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.UnlockContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.AppDividerItemDecoration;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.adapters.LockedWorkordersAdapter;
import com.velmenia.mobile.views.fragments.WorkordersFragment;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LockedFragment extends Fragment implements UnlockContract {

    /**
     * Filled by ButterKnife.bind in onCreateView from the view with id rvLocked; it stays null
     * until then.
     */
    @BindView(R.id.rvLocked)
    RecyclerView rvAll;
    private View view;
    private LockedWorkordersAdapter adapter;
    private AppProgressDialog progressDialog;
    /** The text search in force on this tab; the All tab's reloads keep it applied. */
    private String query;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.locked_fragment, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        adapter = new LockedWorkordersAdapter(getContext(), rvAll, this);
        progressDialog = new AppProgressDialog(getContext(), R.style.CustomProgressDialog);
        rvAll.setAdapter(adapter);
        rvAll.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAll.setLayoutManager(linearLayoutManager);
        rvAll.addItemDecoration(new AppDividerItemDecoration(getContext()));
        // onCreateView can run again for the same fragment object when its view is recreated,
        // while unregistering waits for onDestroy. greenrobot EventBus throws if a subscriber
        // registers twice, so the check keeps a second view creation from crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Posting defers the label update until the view is attached to the hierarchy; run
        // directly, the parent chain that setLockedCount climbs would still be null.
        view.post(() -> setLockedCount());

        return view;
    }

    /**
     * Climbs three parents up from the RecyclerView to reach the view holding the TabLayout with
     * id tabsContainer, then labels tab index 1. With 3 adapter items the text is the translated
     * "LOCKED" plus " (3)". If any parent is missing, the label is left as is.
     */
    private void setLockedCount() {
        if (rvAll != null && rvAll.getParent() != null && rvAll.getParent().getParent() != null && rvAll.getParent().getParent().getParent() != null) {
            TabLayout tabLayout = ((ViewGroup) rvAll.getParent().getParent().getParent()).findViewById(R.id.tabsContainer);
            tabLayout.getTabAt(1).setText(Language.getInstance().translate("LOCKED")+" ("+adapter.getItemCount()+")");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the parent fragment's unlockWorkorders item; a missing parent or a not-yet-created
     * menu item raises a NullPointerException that is ignored.
     */
    public void enableUnlockMenu() {
        try {
            ((WorkordersFragment) getParentFragment()).unlockWorkorders.setVisible(true);
        } catch (NullPointerException e) {
        }
    }

    public void disableUnlockMenu() {
        try {
            ((WorkordersFragment) getParentFragment()).unlockWorkorders.setVisible(false);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so events keep arriving while only the view
        // is torn down and rebuilt.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.getType()) {
            case MENU_UPDATED:
                // The unlock menu item is visible only while the adapter reports at least one work
                // order that can be unlocked.
                if (adapter.hasUnlockableWorkorders()) {
                    enableUnlockMenu();
                } else {
                    disableUnlockMenu();
                }
                break;
            case UNLOCK_ALL:
                // The result returns through the UnlockContract callbacks below, which only
                // dismiss the dialog; nothing here reloads the list.
                ApiWorkorder.unlockAll(this);
                if (progressDialog != null) {
                    progressDialog.show();
                }
                break;
            case RELOAD_LOCKED_LIST:
                // A reload keeps the active search filter; StringUtils.isEmpty treats both null
                // and "" as no filter.
                if (StringUtils.isEmpty(query)) {
                    adapter.newDataSet();
                } else {
                    adapter.newDataSet(query);
                }
                setLockedCount();
                break;
            case LOCKED_WORKODER_CHANGED:
                // This case reloads unfiltered even when a search is active, then updates the tab
                // count.
                adapter.newDataSet();
                setLockedCount();
                break;
            case OPEN_WORKORDER:
                // OPEN_WORKORDER and START_STOP_WORKORDER reload without touching the tab label,
                // so the count shown may lag until a later count update.
                adapter.newDataSet();
                break;
            case START_STOP_WORKORDER:
                adapter.newDataSet();
                break;
            case SEARCH_PERFORMED:
                Utils.hideKeyboard(getActivity());
                // The new query is stored so later RELOAD_LOCKED_LIST events reapply it; an empty
                // or missing "search_text" clears the filter. The tab count is not updated here.
                query = (String) event.getExtraData().get("search_text");
                if (StringUtils.isEmpty(query)) {
                    adapter.newDataSet();
                } else {
                    adapter.newDataSet(query);
                }
                break;
            case DESTROY:
                try {
                    // Finishes the host activity; when the fragment is detached, getActivity()
                    // returns null and the resulting exception is ignored.
                    getActivity().finish();
                } catch (Exception e) {
                }
                break;
        }

    }

    @Override
    public void onSuccessUnlockWorkorder(Integer moduleId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFailureUnlockWorkorder(FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccessUnlockWare(Integer responseModuleId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFailureUnlockWare(FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
