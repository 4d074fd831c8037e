/*
 * Connects WizardFragment's breadcrumb, flow layout and floating button to views in the inflated
 * layout, and sends button clicks through a debouncing listener to overrideWokorderForm. unbind
 * undoes all of it.
 */
package com.velmenia.mobile.views.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velmenia.mobile.R;
import com.nex3z.flowlayout.FlowLayout;

public class WizardFragment_ViewBinding implements Unbinder {
  private WizardFragment target;

  private View viewWizardFab;

  public WizardFragment_ViewBinding(final WizardFragment target, View source) {
    this.target = target;

    View view;
    target.breadcrumb = Utils.findRequiredViewAsType(source, R.id.breadcrumb, "field 'breadcrumb'", TextView.class);
    target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flowLayout, "field 'flowLayout'", FlowLayout.class);
    view = Utils.findRequiredView(source, R.id.wizardFab, "field 'fab' and method 'overrideWokorderForm'");
    target.fab = Utils.castView(view, R.id.wizardFab, "field 'fab'", FloatingActionButton.class);
    viewWizardFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.overrideWokorderForm();
      }
    });
  }

  @Override
  public void unbind() {
    WizardFragment target = this.target;
    // Bindings can be cleared only once, and a second unbind throws because target is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.breadcrumb = null;
    target.flowLayout = null;
    target.fab = null;

    // Removing the listener drops the anonymous class's reference to the fragment.
    viewWizardFab.setOnClickListener(null);
    viewWizardFab = null;
  }
}
