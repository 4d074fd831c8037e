/*
 * Fills the six view fields of a WizardTile from its inflated layout and clears them again.
 * Binding happens in the constructor, and unbind, called at most once afterward, drops the
 * references.
 */
package com.velmenia.mobile.views.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;
import com.velmenia.mobile.utils.fonts.widget.IconTextView;

public class WizardTile_ViewBinding implements Unbinder {
  private WizardTile target;

  public WizardTile_ViewBinding(WizardTile target) {
    // WizardTile is itself a View, so the tile also serves as the view in which the ids are
    // searched.
    this(target, target);
  }

  public WizardTile_ViewBinding(WizardTile target, View source) {
    this.target = target;

    // Every lookup throws if the id is missing or the view found has another type, so wizard_tile
    // must contain all six ids.
    target.tileContainer = Utils.findRequiredViewAsType(source, R.id.tileContainer, "field 'tileContainer'", RelativeLayout.class);
    target.tileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'tileTitle'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.iconTextView = Utils.findRequiredViewAsType(source, R.id.iconTextView, "field 'iconTextView'", IconTextView.class);
    target.tileBtn = Utils.findRequiredViewAsType(source, R.id.tileBtn, "field 'tileBtn'", Button.class);
  }

  @Override
  public void unbind() {
    WizardTile target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tileContainer = null;
    target.tileTitle = null;
    target.description = null;
    target.imageView = null;
    target.iconTextView = null;
    target.tileBtn = null;
  }
}
