/*
 * Gson-mapped holder of one hide flag, boxed so it stays null when the JSON omits it.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecStop {
    @Expose
    @SerializedName("hide")
    private Boolean hide;

    public Boolean getHide() {
        return hide;
    }

    public void setHide(Boolean hide) {
        this.hide = hide;
    }
}
