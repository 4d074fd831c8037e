package com.velmenia.mobile.controller;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.JobQueue;
import com.birbit.android.jobqueue.QueueFactory;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.inMemoryQueue.SimpleInMemoryPriorityQueue;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.patloew.rxlocation.RxLocation;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.velmenia.mobile.models.realm.VelmeniaRealmMigration;
import com.velmenia.mobile.network.ConnectionReceiver;
import com.velmenia.mobile.services.MyJobService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application object: local database set-up and the process-wide services (preferences,
 * Otto bus, job manager, location).
 */
public class ApplicationController extends Application {

    /** Schema version reached by the last step of VelmeniaRealmMigration. */
    private static final long REALM_SCHEMA_VERSION = 16;

    private static ApplicationController instance;
    // Table-download events are posted from job threads, so the bus accepts any thread.
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);
    private static RxLocation rxLocation;
    private JobManager jobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(REALM_SCHEMA_VERSION)
                .migration(new VelmeniaRealmMigration())
                .build();
        Realm.setDefaultConfiguration(config);

        rxLocation = new RxLocation(this);

        // Connectivity changes reach only receivers registered at run time (API 24+).
        registerReceiver(new ConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static ApplicationController getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext());
    }

    public static Bus getBus() {
        return bus;
    }

    public static RxLocation getRxLocation() {
        return rxLocation;
    }

    /**
     * Built on first use. Every job is non-persistent, so both queues are kept in memory; the
     * framework scheduler (MyJobService) wakes the app for jobs waiting on the network.
     */
    public synchronized JobManager getJobManager() {
        if (jobManager == null) {
            Configuration configuration = new Configuration.Builder(this)
                    .minConsumerCount(1)
                    .maxConsumerCount(3)
                    .loadFactor(3)
                    .consumerKeepAlive(120)
                    .queueFactory(new QueueFactory() {
                        @Override
                        public JobQueue createPersistentQueue(Configuration configuration, long sessionId) {
                            return new SimpleInMemoryPriorityQueue(configuration, sessionId);
                        }

                        @Override
                        public JobQueue createNonPersistent(Configuration configuration, long sessionId) {
                            return new SimpleInMemoryPriorityQueue(configuration, sessionId);
                        }
                    })
                    .scheduler(FrameworkJobSchedulerService.createSchedulerFor(this, MyJobService.class), true)
                    .build();
            jobManager = new JobManager(configuration);
        }
        return jobManager;
    }

    /**
     * Empties the local database (sign-out, change of server).
     */
    public static void deleteAllRealmObjects() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }
}
