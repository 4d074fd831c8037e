/*
 * Callbacks passing a WizardResultContent on success, a FailureResult on failure, or a Throwable
 * through onError.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wizard.WizardResultContent;

public interface WizardContract {
    void onSuccessWizard(WizardResultContent content);
    void onFailureWizard(FailureResult errors);
    void onError(Throwable throwable);
}
