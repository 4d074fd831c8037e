/*
 * Downloads one named table from the API page by page and stores the rows in Realm as OthTableItem
 * records. onRun starts downloadNextPage, which fetches the current page synchronously, parses it
 * and writes the valid rows in one transaction. It then calls itself for the next page until the
 * server reports done or an error. The job marks itself in the running-job registry when added and
 * clears that entry on success, on each failure path, on an escaping exception and on cancel. It
 * needs network, is not persisted, and is never retried after a throw.
 */
package com.velmenia.mobile.network.job;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.realm.OthTableItem;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.network.interceptors.NoConnectivityException;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import io.realm.Realm;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadOthTableJob extends Job
{
    /**
     * Sent to the API, stored lowercased as each item's f_type and inside its primary key, and
     * used in the running-job label.
     */
    private String tableName;

    /**
     * One-based page number, sent as a string and advanced only after a page is committed and the
     * server says more remain.
     */
    private int page = 1;

    private Call<ResponseBody> call;


    public DownloadOthTableJob(String tableName)
    {
        // Priority 1; the job waits for network and, being non-persistent, does not survive an app
        // restart.
        super(new Params(1).requireNetwork().setPersistent(false));
        this.tableName = tableName;
    }

    @Override
    public void onAdded()
    {
        // The label must match the one used by every removal below exactly, or the entry would
        // stay registered.
        Utils.addRunningJob("DownloadOthTableJob -> "+tableName);
    }

    @Override
    public void onRun()
    {
        downloadNextPage();
    }

    private void onSuccessGetOthTable(final JSONObject result)
    {
        // Ends a successful download: leaves the event bus, logs, and clears the running-job
        // entry.
        ApplicationController.getBus().unregister(this);
        Log.d("VELMENIA","DOWNLOADED TABLE "+tableName);
        Utils.removeRunningJob("DownloadOthTableJob -> "+tableName);
    }

    private void downloadNextPage()
    {
        try (Realm realm = Realm.getDefaultInstance())
        {
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM","BeginTransaction DownloadOthTableJob.java -> downloadNextPage");
            Log.d("VELMENIA",tableName);
            ResponseBody body;
            // Synchronous call with extended timeouts, passing the fixed API version string, the
            // session token, the table name and the page.
            Call<ResponseBody> call = Api.getExtentedTimeoutApis().getOthTable("2.0.0", Session.getAccessToken(), tableName, page+"");
            this.call = call;

            try
            {
                Response<ResponseBody> response = call.execute();
                body = response.body();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // Every exception path ends the job the same way, with a failure callback and an
                // early return.
                if ((ex instanceof NoConnectivityException) || !Utils.isDeviceConnected())
                    onFailureGetOthTable(true);
                else if (ex instanceof SocketTimeoutException)
                    onFailureGetOthTable(true);
                else
                    onFailureGetOthTable(true);
                return;
            }


            JSONObject rootObject = null;
            // Retrofit gives a null body for non-successful HTTP responses, which is treated as a
            // failure.
            if (body != null)
            {
                try
                {
                    rootObject = new JSONObject(body.string());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    onFailureGetOthTable(true);
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    onFailureGetOthTable(true);
                    return;
                }
            }
            else
            {
                if (!Utils.isDeviceConnected())
                    onFailureGetOthTable(true);
                else
                    onFailureGetOthTable(true);
                return;
            }


            if (rootObject.has("result"))
            {
                try
                {
                    JSONObject result = rootObject.getJSONObject("result");
                    // Absent flags default to false, so a page with data but no done flag leads to
                    // another page request.
                    boolean done,err;
                    done = false;
                    if (result.has("done"))
                        done = result.getBoolean("done");
                    err = false;
                    if (result.has("err"))
                        err = result.getBoolean("err");
                    // An error result ends the job as failed without committing this page's
                    // transaction.
                    if (!err)
                    {
                        if (result.has("data"))
                        {
                            JSONArray data = result.getJSONArray("data");

                            ArrayList<OthTableItem> items = new ArrayList<>();


                            for (int idx = 0; idx < data.length(); ++idx)
                            {
                                JSONObject elementObject = data.getJSONObject(idx);
                                OthTableItem item = new OthTableItem();
                                item.setF_type(tableName.toLowerCase());
                                // The item id comes from f_wo_id, else f_ware_id; with neither it
                                // stays null and the row is dropped below.
                                if (elementObject.has("f_wo_id"))
                                    item.setF_id(elementObject.getString("f_wo_id"));
                                else if (elementObject.has("f_ware_id"))
                                    item.setF_id(elementObject.getString("f_ware_id"));

                                if (elementObject.has("f_selector_id"))
                                    item.setF_selector_id(elementObject.getString("f_selector_id"));

                                if (elementObject.has("selector_type_id"))
                                {
                                    item.setSelector_type_id(elementObject.getString("selector_type_id"));
                                }

                                String f_id = null;
                                if (elementObject.has("f_id"))
                                {
                                    f_id = elementObject.getString("f_id");
                                }

                                // Example: f_id "5", table "Wares" and f_ware_id "9" give the key
                                // "5-wares-9"; f_selector_id must be present but is not part of
                                // the key.
                                if (f_id != null &&
                                        (item.getF_id() != null && item.getF_selector_id() != null))
                                {
                                    item.setPrimaryKey(f_id + "-" + tableName.toLowerCase() + "-" + item.getF_id());
                                }

                                if (item.getPrimaryKey() != null)
                                {
                                    items.add(item);
                                }
                            }
                            // insertOrUpdate overwrites rows with the same primary key, so
                            // reloading a page replaces earlier copies; committing before
                            // recursing keeps each page in its own transaction.
                            realm.insertOrUpdate(items);
                            realm.commitTransaction();
                            Logger.info("VELMENIA_REALM","CommitTransaction DownloadOthTableJob.java -> downloadNextPage");
                            // err is already false here, so done alone decides; e.g. page 1 with
                            // done false requests page 2, and page 2 with done true finishes.
                            if (!err && !done)
                            {
                                page++;
                                // The recursive call runs inside this page's try block, so this
                                // page's Realm instance stays open until later pages return.
                                downloadNextPage();
                            }
                            else
                            {
                                onSuccessGetOthTable(result);
                            }
                        }
                        else
                        {
                            // A result without data commits an empty transaction and finishes,
                            // whatever done says.
                            realm.commitTransaction();
                            Logger.info("VELMENIA_REALM","CommitTransaction DownloadOthTableJob.java -> downloadNextPage");
                            onSuccessGetOthTable(result);
                        }
                    }
                    else
                    {
                        onFailureGetOthTable(true);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    onFailureGetOthTable(true);
                }
            }
            else
            {
                onFailureGetOthTable(true);
            }
        }
        catch (Exception ex)
        {
            // Any exception escaping the body clears the registry entry and is rethrown unchecked;
            // shouldReRunOnThrowable then cancels the job instead of retrying it.
            Log.e("VELMENIA","DOWNLOAD OTH TABLE "+tableName+" failed",ex);
            Utils.removeRunningJob("DownloadOthTableJob -> "+tableName);
            throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
        }

    }

    /**
     * Failure handler mirroring the success one: leaves the bus, logs, and clears the running-job
     * entry.
     */
    private void onFailureGetOthTable(boolean shouldRunDownloadScreen)
    {
        ApplicationController.getBus().unregister(this);
        Log.d("VELMENIA","DOWNLOADED OTH TABLE failed");
        Utils.removeRunningJob("DownloadOthTableJob -> "+tableName);
    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable)
    {
        // Also clears the entry when the queue cancels the job, including after a throw.
        Utils.removeRunningJob("DownloadOthTableJob -> "+tableName);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount)
    {
        return RetryConstraint.CANCEL;
    }


}
