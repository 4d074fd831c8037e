/*
 * Stand-in for the BottomSheetBuilder library (not served by the registry): collects a title and
 * items (id, title, icon) and builds a BottomSheetMenuDialog listing them, one row per item,
 * reporting the tapped MenuItem. Rows carry the item's id, so they can be found by it. Only the
 * list mode is drawn (the one the app uses).
 */
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetBuilder {

    public static final int MODE_LIST = 0;

    private final Context context;
    private final int theme;
    private final MenuBuilder menu;
    /** Titles (CharSequence) and items (MenuItem) in the order they were added. */
    private final List<Object> rows = new ArrayList<>();
    private int mode = MODE_LIST; // only the list is drawn
    private BottomSheetItemClickListener itemClickListener;

    public BottomSheetBuilder(Context context) {
        this(context, 0);
    }

    public BottomSheetBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
        this.menu = new MenuBuilder(context);
    }

    /**
     * The mode is stored, but createDialog never reads it, so every mode gives the one-column list
     * here; the library lays out MODE_GRID items as a grid instead.
     */
    public BottomSheetBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public BottomSheetBuilder addTitleItem(int title) {
        return addTitleItem(context.getString(title));
    }

    public BottomSheetBuilder addTitleItem(String title) {
        rows.add(title);
        return this;
    }

    public BottomSheetBuilder addItem(int id, String title, int icon) {
        return addItem(id, title, icon == 0 ? null : ContextCompat.getDrawable(context, icon));
    }

    public BottomSheetBuilder addItem(int id, String title, Drawable icon) {
        MenuItem item = menu.add(0, id, menu.size(), title);
        if (icon != null) item.setIcon(icon);
        rows.add(item);
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public BottomSheetMenuDialog createDialog() {
        BottomSheetMenuDialog dialog = theme == 0 ? new BottomSheetMenuDialog(context)
                : new BottomSheetMenuDialog(context, theme);
        dialog.setBottomSheetItemClickListener(itemClickListener);

        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (Object row : rows) {
            TextView view = new TextView(context);
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER_VERTICAL);
            if (row instanceof MenuItem) {
                MenuItem item = (MenuItem) row;
                view.setText(item.getTitle());
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                view.setMinHeight((int) (48 * density));
                view.setCompoundDrawablePadding(pad * 2);
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
                if (item.getItemId() != 0) view.setId(item.getItemId());
                view.setClickable(true);
                view.setOnClickListener(v -> dialog.onItemClick(item));
            } else {
                view.setText((CharSequence) row);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            list.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(scroll);
        return dialog;
    }
}
