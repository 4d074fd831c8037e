/*
 * Runs a background job that refreshes the offline copies of standard workorder templates. onRun
 * requests the workorder list using parameters from Utils.setStandardWorkorderParams and reads the
 * stored templates once into the templates field. For each listed workorder whose stored copy is
 * missing, or whose f_timestamp differs, it fetches the full workorder without locking it and
 * merges it into the stored templates. Progress is tracked through Utils running-job entries: one
 * for the job itself, added in onAdded, and one per workorder, keyed by its f_code and removed by
 * the callback that ends that workorder's step. A throwable escaping onRun cancels the job instead
 * of retrying it.
 */
package com.velmenia.mobile.network.job;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velmenia.mobile.contract.UnlockContract;
import com.velmenia.mobile.contract.WorkorderContract;
import com.velmenia.mobile.contract.WorkordersListContract;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResultContent;
import com.velmenia.mobile.network.responses.workorders.WorkordersListContent;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.SerializationUtils;
import com.velmenia.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// update standard workorders
public class SyncStandardsWorkorders extends Job
{
    /**
     * Templates parsed from the offline JSON in onSuccessGetList. Every per-workorder callback of
     * the same run shares this list: it is read when a fetched workorder is stored and, on a fetch
     * failure, when unlocking.
     */
    private List<Map<String, Object>> templates = new ArrayList<>();

    public SyncStandardsWorkorders()
    {
        // Priority 1, runs only while a network connection is available, and is not persisted, so
        // a queued run does not survive the process.
        super(new Params(1).requireNetwork().setPersistent(false));
    }

    @Override
    public void onAdded()
    {
        // Registers the job-level entry; onSuccessGetList, onFailureGetList, onError, the catch in
        // onRun and onCancel each remove this same key, so the string must stay identical in all
        // of them.
        Utils.addRunningJob("SyncStandardsWorkorders");
    }

