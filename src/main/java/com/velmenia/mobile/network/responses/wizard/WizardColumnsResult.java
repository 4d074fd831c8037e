/*
 * Gson wrapper for a wizard columns response. The top-level "result" member is deserialized into
 * WizardColumnsResultContent, and getResult returns it, or null when that member is missing.
 */
package com.velmenia.mobile.network.responses.wizard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * WIZARDColumns Data Result Object
 */

public class WizardColumnsResult {

    @SerializedName("result")
    @Expose
    private WizardColumnsResultContent wizardColumnsResultContent;

    public WizardColumnsResultContent getResult() {
        return wizardColumnsResultContent;
    }

    public void setResult(WizardColumnsResultContent wizardColumnsResultContent) {
        this.wizardColumnsResultContent = wizardColumnsResultContent;
    }

}
