/*
 * Asks ApiWorkorder to update one locked read-only workorder, tracking itself under the fixed
 * running-job label "SyncReadonlyWorkorders". Each of the three callbacks (success, failure or
 * error) only clears that label, and a cancel clears it too. Results are not kept here.
 */
package com.velmenia.mobile.network.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.velmenia.mobile.contract.WorkorderContract;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResultContent;
import com.velmenia.mobile.utils.Utils;

public class SyncReadonlyWorkorders extends Job
{
    /**
     * Passed unchanged to the API call in onRun.
     */
    private Workorder workorder;

    public SyncReadonlyWorkorders(Workorder workorder)
    {
        // Priority 1, needs network, not persisted across restarts.
        super(new Params(1).requireNetwork().setPersistent(false));
        this.workorder = workorder;
    }

    @Override
    public void onAdded()
    {
        Utils.addRunningJob("SyncReadonlyWorkorders");
    }

    @Override
    public void onRun()
    {
        // onRun returns once the call is issued, and the running-job entry stays until one of the
        // callbacks below clears it.
        ApiWorkorder.updateLockedReadonlyWorkorder(new WorkorderContract() {
            @Override
            public void onSuccessGetWorkorder(WorkorderFormResultContent result) {
                Utils.removeRunningJob("SyncReadonlyWorkorders");
            }

            @Override
            public void onFailureGetWorkorder(FailureResult failureResult) {
                Utils.removeRunningJob("SyncReadonlyWorkorders");
            }

            @Override
            public void onError(Throwable exception) {
                Utils.removeRunningJob("SyncReadonlyWorkorders");
            }
        }, workorder);
    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable)
    {
        Utils.removeRunningJob("SyncReadonlyWorkorders");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount)
    {
        // A throw from onRun cancels the job rather than retrying it, which leads to onCancel
        // clearing the entry.
        return RetryConstraint.CANCEL;
    }
}
