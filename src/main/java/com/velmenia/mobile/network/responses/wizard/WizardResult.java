/*
 * Gson wrapper for a wizard response. The top-level "result" member becomes a WizardResultContent,
 * which getResult returns, or null when that member is missing.
 */
package com.velmenia.mobile.network.responses.wizard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wizard Data Result Object
 */

public class WizardResult {

    @SerializedName("result")
    @Expose
    private WizardResultContent wizardResultContent;

    public WizardResultContent getResult() {
        return wizardResultContent;
    }

    public void setResult(WizardResultContent wizardResultContent) {
        this.wizardResultContent = wizardResultContent;
    }
}
