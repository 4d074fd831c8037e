/*
 * Gson wrapper for a wizard rows response. The top-level "result" member becomes a
 * WizardRowsResultContent, which getResult returns, or null when that member is absent.
 */
package com.velmenia.mobile.network.responses.wizard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wizard Rows Data Result Object
 */

public class WizardRowsResult {

    @SerializedName("result")
    @Expose
    private WizardRowsResultContent wizardRowsResultContent;

    public WizardRowsResultContent getResult() {
        return wizardRowsResultContent;
    }

    public void setResult(WizardRowsResultContent wizardRowsResultContent) {
        this.wizardRowsResultContent = wizardRowsResultContent;
    }

}
