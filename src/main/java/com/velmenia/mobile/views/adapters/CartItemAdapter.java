/*
 * Shows cart tiles in a RecyclerView, each row with a code, a title and a right-side swipe that
 * reveals a delete control, and filters rows by title. The visible list is the one passed in,
 * which the adapter edits in place, while allData keeps every tile so a search can narrow the list
 * and later restore it. Deleting a row drops the tile from both lists and from the Session cart,
 * then notifies the OnCartItemDeleted listener.
 */
package com.velmenia.mobile.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.velmenia.mobile.R;
import com.velmenia.mobile.interfaces.OnCartItemDeleted;
import com.velmenia.mobile.models.TileNew;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.fonts.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.MyViewHolder> {
    /**
     * Caller's list, rewritten in place by search and delete; binding and getItemCount read it.
     */
    private List<TileNew> tiles;
    private OnCartItemDeleted view;
    /**
     * Every cart tile whatever the search term; copied from tiles at construction and refilled by
     * search if it becomes empty.
     */
    private List<TileNew> allData;
    /**
     * Scratch list reused by each search to gather matches before they replace tiles.
     */
    private List<TileNew> filteredTiles;

    public CartItemAdapter(List<TileNew> tiles, OnCartItemDeleted view) {
        this.tiles = tiles;
        this.view = view;
        allData = new ArrayList<>();
        filteredTiles = new ArrayList<>();
        allData.addAll(tiles);
    }

    // Filters the shown tiles by title; an empty term restores the full list.
    public synchronized void search(String searchTerm) {
        if (allData.size() == 0) {
            allData.addAll(tiles);
        }
        // searchTerm must not be null, or equals throws.
        if (searchTerm.equals("")) {
            tiles.clear();
            tiles.addAll(allData);
            notifyDataSetChanged();
        } else {
            if (searchTerm.length() == 1) {
                if (allData.size() == 0) {
                    allData.addAll(tiles);
                }
            }
            filteredTiles.clear();
            for (TileNew tileNew : allData) {
                // Case-insensitive substring match: term "Ab" keeps a tile titled "Slab", since
                // "ab" occurs in "slab".
                if (tileNew.getF_title().toLowerCase().contains(searchTerm.toLowerCase())) {
                    filteredTiles.add(tileNew);
                }
            }
            tiles.clear();
            tiles.addAll(filteredTiles);
            notifyDataSetChanged();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public IconTextView itvFCode, itvFTitle;
        public SwipeLayout swipeLayout;
        public View delete;

        public MyViewHolder(View view) {
            super(view);
            itvFCode = (IconTextView) view.findViewById(R.id.itvFcode);
            itvFTitle = (IconTextView) view.findViewById(R.id.itvFTitle);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            delete = view.findViewById(R.id.delete);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_items_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Closing via post resets a recycled row that was left swiped open.
        holder.swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                holder.swipeLayout.close();
            }
        });

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.setLeftSwipeEnabled(false);
        holder.swipeLayout.setRightSwipeEnabled(true);
        holder.swipeLayout.setClickToClose(true);

        // Binds the row's child tagged "RIGHT" to the right drag edge, so swiping left reveals it.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.itemView.findViewWithTag("RIGHT"));
        // Captured here so the delete handler removes this object even if positions shift before
        // the click.
        final TileNew tile = tiles.get(position);

        holder.itvFCode.setText(tile.getF_code());
        holder.itvFTitle.setText(tile.getF_title());

        holder.delete.setOnClickListener(v -> {
            holder.swipeLayout.close(false);
            tiles.remove(tile);
            // Removing from allData as well keeps a later search or empty term from bringing the
            // deleted tile back.
            allData.remove(tile);
            Session.removeFromCart(tile);
            if (view != null) {
                view.OnCartItemDeleted();
            }
        });
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }
}
