/*
 * Connects WizardNewFragment's breadcrumb, flow layout, cart badge views and two floating buttons
 * to the inflated layout. The wizard button calls overrideWokorderForm and the cart button calls
 * openCart, each through a debouncing listener. Every lookup is required, so a layout missing one
 * of these ids fails while the binding is built. unbind nulls every field and detaches both
 * listeners.
 */
package com.velmenia.mobile.views.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velmenia.mobile.R;
import com.nex3z.flowlayout.FlowLayout;

public class WizardNewFragment_ViewBinding implements Unbinder {
  private WizardNewFragment target;

  private View viewWizardFab;

  private View viewWizardFabCart;

  /**
   * One local view variable is reused for both clickable views, so each one is saved in its own
   * field before the variable is reassigned, letting unbind clear its listener later.
   */
  public WizardNewFragment_ViewBinding(final WizardNewFragment target, View source) {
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
    target.cartBadge = Utils.findRequiredViewAsType(source, R.id.cart_badge, "field 'cartBadge'", FrameLayout.class);
    target.cartBadgeText = Utils.findRequiredViewAsType(source, R.id.cart_badge_text, "field 'cartBadgeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wizardFabCart, "field 'fabCart' and method 'openCart'");
    target.fabCart = Utils.castView(view, R.id.wizardFabCart, "field 'fabCart'", FloatingActionButton.class);
    viewWizardFabCart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCart();
      }
    });
  }

  @Override
  public void unbind() {
    WizardNewFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.breadcrumb = null;
    target.flowLayout = null;
    target.fab = null;
    target.cartBadge = null;
    target.cartBadgeText = null;
    target.fabCart = null;

    // Both listeners are removed so that neither view keeps the fragment reachable.
    viewWizardFab.setOnClickListener(null);
    viewWizardFab = null;
    viewWizardFabCart.setOnClickListener(null);
    viewWizardFabCart = null;
  }
}
