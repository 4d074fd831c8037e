/*
 * Gson wrapper for a wizard form response. The top-level "result" member becomes a
 * WizardFormResultContent, which getResult returns, or null when that member is absent.
 */
package com.velmenia.mobile.network.responses.wizard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wizard Form Data Result Object
 */

public class WizardFormResult {

    @SerializedName("result")
    @Expose
    private WizardFormResultContent wizardFormResultContent;

    public WizardFormResultContent getResult() {
        return wizardFormResultContent;
    }

    public void setResult(WizardFormResultContent wizardFormResultContent) {
        this.wizardFormResultContent = wizardFormResultContent;
    }

}
