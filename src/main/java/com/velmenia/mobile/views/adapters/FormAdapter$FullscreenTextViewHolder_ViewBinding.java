/*
 * Binds a FormAdapter.FullscreenTextViewHolder by storing its custom input layout and edit text. A
 * tap on the edit text calls openFullscreenArea on the holder. unbind sets the fields to null and
 * removes the click listener through the view kept in view7f0901c3. A second unbind throws.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;
import com.velmenia.mobile.views.widgets.CustomTextInputLayout;

public class FormAdapter$FullscreenTextViewHolder_ViewBinding implements Unbinder {
  private FormAdapter.FullscreenTextViewHolder target;

  /**
   * Kept so unbind can still reach the view and detach its listener after the holder's field is
   * set to null.
   */
  private View view7f0901c3;

  public FormAdapter$FullscreenTextViewHolder_ViewBinding(final FormAdapter.FullscreenTextViewHolder target,
      View source) {
    this.target = target;

    target.customTextInputLayout = Utils.findRequiredViewAsType(source, R.id.customTextInputLayout, "field 'customTextInputLayout'", CustomTextInputLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.simpleEditTextCell, "field 'simpleEditText' and method 'openFullscreenArea'");
    target.simpleEditText = Utils.castView(view, R.id.simpleEditTextCell, "field 'simpleEditText'", EditText.class);
    view7f0901c3 = view;
    // A DebouncingOnClickListener drops a tap that arrives right after another, so a quick double
    // tap calls openFullscreenArea once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFullscreenArea();
      }
    });
  }

  @Override
  public void unbind() {
    FormAdapter.FullscreenTextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTextInputLayout = null;
    target.simpleEditText = null;

    view7f0901c3.setOnClickListener(null);
    view7f0901c3 = null;
  }
}
