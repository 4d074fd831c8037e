/*
 * Binding for the activity_cart_list_items layout, holding one final field for each of its eight
 * views that have an id. The static inflate and bind methods create an instance or attach one to
 * an existing view. The forms without a component pass DataBindingUtil's default component on to
 * the deprecated forms. Those then call inflateInternal or the base bind with this layout's
 * resource id. A concrete subclass supplies the views through the protected constructor.
 */
package com.velmenia.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.velmenia.mobile.R;

public abstract class ActivityCartListItemsBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout2;

  @NonNull
  public final LinearLayout llCartItems;

  @NonNull
  public final TextView nodata;

  @NonNull
  public final RecyclerView recyclerviewAssets;

  @NonNull
  public final RecyclerView recyclerviewComponents;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAssets;

  @NonNull
  public final TextView tvComponents;

  /**
   * Each view is assigned exactly once into a final field, so the views a binding refers to cannot
   * change after construction; the subclass must pass them in this parameter order.
   */
  protected ActivityCartListItemsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout2, LinearLayout llCartItems, TextView nodata,
      RecyclerView recyclerviewAssets, RecyclerView recyclerviewComponents, Toolbar toolbar,
      TextView tvAssets, TextView tvComponents) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout2 = appBarLayout2;
    this.llCartItems = llCartItems;
    this.nodata = nodata;
    this.recyclerviewAssets = recyclerviewAssets;
    this.recyclerviewComponents = recyclerviewComponents;
    this.toolbar = toolbar;
    this.tvAssets = tvAssets;
    this.tvComponents = tvComponents;
  }

  @NonNull
  public static ActivityCartListItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates the layout under root, attaching it only when attachToRoot is true, and uses the
    // default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCartListItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCartListItemsBinding>inflateInternal(inflater, R.layout.activity_cart_list_items, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCartListItemsBinding inflate(@NonNull LayoutInflater inflater) {
    // Ends in a call with a null root and attachToRoot false, so the caller must add the returned
    // root view to a parent itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCartListItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCartListItemsBinding>inflateInternal(inflater, R.layout.activity_cart_list_items, null, false, component);
  }

  /**
   * The view must be the root of an activity_cart_list_items layout, because the base bind is
   * given that layout id.
   */
  public static ActivityCartListItemsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCartListItemsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only because the base bind is asked for this layout's resource id.
    return (ActivityCartListItemsBinding)bind(component, view, R.layout.activity_cart_list_items);
  }
}
