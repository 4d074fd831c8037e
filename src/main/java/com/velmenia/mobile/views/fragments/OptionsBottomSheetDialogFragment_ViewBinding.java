/*
 * Assigns the option sheet's RecyclerView and title TextView from a root view by id.
 * findRequiredViewAsType fails when a view is missing or has the wrong type. unbind nulls both
 * fields again.
 */
package com.velmenia.mobile.views.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class OptionsBottomSheetDialogFragment_ViewBinding implements Unbinder {
  private OptionsBottomSheetDialogFragment target;

  @UiThread
  public OptionsBottomSheetDialogFragment_ViewBinding(OptionsBottomSheetDialogFragment target,
      View source) {
    this.target = target;

    target.rvOptions = Utils.findRequiredViewAsType(source, R.id.rvOptions, "field 'rvOptions'", RecyclerView.class);
    target.optionTitle = Utils.findRequiredViewAsType(source, R.id.workOrderContent, "field 'optionTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OptionsBottomSheetDialogFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvOptions = null;
    target.optionTitle = null;
  }
}
