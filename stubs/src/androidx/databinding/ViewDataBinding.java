/*
 * Stand-in for the data-binding runtime library (androidx.databinding:databinding-runtime), not
 * served: the base class of the generated *Binding / *BindingImpl classes. It finds the bound views
 * of an inflated layout (mapBindings), keeps the binding on its root view, and runs the subclass's
 * executeBindings once per requested rebind, on the main thread.
 *
 * Only what the app's generated classes call is here: their layouts have no variables, observed
 * fields or included bound layouts.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding implements ViewBinding {

    /** Tag prefix of a bound view without id in a compiled layout: "binding_3" is slot 3. */
    private static final String BINDING_TAG_PREFIX = "binding_";

    /** Tag prefix of a bound layout's root: "layout/activity_pdf_0" is slot 0. */
    private static final String LAYOUT_TAG_PREFIX = "layout";

    /** Name of the app's id resource (an `<item type="id">`) under which a root keeps its binding. */
    private static final String TAG_KEY_NAME = "dataBinding";

    /** The resolved id of TAG_KEY_NAME; -1 until looked up, 0 if the app has no such id. */
    private static int sTagKey = -1;

    private final View mRoot;

    protected final DataBindingComponent mBindingComponent;

    private final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());

    /** True from requestRebind until the posted rebind runs. */
    private boolean mPendingRebind;

    /** True while executeBindings runs, so a rebind requested meanwhile is posted, not nested. */
    private boolean mIsExecutingPendingBindings;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    /**
     * localFieldCount is the number of observable fields the layout's expressions watch. No layout
     * of this app watches any (every Impl passes 0), so nothing is registered for them.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = checkAndCastToBindingComponent(bindingComponent);
        mRoot = root;
    }

    /** Sets a layout variable by its BR id; false if the layout has no such variable. */
    public abstract boolean setVariable(int variableId, @Nullable Object value);

    /** Marks every expression dirty and requests a rebind. */
    public abstract void invalidateAll();

    /** True while some expression waits to be written to its view. */
    public abstract boolean hasPendingBindings();

    /** Called when observable localFieldId changed; true if that needs a rebind. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Writes the dirty expressions to their views and clears the dirty flags. */
    protected abstract void executeBindings();

    /** Runs the pending bindings now, on the calling (main) thread. */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Schedules one executePendingBindings on the main looper; repeated requests coalesce. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        mUIThreadHandler.post(mRebindRunnable);
    }

    @NonNull
    @Override
    public View getRoot() {
        return mRoot;
    }

    /** Keeps this binding on the layout's root, where getBinding finds it. */
    protected void setRootTag(View view) {
        int key = tagKey(view);
        if (key != 0) {
            view.setTag(key, this);
        } else {
            view.setTag(this);
        }
    }

    /** The binding kept on view by setRootTag, or null. */
    @Nullable
    static ViewDataBinding getBinding(@Nullable View view) {
        if (view == null) {
            return null;
        }
        int key = tagKey(view);
        Object tag = key != 0 ? view.getTag(key) : view.getTag();
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    /**
     * View.setTag(key, ..) takes only ids of an application package, so the key is the app's own
     * id "dataBinding" (res/values/databinding.xml), looked up by name once.
     */
    private static int tagKey(View view) {
        if (sTagKey == -1) {
            sTagKey = view.getResources().getIdentifier(TAG_KEY_NAME, "id", view.getContext().getPackageName());
        }
        return sTagKey;
    }

    /**
     * Collects the bound views of the layout under root into an array of numBindings slots: the
     * root (tag "layout/<name>_N") in slot N, each view tagged "binding_N" in slot N, and each view
     * whose id viewsWithIds maps to a slot in that slot. Views already holding a binding are left
     * out, as are their children.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object objTag = view.getTag();
        String tag = objTag instanceof String ? (String) objTag : null;
        int index = -1;
        if (isRoot && tag != null && tag.startsWith(LAYOUT_TAG_PREFIX)) {
            index = parseTagInt(tag, tag.lastIndexOf('_') + 1);
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
            index = parseTagInt(tag, BINDING_TAG_PREFIX.length());
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                mapBindings(viewGroup.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    /** The decimal number at the end of tag from start, or -1 if there is none. */
    private static int parseTagInt(String tag, int start) {
        if (start <= 0 || start >= tag.length()) {
            return -1;
        }
        int result = 0;
        for (int i = start; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            result = result * 10 + (c - '0');
        }
        return result;
    }

    /** Used by the generated *Binding.inflate methods. */
    protected static <T extends ViewDataBinding> T inflateInternal(@NonNull LayoutInflater inflater, int layoutId,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                checkAndCastToBindingComponent(bindingComponent));
    }

    /** Used by the generated *Binding.bind methods. */
    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(checkAndCastToBindingComponent(bindingComponent), view, layoutId);
    }

    private static DataBindingComponent checkAndCastToBindingComponent(Object bindingComponent) {
        if (bindingComponent == null) {
            return null;
        }
        if (!(bindingComponent instanceof DataBindingComponent)) {
            throw new IllegalArgumentException("The provided bindingComponent parameter must be an instance of DataBindingComponent.");
        }
        return (DataBindingComponent) bindingComponent;
    }

    /**
     * Where a layout includes other bound layouts. No layout of this app does (every Impl passes
     * null), so the type only carries that null.
     */
    public static class IncludedLayouts {
        private IncludedLayouts() {
        }
    }
}
