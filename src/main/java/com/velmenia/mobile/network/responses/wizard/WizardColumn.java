package com.velmenia.mobile.network.responses.wizard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One element of result.columns of the wizard columns call. Only the bind, the column name that
 * the rows are requested and read with, is used.
 */
public class WizardColumn {

    @SerializedName("bind")
    @Expose
    private String bind;

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }
}
