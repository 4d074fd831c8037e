/*
 * Lets the job queue schedule its jobs through the platform JobScheduler, using the same
 * JobManager the application holds.
 */
package com.velmenia.mobile.services;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.velmenia.mobile.controller.ApplicationController;

public class MyJobService extends FrameworkJobSchedulerService {

    @Override
    protected JobManager getJobManager() {
        return ApplicationController.getInstance().getJobManager();
    }
}
