/*
 * Wires a LoginActivity to its layout. The constructor finds each view by id, casts it and stores
 * it in the activity's fields. It then attaches listeners that pass editor actions and clicks to
 * the activity's handler methods. The three stored views are kept only so unbind can detach those
 * listeners later. unbind must run at most once and only after construction. It clears the
 * activity's fields and listeners and drops the target, so a second call throws.
 */
package com.velmenia.mobile.views.activities.intro;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.velmenia.mobile.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view7f090169;

  private View view7f090109;

  private View view7f0901de;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content can
    // be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.serverURLTextView = Utils.findRequiredViewAsType(source, R.id.serverURLTextView, "field 'serverURLTextView'", TextInputEditText.class);
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.emailTextView, "field 'emailTextView'", TextInputEditText.class);
    // A required lookup fails if the id is absent from the layout. The message names both the
    // field and the handler method that depend on this view.
    view = Utils.findRequiredView(source, R.id.passwordTextView, "field 'passwordTextView' and method 'passwordTextViewOnEditorAction'");
    target.passwordTextView = Utils.castView(view, R.id.passwordTextView, "field 'passwordTextView'", TextInputEditText.class);
    view7f090169 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.passwordTextViewOnEditorAction(p0, p1, p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.lostYourPasswordBtn, "field 'passwordBtn' and method 'lostYourPasswordBtnOnClick'");
    target.passwordBtn = Utils.castView(view, R.id.lostYourPasswordBtn, "field 'passwordBtn'", Button.class);
    view7f090109 = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a fast double tap
    // on the button runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lostYourPasswordBtnOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'submitBtnOnClick'");
    target.submitBtn = Utils.castView(view, R.id.submitBtn, "field 'submitBtn'", Button.class);
    view7f0901de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitBtnOnClick();
      }
    });
    target.splashLayoutHover = Utils.findRequiredViewAsType(source, R.id.splashLayoutHover, "field 'splashLayoutHover'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A null target means unbind already ran, so this turns a repeated call into an explicit
    // error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serverURLTextView = null;
    target.emailTextView = null;
    target.passwordTextView = null;
    target.passwordBtn = null;
    target.submitBtn = null;
    target.splashLayoutHover = null;

    ((TextView) view7f090169).setOnEditorActionListener(null);
    view7f090169 = null;
    view7f090109.setOnClickListener(null);
    view7f090109 = null;
    view7f0901de.setOnClickListener(null);
    view7f0901de = null;
  }
}
