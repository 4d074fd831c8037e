/*
 * Fills a FormAdapter.CheckBoxViewHolder with its two text lines and its checkbox, each looked up
 * by id in the given view. unbind sets them to null. A second unbind throws because the target is
 * already cleared.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class FormAdapter$CheckBoxViewHolder_ViewBinding implements Unbinder {
  private FormAdapter.CheckBoxViewHolder target;

  public FormAdapter$CheckBoxViewHolder_ViewBinding(FormAdapter.CheckBoxViewHolder target, View source) {
    this.target = target;

    target.firstLine = Utils.findRequiredViewAsType(source, R.id.first_line, "field 'firstLine'", TextView.class);
    target.secondLine = Utils.findRequiredViewAsType(source, R.id.second_line, "field 'secondLine'", TextView.class);
    // The view with this id must be an AppCompatCheckBox, or the typed lookup fails.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", AppCompatCheckBox.class);
  }

  @Override
  public void unbind() {
    FormAdapter.CheckBoxViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstLine = null;
    target.secondLine = null;
    target.checkBox = null;
  }
}
