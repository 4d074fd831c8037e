/*
 * Binds the activity's breadcrumb, flowLayout and toolbar fields to the views with matching ids,
 * looked up from the window's decor view by default or from a given source view, and nulls them
 * again on unbind.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;
import com.nex3z.flowlayout.FlowLayout;

public class WizardSelectWorkordersActivity_ViewBinding implements Unbinder {
  private WizardSelectWorkordersActivity target;

  public WizardSelectWorkordersActivity_ViewBinding(WizardSelectWorkordersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WizardSelectWorkordersActivity_ViewBinding(WizardSelectWorkordersActivity target,
      View source) {
    this.target = target;

    target.breadcrumb = Utils.findRequiredViewAsType(source, R.id.breadcrumb, "field 'breadcrumb'", TextView.class);
    target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flowLayout, "field 'flowLayout'", FlowLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    WizardSelectWorkordersActivity target = this.target;
    // The target is cleared before the fields, so a second unbind throws this exception instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.breadcrumb = null;
    target.flowLayout = null;
    target.toolbar = null;
  }
}
