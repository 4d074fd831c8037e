/*
 * Binds LockedFragment's rvAll to the view with id rvLocked, throwing if that view is absent or
 * not a RecyclerView. unbind clears the field and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.velmenia.mobile.views.fragments.tab_fragments.workorders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class LockedFragment_ViewBinding implements Unbinder {
  private LockedFragment target;

  @UiThread
  public LockedFragment_ViewBinding(LockedFragment target, View source) {
    this.target = target;

    target.rvAll = Utils.findRequiredViewAsType(source, R.id.rvLocked, "field 'rvAll'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAll = null;
  }
}
