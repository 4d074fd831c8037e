/*
 * Gives typed access to the pull-to-refresh container, the list and the empty text of
 * all_fragment. inflate creates the layout from R.layout.all_fragment and bind wraps a view that
 * is already inflated. Both return AllFragmentBindingImpl, which fills the three final fields
 * once. In that Impl the SwipeRefreshLayout is slot 0, the root, so getRoot() and
 * swipeRefreshLayout are the same view. Overloads without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package com.velmenia.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velmenia.mobile.R;

/**
 * Binding for all_fragment: the pull-to-refresh root, its list and the empty text.
 */
public abstract class AllFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView noData;

  @NonNull
  public final RecyclerView rvAll;

  /**
   * The root of the layout, so it is the view to return from a fragment's onCreateView.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Parameters follow field-name order: noData is slot 2, rvAll slot 1 and swipeRefreshLayout slot
   * 0 in the Impl's array.
   */
  protected AllFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView noData, RecyclerView rvAll, SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noData = noData;
    this.rvAll = rvAll;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public static AllFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Substitutes the default component and delegates.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AllFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated SwipeRefreshLayout is added to root; the binding's
    // root is the SwipeRefreshLayout either way.
    return ViewDataBinding.<AllFragmentBinding>inflateInternal(inflater, R.layout.all_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static AllFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Substitutes the default component for the parentless inflate.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AllFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The layout is returned unattached.
    return ViewDataBinding.<AllFragmentBinding>inflateInternal(inflater, R.layout.all_fragment, null, false, component);
  }

  /**
   * view must be the root inflated from all_fragment, since the result is cast to this binding type.
   */
  public static AllFragmentBinding bind(@NonNull View view) {
    // Binds with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AllFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // R.layout.all_fragment lets the mapper choose the binding class for view.
    return (AllFragmentBinding)bind(component, view, R.layout.all_fragment);
  }
}
