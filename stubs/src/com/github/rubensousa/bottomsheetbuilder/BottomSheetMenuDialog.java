/*
 * Stand-in for the BottomSheetBuilder library (not served by the registry): the dialog
 * BottomSheetBuilder.createDialog() returns, a Material BottomSheetDialog that reports the tapped
 * item and then closes.
 */
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.view.MenuItem;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetMenuDialog extends BottomSheetDialog {

    private BottomSheetItemClickListener clickListener;

    public BottomSheetMenuDialog(Context context) {
        super(context);
    }

    public BottomSheetMenuDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setBottomSheetItemClickListener(BottomSheetItemClickListener listener) {
        this.clickListener = listener;
    }

    /** Called by the rows: closes the sheet, then reports the item. */
    void onItemClick(MenuItem item) {
        dismiss();
        if (clickListener != null) clickListener.onBottomSheetItemClick(item);
    }
}
