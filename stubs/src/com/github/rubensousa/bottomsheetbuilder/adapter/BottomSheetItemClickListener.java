/*
 * Stand-in for the BottomSheetBuilder library (not served by the registry): told which item of the
 * sheet was tapped.
 */
package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(MenuItem item);
}
