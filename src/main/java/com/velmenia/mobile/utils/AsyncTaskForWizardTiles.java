/*
 * Sorts a list of wizard tiles and hands each one to the view, after onPreExecute has shown the
 * view's progress dialog on the UI thread.
 */
package com.velmenia.mobile.utils;

import android.os.AsyncTask;

import com.velmenia.mobile.contract.WizardAsyncTaskInterface;
import com.velmenia.mobile.models.Tile;

import java.util.List;

public class AsyncTaskForWizardTiles extends AsyncTask<WizardAsyncTaskInterface, String, String> {
    List<Tile> tilesList;
    WizardAsyncTaskInterface view;
    boolean isSearch =false;

    public AsyncTaskForWizardTiles(WizardAsyncTaskInterface view, List<Tile> tilesList, boolean isSearch)
    {
        this.view = view;
        this.tilesList = tilesList;
        this.isSearch = isSearch;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        view.onShowProgressDialog();
    }

    @Override
    protected String doInBackground(WizardAsyncTaskInterface... wizardAsyncTaskInterfaces) {

        // The list is sorted in place and each tile is added in that order. A null list goes
        // straight to onSuccess with the same isSearch flag.
        if(tilesList != null)
        {
            Utils.sortTiles(tilesList);
            for(Tile tile : tilesList) {
                view.onAddTile(tile);
            }
            view.onSuccess(isSearch);
        } else {
            view.onSuccess(isSearch);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

    }
}
