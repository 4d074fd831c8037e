/*
 * Looks up each child view of a ware row by resource id in the inflated row and stores it in the
 * matching field of a WaresAdapter.ViewHolder, then clears those fields again in unbind. The
 * constructor and unbind work as a pair: the constructor records the holder as the target, and
 * unbind takes it back out, so each instance can be unbound only once.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.velmenia.mobile.R;
import com.velmenia.mobile.utils.fonts.widget.IconTextView;

public class WaresAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled by the constructor; unbind sets it to null, which is how a
   * second unbind call is detected.
   */
  private WaresAdapter.ViewHolder target;

  public WaresAdapter$ViewHolder_ViewBinding(WaresAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each findRequiredView call searches source for the id and throws, naming the field, if the
    // view is absent. A row layout missing any of these ids therefore fails as soon as the holder
    // is created, not at first use.
    target.lockedRow = Utils.findRequiredView(source, R.id.lockedRow, "field 'lockedRow'");
    target.rowLayout = Utils.findRequiredView(source, R.id.rowLayout, "field 'rowLayout'");
    // The AsType variants also cast the found view to the given class, so an id bound to a view of
    // the wrong kind fails here too.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", IconTextView.class);
    target.ivIconLock = Utils.findRequiredViewAsType(source, R.id.ivIconLock, "field 'ivIconLock'", ImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", IconTextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tvCategory, "field 'tvCategory'", IconTextView.class);
    target.tvPhase = Utils.findRequiredViewAsType(source, R.id.tvPhase, "field 'tvPhase'", IconTextView.class);
    target.tvDateNoLock = Utils.findRequiredViewAsType(source, R.id.tvDateNoLock, "field 'tvDateNoLock'", IconTextView.class);
    target.tvTypeNoFolder = Utils.findRequiredViewAsType(source, R.id.tvTypeNoFolder, "field 'tvTypeNoFolder'", IconTextView.class);
    // The swipe container is found under R.id.swipe, the same id the adapter returns from
    // getSwipeLayoutResourceId.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeLayout'", SwipeLayout.class);
    target.recStopIcon = Utils.findRequiredViewAsType(source, R.id.rec_stop_icon, "field 'recStopIcon'", ImageView.class);
    target.recStopText = Utils.findRequiredViewAsType(source, R.id.rec_stop_text, "field 'recStopText'", TextView.class);
    target.recStop = Utils.findRequiredView(source, R.id.rec_stop, "field 'recStop'");
    target.showChildren = Utils.findRequiredView(source, R.id.show_children, "field 'showChildren'");
    target.undo = Utils.findRequiredView(source, R.id.undo, "field 'undo'");
    target.lockUnlock = Utils.findRequiredView(source, R.id.lock_unlock, "field 'lockUnlock'");
    target.lockUnlockIcon = Utils.findRequiredViewAsType(source, R.id.lock_unlock_icon, "field 'lockUnlockIcon'", ImageView.class);
    target.phases = Utils.findRequiredView(source, R.id.phases, "field 'phases'");
    target.exportPdf = Utils.findRequiredView(source, R.id.export_pdf, "field 'exportPdf'");
    target.census = Utils.findRequiredView(source, R.id.census, "field 'census'");
  }

  @Override
  public void unbind() {
    // The target is copied into a local before the field is cleared, so the resets below still
    // reach the holder while a repeated call sees null and throws IllegalStateException.
    WaresAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view reference the constructor set is cleared, so the holder no longer keeps the row's
    // views alive.
    target.lockedRow = null;
    target.rowLayout = null;
    target.ivIcon = null;
    target.tvType = null;
    target.ivIconLock = null;
    target.tvDate = null;
    target.tvTitle = null;
    target.tvCategory = null;
    target.tvPhase = null;
    target.tvDateNoLock = null;
    target.tvTypeNoFolder = null;
    target.swipeLayout = null;
    target.recStopIcon = null;
    target.recStopText = null;
    target.recStop = null;
    target.showChildren = null;
    target.undo = null;
    target.lockUnlock = null;
    target.lockUnlockIcon = null;
    target.phases = null;
    target.exportPdf = null;
    target.census = null;
  }
}
