package com.velmenia.mobile.views.activities.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds a child to a ware census. Extras: "form_field" (the census child_new_form field, a table
 * pick) and "current_item" (JSON of the census child template, the starting values). The pickers
 * opened from here return the whole row (get_all_object); the picked row's local table code is
 * returned at once as "item_f_code" with RESULT_OK.
 */
public class CensusFormActivity extends BaseFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FormField formField = (FormField) getIntent().getSerializableExtra("form_field");
        getSupportActionBar().setTitle(Language.getInstance().translate(formField != null ? formField.getFLabel() : "Add"));

        Map<String, Object> values = new HashMap<>();
        try {
            values.putAll((Map<String, Object>) new Gson().fromJson(getIntent().getStringExtra("current_item"), HashMap.class));
        } catch (Exception e) {
            Utils.logException(e);
        }
        List<FormField> fields = new ArrayList<>();
        if (formField != null) fields.add(formField);
        showForm(fields, values, null, "", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 129 && resultCode == Activity.RESULT_OK && intent != null && intent.getStringExtra("item_f_code") != null) {
            Intent result = new Intent();
            result.putExtra("item_f_code", intent.getStringExtra("item_f_code"));
            result.putExtra("new_item_from_server", intent.getBooleanExtra("new_item_from_server", false));
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    /**
     * There is no record to save here: the pick is the result.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return true;
    }
}
