/*
 * Binds the select row of a FormAdapter: the TextInputLayout and EditText with the
 * simpleEditTextCell ids are stored in the holder and cleared on unbind. No click handling is
 * attached in this binding. A second unbind throws.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.velmenia.mobile.R;

public class FormAdapter$SelectViewHolder_ViewBinding implements Unbinder {
  private FormAdapter.SelectViewHolder target;

  public FormAdapter$SelectViewHolder_ViewBinding(FormAdapter.SelectViewHolder target, View source) {
    this.target = target;

    target.simpleEditTextLayout = Utils.findRequiredViewAsType(source, R.id.simpleEditTextCellLayout, "field 'simpleEditTextLayout'", TextInputLayout.class);
    target.simpleEditText = Utils.findRequiredViewAsType(source, R.id.simpleEditTextCell, "field 'simpleEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    FormAdapter.SelectViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleEditTextLayout = null;
    target.simpleEditText = null;
  }
}
