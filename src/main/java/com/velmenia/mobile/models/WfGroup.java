/*
 * Describes one workflow group read from JSON: a type, an id, a display name and phase entries,
 * which Ware and Workorder read as [workflow id, phase id] pairs when they choose a group name as
 * a phase label.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WfGroup {
    @SerializedName("hidden")
    private Integer hidden;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("f_id")
    private Integer fId;

    @Expose
    @SerializedName("f_group")
    private String fGroup;

    @Expose
    @SerializedName("f_phases")
    private List<List<Integer>> f_phases;

    public String getType() {
        return type;
    }

    public Integer getfId() {
        return fId;
    }

    public void setfId(Integer fId) {
        this.fId = fId;
    }

    public String getfGroup() {
        return fGroup;
    }

    public void setfGroup(String fGroup) {
        this.fGroup = fGroup;
    }

    public List<List<Integer>> getF_phases() {
        return f_phases;
    }

    public Integer getHidden() {
        return hidden;
    }

    public void setHidden(Integer hidden) {
        this.hidden = hidden;
    }
}
