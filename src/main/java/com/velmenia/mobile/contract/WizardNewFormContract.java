/*
 * Same shape as WizardFormContract: a WizardFormResultContent for the new form, a ticket-create
 * success with no argument, and a FailureResult for either failure.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wizard.WizardFormResultContent;

public interface WizardNewFormContract {
    void onSuccessWizardNewForm(WizardFormResultContent content);
    void onFailureWizardNewForm(FailureResult errors);
    void onSuccessCreateTicket();
    void onFailureCreateTicket(FailureResult errors);
    void onError(Throwable throwable);
}
