/*
 * Connects the activity's fullscreenContent field to the view with that id, and clears it again on
 * unbind. The one-argument constructor searches the window's decor view, and
 * findRequiredViewAsType fails if the view is missing or has another type.
 */
package com.velmenia.mobile.views.activities.form;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class FullscreenTextAreaActivity_ViewBinding implements Unbinder {
  private FullscreenTextAreaActivity target;

  public FullscreenTextAreaActivity_ViewBinding(FullscreenTextAreaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FullscreenTextAreaActivity_ViewBinding(FullscreenTextAreaActivity target, View source) {
    this.target = target;

    target.fullscreenContent = Utils.findRequiredViewAsType(source, R.id.fullscreenContent, "field 'fullscreenContent'", AppCompatEditText.class);
  }

  @Override
  public void unbind() {
    FullscreenTextAreaActivity target = this.target;
    // unbind works only once, because a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fullscreenContent = null;
  }
}
