/*
 * Binds the submit button of a FormAdapter.ButtonViewHolder from its row view and sets it back to
 * null on unbind. A second unbind throws, because the first call drops the target reference.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class FormAdapter$ButtonViewHolder_ViewBinding implements Unbinder {
  private FormAdapter.ButtonViewHolder target;

  public FormAdapter$ButtonViewHolder_ViewBinding(FormAdapter.ButtonViewHolder target, View source) {
    this.target = target;

    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
  }

  @Override
  public void unbind() {
    FormAdapter.ButtonViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSubmit = null;
  }
}
