/*
 * Stand-in for the data-binding runtime library (androidx.databinding:databinding-runtime), not
 * served: maps a layout id (or a root view's "layout/<name>_0" tag) to the binding class of that
 * layout. The app's generated mapper, com.velmenia.mobile.DataBinderMapperImpl, implements it.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    /** The binding of the layout whose root is view, or null if this mapper does not know layoutId. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** The binding of a merge layout whose top-level views are views, or null if unknown. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** The layout id for a root tag such as "layout/activity_pdf_0", or 0 if unknown. */
    public abstract int getLayoutId(String tag);

    /** The name of a BR variable id, or null if unknown. */
    public abstract String convertBrIdToString(int id);

    /** Mappers of the modules this one depends on; MergedDataBinderMapper adds them too. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
