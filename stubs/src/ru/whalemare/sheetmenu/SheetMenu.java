/*
 * Stand-in for the SheetMenu library (not served by the registry): a bottom sheet that lists the
 * items of a menu resource under an optional title and reports the tapped item to a
 * MenuItem.OnMenuItemClickListener. Shown with Material's BottomSheetDialog; the rows are a
 * RecyclerView (getAdapter()) whose MenuItems the callers may retitle right after show(): the list
 * is redrawn once the sheet is on screen. Each row carries its menu item's id, so the item can be
 * found and tapped by that id.
 */
package ru.whalemare.sheetmenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.whalemare.sheetmenu.adapter.MenuAdapter;

public class SheetMenu {

    /** Java form of the Kotlin "apply" block: sets the sheet up, returns nothing. */
    public interface Setup {
        void invoke(SheetMenu sheetMenu);
    }

    private int menu;
    private CharSequence title;
    private boolean autoCancel = true;
    private MenuItem.OnMenuItemClickListener click;
    private MenuAdapter adapter;
    private BottomSheetDialog dialog;

    public SheetMenu() {
    }

    public SheetMenu apply(Function1<SheetMenu, Unit> block) {
        block.invoke(this);
        return this;
    }

    public SheetMenu apply(Setup block) {
        block.invoke(this);
        return this;
    }

    public void setMenu(int menu) {
        this.menu = menu;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public void setClick(MenuItem.OnMenuItemClickListener click) {
        this.click = click;
    }

    /** The rows' adapter; it exists once show() has built the sheet. */
    public MenuAdapter getAdapter() {
        return adapter;
    }

    public void show(Context context) {
        List<MenuItem> items = new ArrayList<>();
        if (menu != 0) {
            MenuBuilder builder = new MenuBuilder(context);
            new MenuInflater(context).inflate(menu, builder);
            for (int i = 0; i < builder.size(); i++) {
                if (builder.getItem(i).isVisible()) items.add(builder.getItem(i));
            }
        }

        dialog = new BottomSheetDialog(context);
        adapter = new MenuAdapter(items, item -> {
            if (click != null) click.onMenuItemClick(item);
            if (autoCancel) dialog.dismiss();
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleView.setPadding(pad, pad, pad, pad / 2);
            root.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        dialog.setCancelable(true);
        // Callers retitle the items right after show(): redraw once the sheet is up.
        dialog.setOnShowListener(d -> adapter.notifyDataSetChanged());
        dialog.show();
    }
}
