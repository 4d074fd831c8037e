/*
 * Callbacks for two steps: fetching a wizard form, which delivers a WizardFormResultContent, and
 * creating a ticket, whose success carries no data.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wizard.WizardFormResultContent;

public interface WizardFormContract {
    void onSuccessWizardForm(WizardFormResultContent content);
    void onFailureWizardForm(FailureResult errors);
    void onSuccessCreateTicket();
    void onFailureCreateTicket(FailureResult errors);
    void onError(Throwable throwable);
}
