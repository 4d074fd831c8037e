package com.velmenia.mobile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velmenia.mobile.views.widgets.CustomProgressDialog;

/**
 * The app's blocking progress spinner: the vignette dialog of CustomProgressDialog, built with the
 * style the callers name (R.style.CustomProgressDialog). Some callers run on background threads
 * (replies observed on the io scheduler), so show, hide and dismiss are carried over to the main
 * thread when called elsewhere.
 */
public class AppProgressDialog extends CustomProgressDialog {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppProgressDialog(Context context, int style) {
        super(context, style, false);
    }

    @Override
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.show();
        } else {
            mainHandler.post(super::show);
        }
    }

    @Override
    public void hide() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.hide();
        } else {
            mainHandler.post(super::hide);
        }
    }

    @Override
    public void dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        } else {
            mainHandler.post(super::dismiss);
        }
    }
}
