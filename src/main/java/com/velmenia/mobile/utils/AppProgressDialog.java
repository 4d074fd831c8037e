package com.velmenia.mobile.utils;

import android.content.Context;

import com.velmenia.mobile.views.widgets.CustomProgressDialog;

/**
 * The app's blocking progress spinner: the vignette dialog of CustomProgressDialog, built with the
 * style the callers name (R.style.CustomProgressDialog).
 */
public class AppProgressDialog extends CustomProgressDialog {

    public AppProgressDialog(Context context, int style) {
        super(context, style, false);
    }
}
