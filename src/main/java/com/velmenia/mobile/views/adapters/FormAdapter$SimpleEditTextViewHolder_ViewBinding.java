/*
 * Binds a FormAdapter.SimpleEditTextViewHolder: its TextInputLayout, EditText and vision image
 * button come from the row view. A tap on the button calls openCamera on the holder. unbind sets
 * the three fields to null and detaches the listener through the view kept in view7f090240. It
 * throws if already unbound.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.velmenia.mobile.R;

public class FormAdapter$SimpleEditTextViewHolder_ViewBinding implements Unbinder {
  private FormAdapter.SimpleEditTextViewHolder target;

  /**
   * A separate reference to the button, so its listener can be removed after the holder field is
   * set to null.
   */
  private View view7f090240;

  public FormAdapter$SimpleEditTextViewHolder_ViewBinding(final FormAdapter.SimpleEditTextViewHolder target,
      View source) {
    this.target = target;

    target.simpleEditTextLayout = Utils.findRequiredViewAsType(source, R.id.simpleEditTextCellLayout, "field 'simpleEditTextLayout'", TextInputLayout.class);
    target.simpleEditText = Utils.findRequiredViewAsType(source, R.id.simpleEditTextCell, "field 'simpleEditText'", EditText.class);
    View view;
    // The error text names both the field and openCamera, because a missing visionImageButton id
    // breaks both.
    view = Utils.findRequiredView(source, R.id.visionImageButton, "field 'visionImageButton' and method 'openCamera'");
    target.visionImageButton = Utils.castView(view, R.id.visionImageButton, "field 'visionImageButton'", ImageButton.class);
    view7f090240 = view;
    // Taps are debounced, so a quick burst of taps calls openCamera once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCamera();
      }
    });
  }

  @Override
  public void unbind() {
    FormAdapter.SimpleEditTextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleEditTextLayout = null;
    target.simpleEditText = null;
    target.visionImageButton = null;

    view7f090240.setOnClickListener(null);
    view7f090240 = null;
  }
}
