/*
 * Downloads the rows of one table for a single type id from the server, page by page, stores them
 * in Realm as TableItem objects, and reports progress and the outcome over the event bus and in
 * shared preferences under keys of the form "table_<table>_<id>_...". A constructor registers the
 * job on the bus, chooses a start timestamp (0 for a full download, or the newest stored value for
 * an incremental one) and clears stored items before a full download. onRun then calls
 * recursivelyDownloadTable, which posts one request per page, passes each page to
 * parseResultAndSynchronizeOnRealm, and calls itself again while pages come back full. Completed
 * downloads and errors end in onSuccessGetTable or one of the two failure methods, which
 * unregister from the bus and clear the shared in-progress flag. A matching
 * CancelDownloadTableEvent sets a flag and cancels the call in flight, so the loop stops after the
 * current request returns.
 */
package com.velmenia.mobile.network.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.events.CancelDownloadTableEvent;
import com.velmenia.mobile.events.DownloadedTableEvent;
import com.velmenia.mobile.events.ProgressDownloadTableEvent;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.network.interceptors.NoConnectivityException;
import com.velmenia.mobile.services.SyncService;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.viewmodel.TableItemViewModel;
import com.squareup.otto.Subscribe;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class DownloadTableJob extends Job {
    public static final int PRIORITY = 1;
    private String table;
    private String id;
    /**
     * Holds the most recent request so cancelDownloadTable can abort it from another thread while
     * recursivelyDownloadTable is blocked in execute().
     */
    private Call<ResponseBody> call;
    private boolean canceled = false;
    /**
     * The server page number sent with each request; it starts at 1 and goes up by one each time a
     * full page comes back.
     */
    private int page = 1;
    /**
     * The "f_timestamp" value sent to the server: 0 asks for every row, and any other value is the
     * newest timestamp already stored for this table and id.
     */
    private long timestamp;
    private boolean forceDownload = false;
    private boolean performAfterApi = false;
    /**
     * Set when the device is offline at construction, where failure has already been reported;
     * onRun then only removes the running-job label.
     */
    private boolean failedOnCreate = false;
    /**
     * Shared across all instances and keyed "<table>.<id>"; true means a download for that key is
     * running. This class only changes flags for keys that are already present and never adds a
     * key.
     */
    private static HashMap<String, Boolean> CURRENTLY_DOWNLOADING_TABLES = new HashMap<>();

    @Override
    public void onAdded() {
        // The running-job label contains only the table name, not the id; the success, failure and
        // cancel paths remove the same label.
        Utils.addRunningJob("DownloadTableJob: " + table);
    }

    public DownloadTableJob(String table, String id) {
        // The job needs a network connection and is not saved across restarts.
        super(new Params(PRIORITY).requireNetwork().setPersistent(false));

        this.table = table;
        this.id = id;

        // Register subscriber
        ApplicationController.getBus().register(this);

        // In this constructor performAfterApi still has its default value false here, so timestamp
        // becomes 0 and the stored items for this table and id are deleted, which means a full
        // download.
        timestamp = performAfterApi ? getLastSyncTimestampForAfterApi() : 0;

        if (!performAfterApi) {
            deleteTableItems();
        }

        // When the device is offline, failure is reported at once with an alert, and the flag
        // tells onRun to skip the download.
        if (!Utils.isDeviceConnected()) {
            onFailureGetTable(true);
            failedOnCreate = true;
        }
    }

    public DownloadTableJob(boolean performAfterApi, String table, String id) {
        super(new Params(PRIORITY).requireNetwork().setPersistent(false));
        this.table = table;
        this.id = id;
        this.performAfterApi = performAfterApi;

        // Register subscriber
        ApplicationController.getBus().register(this);

        // For an incremental download, the helper may itself reset timestamp to 0 and delete items
        // when it finds no usable stored value; otherwise the request starts from the newest
        // stored timestamp.
        timestamp = performAfterApi ? getLastSyncTimestampForAfterApi() : 0;

        if (!performAfterApi) {
            deleteTableItems();
        }

        if (!Utils.isDeviceConnected()) {
            onFailureGetTable(true);
            failedOnCreate = true;
        }
    }

    @Override
    public void onRun() {
        // A job whose failure was already reported at creation does not run.
        if (failedOnCreate) {
            Utils.removeRunningJob("DownloadTableJob: " + table);
            return;
        }
        // Another job is already downloading the same table and id, so this one stops without
        // sending a request.
        if (CURRENTLY_DOWNLOADING_TABLES.containsKey(table + "." + id) && CURRENTLY_DOWNLOADING_TABLES.get(table + "." + id)) {
            Utils.removeRunningJob("DownloadTableJob: " + table);
            return;
        }

        // Clears a failure flag left by an earlier attempt, and the "0" progress event lets
        // listeners reset their display before the first page arrives.
        ApplicationController.getPreferences().edit().putBoolean("table_" + table + "_" + id + "_failed", false).commit();
        ProgressDownloadTableEvent event = new ProgressDownloadTableEvent(table, id, "0");
        ApplicationController.getBus().post(event);
        recursivelyDownloadTable();
    }

    /**
     * Finds the newest timestamp stored for this table and id. The custom fields map saved by
     * parseResultAndSynchronizeOnRealm tells which custom field slot holds the server's
     * "f_timestamp" column; items are sorted on that slot in descending order and the first one's
     * value is parsed as a long. If there is no saved map, no stored item, or the map is
     * unreadable JSON, the result is 0 and stored items are deleted so that the download starts
     * over from scratch.
     */
    private long getLastSyncTimestampForAfterApi() {
        long timeStamp = 0;
        try (Realm realm = Realm.getDefaultInstance()) {
            JSONObject customFieldsMap = new JSONObject(
                    ApplicationController.getPreferences().getString("table_" + table.toLowerCase() + "_" + id + "_custom_fields_map", "{}"));
            // A map of "{}", which is also the default when nothing was saved, means no page with
            // rows has been stored yet.
            if (customFieldsMap.toString().equals("{}")) {
                this.timestamp = 0;
                deleteTableItems();
            } else {
                String fieldName = customFieldsMap.optString("f_timestamp");
                RealmResults<TableItem> list = realm.where(TableItem.class)
                        .equalTo("type", table.toLowerCase())
                        .equalTo("f_type_id", id)
                        .findAll()
                        .sort(fieldName, Sort.DESCENDING);
                if (list != null && list.size() > 0) {
                    TableItemViewModel vm = new TableItemViewModel(list.get(0));
                    timeStamp = this.timestamp = Long.valueOf(vm.getItemForField(fieldName));
                } else {
                    this.timestamp = 0;
                    deleteTableItems();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.timestamp = 0;
            deleteTableItems();
        }
        return timeStamp;
    }

    private void recursivelyDownloadTable() {
        // Each recursive call opens its own Realm instance, and try-with-resources closes it when
        // that call returns, so instances stay open for as many pages as are nested.
        try (Realm realm = Realm.getDefaultInstance()) {
            if (!forceDownload) {
                // Check if already downloaded, don't re-download
                OfflineJSON offlineJSON = OfflineJSON.getByType(realm, table + "." + id);
                if (offlineJSON != null && !offlineJSON.toString().equals("")) {
                    Logger.debug(SyncService.TAG, "ALREADY DOWNLOADED TABLE");
                    Utils.removeRunningJob("DownloadTableJob: " + table);
                    return;
                }
            }
            // Marks the key as in progress only if an entry already exists, so a job whose key was
            // never added is not blocked by the check in onRun.
            if (CURRENTLY_DOWNLOADING_TABLES.containsKey(table + "." + id))
                CURRENTLY_DOWNLOADING_TABLES.put(table + "." + id, true);


            // Request body, for example {"f_type_ids":["42"],"f_timestamp":0}; table and page are
            // passed as separate call arguments.
            JSONObject postJson = new JSONObject();
            try {
                JSONArray typeIds = new JSONArray();
                typeIds.put(id);
                postJson.put("f_type_ids", typeIds);
                postJson.put("f_timestamp", timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
                onFailureGetTable(true);
                return;
            }
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postJson.toString()
            );
            call = Api.getExtentedTimeoutApis().getTable(
                    "2.0.0",
                    Session.getAccessToken(),
                    table,
                    page + "",
                    body
            );
            ResponseBody response = null;
            try {
                // A synchronous call on the job thread; any exception, whether no connectivity, a
                // timeout or another error, is reported as a failure with an alert.
                response = call.execute().body();
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof NoConnectivityException || !Utils.isDeviceConnected()) {
                    onFailureGetTable(true);
                    return;
                } else if (e instanceof SocketTimeoutException) {
                    onFailureGetTable(true);
                    return;
                } else {
                    onFailureGetTable(true);
                    return;
                }
            }
            // A cancel arriving while the request was running is reported without an alert, and
            // the response is closed because its body will not be read.
            if (canceled || call.isCanceled()) {
                onFailureGetTable(false);
                if (null != response) response.close();
                return;
            }

            JSONObject jsonResponse = null;
            JSONObject result = null;
            // An empty body while offline ends quietly: no event is posted and the failed
            // preference is left unchanged.
            if (response == null) {
                if (!Utils.isDeviceConnected()) {
                    onFailureGetTableDoNotNotify();
                    return;
                }
                onFailureGetTable(true);
                return;
            } else {
                try {
                    jsonResponse = new JSONObject(response.string());
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailureGetTable(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailureGetTable(true);
                }
                // Unreadable response, failure already reported
                if (jsonResponse == null) return;
                if (jsonResponse.has("result")) {
                    try {
                        result = jsonResponse.getJSONObject("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureGetTable(true);
                        return;
                    }

                    ApplicationController.getPreferences().edit().putLong("table_" + table + "_" + id + "_last_sync", System.currentTimeMillis()).commit();

                    // The loop continues only when this page held exactly per_page rows; for
                    // example, with per_page 500, a page of 500 rows fetches page 2, while a page
                    // of 120 rows ends the download.
                    boolean callAgain = parseResultAndSynchronizeOnRealm(result, response.contentLength());
                    if (callAgain) {
                        page += 1;
                        recursivelyDownloadTable();
                    } else
                        onSuccessGetTable(result);
                } else {
                    onFailureGetTable(true);
                }
            }
        }
    }

    /**
     * Final success path: clears the in-progress flag and the failed flag, sets progress to 100
     * and posts a successful DownloadedTableEvent.
     */
    private void onSuccessGetTable(JSONObject result) {
        ApplicationController.getBus().unregister(this);
        Logger.debug(SyncService.TAG, "DOWNLOADED TABLE " + table + " and id " + id + "\n" + result);

        if (CURRENTLY_DOWNLOADING_TABLES.containsKey(table + "." + id))
            CURRENTLY_DOWNLOADING_TABLES.put(table + "." + id, false);

        ApplicationController.getPreferences().edit().putBoolean("table_" + table + "_" + id + "_failed", false).commit();

        ApplicationController.getPreferences().edit().putLong("table_" + table + "_" + id + "_progress", 100).commit();
        ApplicationController.getBus().post(new DownloadedTableEvent(true, table, id));


        Utils.removeRunningJob("DownloadTableJob: " + table);
    }

    /**
     * Clears the in-progress flag, saves the failed flag and posts an unsuccessful
     * DownloadedTableEvent; showAlert is false only for a canceled download.
     */
    private void onFailureGetTable(boolean showAlert) {
        ApplicationController.getBus().unregister(this);
        Logger.debug(SyncService.TAG, "DOWNLOADED TABLE failed");
        if (CURRENTLY_DOWNLOADING_TABLES.containsKey(table + "." + id))
            CURRENTLY_DOWNLOADING_TABLES.put(table + "." + id, false);
        ApplicationController.getPreferences().edit().putBoolean("table_" + table + "_" + id + "_failed", true).commit();
        ApplicationController.getBus().post(new DownloadedTableEvent(false, table, id, showAlert));
        Utils.removeRunningJob("DownloadTableJob: " + table);
    }

    /**
     * Like onFailureGetTable but posts no event and leaves the failed preference as it was.
     */
    private void onFailureGetTableDoNotNotify() {
        ApplicationController.getBus().unregister(this);
        Logger.debug(SyncService.TAG, "DOWNLOADED TABLE failed");
        if (CURRENTLY_DOWNLOADING_TABLES.containsKey(table + "." + id))
            CURRENTLY_DOWNLOADING_TABLES.put(table + "." + id, false);
        Utils.removeRunningJob("DownloadTableJob: " + table);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A throwable never triggers a retry; the job is canceled, and onCancel then cleans up.
        return RetryConstraint.CANCEL;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Unregister subscriber
        ApplicationController.getBus().unregister(this);
        Utils.removeRunningJob("DownloadTableJob: " + table);
    }

    public static HashMap<String, Boolean> getCurrentlyDownloadingTables() {
        return CURRENTLY_DOWNLOADING_TABLES;
    }

    /**
     * Reacts only to the event for this exact table and id. It sets canceled, which
     * recursivelyDownloadTable checks after the request returns, cancels the call in flight, and
     * deletes whatever was stored so no partial table is left.
     */
    @Subscribe
    public void cancelDownloadTable(CancelDownloadTableEvent event) {
        if (table.equals(event.getTableName()) && id.equals(event.getId())) {
            canceled = true;
            if (CURRENTLY_DOWNLOADING_TABLES.containsKey(table + "." + id))
                CURRENTLY_DOWNLOADING_TABLES.put(table + "." + id, false);
            if (null != call) call.cancel();
            deleteTableItems();
        }
    }

    /**
     * Resets the progress preferences with apply(), which writes them asynchronously, unlike the
     * commit() calls elsewhere, and then deletes every TableItem of this type and id in a single
     * transaction.
     */
    private void deleteTableItems() {
        ApplicationController.getPreferences().edit().putLong("table_" + table + "_" + id + "_last_sync", -1).apply();
        ApplicationController.getPreferences().edit().putLong("table_" + table + "_" + id + "_progress", 0).apply();
        ApplicationController.getPreferences().edit().putLong("table_" + table + "_" + id + "_total", 0).apply();
        ApplicationController.getPreferences().edit().putLong("table_" + table + "_" + id + "_current", 0).apply();
        ApplicationController.getPreferences().edit().putBoolean("table_" + table + "_" + id + "_has_reached_100", false).apply();
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<TableItem> list = realm.where(TableItem.class)
                    .equalTo("type", table.toLowerCase())
                    .equalTo("f_type_id", this.id)
                    .findAll();
            if (list != null) {
                realm.beginTransaction();
                Logger.info("VELMENIA_REALM", "BeginTransaction DownloadTableJob.java -> deleteTableItems");
                list.deleteAllFromRealm();
                realm.commitTransaction();
                Logger.info("VELMENIA_REALM", "CommitTransaction DownloadTableJob.java -> deleteTableItems");
            }
        }
        Logger.debug(SyncService.TAG, "DELETED TABLE ITEMS " + table + "." + id);
    }

    /**
     * Writes one page into Realm and updates progress, returning true when another page should be
     * requested. Each row is an array aligned with cols: known columns go to fixed TableItem
     * fields, and any other column fills the next free slot of TableItem.CUSTOMFIELDS_NAMES in
     * column order. For example, cols ["f_code","f_timestamp","name"] map f_timestamp to slot 0
     * and name to slot 1. Columns beyond the number of slots are dropped, and a row that throws is
     * left out while the rest of the page is still stored.
     */
    private boolean parseResultAndSynchronizeOnRealm(JSONObject result, long contentLength) {
        Logger.debug(SyncService.TAG, result.toString());
        final String[] customFields = TableItem.CUSTOMFIELDS_NAMES;
        JSONObject customFieldsMap = new JSONObject();
        JSONArray data = result.optJSONObject(table.toLowerCase()).optJSONArray("rows");
        JSONArray toDelete = result.optJSONObject(table.toLowerCase()).optJSONArray("drop");
        JSONArray cols = result.optJSONObject(table.toLowerCase()).optJSONArray("cols");
        int perPage = result.optInt("per_page");
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM", "BeginTransaction DownloadTableJob.java -> parseResultAndSynchronizeOnRealm");
            ArrayList<TableItem> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                try {
                    HashMap<String, String> customFieldsArray = new HashMap<>();
                    TableItem tableItem = new TableItem();
                    tableItem.setType(table.toLowerCase());
                    int customFieldsCounter = 0;
                    for (int j = 0; j < cols.length(); j++) {
                        switch (cols.getString(j)) {
                            case "f_type_id": {
                                tableItem.setF_type_id(String.valueOf(data.getJSONArray(i).get(j)));
                                break;
                            }
                            case "f_qr_code": {
                                tableItem.setF_qr_code(String.valueOf(data.getJSONArray(i).get(j)));
                                break;
                            }
                            case "f_rfid_code": {
                                tableItem.setF_rfid_code(String.valueOf(data.getJSONArray(i).get(j)));
                                break;
                            }
                            case "f_nfc_code": {
                                tableItem.setF_nfc_code(String.valueOf(data.getJSONArray(i).get(j)));
                                break;
                            }
                            case "f_code": {
                                tableItem.setF_code(String.valueOf(data.getJSONArray(i).get(j)));
                                // The primary key joins code, lower-case table and id, for example
                                // "A17-stock-42", so insertOrUpdate replaces the same item on
                                // later pages or syncs. A row without an f_code column gets no
                                // primary key.
                                tableItem.setPrimaryKey(data.getJSONArray(i).get(j) + "-" + table.toLowerCase() + "-" + id);
                                break;
                            }
                            default: {
                                if (customFieldsArray.size() <= TableItem.CUSTOMFIELDS_NAMES.length && customFieldsCounter < customFields.length) {
                                    customFieldsArray.put(customFields[customFieldsCounter], String.valueOf(data.getJSONArray(i).get(j)));
                                    customFieldsMap.put(cols.getString(j), customFields[customFieldsCounter]);
                                    customFieldsCounter++;
                                }
                                break;
                            }
                        }
                        // Runs after every column, so the item ends up with the map as it stands
                        // after the last column.
                        tableItem.setCustomFields(customFieldsArray);
                    }
                    list.add(tableItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Utils.logException(e);
                }
            }
            // Stored rows and deletions share one transaction, so a page is either applied in full
            // or not at all.
            realm.insertOrUpdate(list);
            // "drop" lists f_code values the server has removed; each one deletes the matching
            // item for this table and id if it exists.
            for (int i = 0; i < toDelete.length(); i++) {
                String code = toDelete.optString(i);
                TableItem toDeleteItem = realm.where(TableItem.class)
                        .equalTo("type", table.toLowerCase()).equalTo("f_type_id", id).equalTo("f_code", code)
                        .findFirst();
                if (toDeleteItem != null) toDeleteItem.deleteFromRealm();
            }
            realm.commitTransaction();
            Logger.info("VELMENIA_REALM", "CommitTransaction DownloadTableJob.java -> parseResultAndSynchronizeOnRealm");

            // The map is saved only when the page had rows, so an empty page keeps the mapping
            // saved earlier, which getLastSyncTimestampForAfterApi depends on.
            if (list.size() > 0)
                ApplicationController.getPreferences().edit().putString("table_" + table.toLowerCase() + "_" + id + "_custom_fields_map", customFieldsMap.toString()).commit();

            long total = result.optLong("total");
            // Progress counts all stored items for this table and id, matching the type without
            // regard to case, not only those on this page.
            long current = realm.where(TableItem.class)
                    .equalTo("type", table.toLowerCase() + "", Case.INSENSITIVE)
                    .equalTo("f_type_id", id + "")
                    .findAll().size();
            // A total of 0 counts as complete. Otherwise integer division truncates, for example
            // 250 of 1000 gives 25 and 999 of 1000 gives 99, so 100 is reached only when current
            // is at least total.
            long percentage = total == 0 ? 100 : (current * 100 / total);
            // Percentage
            ApplicationController.getPreferences().edit().putLong("table_" + table + "_" + id + "_progress", percentage).commit();
            ApplicationController.getPreferences().edit().putLong("table_" + table + "_" + id + "_total", total).commit();
            ApplicationController.getPreferences().edit().putLong("table_" + table + "_" + id + "_current", current).commit();

            ProgressDownloadTableEvent event = new ProgressDownloadTableEvent(table, id, percentage + "");
            ApplicationController.getBus().post(event);

            // Reaching 100 here already clears the in-progress flag and posts success, before
            // onSuccessGetTable runs for the last page.
            if (percentage == 100) {
                if (CURRENTLY_DOWNLOADING_TABLES.containsKey(table + "." + id))
                    CURRENTLY_DOWNLOADING_TABLES.put(table + "." + id, false);
                ApplicationController.getPreferences().edit().putBoolean("table_" + table + "_" + id + "_has_reached_100", true).commit();
                ApplicationController.getPreferences().edit().putLong("table_" + table + "_" + id + "_progress", 100).commit();
                ApplicationController.getPreferences().edit().putBoolean("table_" + table + "_" + id + "_failed", false).commit();
                ApplicationController.getBus().post(new DownloadedTableEvent(true, table, id));
            }
            return data.length() == perPage;
        }
    }
}
