/*
 * Gson model for a work order status: "f_editability" read into fEditable and "locked", both boxed
 * Integers that stay null when absent. Neither field carries @Expose.
 */
package com.velmenia.mobile.network.responses.workorders;

import com.google.gson.annotations.SerializedName;

public class WorkorderStatus {

    @SerializedName("f_editability")
    private Integer fEditable;

    @SerializedName("locked")
    private Integer locked;

    public Integer getfEditable() {
        return fEditable;
    }

    public void setfEditable(Integer fEditable) {
        this.fEditable = fEditable;
    }

    public Integer getLocked() {
        return locked;
    }

    public void setLocked(Integer locked) {
        this.locked = locked;
    }

}
