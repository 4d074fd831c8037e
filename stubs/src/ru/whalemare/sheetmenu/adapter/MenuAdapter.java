/*
 * Stand-in for the SheetMenu library (not served by the registry): the adapter of the sheet's
 * rows, one per menu item (its icon, title and id), reporting taps.
 */
package ru.whalemare.sheetmenu.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ItemHolder> {

    public interface OnItemClick {
        void onItemClick(MenuItem item);
    }

    private final List<MenuItem> menuItems;
    private final OnItemClick onItemClick;

    public MenuAdapter(List<MenuItem> menuItems, OnItemClick onItemClick) {
        this.menuItems = menuItems;
        this.onItemClick = onItemClick;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        float density = parent.getContext().getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        row.setPadding(pad, pad, pad, pad);
        row.setMinHeight((int) (48 * density));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setCompoundDrawablePadding(pad);
        row.setClickable(true);
        row.setFocusable(true);
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        MenuItem item = menuItems.get(position);
        TextView row = (TextView) holder.itemView;
        row.setId(item.getItemId() != 0 ? item.getItemId() : android.view.View.NO_ID);
        row.setText(item.getTitle());
        row.setEnabled(item.isEnabled());
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
        row.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && onItemClick != null) onItemClick.onItemClick(menuItems.get(at));
        });
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
