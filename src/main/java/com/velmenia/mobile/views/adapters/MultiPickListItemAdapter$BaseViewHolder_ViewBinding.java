/*
 * Binds the five view fields of a MultiPickListItemAdapter.BaseViewHolder by resource id from the
 * row view. Butter Knife's findRequired helpers throw if an id is missing from the layout. unbind
 * nulls those fields and drops the target reference.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.velmenia.mobile.R;

public class MultiPickListItemAdapter$BaseViewHolder_ViewBinding implements Unbinder {
  private MultiPickListItemAdapter.BaseViewHolder target;

  public MultiPickListItemAdapter$BaseViewHolder_ViewBinding(MultiPickListItemAdapter.BaseViewHolder target, View source) {
    this.target = target;

    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeLayout'", SwipeLayout.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.label, "field 'titleTextView'", TextView.class);
    target.selectedIcon = Utils.findRequiredViewAsType(source, R.id.selected_icon, "field 'selectedIcon'", ImageView.class);
    target.table_item_swipe = Utils.findRequiredView(source, R.id.table_item_swipe, "field 'table_item_swipe'");
    target.deleteItemIcon = Utils.findRequiredViewAsType(source, R.id.table_item_swipe_delete, "field 'deleteItemIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    MultiPickListItemAdapter.BaseViewHolder target = this.target;
    // A second unbind on the same binding throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.titleTextView = null;
    target.selectedIcon = null;
    target.table_item_swipe = null;
    target.deleteItemIcon = null;
  }
}
