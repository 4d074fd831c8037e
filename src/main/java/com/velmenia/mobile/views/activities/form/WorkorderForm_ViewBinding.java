/*
 * Binds four required views of a WorkorderForm from a root view, which defaults to the window's
 * decor view, and sets those fields back to null in unbind. Each lookup throws when its id is
 * absent or of the wrong type, naming the field it was meant for.
 */
package com.velmenia.mobile.views.activities.form;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class WorkorderForm_ViewBinding implements Unbinder {
  private WorkorderForm target;

  public WorkorderForm_ViewBinding(WorkorderForm target) {
    this(target, target.getWindow().getDecorView());
  }

  public WorkorderForm_ViewBinding(WorkorderForm target, View source) {
    this.target = target;

    // As in WareForm, the recycler view comes from R.id.newWorkorder.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.newWorkorder, "field 'recyclerView'", RecyclerView.class);
    target.phaseSelectorLayout = Utils.findRequiredViewAsType(source, R.id.phaseSelectorLayout, "field 'phaseSelectorLayout'", RelativeLayout.class);
    target.selectedPhase = Utils.findRequiredViewAsType(source, R.id.selectedPhase, "field 'selectedPhase'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    WorkorderForm target = this.target;
    // target is cleared before the fields, so a repeated unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.phaseSelectorLayout = null;
    target.selectedPhase = null;
    target.toolbar = null;
  }
}
