/*
 * Lets the job queue schedule its jobs through the Google Play services scheduler, using the
 * application-wide JobManager.
 */
package com.velmenia.mobile.services;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.velmenia.mobile.controller.ApplicationController;

public class MyGcmJobService extends GcmJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return ApplicationController.getInstance().getJobManager();
    }
}