    @Override
    public void onRun()
    {
        try
        {
            JsonObject jsonObj = Utils.setStandardWorkorderParams();

            ApiWorkorder.getWorkordersList(new WorkordersListContract()
            {
                @Override
                public void onSuccessGetList(WorkordersListContent result)
                {
                        // The job-level entry is dropped as soon as the list arrives, before any
                        // per-workorder fetch; from here only the per-workorder entries show that
                        // work is still pending.
                        Utils.removeRunningJob("SyncStandardsWorkorders");

                    final List<Workorder> workorders = result.getWorkorders();

                    // Read once per run; Gson turns each template object into a map. The same list
                    // is passed to every store below, and this field is not reassigned after a
                    // store.
                    templates = new Gson().fromJson(SerializationUtils.getJSONTemplates().toString(), List.class);

                    for (int i = 0; i < workorders.size(); i++)
                    {
                        final Workorder wo = workorders.get(i);

                        // The entry is added before the update check, so a workorder that needs no
                        // update is also registered and is then removed at once in the else
                        // branch.
                        Utils.addRunningJob("SyncStandardsWorkorders -> " + wo.getFCode());

                        if (isStandardWorkorderToUpdate(wo))
                        {
                            ApiWorkorder.getWorkorderWhitoutLockIt(new WorkorderContract()
                            {
                                @Override
                                public void onSuccessGetWorkorder(WorkorderFormResultContent result)
                                {
                                    Map<String, Object> workorder = result.getWorkorder();

                                    // The key is rebuilt from the f_code in the response, not from
                                    // wo, so it clears the entry added above only when the server
                                    // returns the same code.
                                    Utils.removeRunningJob("SyncStandardsWorkorders -> " + ((Number) workorder.get("f_code")).intValue());

                                    storeTemplatesOffline(templates, workorder);
                                }

                                @Override
                                public void onFailureGetWorkorder(FailureResult result)
                                {
                                    try
                                    {
                                        // Clears this workorder's entry, then sends an unlock for
                                        // every template in the stored list, not only for the
                                        // workorder whose fetch failed.
                                        Utils.removeRunningJob("SyncStandardsWorkorders -> " + wo.getFCode());
                                        // release every stored template
                                        for(Map<String, Object> wo : templates){

                                            // Each template is unlocked by its f_code, a number in
                                            // the map (Gson reads it as a Double). Any exception
                                            // ends the loop in the outer catch.
                                            ApiWorkorder.unlockWorkorder(new UnlockContract() {
                                                @Override
                                                public void onSuccessUnlockWare(Integer resultLockId) {
                                                }

                                                @Override
                                                public void onSuccessUnlockWorkorder(Integer workorderLockId) {
                                                    // Uses the id handed back by the unlock callback
                                                    // both for the entry key and for releasing the local
                                                    // LockedWorkorder record.
                                                    Utils.removeRunningJob("SyncStandardsWorkorders -> " + workorderLockId);
                                                    LockedWorkorder.unlock(workorderLockId);
                                                }

                                                @Override
                                                public void onFailureUnlockWare(FailureResult result) {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    try
                                                    {
                                                        Utils.removeRunningJob("SyncStandardsWorkorders -> " + ((Number) wo.get("f_code")).intValue());
                                                    }
                                                    catch (Exception e2)
                                                    {
                                                        Utils.logException(e2);
                                                    }
                                                }

                                                @Override
                                                public void onFailureUnlockWorkorder(FailureResult result) {
                                                    try
                                                    {
                                                        Utils.removeRunningJob("SyncStandardsWorkorders -> " + ((Number) wo.get("f_code")).intValue());
                                                        // Even when the server refuses the unlock, the local
                                                        // lock record for this template's f_code is
                                                        // released.
                                                        LockedWorkorder.unlock(((Number) wo.get("f_code")).intValue());
                                                    }
                                                    catch (Exception e2)
                                                    {
                                                        Utils.logException(e2);
                                                    }
                                                }
                                            }, ((Number) wo.get("f_code")).intValue());
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        try
                                        {
                                        // This wo is the listed workorder, not the loop's template
                                        // map, because the loop variable is out of scope here; its
                                        // entry is the one removed.
                                        Utils.removeRunningJob("SyncStandardsWorkorders -> " + wo.getFCode());
                                        Utils.logException(e);
                                        }
                                        catch (Exception e2)
                                        {
                                            Utils.logException(e2);
                                        }
                                    }

                                }

                                @Override
                                public void onError(Throwable e)
                                {
                                    try
                                    {
                                        Utils.removeRunningJob("SyncStandardsWorkorders -> " + wo.getFCode());
                                    }
                                    catch (Exception e2)
                                    {
                                        Utils.logException(e2);
                                    }
                                }

                            }, wo);
                        }
                        else
                        {
                            // The stored copy is current: the job logs that no update is needed
                            // and clears the entry added for this workorder.
                            Log.d("VELMENIA", "Lo standard workorder " + wo.getFCode() + " non è da aggiornare");
                            Utils.removeRunningJob("SyncStandardsWorkorders -> " + wo.getFCode());
                        }
                    }
                }

                @Override
                public void onFailureGetList(FailureResult result)
                {
                    Log.d("VELMENIA", "onFailureGetList");
                    Utils.removeRunningJob("SyncStandardsWorkorders");
                }

                @Override
                public void onSuccessGetPhases(ExitPhasesResult result) {

                }

                @Override
                public void onFailureGetPhases(FailureResult result) {

                }


                @Override
                public void onError(Throwable e)
                {
                    Log.d("VELMENIA", "onError");
                    Utils.removeRunningJob("SyncStandardsWorkorders");
                }
            }, jsonObj);

        }
        catch (Exception e)
        {
            // Catches exceptions thrown while building the parameters or issuing the list request,
            // and removes the job entry so it does not stay registered.
            Utils.logException(e);

            Utils.removeRunningJob("SyncStandardsWorkorders");
        }
    }

    private void storeTemplatesOffline(List<Map<String, Object>> oldTemplates, Map<String, Object> newTemplates)
    {
        // Merges the fetched workorder map into the given list through Utils.addOrUpdateListMap,
        // then writes the whole result as one JSON document under the TEMPLATES type key.
        List<Map<String, Object>> totalTemplates = Utils.addOrUpdateListMap(oldTemplates, newTemplates);

        SerializationUtils.storeOfflineJSON(new Gson().toJson(totalTemplates), OfflineJSONType.TEMPLATES.toString());
    }

    /**
     * Returns false only when a stored template for this f_code exists and its f_timestamp equals
     * the listed one. For example, listed 1500 and stored 1500 skips the workorder; stored 1490, a
     * stored template without f_timestamp, or no stored template fetches it again. Any exception,
     * such as a stored timestamp that is not an integer, also returns true, so any doubt leads to
     * a fresh download.
     */
    private boolean isStandardWorkorderToUpdate(Workorder wo)
    {
        try
        {
            int id = wo.getFCode();
            int timestamp = wo.getFTimestamp();

            // Stored templates are looked up by the f_code converted to a string.
            JSONObject offlineWo = SerializationUtils.getJSONTemplate(id + "");

            if (offlineWo != null)
            {
                if (offlineWo.has("f_timestamp"))
                {
                    if (offlineWo.getInt("f_timestamp") == timestamp)
                    {
                        return false;
                    }
                    else
                    {
                        Logger.debug("VELMENIA", "Lo standard workorder " + wo.getFCode() + " è da aggiornare. I due timestamps differiscono");
                        return true;
                    }
                }
                else
                {
                    Logger.debug("VELMENIA", "Lo standard workorder " + wo.getFCode() + " è da aggiornare. Quello offline non presenta timestamp");
                    return true;
                }
            }
            else
            {
                Logger.debug("VELMENIA", "Lo standard workorder " + wo.getFCode() + " è da scaricare. Non è presente offline");
                return true;
            }
        }
        catch (Exception e)
        {
            Logger.debug("VELMENIA", "Lo standard workorder " + wo.getFCode() + " è da aggiornare. Non è possibile stabilire il perchè a causa di una eccezione");
            Utils.logException(e);
            return true;
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable)
    {
        // Removes the job-level entry on any cancellation, including the one triggered by the
        // CANCEL constraint returned below.
        Utils.removeRunningJob("SyncStandardsWorkorders");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount)
    {
        // A throwable from onRun never schedules another attempt; the job is cancelled and
        // onCancel runs.
        return RetryConstraint.CANCEL;
    }
}
