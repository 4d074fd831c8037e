/*
 * Lets the user pick one or several options of a static form field in a sticky-header list, and
 * returns the chosen values and labels to the caller. onCreate reads the FormField from the
 * form_field extra and preselects values from the comma-separated string stored for its FBind in
 * Session's current form values. onTableItemPicked updates selectedValues, refreshes the adapter
 * and marks the screen changed. Going back then asks whether to save, and onSaveOptionItemPicked
 * maps the chosen values to labels and puts both into the result.
 */
package com.velmenia.mobile.views.activities.form;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderListener;
import com.velmenia.mobile.R;
import com.velmenia.mobile.databinding.ActivityPickTableItemBinding;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormOption;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.viewmodel.OptionItemViewModel;
import com.velmenia.mobile.views.adapters.StaticListItemAdapter;
import com.velmenia.mobile.views.adapters.TopSnappedStickyLayoutManager;
import com.velmenia.mobile.views.widgets.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class StaticTableItemActivity extends AppCompatActivity {

    private ActivityPickTableItemBinding binding;
    private FormField formField;
    private StaticListItemAdapter adapter;


    private AppProgressDialog progressDialog;
    private SearchView searchView;
    private boolean isChanged = false;
    /**
     * selectedValues holds option values as strings; selectedLabels is only filled when saving.
     */
    private ArrayList<String> selectedValues, selectedLabels;
    /**
     * The field's option list; onTableItemPicked and the save step read it, while initCollection
     * reads formField directly.
     */
    private List<FormOption> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pick_table_item);
        formField = (FormField) getIntent().getSerializableExtra("form_field");
        progressDialog = new AppProgressDialog(this, R.style.CustomProgressDialog);
        items = formField.getfOptions();

        binding.progress.setVisibility(View.GONE);
        binding.noData.setVisibility(View.GONE);
        initToolbar();
        selectedValues = new ArrayList<>();
        selectedLabels = new ArrayList<>();


        // Only a non-empty String value preselects anything. Segments equal to § are skipped and
        // empty ones are kept, e.g. "a,,§,b" gives [a, "", b].
        Object formValue = Session.getCurrentFormValues().get(formField.getFBind());
        if (formValue != null && formValue instanceof String) {
            String formValueString = (String) formValue;
            if (!formValueString.isEmpty()) {
                String[] splittedData = formValueString.split(",");
                if (splittedData != null) {
                    for (String aSplittedData : splittedData) {
                        if (aSplittedData != null && !aSplittedData.equals("§")) {
                            selectedValues.add(aSplittedData);
                        }
                    }
                }

            }
        }
        initCollection();

        // The add control, progress bar and no-data view are all hidden; the list holds only the
        // field's static options.
        binding.add.setVisibility(View.GONE);
    }

    private void initCollection() {
        adapter = new StaticListItemAdapter();
        // The adapter gets the label key and the current selection so it can mark the chosen rows.
        adapter.setData(formField.getfOptions(), formField.getF_table_bind_label(), selectedValues);
        StickyLayoutManager manager = new TopSnappedStickyLayoutManager(this, adapter);
        manager.elevateHeaders(false);
        binding.recyclerview.addItemDecoration(new LineItemDecoration(this));
        binding.recyclerview.setLayoutManager(manager);
        binding.recyclerview.setAdapter(adapter);
        // The listener only logs the adapter position of each header that attaches or detaches.
        manager.setStickyHeaderListener(new StickyHeaderListener() {
            @Override
            public void headerAttached(View headerView, int adapterPosition) {
                Logger.debug("Listener", "Attached with position: " + adapterPosition);
            }

            @Override
            public void headerDetached(View headerView, int adapterPosition) {
                Logger.debug("Listener", "Detached with position: " + adapterPosition);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void initToolbar() {
        // Title and subtitle are the translated f_label and f_info extras.
        getSupportActionBar().setTitle(Language.getInstance().translate(getIntent().getStringExtra("f_label")));
        getSupportActionBar().setSubtitle(Language.getInstance().translate(getIntent().getStringExtra("f_info")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the action bar carries only the title and the Up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so it gets the same unsaved-change prompt.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onTableItemPicked(OptionItemViewModel item_picked) {
        // In multiple mode a pick only adds; a value already chosen is ignored and does not set
        // isChanged, and nothing here removes one.
        if (formField.getStatic_pck_multiple()) {
            if (!selectedValues.contains(item_picked.getItem().getValue().toString())) {
                selectedValues.add(item_picked.getItem().getValue().toString());
                adapter.setData(items, formField.getF_table_bind_label(), selectedValues);

                isChanged = true;
            }
        } else {
            // Single mode replaces the selection with the picked value and marks a change even
            // when that value was already selected.
            if (!formField.getStatic_pck_multiple()) {
                selectedValues.clear();
                selectedValues.add(item_picked.getItem().getValue().toString());
                adapter.setData(items, formField.getF_table_bind_label(), selectedValues);
                isChanged = true;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // With changes, YES saves and NO returns RESULT_CANCELED. UNDO has no callback, so
        // autoDismiss just closes the dialog and the screen stays open.
        if (isChanged) {
            new MaterialDialog.Builder(this)
                    .content(Language.getInstance().translate("QUIT_FIELD_CONFIRMATION"))
                    .positiveText(Language.getInstance().translate("YES"))
                    .negativeText(Language.getInstance().translate("NO"))
                    .neutralText(Language.getInstance().translate("UNDO"))
                    .autoDismiss(true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            onSaveOptionItemPicked();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            setResult(Activity.RESULT_CANCELED, getIntent());
                            finish();
                        }
                    }).show();
        } else {
            // Nothing was picked here, so the caller gets RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onSaveOptionItemPicked() {
        // RESULT_OK is set even for an empty selection, in which case no selectedValues,
        // selectedLabels or f_bind extras are added.
        setResult(Activity.RESULT_OK, getIntent());
        if (selectedValues != null && !selectedValues.isEmpty()) {
            getIntent().putStringArrayListExtra("selectedValues", selectedValues);
            for (int i = 0; i < selectedValues.size(); i++) {
                // Labels follow selection order and are deduplicated by label. For example,
                // selected [b, a] over options a→A and b→B gives [B, A]. A value with no matching
                // option adds no label.
                for (int a = 0; a < this.items.size(); a++) {
                    FormOption option = items.get(a);
                    if (option.getValue().toString().equals(selectedValues.get(i)) && !selectedLabels.contains(option.getLabel())) {
                        selectedLabels.add(option.getLabel());
                    }
                }
            }
            getIntent().putStringArrayListExtra("selectedLabels", selectedLabels);
            getIntent().putExtra("f_bind", formField.getFBind());
        }
        finish();
    }

}
