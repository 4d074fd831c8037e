/*
 * Connects ItemDetail's recyclerView, newItem and toolbar fields to the views with ids rvDetail,
 * newItem and toolbar, and sets them back to null on unbind. The one-argument constructor searches
 * from the activity window's decor view. unbind works once and throws if called again.
 */
package com.velmenia.mobile.views.activities.main;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velmenia.mobile.R;

public class ItemDetail_ViewBinding implements Unbinder {
  private ItemDetail target;

  @UiThread
  public ItemDetail_ViewBinding(ItemDetail target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemDetail_ViewBinding(ItemDetail target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the view is missing or has a different type; the quoted
    // field name appears in that failure message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvDetail, "field 'recyclerView'", RecyclerView.class);
    target.newItem = Utils.findRequiredViewAsType(source, R.id.newItem, "field 'newItem'", FloatingActionButton.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ItemDetail target = this.target;
    // A second unbind finds target null and throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.newItem = null;
    target.toolbar = null;
  }
}
