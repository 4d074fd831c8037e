/*
 * Assigns AssetsFragment's tab bar, pager and button fields from a root view by id.
 * findRequiredViewAsType fails when a view is missing or has the wrong type. unbind nulls the same
 * fields again.
 */
package com.velmenia.mobile.views.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.velmenia.mobile.R;
import com.velmenia.mobile.views.widgets.NonSwipeableViewPager;

public class AssetsFragment_ViewBinding implements Unbinder {
  private AssetsFragment target;

  @UiThread
  public AssetsFragment_ViewBinding(AssetsFragment target, View source) {
    this.target = target;

    target.myTabsContainer = Utils.findRequiredViewAsType(source, R.id.tabsContainer, "field 'myTabsContainer'", TabLayout.class);
    target.mainPager = Utils.findRequiredViewAsType(source, R.id.mainPager, "field 'mainPager'", NonSwipeableViewPager.class);
    target.newWorkorder = Utils.findRequiredViewAsType(source, R.id.newWorkorder, "field 'newWorkorder'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AssetsFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myTabsContainer = null;
    target.mainPager = null;
    target.newWorkorder = null;
  }
}
