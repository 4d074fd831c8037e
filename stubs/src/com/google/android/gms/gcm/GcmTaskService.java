/*
 * Stand-in for Google Play services GCM Network Manager (com.google.android.gms:play-services-gcm,
 * not served by the registry): the service GcmNetworkManager starts when a task is due. It runs
 * onRunTask on a worker thread, one task at a time; a RESULT_RESCHEDULE answer schedules the task
 * again 30 s later (network needed). The service stops itself when its tasks are done.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmTaskService extends Service {

    private ExecutorService worker;

    public GcmTaskService() {
    }

    public abstract int onRunTask(TaskParams params);

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor(r -> new Thread(r, getClass().getSimpleName() + "-gcm-task"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !GcmNetworkManager.ACTION_TASK_READY.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String tag = intent.getStringExtra(GcmNetworkManager.EXTRA_TAG);
        Bundle extras = intent.getBundleExtra(GcmNetworkManager.EXTRA_EXTRAS);
        worker.execute(() -> {
            try {
                int result = onRunTask(new TaskParams(tag, extras));
                if (result == GcmNetworkManager.RESULT_RESCHEDULE && tag != null) {
                    GcmNetworkManager.getInstance(this).schedule(new OneoffTask.Builder()
                            .setService(getClass())
                            .setTag(tag)
                            .setExtras(extras)
                            .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                            .setExecutionWindow(30, 60)
                            .build());
                }
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (worker != null) worker.shutdown();
        super.onDestroy();
    }
}
