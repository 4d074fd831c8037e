/*
 * Stand-in for Google Play services GCM Network Manager (com.google.android.gms:play-services-gcm,
 * not served by the registry), done in the app's own process: schedule() waits for the start of
 * the task's execution window and for the network the task needs (checked again every 30 s), then
 * starts the task's GcmTaskService with the task's tag and extras. A task scheduled again under
 * the same tag replaces the waiting one; cancelAllTasks drops a service's waiting tasks. Nothing
 * survives the process (persisted tasks are not written anywhere).
 */
package com.google.android.gms.gcm;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    private static final long NETWORK_RETRY_MS = 30_000;

    @SuppressLint("StaticFieldLeak")
    private static GcmNetworkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Waiting tasks by service name + "/" + tag, with the runnable that will start each. */
    private final Map<String, Runnable> pending = new HashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) instance = new GcmNetworkManager(context.getApplicationContext());
        return instance;
    }

    public synchronized void schedule(Task task) {
        String key = task.getServiceName() + "/" + task.getTag();
        Runnable old = pending.remove(key);
        if (old != null) handler.removeCallbacks(old);
        Runnable start = new Runnable() {
            @Override
            public void run() {
                synchronized (GcmNetworkManager.this) {
                    if (pending.get(key) != this) return;
                    if (!networkSatisfied(task.getRequiredNetwork())) {
                        handler.postDelayed(this, NETWORK_RETRY_MS);
                        return;
                    }
                    pending.remove(key);
                }
                Intent intent = new Intent(ACTION_TASK_READY)
                        .setComponent(new ComponentName(context, task.getServiceName()))
                        .putExtra(EXTRA_TAG, task.getTag());
                if (task.getExtras() != null) intent.putExtra(EXTRA_EXTRAS, task.getExtras());
                context.startService(intent);
            }
        };
        pending.put(key, start);
        handler.postDelayed(start, task.getWindowStart() * 1000L);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        String prefix = service.getName() + "/";
        for (Iterator<Map.Entry<String, Runnable>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Runnable> e = it.next();
            if (e.getKey().startsWith(prefix)) {
                handler.removeCallbacks(e.getValue());
                it.remove();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean networkSatisfied(int required) {
        if (required == Task.NETWORK_STATE_ANY) return true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return false;
        return required != Task.NETWORK_STATE_UNMETERED || !cm.isActiveNetworkMetered();
    }
}
