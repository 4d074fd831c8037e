/*
 * Wires the five views of a list row into the matching fields of a
 * StaticListItemAdapter.BaseViewHolder, and later releases them. The constructor looks up each
 * view by id inside the row. unbind then drops those references, and it can succeed only once per
 * binding object.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.velmenia.mobile.R;

public class StaticListItemAdapter$BaseViewHolder_ViewBinding implements Unbinder {
  private StaticListItemAdapter.BaseViewHolder target;

  public StaticListItemAdapter$BaseViewHolder_ViewBinding(StaticListItemAdapter.BaseViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the row or the view found has a different type,
    // so the row layout must contain all five ids.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeLayout'", SwipeLayout.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.label, "field 'titleTextView'", TextView.class);
    target.selectedIcon = Utils.findRequiredViewAsType(source, R.id.selected_icon, "field 'selectedIcon'", ImageView.class);
    target.table_item_swipe = Utils.findRequiredView(source, R.id.table_item_swipe, "field 'table_item_swipe'");
    target.deleteItemIcon = Utils.findRequiredViewAsType(source, R.id.table_item_swipe_delete, "field 'deleteItemIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    StaticListItemAdapter.BaseViewHolder target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.titleTextView = null;
    target.selectedIcon = null;
    target.table_item_swipe = null;
    target.deleteItemIcon = null;
  }
}
