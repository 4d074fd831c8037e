/*
 * Binds the date-time row of a FormAdapter: a TextInputLayout and its EditText are found by id and
 * stored in the holder, then released on unbind. Unbinding twice throws, because the first call
 * sets the target reference to null.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.velmenia.mobile.R;

public class FormAdapter$DateTimePickerViewHolder_ViewBinding implements Unbinder {
  private FormAdapter.DateTimePickerViewHolder target;

  public FormAdapter$DateTimePickerViewHolder_ViewBinding(FormAdapter.DateTimePickerViewHolder target,
      View source) {
    this.target = target;

    target.dateTimeEditTextLayout = Utils.findRequiredViewAsType(source, R.id.dateTimeEditTextCellLayout, "field 'dateTimeEditTextLayout'", TextInputLayout.class);
    // These are the dateTimeEditTextCell ids, not the simpleEditTextCell ids used by the duration,
    // select and simple text rows.
    target.dateTimeEditText = Utils.findRequiredViewAsType(source, R.id.dateTimeEditTextCell, "field 'dateTimeEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    FormAdapter.DateTimePickerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateTimeEditTextLayout = null;
    target.dateTimeEditText = null;
  }
}
