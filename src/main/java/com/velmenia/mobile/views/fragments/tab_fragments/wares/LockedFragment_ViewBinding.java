/*
 * Assigns LockedFragment's list field from the rvLocked view and clears it again on unbind.
 */
package com.velmenia.mobile.views.fragments.tab_fragments.wares;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class LockedFragment_ViewBinding implements Unbinder {
  private LockedFragment target;

  public LockedFragment_ViewBinding(LockedFragment target, View source) {
    this.target = target;

    // Throws when rvLocked is absent or is not a RecyclerView.
    target.rvAll = Utils.findRequiredViewAsType(source, R.id.rvLocked, "field 'rvAll'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LockedFragment target = this.target;
    // Unbinding a second time throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAll = null;
  }
}
