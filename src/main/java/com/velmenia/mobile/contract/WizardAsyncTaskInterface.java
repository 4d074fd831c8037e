/*
 * Callbacks that add Tile objects one at a time, show and hide a progress dialog, and report
 * either success, with a boolean flag, or an error.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.models.Tile;

public interface WizardAsyncTaskInterface {
    void onSuccess(boolean parentWizardApiJob);
    void onAddTile(Tile tile);
    void onError();
    void onShowProgressDialog();
    void onHideProgressDialog();
}
