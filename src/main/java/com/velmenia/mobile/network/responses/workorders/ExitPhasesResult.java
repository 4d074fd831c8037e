/*
 * Wraps the top-level "result" member as an ExitPhaseList. getResult and getExitPhaseList read the
 * same field, and setResult and setExitPhaseList write it.
 */
package com.velmenia.mobile.network.responses.workorders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExitPhasesResult {
    @SerializedName("result")
    @Expose
    private ExitPhaseList result;

    public ExitPhasesResult(ExitPhaseList result) {
        this.result = result;
    }

    public ExitPhaseList getResult() {
        return result;
    }

    public void setResult(ExitPhaseList result) {
        this.result = result;
    }

    public ExitPhaseList getExitPhaseList() {
        return result;
    }

    /**
     * Shortcut to the integer list. It dereferences result directly, so result must be non-null.
     */
    public List<Integer> getExitPhases() {
        return result.getWf_exit();
    }

    public void setExitPhaseList(ExitPhaseList result) {
        this.result = result;
    }

}
