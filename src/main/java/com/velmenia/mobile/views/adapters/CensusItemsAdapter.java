/*
 * Shows census items, held as JSON objects, in a RecyclerView list with five text cells per row
 * and two swipe actions that change each item's inventory status. The census layout mask, keyed by
 * column index, decides which field each cell shows, how it is rendered, which fields are searched
 * and which fields sort the list. Two lists are kept: allData holds every item, and children holds
 * the items on screen after a search. Both lists share the same object references and are sorted
 * together whenever items are added, removed or replaced. Swipe actions write fc_inventory_status
 * and fc_inventory_timestamp straight into the shown object, then ask the hosting
 * WareCensusActivity to refresh its lists.
 */
package com.velmenia.mobile.views.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.swipe.SwipeLayout;
import com.velmenia.mobile.R;
import com.velmenia.mobile.models.CrudLayoutMaskOptions;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.LayoutMask;
import com.velmenia.mobile.models.WareCensus;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.fonts.widget.IconTextView;
import com.velmenia.mobile.views.activities.form.WareCensusActivity;
import com.velmenia.mobile.views.activities.form.WareForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row data lives in JSON objects rather than typed models, so every cell, search field and sort
 * key is resolved through the census layout mask's f_bind names at runtime.
 */
public class CensusItemsAdapter extends RecyclerView.Adapter<CensusItemsAdapter.MyViewHolder>{
    private static int ASSETS = 1;
    private static int TASK_ID = 10;
    private static int MATERIAL = 3;
    private static int FILES_AND_LINKS = 5;

    /**
     * Request code used when WareForm is started for an item in status 5, so the host activity can
     * tell that result apart from others.
     */
    public static final int NEW_FORM_WARE_OVERRIDE = 333;

    /**
     * The list on screen, and the same instance the caller passed in; add, delete and search
     * change the caller's list, and getItems returns it as is.
     */
    private ArrayList<JSONObject> children;
    /**
     * Every item regardless of the search query; search filters from this list, and an empty query
     * copies it back into children.
     */
    private ArrayList<JSONObject> allData;
    /**
     * Scratch list that search fills with matches before copying them into children.
     */
    private ArrayList<JSONObject> filteredChildren;
    private WareCensus.WareCensusContent census;
    /**
     * Built on the first non-empty search and then reused, so later changes to which mask columns
     * are searchable are not picked up.
     */
    private ArrayList<String> searchableFields;
    /**
     * Column index to f_bind for every mask column with f_sort set; the comparator reads it, so it
     * must be filled before sorting.
     */
    private HashMap<Integer, String> sortingMap;
    private JSONComparator jsonComparator;
    /**
     * Set to the row's object just before WareForm is started for a status 5 item.
     */
    private JSONObject currentWareOverride;

    private boolean enableSelection = false;
    private ArrayList<Integer> selecteds = new ArrayList<>();

    /**
     * Holds the five cells and the two swipe action views of one row; the ids must exist in
     * census_five_items_list_item or the fields stay null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public IconTextView one, two, three, four, five;
        public SwipeLayout swipeLayout;
        public View action1, action2;
        public TextView action1Text, action2Text;


        public MyViewHolder(View view) {
            super(view);
            one = (IconTextView) view.findViewById(R.id.one);
            two = (IconTextView) view.findViewById(R.id.two);
            three = (IconTextView) view.findViewById(R.id.three);
            four = (IconTextView) view.findViewById(R.id.four);
            five = (IconTextView) view.findViewById(R.id.five);

            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);

            action1 = view.findViewById(R.id.action_1);
            action2 = view.findViewById(R.id.action_2);

            action1Text =  (TextView) view.findViewById(R.id.action_1_text);
            action2Text =  (TextView) view.findViewById(R.id.action_2_text);

        }
    }

    /**
     * Keeps the given list itself as the shown list and copies its references into allData, so
     * both lists point at the same JSON objects.
     */
    public CensusItemsAdapter(ArrayList<JSONObject> children, WareCensus.WareCensusContent census) {
        this.children = children;
        this.census = census;

        allData = new ArrayList<>();
        filteredChildren = new ArrayList<>();

        allData.addAll(children);
    }

