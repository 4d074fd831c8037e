package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wizard.WizardColumnsResultContent;
import com.velmenia.mobile.network.responses.wizard.WizardRowsResultContent;

/**
 * Rows, asset rows and columns each have their own failure callback, but all of them share
 * onError.
 */
public interface WizardNewContract {
    /**
     * Rows arrive with the parent code they were asked for and the wizard-end flag of the request.
     * Asset rows arrive with the parent code only.
     */
    void onSuccessWizardRows(WizardRowsResultContent content, int parentCode,boolean wizardEnd);
    void onSuccessWizardAssetRows(WizardRowsResultContent content,int parentCode);
    void onFailureWizardRows(FailureResult errors);
    void onFailureWizardAssetRows(FailureResult errors);
    void onError(Throwable throwable);
    void onSuccessWizardColumns(WizardColumnsResultContent content);
    void onFailureWizardColumns(FailureResult errors);
    void onSuccessWizardDownloadFile(String fileName, String mimeType);
}
