/*
 * Shows a bottom sheet of option strings for one workorder or ware. The item comes from the
 * constructor, the strings from setOptions, and the title from show when the tag is "item". All of
 * these are saved in onSaveInstanceState and read back in onCreateView. That method picks the
 * WORKORDER or WARE type by whether a workorder is set and hands everything to OptionsAdapter.
 * setupDialog attaches a callback that dismisses the fragment once the sheet is dragged to hidden.
 */
package com.velmenia.mobile.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.OptionMenuType;
import com.velmenia.mobile.views.adapters.OptionsAdapter;

import java.util.ArrayList;

public class OptionsBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private ArrayList<String> options = new ArrayList<>();
    private OptionMenuType type;
    @BindView(R.id.rvOptions)
    RecyclerView rvOptions;
    /**
     * An empty title makes onCreateView fall back to the activity's title.
     */
    private String optionTitleContent = "";
    @BindView(R.id.workOrderContent)
    TextView optionTitle;

    private Workorder currentWorkorder;
    private Ware currentWare;

    public OptionsBottomSheetDialogFragment() {
    }

    /**
     * Any other object leaves both fields null, so onCreateView takes the WARE branch with a null
     * ware.
     */
    public OptionsBottomSheetDialogFragment(Object item) {

        if(item instanceof Workorder) {
            currentWorkorder =  (Workorder) item;
        }
        else if(item instanceof Ware) {
            currentWare = (Ware)item;
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            // A sheet swiped to hidden also dismisses the fragment, not just its view.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        ButterKnife.bind(this,view);

        // A sheet the system rebuilt (rotation, process restart) takes back its item and options.
        if (savedInstanceState != null) {
            currentWorkorder = (Workorder) savedInstanceState.getSerializable("workorder");
            currentWare = (Ware) savedInstanceState.getSerializable("ware");
            options = savedInstanceState.getStringArrayList("options");
            optionTitleContent = savedInstanceState.getString("title", "");
        }

        // The type chosen here replaces any value given to setOptionMenuType.
        if(currentWorkorder != null) {
            type = OptionMenuType.WORKORDER;
            rvOptions.setAdapter(new OptionsAdapter(options, getContext(), type, currentWorkorder, this));
        }
        else {
            type = OptionMenuType.WARE;
            rvOptions.setAdapter(new OptionsAdapter(options, getContext(), type, currentWare, this));
        }

        rvOptions.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOptions.setLayoutManager(layoutManager);

        if(!optionTitleContent.equals("")) {
            optionTitle.setText(optionTitleContent);
        }
        else {
            optionTitle.setText(getActivity().getTitle());
        }
        return view;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        // Runs only while attached. The sheet behavior is reached through the CoordinatorLayout
        // params of the content view's parent.
        if(getContext() != null) {
            super.setupDialog(dialog, style);
            View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet, null);
            dialog.setContentView(contentView);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();

            if (behavior != null && behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any tag other than "item" keeps the current title, and the tag must not be null because
        // equals is called on it. For example, a workorder with code W1 gets the title
        // translate("WO ID") + " W1".
        if(tag.equals("item")) {
            if(currentWorkorder != null){
                this.optionTitleContent = Language.getInstance().translate("WO ID") +" " + currentWorkorder.getFCode();
            }
            else if(currentWare != null) {
                this.optionTitleContent = Language.getInstance().translate("Asset ID") + " " + currentWare.getFCode();
            }
        }
        super.show(manager, tag);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreateView.
        outState.putSerializable("workorder", currentWorkorder);
        outState.putSerializable("ware", currentWare);
        outState.putStringArrayList("options", options);
        outState.putString("title", optionTitleContent);
    }

    public void setOptionMenuType(OptionMenuType type) {
        // Overwritten in onCreateView, which sets type from currentWorkorder.
        this.type = type;
    }

    public void setOptions(ArrayList<String> options) {
        // Must be set before onCreateView builds the adapter, and is saved with the other state so
        // a rebuilt sheet keeps it.
        this.options = options;
    }
}