    /**
     * The object goes into the shown list whether or not it matches an active search query, then
     * both lists are re-sorted before the redraw.
     */
    public void add(JSONObject object) {
        children.add(object);
        allData.add(object);

        sort();

        notifyDataSetChanged();
    }

    /**
     * remove matches by object reference, since JSONObject does not override equals, so the caller
     * must pass the same instance that is in the lists.
     */
    public void delete(JSONObject object) {
        children.remove(object);
        allData.remove(object);

        sort();

        notifyDataSetChanged();
    }

    /**
     * Finds the old entry by comparing each item's full JSON text with stringObj, so stringObj
     * must be the exact text the item had; every match in either list is swapped.
     */
    public void replace(JSONObject object, String stringObj) {
        for(int i = 0; i < children.size(); i++) {
            if(children.get(i).toString().equals(stringObj)) {
                children.set(i, object);
                notifyDataSetChanged();
            }
        }
        for(int i = 0; i < allData.size(); i++) {
            if(allData.get(i).toString().equals(stringObj)) {
                allData.set(i, object);
                notifyDataSetChanged();
            }
        }

        // Sorting runs after the notifications, so the new order shows on the next redraw.
        sort();
    }

    public boolean isEnableSelection() {
        return enableSelection;
    }

    public void setEnableSelection(boolean enableSelection) {
        this.enableSelection = enableSelection;
        notifyDataSetChanged();
    }

    public List<JSONObject> getItems() {
        return children;
    }

    /**
     * Case-insensitive substring search over the searchable mask fields: the query "Ab" matches an
     * item whose field is "cable". Matches keep their order in allData.
     */
    public synchronized void search(String query) {
        // Refills allData from children when it is empty, for example when the adapter started
        // with an empty list that was filled later.
        if (allData.size() == 0)
           allData.addAll(children);

        // An empty query restores the full list and skips filtering.
        if(query.equals("")) {
            children.clear();
            children.addAll(allData);
            notifyDataSetChanged();
            return;
        }
        if(query.length() == 1 && allData.size() == 0) {
            allData.addAll(children);
        }

        filteredChildren.clear();

        // Only mask columns with f_searchable and a non-empty f_bind are added.
        if (searchableFields == null) {
            searchableFields = new ArrayList<>();
            for (Integer key : census.getCensus().getLayout_mask().keySet()) {
                String no_coded_name = getSearchableField(key);
                if (no_coded_name != null && !no_coded_name.equals(""))
                    searchableFields.add(no_coded_name);
            }
        }

        for (JSONObject object : allData) {
            for (String field : searchableFields) {
                // Items without the field are skipped for that field; the break stops at the first
                // matching field so an item is added once.
                if (object.has(field)) {
                    if (object.optString(field).toLowerCase().contains(query.toLowerCase())) {
                        filteredChildren.add(object);
                        break;
                    }
                }
            }
        }

        children.clear();
        children.addAll(filteredChildren);

        notifyDataSetChanged();
    }

    /**
     * Returns the bound field name of the mask column at index when that column is searchable,
     * otherwise null.
     */
    private String getSearchableField(int index) {
        if (census.getCensus().getLayout_mask().containsKey(index)) {
            if (census.getCensus().getLayout_mask().get(index).isF_searchable()) {
                return census.getCensus().getLayout_mask().get(index).getF_bind();
            }
        }

        return null;
    }

    /**
     * Rebuilds sortingMap from the layout mask and also stores it in the field; a null mask yields
     * an empty map, and then the comparator treats every pair as equal.
     */
    private HashMap<Integer, String> getSortingFields() {
        sortingMap = new HashMap<>();

        if (census.getCensus().getLayout_mask() == null)
            return sortingMap;

        for (Integer key : census.getCensus().getLayout_mask().keySet()) {
            if (census.getCensus().getLayout_mask().get(key).getF_sort() != null)
                sortingMap.put(key, census.getCensus().getLayout_mask().get(key).getF_bind());
        }

        return sortingMap;
    }

