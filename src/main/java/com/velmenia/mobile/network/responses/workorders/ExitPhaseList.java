/*
 * Holds the "wf_exit" integer list from a result object. There is no no-arg constructor, so Gson
 * creates instances without running the one shown, while code can build them directly from a list.
 */
package com.velmenia.mobile.network.responses.workorders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExitPhaseList {

    @SerializedName("wf_exit")
    @Expose
    private List<Integer> wf_exit;

    public ExitPhaseList(List<Integer> wf_exit) {
        this.wf_exit = wf_exit;
    }

    public List<Integer> getWf_exit() {
        return wf_exit;
    }

    public void setWf_exit(List<Integer> wf_exit) {
        this.wf_exit = wf_exit;
    }
}
