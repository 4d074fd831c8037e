/*
 * Binds the option row's text view to its holder and releases it again. The constructor looks up
 * the required view in the row and stores it on the holder; unbind clears that field and drops the
 * holder reference.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class OptionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OptionsAdapter.ViewHolder target;

  @UiThread
  public OptionsAdapter$ViewHolder_ViewBinding(OptionsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.optionContainer = Utils.findRequiredViewAsType(source, R.id.optionContainer, "field 'optionContainer'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OptionsAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.optionContainer = null;
  }
}
