/*
 * Gson model of a ware's status: the f_editability and locked integers, neither marked @Expose,
 * read and written through plain accessors.
 */
package com.velmenia.mobile.network.responses.wares;

import com.google.gson.annotations.SerializedName;

public class WareStatus {
    /**
     * Both fields are Integer objects, so a missing key leaves null rather than 0.
     */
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
