/*
 * Gives typed access to the signature pad and the done button of activity_signature_view. The
 * inflate overloads create the layout from R.layout.activity_signature_view, and the bind
 * overloads wrap a view that is already inflated. Both end in ActivitySignatureViewBindingImpl,
 * whose constructor fills the two final fields. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.velmenia.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.velmenia.mobile.R;

/**
 * Binding for activity_signature_view: the signature pad and the done button.
 */
public abstract class ActivitySignatureViewBinding extends ViewDataBinding {
  /**
   * Assigned from slot 2 of the mapped views.
   */
  @NonNull
  public final Button done;

  /**
   * Assigned from slot 1 of the mapped views.
   */
  @NonNull
  public final SignaturePad signaturePad;

  /**
   * done comes before signaturePad, following field-name order. This is the reverse of their slots
   * (2 and 1), and the Impl's casts follow the parameter order.
   */
  protected ActivitySignatureViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button done, SignaturePad signaturePad) {
    super(_bindingComponent, _root, _localFieldCount);
    this.done = done;
    this.signaturePad = signaturePad;
  }

  @NonNull
  public static ActivitySignatureViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and delegates.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySignatureViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the layout is added under root. The binding still wraps the inflated
    // RelativeLayout, not root.
    return ViewDataBinding.<ActivitySignatureViewBinding>inflateInternal(inflater, R.layout.activity_signature_view, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySignatureViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Fills in the default component for the parentless inflate.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySignatureViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns an unattached layout; getRoot() must be added to a parent by the caller.
    return ViewDataBinding.<ActivitySignatureViewBinding>inflateInternal(inflater, R.layout.activity_signature_view, null, false, component);
  }

  /**
   * view must be the root inflated from activity_signature_view, since the result is cast to this binding type.
   */
  public static ActivitySignatureViewBinding bind(@NonNull View view) {
    // Uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySignatureViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Passing the layout id lets the mapper build the matching binding class for view.
    return (ActivitySignatureViewBinding)bind(component, view, R.layout.activity_signature_view);
  }
}
