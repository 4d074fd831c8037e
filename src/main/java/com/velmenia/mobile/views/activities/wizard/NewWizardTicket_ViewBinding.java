/*
 * Attaches the ticket wizard's list, phase selector layout, selected-phase label and breadcrumb
 * label to views in a layout, and nulls them again in unbind. The list field is looked up by
 * R.id.newWorkorder and the breadcrumb label by R.id.breadcrumb. Each lookup throws if the view is
 * absent or has another type.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class NewWizardTicket_ViewBinding implements Unbinder {
  private NewWizardTicket target;

  public NewWizardTicket_ViewBinding(NewWizardTicket target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewWizardTicket_ViewBinding(NewWizardTicket target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.newWorkorder, "field 'recyclerView'", RecyclerView.class);
    target.phaseSelectorLayout = Utils.findRequiredViewAsType(source, R.id.phaseSelectorLayout, "field 'phaseSelectorLayout'", RelativeLayout.class);
    target.selectedPhase = Utils.findRequiredViewAsType(source, R.id.selectedPhase, "field 'selectedPhase'", TextView.class);
    target.breadcrumbs = Utils.findRequiredViewAsType(source, R.id.breadcrumb, "field 'breadcrumbs'", TextView.class);
  }

  @Override
  public void unbind() {
    NewWizardTicket target = this.target;
    // Unbinding is allowed once; target is cleared right after so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.phaseSelectorLayout = null;
    target.selectedPhase = null;
    target.breadcrumbs = null;
  }
}