    /**
     * Comparator and sort map are made on first use only, so the sort columns are read from the
     * mask once.
     */
    private void sort() {
        if (jsonComparator == null)
            jsonComparator = new JSONComparator();

        if (sortingMap == null)
            getSortingFields();

        // Collections.sort is stable, so items that compare equal keep their relative order.
        Collections.sort(allData, jsonComparator);
        Collections.sort(children, jsonComparator);
    }

    /**
     * Writes assetStatusResult into fc_task_issue of every item whose full JSON text equals a
     * selected ware, across all three lists. An item is matched only if it has not changed since
     * the selection was taken.
     */
    public void bulkAction(HashMap<Integer, JSONObject> selectedWares, int assetStatusResult) {
        Iterator<Integer> iterator  = selectedWares.keySet().iterator();

        while(iterator.hasNext()) {
            int key = iterator.next();
            JSONObject ware = selectedWares.get(key);

            for(JSONObject item : children) {
                if(item.toString().equals(ware.toString())) {
                    try {
                        item.put("fc_task_issue", assetStatusResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            for(JSONObject item : allData) {
                if(item.toString().equals(ware.toString())) {
                    try {
                        item.put("fc_task_issue", assetStatusResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            for(JSONObject item : filteredChildren) {
                if(item.toString().equals(ware.toString())) {
                    try {
                        item.put("fc_task_issue", assetStatusResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs once per selected key, so the selection is cleared and the list redrawn after
            // each ware.
            selecteds.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.census_five_items_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Posted so the close runs after layout; a recycled row that was left open then shows
        // closed.
        holder.swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                holder.swipeLayout.close();
            }
        });

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        holder.swipeLayout.setLeftSwipeEnabled(true);
        holder.swipeLayout.setRightSwipeEnabled(true);
        holder.swipeLayout.setClickToClose(true);

        // The drag views are found by the tags LEFT and RIGHT in the row layout.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.itemView.findViewWithTag("LEFT"));
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.itemView.findViewWithTag("RIGHT"));

        // position indexes the shown list, so after a search it refers to the filtered items.
        JSONObject ware = children.get(position);

        CrudLayoutMaskOptions options = null;

        for (Integer aux_key : census.getCensus().getLayout_mask().keySet()) {
            int key = aux_key;
            if (census.getCensus().getLayout_mask().get(key).getF_type() != null) {
                if (census.getCensus().getLayout_mask().get(key).getF_type() != null) {
                    if (census.getCensus().getLayout_mask().get(key).getF_type().equals("ICON")) {
                        if (census.getCensus().getLayout_mask().get(key).getF_bind().equals("fc_task_issue")) {
                            break;
                        }
                    }
                }
            }
        }

        // Finds the options of the mask column bound to fc_inventory_status; when several match
        // the last one wins, and when none does options stays null.
        for (Integer aux_key : census.getCensus().getLayout_mask().keySet()) {
            int key = aux_key;
            if (census.getCensus().getLayout_mask().get(key).getF_bind().equals("fc_inventory_status")) {
                options = census.getCensus().getLayout_mask().get(key).getF_options();
            }
        }

        // With no label map, each status labels itself: status 3 is shown as the translation of
        // "3".
        if(options != null) {
            if (options.getMap() == null) {
                HashMap<String, String> map = new HashMap<>();

                map.put("1", "1");
                map.put("2", "2");
                map.put("3", "3");
                map.put("4", "4");
                map.put("5", "5");
                map.put("6", "6");

                options.setMap(map);
            }
        }

        // Swipe actions depend on the current inventory status; integer tags are target statuses
        switch(ware.optInt("fc_inventory_status")) {
            // Unchecked items can go to status 2 or 3; each action's integer tag is the status it
            // will set, and its colour and label come from that status's entry in the options.
            case 1:
                holder.action1.setVisibility(View.VISIBLE);
                holder.action2.setVisibility(View.VISIBLE);

                holder.action1.setBackgroundColor(Color.parseColor(Utils.normalizeThreeLetterColor((String) options.getColor().get("2"))));
                holder.action2.setBackgroundColor(Color.parseColor(Utils.normalizeThreeLetterColor((String) options.getColor().get("3"))));

                holder.action1.setTag(2);
                holder.action2.setTag(3);

                holder.action1Text.setText(Language.getInstance().translate((String) options.getMap().get("2")));
                holder.action2Text.setText(Language.getInstance().translate((String) options.getMap().get("3")));

                break;
            // Status 2 offers only the move to 3.
            case 2:
                holder.action1.setVisibility(View.VISIBLE);
                holder.action2.setVisibility(View.GONE);

                holder.action1.setBackgroundColor(Color.parseColor(Utils.normalizeThreeLetterColor((String) options.getColor().get("3"))));

                holder.action1Text.setText(Language.getInstance().translate((String) options.getMap().get("3")));

                holder.action1.setTag(3);
                holder.action2.setTag("discard");

                break;
            // Status 3 offers only the move back to 2; action2 is hidden and its tag is not set
            // here.
            case 3:
                holder.action1.setVisibility(View.VISIBLE);
                holder.action2.setVisibility(View.GONE);

                holder.action1.setBackgroundColor(Color.parseColor(Utils.normalizeThreeLetterColor((String) options.getColor().get("2"))));

                holder.action1Text.setText(Language.getInstance().translate((String) options.getMap().get("2")));

                holder.action1.setTag(2);

                break;
            // Status 4 offers the move to 6 or deleting the item.
            case 4:
                holder.action1.setVisibility(View.VISIBLE);
                holder.action2.setVisibility(View.VISIBLE);

                holder.action1.setBackgroundColor(Color.parseColor(Utils.normalizeThreeLetterColor((String) options.getColor().get("6"))));
                holder.action2.setBackgroundColor(ContextCompat.getColor(holder.action2.getContext(), R.color.light_red));

                holder.action1Text.setText(Language.getInstance().translate((String) options.getMap().get("6")));
                holder.action2Text.setText(Language.getInstance().translate("Discard"));

                holder.action1.setTag(6);
                holder.action2.setTag("discard");

                break;
            // Status 5 opens a new form instead of setting a status; its colour and label still
            // come from status 6's entries.
            case 5:
                holder.action1.setVisibility(View.VISIBLE);
                holder.action2.setVisibility(View.VISIBLE);

                holder.action1.setBackgroundColor(Color.parseColor(Utils.normalizeThreeLetterColor((String) options.getColor().get("6"))));
                holder.action2.setBackgroundColor(ContextCompat.getColor(holder.action2.getContext(), R.color.light_red));

                holder.action1Text.setText(Language.getInstance().translate((String) options.getMap().get("6")));
                holder.action2Text.setText(Language.getInstance().translate("Discard"));

                holder.action1.setTag("new_form");
                holder.action2.setTag("discard");

                break;
            // Status 6 offers only deleting, on action1. Statuses outside 1 to 6 change no action
            // views at all.
            case 6:
                holder.action1.setVisibility(View.VISIBLE);
                holder.action2.setVisibility(View.GONE);

                holder.action1.setBackgroundColor(ContextCompat.getColor(holder.action2.getContext(), R.color.light_red));

                holder.action1Text.setText(Language.getInstance().translate("Discard"));

                holder.action1.setTag("discard");

                break;
        }

        // action1 reads the tag set above and either asks to delete the item or applies the status
        // that the tag names.
        holder.action1.setOnClickListener(view -> {
            // getTag returns an Integer for status tags, so equals with "discard" is false for
            // them.
            if(holder.action1.getTag().equals("discard")) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(holder.action1.getContext());
                builder.title(Language.getInstance().translate("Delete"));
                // The item's f_code is shown in the question so the user can tell which item will
                // be deleted.
                builder.content(Language.getInstance().translate("Do you want to delete asset") + " #" + Utils.getBestTypeFromObject(ware.opt("f_code")) + "?");
                builder.positiveText(Language.getInstance().translate("Yes"));
                builder.negativeText(Language.getInstance().translate("No"));
                builder.onPositive((dialog, which) -> {
                    dialog.dismiss();

                    try {
                        // Deletion only marks the item with status -1; the object stays in the
                        // adapter's lists, and invalidateLists on the host activity handles the
                        // change.
                        ware.put("fc_inventory_status", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ((WareCensusActivity) holder.action1.getContext()).invalidateLists();
                });

                builder.onNegative((dialog, which) -> dialog.dismiss());

                builder.show();

                return;
            } else {
                // Items without a status are treated as status 1, the same as in the bind switch.
                int status = ware.optInt("fc_inventory_status", 1);

                switch (status) {
                    case 1:
                        // The tag is cast to int, which holds for status 1 because bind gives both
                        // actions integer tags there.
                        int tag = (int) holder.action1.getTag();

                        switch (tag) {
                            case 2:
                                try {
                                    // The timestamp is stored in seconds: 12345678 ms becomes
                                    // 12345.
                                    ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                    ware.put("fc_inventory_status", 2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 3:
                                try {
                                    ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                    ware.put("fc_inventory_status", 3);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                        }

                        break;
                    case 2:
                        tag = (int) holder.action1.getTag();

                        switch (tag) {
                            case 3:
                                try {
                                    ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                    ware.put("fc_inventory_status", 3);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                        }

                        break;
                    case 3:
                        tag = (int) holder.action1.getTag();

                        switch (tag) {
                            case 2:
                                try {
                                    ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                    ware.put("fc_inventory_status", 2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                        }

                        break;
                    case 4:
                        // Only the move to 6 is applied from status 4; any other tag leaves the
                        // item unchanged.
                        int status_to_go = (int) holder.action1.getTag();

                        if(status_to_go == 6) {
                            try {
                                ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                ware.put("fc_inventory_status", 6);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    case 5:
                        // String.valueOf lets the tag be compared as text, since status 5 uses the
                        // string tag "new_form".
                        String tag_str = String.valueOf(holder.action1.getTag());

                        switch(tag_str) {
                            case "new_form":
                                // Posted to the row view so the form starts after the click has
                                // been handled.
                                holder.itemView.post(() -> {
                                    currentWareOverride = ware;

                                    Intent intent = new Intent(holder.itemView.getContext(), WareForm.class);
                                    intent.putExtra("ware_override", ware.toString());
                                    intent.putExtra("add_new_pick_item", true);
                                    // The host activity's f_type_id extra, defaulting to 1, is
                                    // passed on as a string.
                                    intent.putExtra("f_type_id", "" + ((Activity) holder.itemView.getContext()).getIntent().getIntExtra("f_type_id", 1));

                                    ((Activity) holder.itemView.getContext()).startActivityForResult(intent, NEW_FORM_WARE_OVERRIDE);
                                });

                                // Returns before invalidateLists; the form's result comes back to
                                // the host through onActivityResult with NEW_FORM_WARE_OVERRIDE.
                                return;
                        }

                        break;
                }
            }

            ((WareCensusActivity) holder.action1.getContext()).invalidateLists();
        });

        // Same rules as action1 but driven by action2's tag, which bind sets only for statuses 1,
        // 2, 4 and 5.
        holder.action2.setOnClickListener(view -> {
            if(holder.action2.getTag().equals("discard")) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(holder.action2.getContext());
                builder.title(Language.getInstance().translate("Delete"));
                // The delete question for action2 is built from separately translated words.
                builder.content(Language.getInstance().translate("Do you want to delete") + " " + Language.getInstance().translate("asset") + " #" + Utils.getBestTypeFromObject(ware.opt("f_code")));
                builder.positiveText(Language.getInstance().translate("Yes"));
                builder.negativeText(Language.getInstance().translate("No"));
                builder.onPositive((dialog, which) -> {
                    dialog.dismiss();

                    try {
                        ware.put("fc_inventory_status", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ((WareCensusActivity) holder.action2.getContext()).invalidateLists();
                });

                builder.onNegative((dialog, which) -> dialog.dismiss());

                builder.show();

                return;
            } else {
                int status = ware.optInt("fc_inventory_status", 1);

                switch (status) {
                    case 1:
                        int tag = (int) holder.action2.getTag();

                        switch (tag) {
                            case 2:
                                try {
                                    ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                    ware.put("fc_inventory_status", 2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 3:
                                try {
                                    ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                    ware.put("fc_inventory_status", 3);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                        }

                        break;
                    case 2:
                        tag = (int) holder.action2.getTag();

                        switch (tag) {
                            case 3:
                                try {
                                    ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                    ware.put("fc_inventory_status", 3);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                        }

                        break;
                    case 3:
                        tag = (int) holder.action2.getTag();

                        switch (tag) {
                            case 2:
                                try {
                                    ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                    ware.put("fc_inventory_status", 2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                        }

                        break;
                    case 4:
                        int status_to_go = (int) holder.action2.getTag();

                        if(status_to_go == 6) {
                            try {
                                ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                ware.put("fc_inventory_status", 6);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    case 5:
                        int tag_int = (int) holder.action2.getTag();

                        switch(tag_int) {
                            case 6:
                                try {
                                    ware.put("fc_inventory_timestamp", System.currentTimeMillis() / 1000);
                                    ware.put("fc_inventory_status", 6);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                        }

                        break;
                }
            }

            ((WareCensusActivity) holder.action1.getContext()).invalidateLists();
        });

        // Columns 1 to 5 of the layout mask fill the five cells in order; columns that are missing
        // in the mask leave their cell empty.
        renderTextView(1, holder.one, ware);
        renderTextView(2, holder.two, ware);
        renderTextView(3, holder.three, ware);
        renderTextView(4, holder.four, ware);
        renderTextView(5, holder.five, ware);
    }

    /**
     * Fills one cell from the mask column at index, rendering the bound field according to the
     * column's f_type.
     */
    private void renderTextView(int index, IconTextView textView, JSONObject object) {
        // Cleared first so a recycled row never keeps text from its previous item.
        textView.setText("");

        if(census.getCensus().getLayout_mask().containsKey(index)) {
            // f_type is lower-cased, so "ICON" and "icon" both match.
            String s_type = census.getCensus().getLayout_mask().get(index).getF_type().toLowerCase();

            switch(s_type) {
                case "icon":
                    try {
                        // Icon columns map a numeric code to a colour and an icon through the
                        // column's options; any failure is logged and the cell stays empty.
                        CrudLayoutMaskOptions options = census.getCensus().getLayout_mask().get(index).getF_options();

                        // Reads the bound field as an int, or key "0" when f_bind is empty; a
                        // value of 2 then looks up colour and icon under "2".
                        int cod = Integer.valueOf(object.optInt(census.getCensus().getLayout_mask().containsKey(index) && census.getCensus().getLayout_mask().get(index).getF_bind() != null && !(census.getCensus().getLayout_mask().get(index).getF_bind() + "").equals("") ? census.getCensus().getLayout_mask().get(index).getF_bind() : "0"));
                        String color = String.valueOf(Utils.normalizeThreeLetterColor((String) options.getColor().get(cod + "")));
                        int color_to_set = Color.parseColor(color);
                        String icon = String.valueOf(options.getIcon().get(cod + ""));

                        textView.setTextColor(color_to_set);
                        textView.setText("{" + Utils.addSolidStyleToFontawesome(icon) + "}");
                    } catch(Exception e) {
                        e.printStackTrace();
                        Logger.debug("VELMENIA", e.getMessage());
                    }

                    break;
                case "date":
                    textView.setTextColor(Color.BLACK);
                    // optLong gives 0 when the field is missing or not numeric, and then nothing
                    // is shown.
                    if (!((census.getCensus().getLayout_mask().containsKey(index) ? object.optLong(census.getCensus().getLayout_mask().get(index).getF_bind()) : 0) + "").equals("0"))
                        textView.setText(Utils.getFormattedOnlyDateFromTimestamp((census.getCensus().getLayout_mask().containsKey(index) ? object.optLong(census.getCensus().getLayout_mask().get(index).getF_bind()) : 0) + ""));

                    break;
                case "datetime":
                    textView.setTextColor(Color.BLACK);
                    if (!((census.getCensus().getLayout_mask().containsKey(index) ? object.optLong(census.getCensus().getLayout_mask().get(index).getF_bind()) : 0) + "").equals("0"))
                        textView.setText(Utils.getFormattedDateFromTimestamp((census.getCensus().getLayout_mask().containsKey(index) ? object.optLong(census.getCensus().getLayout_mask().get(index).getF_bind()) : 0) + ""));

                    break;
                case "currency":
                    textView.setTextColor(Color.BLACK);

                    // The bound field is formatted with the session's currency symbol.
                    textView.setText(Utils.parseCurrencyWithSymbol("" + object.optString(census.getCensus().getLayout_mask().containsKey(index) ? census.getCensus().getLayout_mask().get(index).getF_bind() : ""), Session.getCurrency()));

                    break;
                case "translate":
                    // Translate columns always use fc_inventory_status as the key, whatever f_bind
                    // says; status 3 shows the translated label and the colour stored under "3".
                    if(census.getCensus().getLayout_mask().get(index).getF_options() != null) {
                        Object translatedText = census.getCensus().getLayout_mask().get(index).getF_options().getMap().get("" + object.optInt("fc_inventory_status"));

                        textView.setText(Language.getInstance().translate(String.valueOf(translatedText)));
                        textView.setTextColor(Color.parseColor(Utils.normalizeThreeLetterColor((String) census.getCensus().getLayout_mask().get(index).getF_options().getColor().get("" + object.optInt("fc_inventory_status")))));
                    }

                    break;
                case "string": default:
                    textView.setTextColor(Color.BLACK);

                    // String columns, and any type not listed above, show the bound field as text.
                    Object value = object.opt(census.getCensus().getLayout_mask().containsKey(index) ? census.getCensus().getLayout_mask().get(index).getF_bind() : "");

                    // Whole doubles drop their fraction: 3.0 shows as "3", while 2.5 shows "2.5"
                    // via optString.
                    if (value instanceof Double) {
                        Double d = (Double) value;

                        if (d % 1 == 0) {
                            textView.setText(d.intValue() + "");
                        } else {
                            textView.setText(object.optString(census.getCensus().getLayout_mask().containsKey(index) ? census.getCensus().getLayout_mask().get(index).getF_bind() : ""));
                        }
                    } else {
                        textView.setText(object.optString(census.getCensus().getLayout_mask().containsKey(index) ? census.getCensus().getLayout_mask().get(index).getF_bind() : ""));
                    }

                    break;
            }
        } else {
            // A column that is missing in the mask also gets the default typeface along with empty
            // text.
            textView.setTypeface(Typeface.DEFAULT);
            textView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    /**
     * Sorts by the columns in sortingMap, trying indexes 1 to 19 in order, and the first column
     * that differs decides. Values are compared as strings, so "10" sorts before "9". If only one
     * object has the key of a sort column, the one without it sorts first; if neither has it, the
     * next column is checked. Only whether f_sort is set matters, not its value. sortingMap must be filled before
     * this runs.
     */
    class JSONComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject object, JSONObject anotherObject) {
            // Indexes run from 1 to 19, so sort columns at index 20 or higher are ignored.
            for(int i = 1; i < 20; i++) {
                if (sortingMap.containsKey(i)) {
                    String key = sortingMap.get(i);

                    if (object.has(key) && anotherObject.has(key)) {
                        // optString turns numbers to text as well, which is why numeric fields
                        // compare as strings.
                        String obj1 = object.optString(key);
                        String obj2 = anotherObject.optString(key);

                        int diff = obj1.compareTo(obj2);

                        if (diff != 0) {
                            return diff;
                        }
                    } else if (object.has(key) != anotherObject.has(key)) {
                        return object.has(key) ? 1 : -1;
                    }
                }
            }

            return 0;
        }
    }
}
