/*
 * Binds the duration row of a FormAdapter to a TextInputLayout and its EditText, found by id in
 * the row view, and releases both on unbind. It uses the same simpleEditTextCell ids as the select
 * and simple text rows. A second unbind throws because the target is already null.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.velmenia.mobile.R;

public class FormAdapter$DurationPickerViewHolder_ViewBinding implements Unbinder {
  private FormAdapter.DurationPickerViewHolder target;

  public FormAdapter$DurationPickerViewHolder_ViewBinding(FormAdapter.DurationPickerViewHolder target,
      View source) {
    this.target = target;

    target.simpleEditTextLayout = Utils.findRequiredViewAsType(source, R.id.simpleEditTextCellLayout, "field 'simpleEditTextLayout'", TextInputLayout.class);
    target.simpleEditText = Utils.findRequiredViewAsType(source, R.id.simpleEditTextCell, "field 'simpleEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    FormAdapter.DurationPickerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleEditTextLayout = null;
    target.simpleEditText = null;
  }
}
