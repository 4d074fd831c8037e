/*
 * Holds the "wfgroups" map, keyed by string to WfGroup, found inside a response's "result" object.
 * The field starts as an empty HashMap, so an absent member gives an empty map.
 */
package com.velmenia.mobile.network.responses.wf_groups;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.WfGroup;

import java.util.HashMap;
import java.util.Map;

public class WfGroupsResultContent {
    @SerializedName("wfgroups")
    @Expose
    private Map<String, WfGroup> wfGroups = new HashMap<>();

    public Map<String, WfGroup> getWfGroups() {
        return wfGroups;
    }

    public void setWfGroups(Map<String, WfGroup> wfGroups) {
        this.wfGroups = wfGroups;
    }
}
