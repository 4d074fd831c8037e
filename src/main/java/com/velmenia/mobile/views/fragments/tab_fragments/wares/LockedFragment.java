/*
 * Lists the wares held by the locked-wares adapter and shows how many there are on the second tab
 * of the shared tab strip. onCreateView sets up the list and registers for EventBus messages.
 * onMessageEvent reloads the adapter for searches, lock changes and opened wares, and calls
 * setLockedCount after lock changes so the tab label follows. The DESTROY message finishes the
 * host activity, ignoring any exception.
 */
package com.velmenia.mobile.views.fragments.tab_fragments.wares;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.utils.AppDividerItemDecoration;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.adapters.LockedWaresAdapter;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LockedFragment extends Fragment {

    private LockedWaresAdapter adapter;
    @BindView(R.id.rvLocked)
    RecyclerView rvAll;

    private View view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.locked_fragment, container, false);
        ButterKnife.bind(this, view);

        adapter = new LockedWaresAdapter(getContext(), rvAll);

        // Guarded so that a view created again for the same instance does not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        rvAll.setAdapter(adapter);
        rvAll.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvAll.setLayoutManager(linearLayoutManager);
        rvAll.addItemDecoration(new AppDividerItemDecoration(getContext()));

        setLockedCount();

        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posting defers the lookup until the view's queued work runs, so the tab strip three parents
     * above the list can be found then. Tab index 1 gets the translated LOCKED label and the
     * adapter's item count at that moment.
     */
    private void setLockedCount() {
        view.post(() -> {
            TabLayout tabLayout = (TabLayout) ((ViewGroup) rvAll.getParent().getParent().getParent()).findViewById(R.id.tabsContainer);
            tabLayout.getTabAt(1).setText(Language.getInstance().translate("LOCKED") + " (" + adapter.getItemCount() + ")");
        });
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.getType()) {
            case SEARCH_PERFORMED:
                Utils.hideKeyboard(getActivity());
                String search = (String) event.getExtraData().get("search_text");
                // An empty or null search text calls newDataSet with no argument; otherwise the
                // text is passed to it.
                if (StringUtils.isEmpty(search)) {
                    adapter.newDataSet();
                } else {
                    adapter.newDataSet(search);
                }
                break;
            // Both lock events reload the list first and then the count, so the tab label matches
            // the new data.
            case LOCKED_WARE_CHANGED:
                adapter.newDataSet();
                setLockedCount();
                break;
            case RELOAD_LOCKED_LIST:
                adapter.newDataSet();
                setLockedCount();
                break;
            // Opening a ware reloads the list but leaves the tab count as it was.
            case OPEN_WARE:
                adapter.newDataSet();
                break;
            case DESTROY:
                try {
                    getActivity().finish();
                } catch (Exception e) {
                }
                break;
        }
    }
}
