/*
 * Turns a layout resource id and its inflated root view into the matching generated binding, and
 * maps root tags back to layout ids. getDataBinder first converts the resource id to a small local
 * code through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the root's tag names the same layout
 * before constructing the binding. getLayoutId reads the reverse table in InnerLayoutIdLookup and
 * convertBrIdToString reads InnerBrLookup. Those tables live in nested classes, so they are filled
 * only on first use.
 */
package com.velmenia.mobile;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velmenia.mobile.databinding.ActivityCartListItemsBindingImpl;
import com.velmenia.mobile.databinding.ActivityCrudFormBindingImpl;
import com.velmenia.mobile.databinding.ActivityPdfBindingImpl;
import com.velmenia.mobile.databinding.ActivityPickTableItemBindingImpl;
import com.velmenia.mobile.databinding.ActivitySignatureViewBindingImpl;
import com.velmenia.mobile.databinding.AllFragmentBindingImpl;
import com.velmenia.mobile.databinding.WareCensusActivityLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each bound layout of the app to its binding class. A layout's root carries the tag
 * "layout/<name>_0", which is checked before the binding is made.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * id is not a bound layout.
   */
  private static final int LAYOUT_ACTIVITYCARTLISTITEMS = 1;

  private static final int LAYOUT_ACTIVITYCRUDFORM = 2;

  private static final int LAYOUT_ACTIVITYPDF = 3;

  private static final int LAYOUT_ACTIVITYPICKTABLEITEM = 4;

  private static final int LAYOUT_ACTIVITYSIGNATUREVIEW = 5;

  private static final int LAYOUT_ALLFRAGMENT = 6;

  private static final int LAYOUT_WARECENSUSACTIVITYLAYOUT = 7;

  // Resource layout id -> one of the constants above (0 for a layout without bindings).
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    // A new bound layout needs an entry here, a new code, a case in getDataBinder and a tag in
    // InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_cart_list_items, LAYOUT_ACTIVITYCARTLISTITEMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_crud_form, LAYOUT_ACTIVITYCRUDFORM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pdf, LAYOUT_ACTIVITYPDF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pick_table_item, LAYOUT_ACTIVITYPICKTABLEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_signature_view, LAYOUT_ACTIVITYSIGNATUREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.all_fragment, LAYOUT_ALLFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ware_census_activity_layout, LAYOUT_WARECENSUSACTIVITYLAYOUT);
  }

  /**
   * Example: R.layout.activity_pdf gives code 3, and the root tag must equal
   * "layout/activity_pdf_0" to build ActivityPdfBindingImpl. Another tag throws
   * IllegalArgumentException, and an unknown layout id returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Rejecting a null tag before the switch leaves each case only the equals check against its
      // own tag.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCARTLISTITEMS: {
          // Calling equals on the literal lets a tag of any type be compared; a non-String tag
          // fails the match and throws below.
          if ("layout/activity_cart_list_items_0".equals(tag)) {
            return new ActivityCartListItemsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cart_list_items is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCRUDFORM: {
          if ("layout/activity_crud_form_0".equals(tag)) {
            return new ActivityCrudFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_crud_form is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPDF: {
          if ("layout/activity_pdf_0".equals(tag)) {
            return new ActivityPdfBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pdf is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPICKTABLEITEM: {
          if ("layout/activity_pick_table_item_0".equals(tag)) {
            return new ActivityPickTableItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pick_table_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNATUREVIEW: {
          if ("layout/activity_signature_view_0".equals(tag)) {
            return new ActivitySignatureViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signature_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ALLFRAGMENT: {
          if ("layout/all_fragment_0".equals(tag)) {
            return new AllFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for all_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_WARECENSUSACTIVITYLAYOUT: {
          if ("layout/ware_census_activity_layout_0".equals(tag)) {
            return new WareCensusActivityLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ware_census_activity_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, so a layout without bindings yields null instead of an
    // exception.
    return null;
  }

  /** None of the app's bound layouts is a merge layout, so several roots never map to a binding. */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/all_fragment_0" gives R.layout.all_fragment, while any tag not in the table
    // gives 0; the null check comes before unboxing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only BR._all (0) has a name; any other id gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /** The app uses no binding adapters of other modules, so it depends on no other mapper. */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    return new ArrayList<DataBinderMapper>(0);
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(BR._all, "_all");
    }
  }

  /**
   * Each key must equal the literal compared in getDataBinder, or getLayoutId and getDataBinder
   * disagree about a layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_cart_list_items_0", R.layout.activity_cart_list_items);
      sKeys.put("layout/activity_crud_form_0", R.layout.activity_crud_form);
      sKeys.put("layout/activity_pdf_0", R.layout.activity_pdf);
      sKeys.put("layout/activity_pick_table_item_0", R.layout.activity_pick_table_item);
      sKeys.put("layout/activity_signature_view_0", R.layout.activity_signature_view);
      sKeys.put("layout/all_fragment_0", R.layout.all_fragment);
      sKeys.put("layout/ware_census_activity_layout_0", R.layout.ware_census_activity_layout);
    }
  }
}
