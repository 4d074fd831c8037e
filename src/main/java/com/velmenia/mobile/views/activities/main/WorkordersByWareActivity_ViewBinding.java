/*
 * Wires the activity's toolbar, detail list and add button to the views in a layout, and clears
 * those fields again in unbind. The one-argument constructor searches the window's decor view.
 * Each lookup throws if the view is missing or has another type.
 */
package com.velmenia.mobile.views.activities.main;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velmenia.mobile.R;

public class WorkordersByWareActivity_ViewBinding implements Unbinder {
  private WorkordersByWareActivity target;

  public WorkordersByWareActivity_ViewBinding(WorkordersByWareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WorkordersByWareActivity_ViewBinding(WorkordersByWareActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvDetail, "field 'recyclerView'", RecyclerView.class);
    target.newItem = Utils.findRequiredViewAsType(source, R.id.newItem, "field 'newItem'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    WorkordersByWareActivity target = this.target;
    // A second unbind fails here instead of silently nulling fields again, because target is
    // cleared just below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.newItem = null;
  }
}
