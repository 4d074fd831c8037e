/*
 * Binding for activity_crud_form that exposes its app bar, toolbar and RecyclerView as final
 * fields. The static inflate and bind overloads all follow one path. The overloads without a
 * component pass DataBindingUtil's default component on to the deprecated ones. Those inflate or
 * bind using this layout's resource id.
 */
package com.velmenia.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.velmenia.mobile.R;

public abstract class ActivityCrudFormBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A subclass supplies the three views in this order; each is assigned once to a final field.
   */
  protected ActivityCrudFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, RecyclerView recyclerview, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.recyclerview = recyclerview;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityCrudFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates under root, attaching only when attachToRoot is true, with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCrudFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCrudFormBinding>inflateInternal(inflater, R.layout.activity_crud_form, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCrudFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Ends in a call with a null root and attachToRoot false, so the caller must attach the
    // returned root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCrudFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCrudFormBinding>inflateInternal(inflater, R.layout.activity_crud_form, null, false, component);
  }

  /**
   * The view must be the root of an activity_crud_form layout, since that layout id is what the
   * base bind is given.
   */
  public static ActivityCrudFormBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCrudFormBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the base bind receiving this layout's resource id.
    return (ActivityCrudFormBinding)bind(component, view, R.layout.activity_crud_form);
  }
}
