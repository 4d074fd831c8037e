/*
 * Sets ProfileFragment's recyclerView field to the rvProfile view of the given source view when
 * constructed, and unbind later sets that field back to null so the fragment holds no view after
 * teardown.
 */
package com.velmenia.mobile.views.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenia.mobile.R;

public class ProfileFragment_ViewBinding implements Unbinder {
    private ProfileFragment target;

    @UiThread
    public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
        this.target = target;

        // Throws if the id is missing from the layout or the view has another type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvProfile, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfileFragment target = this.target;
        // Clearing target on the next line makes any second unbind call land here and throw, so
        // each binding can be cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
