/*
 * Connects OCRScan's annotated fields to their views by id, and wires the scan button's clicks to
 * takePicture. A DebouncingOnClickListener forwards each click, and unbind clears every field and
 * detaches that listener.
 */
package com.velmenia.mobile.views.activities.form;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class OCRScan_ViewBinding implements Unbinder {
  private OCRScan target;

  /**
   * The button view is kept here so that unbind can remove its click listener after the target's
   * fields have been cleared.
   */
  private View scanTextButtonView;

  public OCRScan_ViewBinding(OCRScan target) {
    this(target, target.getWindow().getDecorView());
  }

  public OCRScan_ViewBinding(final OCRScan target, View source) {
    this.target = target;

    View view;
    target.surfaceContainer = Utils.findRequiredViewAsType(source, R.id.surfaceContainer, "field 'surfaceContainer'", FrameLayout.class);
    target.cropArea = Utils.findRequiredViewAsType(source, R.id.cropArea, "field 'cropArea'", FrameLayout.class);
    // findRequiredView and castView are used separately because this one view serves both as a
    // field and as the click source.
    view = Utils.findRequiredView(source, R.id.scanTextButton, "field 'scanTextButton' and method 'takePicture'");
    target.scanTextButton = Utils.castView(view, R.id.scanTextButton, "field 'scanTextButton'", Button.class);
    scanTextButtonView = view;
    // The debouncing listener ignores a click that arrives while an earlier click is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.takePicture();
      }
    });
    target.dummyView = Utils.findRequiredView(source, R.id.dummyView, "field 'dummyView'");
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    OCRScan target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceContainer = null;
    target.cropArea = null;
    target.scanTextButton = null;
    target.dummyView = null;
    target.constraintLayout = null;

    // Detaching the listener drops the click path to takePicture once the activity is unbound.
    scanTextButtonView.setOnClickListener(null);
    scanTextButtonView = null;
  }
}
