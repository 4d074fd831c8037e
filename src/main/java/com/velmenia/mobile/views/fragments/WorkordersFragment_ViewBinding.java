/*
 * Links WorkordersFragment's three bound fields to their views through ButterKnife's Unbinder
 * contract.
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

public class WorkordersFragment_ViewBinding implements Unbinder {
    private WorkordersFragment target;

    @UiThread
    public WorkordersFragment_ViewBinding(WorkordersFragment target, View source) {
        this.target = target;

        // Each lookup must find a view of the given type under the given id, or the binding fails,
        // and the error names the field.
        target.myTabsContainer = Utils.findRequiredViewAsType(source, R.id.tabsContainer, "field 'myTabsContainer'", TabLayout.class);
        target.mainPager = Utils.findRequiredViewAsType(source, R.id.mainPager, "field 'mainPager'", NonSwipeableViewPager.class);
        target.newWorkorder = Utils.findRequiredViewAsType(source, R.id.newWorkorder, "field 'newWorkorder'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkordersFragment target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myTabsContainer = null;
        target.mainPager = null;
        target.newWorkorder = null;
    }
}
