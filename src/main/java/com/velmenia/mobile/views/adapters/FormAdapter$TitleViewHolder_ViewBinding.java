/*
 * Binds the title TextView of a FormAdapter.TitleViewHolder from the view with id title and clears
 * it on unbind. Calling unbind twice throws, since the first call sets its target to null.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class FormAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private FormAdapter.TitleViewHolder target;

  public FormAdapter$TitleViewHolder_ViewBinding(FormAdapter.TitleViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FormAdapter.TitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
