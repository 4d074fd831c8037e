/*
 * Binds the breadcrumb, flow layout and toolbar fields of WizardSelectWaresActivity to their views
 * by id, and clears them again on unbind.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;
import com.nex3z.flowlayout.FlowLayout;

public class WizardSelectWaresActivity_ViewBinding implements Unbinder {
  private WizardSelectWaresActivity target;

  /**
   * Uses the window's decor view as the root in which all three views are searched.
   */
  public WizardSelectWaresActivity_ViewBinding(WizardSelectWaresActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required and typed, so a missing view or one of another class fails here
   * instead of later.
   */
  public WizardSelectWaresActivity_ViewBinding(WizardSelectWaresActivity target, View source) {
    this.target = target;

    target.breadcrumb = Utils.findRequiredViewAsType(source, R.id.breadcrumb, "field 'breadcrumb'", TextView.class);
    target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flowLayout, "field 'flowLayout'", FlowLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  /**
   * Nulls the bound fields; a second call throws, because the target is cleared on the first.
   */
  @Override
  public void unbind() {
    WizardSelectWaresActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.breadcrumb = null;
    target.flowLayout = null;
    target.toolbar = null;
  }
}
