/*
 * Gives typed access to the four id'd views of activity_pick_table_item: the add button, the empty
 * text, the progress bar and the list. Callers get an instance from inflate, which inflates
 * R.layout.activity_pick_table_item, or from bind on a view that is already inflated. Both routes
 * resolve to ActivityPickTableItemBindingImpl, which fills the final fields once in the
 * constructor. Overloads without a component argument substitute
 * DataBindingUtil.getDefaultComponent().
 */
package com.velmenia.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velmenia.mobile.R;

/**
 * Binding for activity_pick_table_item, the list screen shared by the single, multiple and static
 * pickers: the list, its progress and empty text, and the add button.
 */
public abstract class ActivityPickTableItemBinding extends ViewDataBinding {
  /**
   * Final and assigned once, so a binding always refers to the views of the layout instance it was
   * built from.
   */
  @NonNull
  public final FloatingActionButton add;

  @NonNull
  public final TextView noData;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recyclerview;

  /**
   * Parameters follow the order of the field names (add, noData, progress, recyclerview), not the
   * slot order used in the Impl. A new view must therefore be inserted at its matching place in
   * both places. The local field count passed by the Impl is 0.
   */
  protected ActivityPickTableItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton add, TextView noData, ProgressBar progress, RecyclerView recyclerview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.add = add;
    this.noData = noData;
    this.progress = progress;
    this.recyclerview = recyclerview;
  }

  @NonNull
  public static ActivityPickTableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so this call behaves like the component overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPickTableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root gives the layout its parent parameters and, when attachToRoot is true, becomes its
    // parent. The binding's root is the inflated RelativeLayout either way.
    return ViewDataBinding.<ActivityPickTableItemBinding>inflateInternal(inflater, R.layout.activity_pick_table_item, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPickTableItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component to the parentless overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPickTableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching; the caller must add getRoot() to a window
    // or view group itself.
    return ViewDataBinding.<ActivityPickTableItemBinding>inflateInternal(inflater, R.layout.activity_pick_table_item, null, false, component);
  }

  /**
   * view must be the root inflated from activity_pick_table_item, since the result is cast to this binding type.
   */
  public static ActivityPickTableItemBinding bind(@NonNull View view) {
    // Binds with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPickTableItemBinding bind(@NonNull View view, @Nullable Object component) {
    // R.layout.activity_pick_table_item tells the mapper which binding class to construct for
    // view.
    return (ActivityPickTableItemBinding)bind(component, view, R.layout.activity_pick_table_item);
  }
}
