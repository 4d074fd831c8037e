/*
 * Connects each view field of a WorkordersAdapter.ViewHolder to its view inside an inflated row,
 * and later releases those references. The constructor looks up each view by resource id below the
 * given source view, throwing an exception that names the field when the view is absent, and casts
 * it where a widget type is given. unbind then nulls the same fields and can succeed only once per
 * binding.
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

public class WorkordersAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; set by the constructor and cleared by unbind, so a null value marks a
   * binding already released.
   */
  private WorkordersAdapter.ViewHolder target;

  public WorkordersAdapter$ViewHolder_ViewBinding(WorkordersAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup searches below source for the id; the quoted text appears only in the error
    // raised when the view is missing, so it should match the field name.
    target.lockedRow = Utils.findRequiredView(source, R.id.lockedRow, "field 'lockedRow'");
    target.rowLayout = Utils.findRequiredView(source, R.id.rowLayout, "field 'rowLayout'");
    // The AsType variants also cast the found view to the given class, so a layout that puts
    // another widget type under this id fails here at bind time.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", IconTextView.class);
    target.ivIconLock = Utils.findRequiredViewAsType(source, R.id.ivIconLock, "field 'ivIconLock'", ImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", IconTextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tvCategory, "field 'tvCategory'", IconTextView.class);
    target.tvPhase = Utils.findRequiredViewAsType(source, R.id.tvPhase, "field 'tvPhase'", IconTextView.class);
    target.tvDateNoLock = Utils.findRequiredViewAsType(source, R.id.tvDateNoLock, "field 'tvDateNoLock'", IconTextView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeLayout'", SwipeLayout.class);
    target.recStopIcon = Utils.findRequiredViewAsType(source, R.id.rec_stop_icon, "field 'recStopIcon'", ImageView.class);
    target.recStopText = Utils.findRequiredViewAsType(source, R.id.rec_stop_text, "field 'recStopText'", TextView.class);
    target.recStop = Utils.findRequiredView(source, R.id.rec_stop, "field 'recStop'");
    target.showChildren = Utils.findRequiredView(source, R.id.show_children, "field 'showChildren'");
    target.undo = Utils.findRequiredView(source, R.id.undo, "field 'undo'");
    target.lockUnlock = Utils.findRequiredView(source, R.id.lock_unlock, "field 'lockUnlock'");
    target.lockUnlockIcon = Utils.findRequiredViewAsType(source, R.id.lock_unlock_icon, "field 'lockUnlockIcon'", ImageView.class);
    target.lockReadonly = Utils.findRequiredView(source, R.id.lock_readonly, "field 'lockReadonly'");
    target.lockReadonlyImage = Utils.findRequiredViewAsType(source, R.id.lock_readonly_img, "field 'lockReadonlyImage'", ImageView.class);
    target.phases = Utils.findRequiredView(source, R.id.phases, "field 'phases'");
    target.exportPdf = Utils.findRequiredView(source, R.id.export_pdf, "field 'exportPdf'");
  }

  @Override
  public void unbind() {
    WorkordersAdapter.ViewHolder target = this.target;
    // A second unbind call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that the guard above trips on any later call.
    this.target = null;

    // Every field assigned in the constructor is reset, so the holder keeps no view references
    // after unbinding.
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
    target.swipeLayout = null;
    target.recStopIcon = null;
    target.recStopText = null;
    target.recStop = null;
    target.showChildren = null;
    target.undo = null;
    target.lockUnlock = null;
    target.lockUnlockIcon = null;
    target.lockReadonly = null;
    target.lockReadonlyImage = null;
    target.phases = null;
    target.exportPdf = null;
  }
}
