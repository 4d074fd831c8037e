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
     * Rows arrive with their page and parent flag. Asset rows arrive with wizardAssetPosition
     * instead.
     */
    void onSuccessWizardRows(WizardRowsResultContent content, int page,boolean parent);
    void onSuccessWizardAssetRows(WizardRowsResultContent content,int wizardAssetPosition);
    void onFailureWizardRows(FailureResult errors);
    void onFailureWizardAssetRows(FailureResult errors);
    void onError(Throwable throwable);
    void onSuccessWizardColumns(WizardColumnsResultContent content);
    void onFailureWizardColumns(FailureResult errors);
    void onSuccessWizardDownloadFile(String url, String name);
}
