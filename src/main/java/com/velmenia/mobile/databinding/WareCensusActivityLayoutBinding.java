package com.velmenia.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velmenia.mobile.R;
import com.velmenia.mobile.views.widgets.NonSwipeableViewPager;

/**
 * Binding for ware_census_activity_layout: the census screen's app bar with toolbar and tabs, the
 * pager of the census lists, the QR scanner preview, the empty text and the add button.
 */
public abstract class WareCensusActivityLayoutBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout2;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView nodata;

  @NonNull
  public final DecoratedBarcodeView scanner;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final NonSwipeableViewPager viewPager;

  /**
   * The view arguments must stay in this order, because the subclass passes its mapped views by
   * position.
   */
  protected WareCensusActivityLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout2, FloatingActionButton fab, TextView nodata, DecoratedBarcodeView scanner, TabLayout tabs, Toolbar toolbar, NonSwipeableViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout2 = appBarLayout2;
    this.fab = fab;
    this.nodata = nodata;
    this.scanner = scanner;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @NonNull
  public static WareCensusActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WareCensusActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<WareCensusActivityLayoutBinding>inflateInternal(inflater, R.layout.ware_census_activity_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with a null parent and attachToRoot false, so the caller has to attach the returned
   * root itself.
   */
  @NonNull
  public static WareCensusActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WareCensusActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<WareCensusActivityLayoutBinding>inflateInternal(inflater, R.layout.ware_census_activity_layout, null, false, component);
  }

  /**
   * view must be the root inflated from ware_census_activity_layout, since the result is cast to this binding type.
   */
  public static WareCensusActivityLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WareCensusActivityLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (WareCensusActivityLayoutBinding)bind(component, view, R.layout.ware_census_activity_layout);
  }
}
