/*
 * Gives typed access to the web view of activity_pdf. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.activity_pdf, and each bind overload ends in
 * ViewDataBinding.bind with the same id. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent(), so both styles of call follow one path to
 * ActivityPdfBindingImpl.
 */
package com.velmenia.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velmenia.mobile.R;

/**
 * Binding for activity_pdf: the web view that renders the PDF template.
 */
public abstract class ActivityPdfBinding extends ViewDataBinding {
  @NonNull
  public final WebView webview;

  /**
   * Only ActivityPdfBindingImpl calls this, with the web view it took from its mapped array.
   * _localFieldCount is the number of observable fields the binding watches, which is 0 here.
   */
  protected ActivityPdfBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView webview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webview = webview;
  }

  @NonNull
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Goes through the component overload with the process-wide default component, so callers need
    // not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root. The returned binding's root is
    // still the activity_pdf layout itself.
    return ViewDataBinding.<ActivityPdfBinding>inflateInternal(inflater, R.layout.activity_pdf, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and never attaches, so the caller must place getRoot() into a view
    // tree itself.
    return ViewDataBinding.<ActivityPdfBinding>inflateInternal(inflater, R.layout.activity_pdf, null, false, component);
  }

  /**
   * view must be the root inflated from activity_pdf, since the result is cast to this binding type.
   */
  public static ActivityPdfBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPdfBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the data binding mapper which binding class to build for view.
    return (ActivityPdfBinding)bind(component, view, R.layout.activity_pdf);
  }
}
