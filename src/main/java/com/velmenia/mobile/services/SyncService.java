/*
 * Runs a repeating background sync while the service lives. onCreate reads the sync interval in
 * seconds from the stored sign-in JSON. A countdown of that length then calls downloadRoutine,
 * which queues table, read-only workorder and standards workorder jobs and restarts the countdown.
 * While Utils.RUNNING_JOBS is non-zero, the routine retries every five seconds instead, and it
 * forces the shared counter back to zero after three intervals. The Realm instance opened in
 * onCreate is used by these steps and closed in onDestroy.
 */
package com.velmenia.mobile.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Module;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.network.job.DownloadTableJob;
import com.velmenia.mobile.network.job.SyncReadonlyWorkorders;
import com.velmenia.mobile.network.job.SyncStandardsWorkorders;
import com.velmenia.mobile.network.responses.sign_in.SigninResult;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {

    /**
     * Replaced by a new countdown after each completed round; it stays null when no interval is
     * configured, which onDestroy checks.
     */
    private CountDownTimer cdt = null;
    /**
     * Sync interval in seconds from the timeout map of the sign-in user; 0 leaves the service
     * without any timer.
     */
    private int counterDuration = 0;
    public static String TAG = "VELMENIA_SYNC_SERVICE";
    public static String TAG_RUNNING_JOBS = "VELMENIA_RUNNING_JOBS";
    /**
     * Keeps at most one forced reset of Utils.RUNNING_JOBS pending at a time.
     */
    private boolean canCallResetRunningJobs = true;
    private Realm realm;
    /**
     * Carries only the five-second retries, so onDestroy can drop them without touching other
     * posts.
     */
    private final Handler retryHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG,"Starting timer...");
        // Must be opened before parseCounterDuration, which reads the stored sign-in JSON through
        // it.
        realm = Realm.getDefaultInstance();
        parseCounterDuration();
        initCountDownTimer();
    }

    private void parseCounterDuration() {
        String json = OfflineJSON.getByType(realm, OfflineJSONType.SIGNIN).getJson();
        try {
            JSONObject object = new JSONObject(json);
            // stopSelf only requests a stop, so the method returns before the Gson parse below.
            json = object.toString();
        } catch (JSONException e) {
            Logger.debug(TAG,e.getMessage());
            stopSelf();
            return;
        }
        SigninResult signinResult = new Gson().fromJson(json,SigninResult.class);
        // A missing result, user or timeout key leaves counterDuration at 0. For example, a
        // timeout map whose sync entry is 60 gives counterDuration 60.
        if(signinResult != null && signinResult.getResult() != null
                && signinResult.getResult().getUser() != null
                && signinResult.getResult().getUser().containsKey("timeout")) {
            LinkedTreeMap timeout = (LinkedTreeMap) signinResult.getResult().getUser().get("timeout");
            counterDuration = Integer.valueOf(String.valueOf(Utils.reformatTypes(timeout).get("sync")));
        }
    }

    private void initCountDownTimer() {
        // Zero means no periodic sync, so downloadRoutine never runs for this service instance.
        if(counterDuration==0)
            return;
        // Example: counterDuration 60 gives a 60000 ms countdown that logs 60, 50, 40 and so on
        // seconds remaining at each 10 s tick.
        cdt = new CountDownTimer(counterDuration*1000,10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.info(TAG,"Seconds remaining until next tables sync: " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // periodically download
                downloadRoutine();
            }
        };
        cdt.start();
    }

    private void downloadRoutine(){
        // A round starts only when no job is counted as running. The timer is restarted only on
        // this branch, so while blocked, the five-second retries keep the loop alive.
        if(Utils.RUNNING_JOBS==0){
            Logger.info(TAG,"Table syncing...");
            downLoadTables();
            syncReadonlyWorkorders();
            syncStandardsWorkorders();
            Utils.downloadOthTables(realm);
            initCountDownTimer();
        }else{
            Logger.info(TAG,"Cannot call download routine Syncing is running...");
            // A Handler without arguments binds to the looper of the thread that built the service.
            // This is the thread that created the timer.
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadRoutine();
                }
            },5000);
            // Example: with counterDuration 60, RUNNING_JOBS is forced to 0 after 180000 ms, and
            // the next five-second retry can then start a round.
            if (canCallResetRunningJobs) {
                canCallResetRunningJobs = false;
                Logger.debug(TAG,"Call reset running jobs...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.RUNNING_JOBS = 0;
                        canCallResetRunningJobs = true;
                    }
                }, counterDuration * 3 * 1000);
            }
        }
    }

    // download all tables from sidebar module (mbList)
    private void downLoadTables(){
        // Merges the relations of every mbList module into one map from table to unique primary
        // keys. For example, {orders:[1,2]} and {orders:[2,3]} give orders:[1,2,3].
        HashMap<String,ArrayList<Integer>> relationsHash = new HashMap<>();
        if(Session.getActiveModules()!=null) {
            for (Module module : Session.getActiveModules()) {
                if (module.getType().equals("mbList")) {
                    for (String key : module.getRelations().keySet()) {
                        if (!relationsHash.containsKey(key)) {
                            relationsHash.put(key, new ArrayList<Integer>());
                        }
                        // The raw cast treats the relation values as lists of Integer.
                        for (Integer integer : (List<Integer>) (List) module.getRelations().get(key)) {
                            if (!(relationsHash.get(key)).contains(integer)) {
                                (relationsHash.get(key)).add(integer);
                            }
                        }
                    }
                }
            }
        }

        for (String table : relationsHash.keySet()) {
            for (Integer pk : relationsHash.get(table)) {
                // A job is queued only for table.pk keys already in the downloading map with the
                // value false; keys that are absent or marked true are skipped.
                if (DownloadTableJob.getCurrentlyDownloadingTables().containsKey(table + "." + pk) &&
                        !(Boolean) DownloadTableJob.getCurrentlyDownloadingTables().get(table + "." + pk)) {
                    ApplicationController.getInstance().getJobManager().addJobInBackground
                            (new DownloadTableJob(true, table, pk + ""));
                }
            }
        }
    }

    private void syncReadonlyWorkorders(){
        // Queues one job for each read-only workorder returned by LockedWorkorder.
        for (Workorder workorder : LockedWorkorder.getReadonlyWorkorders()){
            ApplicationController.getInstance().getJobManager().addJobInBackground(new SyncReadonlyWorkorders(workorder));
        }
    }

    private void syncStandardsWorkorders() {
        ApplicationController.getInstance().getJobManager().addJobInBackground(new SyncStandardsWorkorders());
    }

    @Override
    public void onDestroy() {
        // Pending retries are removed before the Realm closes, so none can run downloadRoutine
        // against a closed instance.
        retryHandler.removeCallbacksAndMessages(null);
        realm.close();
        if(cdt!=null) {
            // Stops the countdown so onFinish cannot start another round.
            cdt.cancel();
        }
        Logger.info(TAG,"Timer cancelled");
        // Clears the shared counter so a later service instance is not blocked by jobs counted
        // here.
        Utils.RUNNING_JOBS = 0;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate, so repeated start requests reuse the timer that is
        // already running.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so it cannot be bound.
        return null;
    }
}
