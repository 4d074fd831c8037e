/*
 * Lists downloadable tables in a RecyclerView and lets the user reload or wipe each one. The
 * constructor merges the relations of every active module of type "mbList" into a map from key to
 * ids with no duplicate ids. It then flattens that map into two parallel lists: translated display
 * names and raw "key.id" strings. Per-table state lives in shared preferences under keys shaped
 * table_<key>_<id>_<suffix>. onBindViewHolder reads those keys and deleteTableItems resets them.
 * Progress and completion events from the bus make every row rebind on the UI thread. The
 * constructor registers on the bus, and unregisterBus is the only shown way to stop.
 */
package com.velmenia.mobile.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velmenia.mobile.R;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.events.CancelDownloadTableEvent;
import com.velmenia.mobile.events.DownloadedTableEvent;
import com.velmenia.mobile.events.ProgressDownloadTableEvent;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.Module;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.network.job.DownloadTableJob;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadTableAdapter extends RecyclerView.Adapter<DownloadTableAdapter.ViewHolder> {

    /**
     * Both bus handlers cast this to Activity to call runOnUiThread, so it must be an Activity. It
     * also hosts the confirmation dialogs.
     */
    private Context mContext;
    /**
     * Display names, index-aligned with tablesMap. Its size is the item count.
     */
    private ArrayList<String> tables = new ArrayList<>();
    /**
     * Raw "key.id" strings at the same positions as tables. Every use splits on "." and takes part
     * 0 as the key and part 1 as the id.
     */
    ArrayList<String> tablesMap = new ArrayList<>();

    public DownloadTableAdapter(Context context) {
        mContext = context;
        // Ids per key, kept in first-seen order. HashMap iteration order later decides the order
        // of the rows.
        HashMap<String, ArrayList<Integer>> relations = new HashMap<>();


        // If reading the modules throws, the exception is logged and the adapter keeps whatever
        // relations were gathered so far. With none, the list is empty.
        try {
            for (Module mod : Session.getActiveModules()) {
                if (mod.getType().equals("mbList")) {
                    for (String key : mod.getRelations().keySet()) {
                        // Example: two mbList modules with relations {a:[1,2]} and {a:[2,3]} give
                        // a:[1,2,3].
                        if (!relations.containsKey(key)) {
                            relations.put(key, new ArrayList<>());
                        }
                        for (Integer element : mod.getRelations().get(key)) {
                            if (!relations.get(key).contains(element)) {
                                relations.get(key).add(element);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e);
        }


        // Each (key, id) pair becomes one row. The name is the translation of "key.id", and the
        // raw string is kept for preference keys and jobs.
        for (String key : relations.keySet()) {
            for (Integer element : relations.get(key)) {
                tables.add(Language.getInstance().translate(key + "." + element));
                tablesMap.add(key + "." + element);
            }
        }
        // Registration happens at construction, so events can arrive before the adapter is
        // attached to a RecyclerView.
        registerBus();
    }

    /**
     * The event is not matched to a position, so all rows rebind. A toast appears only when the
     * event reports an error.
     */
    @Subscribe
    public void onTableDownloadCompleted(DownloadedTableEvent responseEvent) {
        ((Activity) mContext).runOnUiThread(() -> {
            notifyDataSetChanged();
            if (responseEvent.hasError()) {
                Toast.makeText(mContext, Language.getInstance().translate("Error loading table"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The event's contents are not read here. The new figures come from preferences during the
     * rebind.
     */
    @Subscribe
    public void onTableProgressDownload(ProgressDownloadTableEvent event) {
        ((Activity) mContext).runOnUiThread(() -> notifyDataSetChanged());
    }

    public void registerBus() {
        ApplicationController.getBus().register(this);
    }

    public void unregisterBus() {
        ApplicationController.getBus().unregister(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.download_table_layout_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Five values are read for the row's table: last sync time, progress percent, total,
        // current count and a failed flag. Each defaults to zero or false when unset.
        long lastSyncDate = ApplicationController.getPreferences().getLong("table_" + tablesMap.get(position).split("\\.")[0] + "_" + tablesMap.get(position).split("\\.")[1] + "_last_sync", 0L);
        long progress = ApplicationController.getPreferences().getLong("table_" + tablesMap.get(position).split("\\.")[0] + "_" + tablesMap.get(position).split("\\.")[1] + "_progress", 0L);
        long total = ApplicationController.getPreferences().getLong("table_" + tablesMap.get(position).split("\\.")[0] + "_" + tablesMap.get(position).split("\\.")[1] + "_total", 0L);
        long current = ApplicationController.getPreferences().getLong("table_" + tablesMap.get(position).split("\\.")[0] + "_" + tablesMap.get(position).split("\\.")[1] + "_current", 0L);
        boolean failed = ApplicationController.getPreferences().getBoolean("table_" + tablesMap.get(position).split("\\.")[0] + "_" + tablesMap.get(position).split("\\.")[1] + "_failed", false);

        // 0 means never synced, and -1 is what deleteTableItems writes. In both cases the row
        // shows the "never" string instead of a date.
        String formatTextTable = Language.getInstance().translate("Last sync") + ": " + (lastSyncDate != 0L && lastSyncDate != -1L ? Utils.formatTimestampMillis(lastSyncDate) : mContext.getResources().getString(R.string.never));
        holder.lastSync.setText(formatTextTable);

        // On OK, the row shows reload, posts a cancel event for this table, wipes its data and
        // rebinds all rows. position is captured at bind time, so the handler acts on the table
        // bound at that moment.
        holder.delete.setOnClickListener(v -> new MaterialDialog.Builder(mContext)
                .content(Language.getInstance().translate("settings.RESYNC_CONFIRMATION"))
                .positiveText(Language.getInstance().translate("OK"))
                .negativeText(Language.getInstance().translate("CANCEL"))
                .autoDismiss(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        holder.reload.setVisibility(View.VISIBLE);
                        holder.progress.setVisibility(View.GONE);
                        ApplicationController.getBus().post(new CancelDownloadTableEvent(tablesMap.get(position).split("\\.")[0], tablesMap.get(position).split("\\.")[1]));
                        deleteTableItems(tablesMap.get(position).split("\\.")[0], tablesMap.get(position).split("\\.")[1]);
                        notifyDataSetChanged();
                    }
                }).show());

        // Swaps the button for the progress bar at once, then queues a background DownloadTableJob
        // for this table.
        holder.reload.setOnClickListener(v -> {
            holder.reload.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
            DownloadTableJob downloadJob = new DownloadTableJob(true, tablesMap.get(position).split("\\.")[0], tablesMap.get(position).split("\\.")[1]);
            ApplicationController.getInstance().getJobManager().addJobInBackground(downloadJob);
        });

        // Colour and icon are reset on each bind because holders are recycled between tables.
        holder.tableSize.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_gray));
        holder.icon.setText("{fa-check #3DBA60} ");
        // A failed table shows a warning triangle, and a tap on its sync line acts as a reload
        // tap.
        if (failed) {
            holder.icon.setText("{fa-exclamation-triangle #FF0000} ");
            holder.lastSync.setOnClickListener(view -> holder.reload.performClick());
        } else {
            holder.lastSync.setOnClickListener(null);
        }
        // If total and current are both 0, this shows "0 (p%)". At 100% only the total is shown.
        // Otherwise it shows current/total, e.g. progress 40, current 200, total 500 gives
        // "200/500 (40%)".
        if (total == 0L && current == 0L) {
            holder.tableSize.setText("0" + " (" + progress + "%)");
        } else {
            holder.tableSize.setText((progress == 100L ? total : (current + "/" + total)) + " (" + progress + "%)");
        }

        holder.tableName.setText(tables.get(position));

        // Looks up the raw "key.id". A missing entry unboxes null and throws, and the catch then
        // shows the row as idle.
        try {
            if (DownloadTableJob.getCurrentlyDownloadingTables().get(tablesMap.get(position))) {
                holder.reload.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.icon.setText("{fa-exchange} ");
            } else {
                holder.reload.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.reload.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return tables.size();
    }

    /**
     * Resets the table's counters and sets last sync to -1. It then deletes the table's TableItem
     * rows from the default Realm and marks the table failed, so the row shows a warning and
     * "never". type is lowercased for the Realm query but used as given in the preference keys.
     */
    public void deleteTableItems(String type, String typeId) {

        ApplicationController.getPreferences().edit().putLong("table_" + type + "_" + typeId + "_last_sync", -1L).apply();
        ApplicationController.getPreferences().edit().putLong("table_" + type + "_" + typeId + "_progress", 0L).apply();
        ApplicationController.getPreferences().edit().putLong("table_" + type + "_" + typeId + "_total", 0L).apply();
        ApplicationController.getPreferences().edit().putLong("table_" + type + "_" + typeId + "_current", 0L).apply();
        ApplicationController.getPreferences().edit().putBoolean("table_" + type + "_" + typeId + "_has_reached_100", false).apply();

        Realm realm = Realm.getDefaultInstance();
        RealmResults<TableItem> rows = realm.where(TableItem.class)
                .equalTo("type", type.toLowerCase())
                .equalTo("f_type_id", typeId)
                .findAll();
        if (rows != null) {
            // Realm requires a write transaction around the delete. The instance opened above is
            // closed at the end.
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM", "BeginTransaction DownloadTableAdapter.java -> deleteTableItems");
            rows.deleteAllFromRealm();
            realm.commitTransaction();
            Logger.info("VELMENIA_REALM", "CommitTransaction DownloadTableAdapter.java -> deleteTableItems");
        }
        Logger.debug("VELMENIA", "DELETED TABLE ITEMS " + type + "." + typeId);
        // With failed set to true, the row shows the warning icon, and a tap on its sync line
        // starts a reload.
        ApplicationController.getPreferences().edit().putBoolean("table_" + type + "_" + typeId + "_failed", true).apply();
        realm.close();
    }

    /**
     * Queues one download job per table, in list order.
     */
    public void syncTableItems() {
        for (String i : tablesMap) {
            DownloadTableJob downloadJob = new DownloadTableJob(true, i.split("\\.")[0], i.split("\\.")[1]);
            ApplicationController.getInstance().getJobManager().addJobInBackground(downloadJob);
        }
    }

    /**
     * Bulk form of the row delete: one confirmation cancels and wipes every listed table, then all
     * rows rebind once.
     */
    public void deleteTableItems() {
        new MaterialDialog.Builder(mContext)
                .content(Language.getInstance().translate("settings.RESYNC_CONFIRMATION"))
                .positiveText(Language.getInstance().translate("OK"))
                .negativeText(Language.getInstance().translate("CANCEL"))
                .autoDismiss(true)
                .onPositive((dialog, which) -> {
                    for (String i : tablesMap) {
                        ApplicationController.getBus().post(new CancelDownloadTableEvent(i.split("\\.")[0], i.split("\\.")[1]));
                        deleteTableItems(i.split("\\.")[0], i.split("\\.")[1]);
                    }
                    notifyDataSetChanged();
                }).show();
    }


    /**
     * Row holder. ButterKnife.bind fills these package-private fields by id through the matching
     * binding class.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.table_name)
        TextView tableName;
        @BindView(R.id.table_sync)
        TextView lastSync;
        @BindView(R.id.table_size)
        TextView tableSize;
        @BindView(R.id.icon)
        TextView icon;
        @BindView(R.id.progress)
        ProgressBar progress;
        @BindView(R.id.reload)
        ImageButton reload;
        @BindView(R.id.delete)
        ImageButton delete;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
