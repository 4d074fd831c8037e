/*
 * Binds ServerActivity's URL field, submit and QR buttons and splash overlay by id. It routes the
 * two buttons' clicks to submitBtnOnClick and qrBtnOnClick through debouncing listeners. The
 * button views are kept so unbind can remove those listeners. unbind also nulls the activity's
 * fields and drops the target, and a second call throws IllegalStateException.
 */
package com.velmenia.mobile.views.activities.intro;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.velmenia.mobile.R;

public class ServerActivity_ViewBinding implements Unbinder {
  private ServerActivity target;

  private View view7f0901de;

  private View view7f090179;

  @UiThread
  public ServerActivity_ViewBinding(ServerActivity target) {
    // Uses the window's decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServerActivity_ViewBinding(final ServerActivity target, View source) {
    this.target = target;

    View view;
    target.serverURLTextView = Utils.findRequiredViewAsType(source, R.id.serverURLTextView, "field 'serverURLTextView'", TextInputEditText.class);
    // Fails if the id is missing, naming both the field and the handler that depend on it.
    view = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'submitBtnOnClick'");
    target.submitBtn = Utils.castView(view, R.id.submitBtn, "field 'submitBtn'", Button.class);
    view7f0901de = view;
    // Debouncing ignores clicks arriving in quick succession, which keeps a fast double tap from
    // running submitBtnOnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitBtnOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.qrBtn, "field 'qrBtn' and method 'qrBtnOnClick'");
    target.qrBtn = Utils.castView(view, R.id.qrBtn, "field 'qrBtn'", Button.class);
    view7f090179 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qrBtnOnClick();
      }
    });
    target.splashLayoutHover = Utils.findRequiredViewAsType(source, R.id.splashLayoutHover, "field 'splashLayoutHover'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServerActivity target = this.target;
    // unbind can run only once; the cleared target records that it has already happened.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serverURLTextView = null;
    target.submitBtn = null;
    target.qrBtn = null;
    target.splashLayoutHover = null;

    // The views held here let the listeners be removed after the activity's fields are nulled.
    view7f0901de.setOnClickListener(null);
    view7f0901de = null;
    view7f090179.setOnClickListener(null);
    view7f090179 = null;
  }
}
