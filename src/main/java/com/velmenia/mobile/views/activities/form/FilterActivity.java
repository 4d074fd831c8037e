package com.velmenia.mobile.views.activities.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Filter;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.AppActivity;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.adapters.FormAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Filter form of the active module: shows the module's filter fields (filters.item_form) filled
 * with the filter in force (filters.item), and on "apply" writes the values the user gave back
 * into filters.item and returns RESULT_OK. The caller then reloads its list with those filters
 * (MainActivity posts FILTER_REQUEST, ItemDetail adds them to its request). Back returns
 * RESULT_CANCELED and leaves the filter unchanged.
 */
public class FilterActivity extends AppActivity {

    private Filter filters;
    private FormAdapter formAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Language.getInstance().translate("Filters"));
        }

        if (Utils.checkSessionActiveModulesIfNullOrEmpty(this)) {
            return;
        }
        filters = Session.getActiveModule().getFilters();
        if (filters == null || filters.getItem_form() == null) {
            // The module has no filter form: nothing to filter on.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // The form works on the session form values: they start from the filter in force.
        Map<String, Object> values = new HashMap<>();
        if (filters.getItem() != null) {
            values.putAll(filters.getItem());
        }
        Session.setCurrentFormValues(values);
        Session.setCurrentFormDisplayValues(new HashMap<>(values));

        RecyclerView filterForm = findViewById(R.id.filterForm);
        filterForm.setLayoutManager(new LinearLayoutManager(this));
        formAdapter = new FormAdapter(filters.getItem_form(), this);
        filterForm.setAdapter(formAdapter);

        Button applyFilters = findViewById(R.id.applyFilters);
        applyFilters.setText(Language.getInstance().translate(getString(R.string.apply_filters)));
        applyFilters.setOnClickListener(v -> applyFilters());
    }

    /**
     * Keeps the fields the user filled in (empty ones filter nothing) as the module's filter.
     */
    private void applyFilters() {
        Utils.hideKeyboard(this);
        Map<String, Object> item = new HashMap<>();
        for (Map.Entry<String, Object> entry : Session.getCurrentFormValues().entrySet()) {
            if (entry.getValue() != null && !String.valueOf(entry.getValue()).isEmpty()) {
                item.put(entry.getKey(), entry.getValue());
            }
        }
        // setItem keeps only the binds of the filter form.
        filters.setItem(item);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
    }

    /**
     * Values that the filter fields fetch from other screens: long text (23), OCR (24), scanned
     * code (127) and a picked table item (129).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK || intent == null || intent.getStringExtra("f_bind") == null) {
            return;
        }
        String fBind = intent.getStringExtra("f_bind");
        String value = null;
        switch (requestCode) {
            case FormAdapter.FULLSCREEN_TEXTAREA:
                value = intent.getStringExtra("updated_content");
                break;
            case FormAdapter.OCR_SCAN:
                value = intent.getStringExtra("scannedContent");
                break;
            case 127:
                value = intent.getStringExtra("code");
                break;
            case 129:
                value = intent.getStringExtra("f_table_bind_value");
                if (value != null) {
                    Session.getCurrentFormDisplayValues().put(fBind + "_label", intent.getStringExtra("f_table_bind_label_value"));
                    Session.getCurrentFormValues().put(fBind + "_label", intent.getStringExtra("f_table_bind_label_value"));
                }
                break;
        }
        if (value != null) {
            Session.getCurrentFormDisplayValues().put(fBind, value);
            Session.getCurrentFormValues().put(fBind, value);
            Session.getCurrentModifiedFBinds().put(fBind, "true");
            formAdapter.notifyDataSetChanged();
        }
    }
}
