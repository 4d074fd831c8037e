/*
 * Shows census items, held as JSON objects, in a RecyclerView, with a translated "No items found"
 * label when the filtered list is empty. newInstance stores the items and census content in the
 * argument Bundle, and onCreate reads them back. onCreateView then builds the adapter and runs an
 * empty search to set the label. search filters through the adapter, so it can run only after
 * onCreateView has built the adapter from non-null items.
 */
package com.velmenia.mobile.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velmenia.mobile.R;
import com.velmenia.mobile.databinding.AllFragmentBinding;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.WareCensus;
import com.velmenia.mobile.views.adapters.CensusItemsAdapter;
import com.velmenia.mobile.views.widgets.LineItemDecoration;

import java.util.ArrayList;

import org.json.JSONObject;

public class CensusListFragment extends Fragment {

    private static final String ITEMS  = "items";

    private static final String CENSUS  = "census";

    private ArrayList<JSONObject> items = new ArrayList<>();
    private CensusItemsAdapter adapter;
    private AllFragmentBinding binding;
    private WareCensus.WareCensusContent wareCensusContent;

    public static CensusListFragment newInstance(ArrayList<JSONObject> items, WareCensus.WareCensusContent wareCensusContent) {
        CensusListFragment fragment = new CensusListFragment();
        Bundle args = new Bundle();
        // Both values are stored with putSerializable, so the list and the census content must
        // both be serializable.
        args.putSerializable(ITEMS, items);
        args.putSerializable(CENSUS,wareCensusContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = (ArrayList<JSONObject>) getArguments().get(ITEMS);
        wareCensusContent = (WareCensus.WareCensusContent) getArguments().get(CENSUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps items and adapter when the hosting activity is recreated.
        setRetainInstance(true);
        binding = DataBindingUtil.inflate(inflater, R.layout.all_fragment, null, false);
        binding.rvAll.addItemDecoration(new LineItemDecoration(getActivity()));
        if(items != null) {
            adapter = new CensusItemsAdapter(items,wareCensusContent);
            binding.rvAll.setLayoutManager(new LinearLayoutManager(getActivity()));
            binding.rvAll.setAdapter(adapter);
            binding.noData.setText(Language.getInstance().translate("No items found"));
            // An empty query shows the full list and sets noData's visibility from its size.
            search("");
        }

        return binding.getRoot();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void search(String query) {
        adapter.search(query);
        // Checks the count after filtering, so a query that matches nothing shows the label.
        if (adapter.getItemCount() > 0) {
            binding.noData.setVisibility(View.GONE);
        } else {
            binding.noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With the arguments removed, a later onCreate reads null items, and onCreateView then skips
     * the list setup.
     */
    public void clearData(){
        getArguments().remove(ITEMS);
        getArguments().remove(CENSUS);
    }

}
