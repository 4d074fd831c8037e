/*
 * Looks up ResetPasswordActivity's email and username fields and its two buttons by id, casts them
 * and stores them in the activity's fields. No listeners are attached here, because the activity
 * sets its own in initForm. unbind nulls those fields and the target once, and a second call
 * throws IllegalStateException.
 */
package com.velmenia.mobile.views.activities.intro;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.velmenia.mobile.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    // Searches from the window's decor view, so the activity's whole content is covered.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target, View source) {
    this.target = target;

    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.emailTextView, "field 'emailTextView'", TextInputEditText.class);
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.usernameTextView, "field 'usernameTextView'", TextInputEditText.class);
    target.passwordBtn = Utils.findRequiredViewAsType(source, R.id.lostYourPasswordBtn, "field 'passwordBtn'", Button.class);
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.submitBtn, "field 'submitBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // The cleared target records that unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailTextView = null;
    target.usernameTextView = null;
    target.passwordBtn = null;
    target.submitBtn = null;
  }
}
