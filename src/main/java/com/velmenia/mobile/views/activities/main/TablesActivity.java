/*
 * Sets up a toolbar with a translated title and an up arrow above a vertical list with dividers,
 * filled by DownloadTableAdapter. The adapter's time on the bus follows this screen's life: it
 * starts when the adapter is built in onCreate and ends in onDestroy. The up arrow is routed
 * through onBackPressed, so the arrow and system Back close the screen the same way.
 */
package com.velmenia.mobile.views.activities.main;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.AppActivity;
import com.velmenia.mobile.utils.AppDividerItemDecoration;
import com.velmenia.mobile.views.adapters.DownloadTableAdapter;

/**
 * The reference tables of the signed-in modules, one row each with its download state; a row can
 * be downloaded again or wiped. Opened from the main screen's drawer.
 */
public class TablesActivity extends AppActivity {

    private DownloadTableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tables);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Language.getInstance().translate(getString(R.string.tables_title)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.rvTables);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new AppDividerItemDecoration(this));
        // The adapter registers itself on the bus when built.
        adapter = new DownloadTableAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call the adapter stays registered on the bus after this screen is
        // destroyed.
        adapter.unregisterBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it gets the same exit animation as the system
        // Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already finished the activity, so this transition applies to
        // this exit: the screen below stays still while this one slides out.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_left);
    }
}
