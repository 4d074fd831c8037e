/*
 * Wires the row views of a DownloadTableAdapter.ViewHolder from an inflated row view and later
 * releases them. The constructor looks up each view by id in the source view and stores it, typed,
 * in the holder's field. unbind sets those fields back to null. unbind works only once per
 * instance: it drops its target reference, and a second call throws.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class DownloadTableAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, which is how a repeated unbind is detected.
   */
  private DownloadTableAdapter.ViewHolder target;

  public DownloadTableAdapter$ViewHolder_ViewBinding(DownloadTableAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is absent or the view has another type, so the row
    // layout needs all seven ids with these widget classes.
    target.tableName = Utils.findRequiredViewAsType(source, R.id.table_name, "field 'tableName'", TextView.class);
    target.lastSync = Utils.findRequiredViewAsType(source, R.id.table_sync, "field 'lastSync'", TextView.class);
    target.tableSize = Utils.findRequiredViewAsType(source, R.id.table_size, "field 'tableSize'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.reload = Utils.findRequiredViewAsType(source, R.id.reload, "field 'reload'", ImageButton.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DownloadTableAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableName = null;
    target.lastSync = null;
    target.tableSize = null;
    target.icon = null;
    target.progress = null;
    target.reload = null;
    target.delete = null;
  }
}
