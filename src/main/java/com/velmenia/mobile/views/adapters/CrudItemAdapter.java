/*
 * Shows a list of JSON rows in a RecyclerView, one swipeable row per record, with up to five text
 * slots filled according to the layout mask of a CrudPairCross. Two lists are kept: cruds holds
 * the visible rows and allData holds every row. search() refills cruds from allData, and sort()
 * orders both lists by the mask's f_sort fields through JSONComparator. Swipe buttons depend on
 * the record type: task status buttons, material quantity plus and minus, a file download and
 * delete. Checkbox selection is tracked by position in selecteds and unselecteds, and each change
 * is posted on the application bus. Tapping a row opens CrudFormActivity for result 202.
 */
package com.velmenia.mobile.views.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.velmenia.mobile.R;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.events.AddRemoveSelectedItem;
import com.velmenia.mobile.models.CrudLayoutMaskOptions;
import com.velmenia.mobile.models.CrudPairCross;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.LayoutMask;
import com.velmenia.mobile.services.DownloadService;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.fonts.widget.IconTextView;
import com.velmenia.mobile.views.activities.form.CrudFormActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrudItemAdapter extends RecyclerView.Adapter<CrudItemAdapter.MyViewHolder> {

    /**
     * The caller's list, held by reference rather than copied, so sorting, searching and deleting
     * change the caller's list too; binding and getItemCount read only this list.
     */
    private ArrayList<JSONObject> cruds;
    /**
     * Scratch buffer that search() fills with matches before copying them into cruds; bulkAction
     * also updates the rows it holds.
     */
    private ArrayList<JSONObject> filteredCruds;
    /**
     * Every row, in sorted order; search() always filters from here, never from the already
     * filtered cruds.
     */
    private ArrayList<JSONObject> allData;
    private CrudPairCross crud;
    private ArrayList<String> searchableFields;
    /**
     * Maps an f_sort priority to the f_bind field it sorts on; sort() builds it once and
     * JSONComparator reads it.
     */
    private HashMap<Integer, String> sortingMap;
    private JSONComparator jsonComparator;
    private static int ASSETS = 1;
    /**
     * These ids are compared as decimal text with crud.getF_type_ids(), so TASK_ID matches the
     * string "10".
     */
    private static int TASK_ID = 10;
    private static int MATERIAL = 3;
    private static int FILES_AND_LINKS = 5;
    private boolean enableSelection =false;
    /**
     * When true, every position counts as checked unless it appears in unselecteds.
     */
    public boolean autocheckAll = false;

    /**
     * Adapter positions in cruds, not row identities, so the same numbers are reused whatever rows
     * the search currently shows.
     */
    private ArrayList<Integer> selecteds = new ArrayList<>();
    /**
     * Positions the user unchecked; consulted only while autocheckAll is true.
     */
    private ArrayList<Integer> unselecteds = new ArrayList<>();

    /**
     * Both lists are sorted in place here, so the caller's list comes back reordered.
     */
    public CrudItemAdapter(ArrayList<JSONObject> cruds, CrudPairCross crud) {
        this.cruds = cruds;
        this.crud = crud;
        this.allData = new ArrayList<>();
        this.filteredCruds = new ArrayList<>();
        this.allData.addAll(cruds);
        sort();
    }

    /**
     * After the re-sort the new row appears at its sorted position, not at the end.
     */
    public void add(JSONObject crud) {
        cruds.add(crud);
        allData.add(crud);
        sort();
        notifyDataSetChanged();
    }

    /**
     * Removes the row from the visible list and from the full list, and both are re-sorted before
     * the rebind.
     */
    public void delete(JSONObject crud) {
        cruds.remove(crud);
        allData.remove(crud);
        sort();
        notifyDataSetChanged();
    }

    /**
     * Rows are matched by their serialized JSON text, which is the same string the row tap passes
     * as the "hash" extra. Every row in either list whose text equals hash is swapped for crud, so
     * two identical rows are both replaced.
     */
    public void replace(JSONObject crud, String hash) {
        for (int i = 0; i < cruds.size(); ++i) {
            if (cruds.get(i).toString().equals(hash)) {
                cruds.set(i, crud);
                notifyDataSetChanged();
            }
        }
        for (int i = 0; i < allData.size(); ++i) {
            if (allData.get(i).toString().equals(hash)) {
                allData.set(i, crud);
                notifyDataSetChanged();
            }
        }
        sort();
    }

    public boolean isEnableSelection() {
        return enableSelection;
    }

    /**
     * Rebinding every row is what shows or hides the checkboxes.
     */
    public void setEnableSelection(boolean enableSelection) {
        this.enableSelection = enableSelection;
        notifyDataSetChanged();
    }

    /**
     * Returns the live visible list, filtered and sorted, not a copy.
     */
    public List<JSONObject> getItems() {
        return cruds;
    }

    /**
     * Every row, whatever the search shows.
     */
    public List<JSONObject> getAllItems() {
        return allData;
    }

    /**
     * An empty query restores every row. Any other query keeps the rows of allData, in allData
     * order, where some searchable field contains the query ignoring case. For example "Ab"
     * matches a field holding "cab". The break adds each row at most once even when several fields
     * match.
     */
    public synchronized void search(String hash) {
        // If allData is empty, the visible rows are copied into it first so there is something to
        // filter.
        if (allData.size() == 0) {
            allData.addAll(cruds);
        }
        if (hash.equals("")) {
            cruds.clear();
            cruds.addAll(allData);
            notifyDataSetChanged();
            return;
        }

        if(hash.length() == 1 && allData.size() == 0) {
            allData.addAll(cruds);
        }
        filteredCruds.clear();
        // The searchable fields are collected once and cached, so later changes to the layout mask
        // do not change what search() looks at.
        if (searchableFields == null) {

            searchableFields = new ArrayList<>();
            for (Integer key : crud.getLayout_mask().keySet()) {
                String fBind = getSearchableField(key);
                if (fBind == null || fBind.equals("")) {
                    continue;
                }
                searchableFields.add(fBind);
            }
        }
        // Only fields present on the row are tested; optString turns non-string values into text
        // before matching.
        for (JSONObject ob : allData) {
            for (String bind : searchableFields) {
                if (ob.has(bind)) {
                    if (ob.optString(bind).toLowerCase().contains(hash.toLowerCase())) {
                        filteredCruds.add(ob);
                        break;
                    }
                }
            }
        }
        cruds.clear();
        cruds.addAll(filteredCruds);
        notifyDataSetChanged();
    }

    /**
     * Returns the bind name only for mask positions that exist and are marked searchable, and null
     * otherwise.
     */
    private String getSearchableField(int pos) {
        if (crud.getLayout_mask().containsKey(pos)) {
            if (crud.getLayout_mask().get(pos).isF_searchable()) {
                return crud.getLayout_mask().get(pos).getF_bind();
            }
        }
        return null;
    }
    /**
     * If two mask entries share the same f_sort, the one iterated last wins. With no layout mask
     * the map stays empty, so the comparator returns 0 for every pair and the lists keep their
     * order.
     */
    private HashMap<Integer, String> getSortingFields() {
        sortingMap = new HashMap<>();
        if (crud.getLayout_mask() == null) {
            return sortingMap;
        }
        for (Integer key : crud.getLayout_mask().keySet()) {
            if (crud.getLayout_mask().get(key).getF_sort() != null) {
                sortingMap.put(crud.getLayout_mask().get(key).getF_sort(), crud.getLayout_mask().get(key).getF_bind());
            }
        }
        return sortingMap;
    }

    /**
     * The comparator and sortingMap are built lazily on the first sort and then reused, so both
     * lists are ordered by the same fields.
     */
    private void sort() {
        if (jsonComparator == null) {
            jsonComparator = new JSONComparator();
        }
        if (sortingMap == null) {
            getSortingFields();
        }
        Collections.sort(allData, jsonComparator);
        Collections.sort(cruds, jsonComparator);
    }

    /**
     * For each changed row, writes fValue into fc_task_issue on every row in cruds, allData and
     * filteredCruds whose JSON text equals the change's text. These are the values the swipe
     * buttons use: 0 for question, 1 for remove and 2 for check. The selection is then cleared and
     * the rows rebound.
     */
    public void bulkAction(HashMap<Integer, JSONObject> map, int fValue) {
        for (Integer key : map.keySet()) {
            JSONObject change = map.get(key);
            for (JSONObject item : cruds) {
                if (item.toString().equals(change.toString())) {
                    try {
                        item.put("fc_task_issue", fValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            for (JSONObject item : allData) {
                if (item.toString().equals(change.toString())) {
                    try {
                        item.put("fc_task_issue", fValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            for (JSONObject a : filteredCruds) {
                if (a.toString().equals(change.toString())) {
                    try {
                        a.put("fc_task_issue", fValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            selecteds.clear();
            unselecteds.clear();
            autocheckAll = false;
            notifyDataSetChanged();
        }

    }

    /**
     * Holds the views of one row: the five text slots, the swipe container, its action buttons and
     * the selection checkbox.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public IconTextView one, two, three, four, five;
        public SwipeLayout swipeLayout;
        public View delete;
        public View setCheck;
        public View setQuestion;
        public View setRemove;
        public View downloadFile;
        public View addValue;
        public View lessValue;
        public CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            this.one = (IconTextView) view.findViewById(R.id.one);
            this.two = (IconTextView) view.findViewById(R.id.two);
            this.three = (IconTextView) view.findViewById(R.id.three);
            this.four = (IconTextView) view.findViewById(R.id.four);
            this.five = (IconTextView) view.findViewById(R.id.five);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            delete = view.findViewById(R.id.delete);
            setCheck = view.findViewById(R.id.set_check);
            setQuestion = view.findViewById(R.id.set_question);
            setRemove = view.findViewById(R.id.set_remove);
            downloadFile = view.findViewById(R.id.file_download);
            addValue = view.findViewById(R.id.add_value);
            lessValue = view.findViewById(R.id.less_value);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }


    /**
     * Every row uses the same layout; viewType is not used.
     */
    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.five_items_list_item_no_auto_fit_layout, parent, false);

        return new MyViewHolder(itemView);
    }
    /**
     * Returns the live list of checked positions.
     */
    public ArrayList getSelecteds() {

        return this.selecteds;
    }
    /**
     * Marks positions 0 to size-1 of the visible rows as selected. unselecteds is left as it is,
     * but every position is now in selecteds, so all rows show as checked.
     */
    public void selectAllItems(){
        autocheckAll = true;
        selecteds.clear();
        int i = 0;
        for (JSONObject crudItems : cruds) {
            selecteds.add(i);
            i++;
        }
        notifyDataSetChanged();
    }
    /**
     * Clears both lists and the auto-check flag, so no row shows as checked.
     */
    public void unselectAllItems(){
        autocheckAll = false;
        selecteds.clear();
        unselecteds.clear();
        notifyDataSetChanged();
    }

    /**
     * Every visual property and listener is set again here, because a recycled holder keeps
     * whatever the previous row left on it.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Posting the close lets it run after the view is laid out, so a recycled row does not
        // show the previous row's open swipe.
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

        // The drag surfaces are the child views tagged "LEFT" and "RIGHT" in the row layout.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.itemView.findViewWithTag("LEFT"));
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.itemView.findViewWithTag("RIGHT"));
        final JSONObject crudItem = cruds.get(position);

        holder.checkBox.setVisibility(enableSelection?View.VISIBLE : View.GONE);

        // The old listener is removed before setChecked, so restoring the checkbox state does not
        // change selecteds or post an event.
        holder.checkBox.setOnCheckedChangeListener(null);
        // A row is checked if its position is in selecteds, or if autocheckAll is on and the user
        // has not unchecked it. For example, with autocheckAll on and unselecteds = [3], position
        // 3 shows unchecked unless 3 is also in selecteds.
        if(selecteds.contains(position) || (autocheckAll && !unselecteds.contains(position))){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
        // Checking adds the position once. Unchecking removes it from selecteds and appends it to
        // unselecteds. Both cases post an AddRemoveSelectedItem event.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AddRemoveSelectedItem eventData = new AddRemoveSelectedItem(b, position, crudItem);
                if(b && !selecteds.contains(position)){
                    selecteds.add(position);
                }else if(!b) {
                    selecteds.remove(Integer.valueOf(position));
                    unselecteds.add(position);
                }
                ApplicationController.getBus().post(eventData);
            }
        });

        // Task records get three status buttons that write 1 (remove), 2 (check) or 0 (question)
        // into fc_task_issue and then rebind everything.
        if (crud.getF_type_ids().equals("" + TASK_ID)) {
            holder.setRemove.setVisibility(View.VISIBLE);
            holder.setCheck.setVisibility(View.VISIBLE);
            holder.setQuestion.setVisibility(View.VISIBLE);
            holder.setRemove.setOnClickListener(view -> {
                try {
                    crudItem.put("fc_task_issue", 1);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                holder.swipeLayout.close(false);
                notifyDataSetChanged();
            });
            holder.setCheck.setOnClickListener(view -> {
                try {
                    crudItem.put("fc_task_issue", 2);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                holder.swipeLayout.close(false);
                notifyDataSetChanged();
            });
            holder.setQuestion.setOnClickListener(view -> {
                try {
                    crudItem.put("fc_task_issue", 0);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                holder.swipeLayout.close(false);
                notifyDataSetChanged();
            });
            // The status buttons are kept only if some mask entry is an ICON bound to
            // fc_task_issue, which is the slot that shows the status.
            boolean enableAutofit = false;
            for (Integer key : crud.getLayout_mask().keySet()) {

                if( crud.getLayout_mask().get(key).getF_type() != null && crud.getLayout_mask().get(key).getF_type() != null
                        && crud.getLayout_mask().get(key).getF_type().equals("ICON")
                        && crud.getLayout_mask().get(key).getF_bind().equals("fc_task_issue")
                ) {
                    enableAutofit = true;
                    break;
                }
            }
            if(!enableAutofit){
                holder.setRemove.setVisibility(View.GONE);
                holder.setCheck.setVisibility(View.GONE);
                holder.setQuestion.setVisibility(View.GONE);
            }else if(crudItem.has("fc_task_issue")) {
                int option = crudItem.optInt("fc_task_issue");
                switch (option) {
                    case 0:
                        holder.setQuestion.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.setRemove.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.setCheck.setVisibility(View.GONE);
                        break;
                    default:
                        holder.setQuestion.setVisibility(View.GONE);
                        break;
                }
            }else{
                holder.setQuestion.setVisibility(View.GONE);
            }
        } else {
            holder.setRemove.setVisibility(View.GONE);
            holder.setCheck.setVisibility(View.GONE);
            holder.setQuestion.setVisibility(View.GONE);
        }

        // Material records get plus and minus buttons that change fc_material_moved_quantity. A
        // missing or non-numeric value reads as 0 through optInt. Only this row's five slots are
        // redrawn, with no full rebind.
        if(crud.getF_type_ids().equals("" + MATERIAL)){
            holder.addValue.setVisibility(View.VISIBLE);
            holder.lessValue.setVisibility(View.VISIBLE);
            holder.addValue.setOnClickListener(view -> {

                int count = crudItem.optInt("fc_material_moved_quantity") + 1;
                try {
                    crudItem.putOpt("fc_material_moved_quantity", count);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                renderTextView(1, holder.one, crudItem);
                renderTextView(2, holder.two, crudItem);
                renderTextView(3, holder.three, crudItem);
                renderTextView(4, holder.four, crudItem);
                renderTextView(5, holder.five, crudItem);
            });

            holder.lessValue.setOnClickListener(view -> {

                int count = crudItem.optInt("fc_material_moved_quantity") - 1;
                // The quantity never goes below zero: at 0, minus computes -1 and nothing is
                // stored.
                if(count >= 0) {
                    try {
                        crudItem.putOpt("fc_material_moved_quantity", count);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                renderTextView(1, holder.one, crudItem);
                renderTextView(2, holder.two, crudItem);
                renderTextView(3, holder.three, crudItem);
                renderTextView(4, holder.four, crudItem);
                renderTextView(5, holder.five, crudItem);
            });

        }else{
            holder.addValue.setVisibility(View.GONE);
            holder.lessValue.setVisibility(View.GONE);
        }

        // Deleting closes the swipe first, then removes the row from both lists and re-sorts.
        if (crud.getfDeletable()) {
            holder.delete.setOnClickListener(view -> {
                holder.swipeLayout.close(false);
                delete(crudItem);
            });
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        // Slots are filled only when a layout mask exists, since renderTextView reads it without a
        // null check.
        if (crud.getLayout_mask() != null) {
            renderTextView(1, holder.one, crudItem);
            renderTextView(2, holder.two, crudItem);
            renderTextView(3, holder.three, crudItem);
            renderTextView(4, holder.four, crudItem);
            renderTextView(5, holder.five, crudItem);
        }
        // Download applies only to t_wares records whose type is FILES_AND_LINKS or the session's
        // document type. The service receives f_code as text, and a missing f_code becomes "0".
        if ((crud.getF_table().equals("t_wares") && crud.getF_type_ids().equals("" + FILES_AND_LINKS))
                || (crud.getF_table().equals("t_wares") && crud.getF_type_ids().equals("" + Session.DOCUMENT_TYPE_ID))
        ) {
            holder.downloadFile.setVisibility(View.VISIBLE);
            holder.downloadFile.setOnClickListener(view -> {
                Intent mServiceIntent = new Intent(holder.itemView.getContext(), DownloadService.class);
                mServiceIntent.putExtra("f_code", crudItem.optInt("f_code") + "");
                ((Activity) holder.itemView.getContext()).startService(mServiceIntent);
            });
        } else {
            holder.downloadFile.setVisibility(View.GONE);
        }
        // The tap work is posted to the swipe container's queue, so the swipe status is read after
        // the touch is handled. The tap is ignored in selection mode, while the row is swiped open
        // or mid-drag, or when there is no edit form. Otherwise the item JSON is sent as both
        // "current_item" and "hash", the text that replace() matches on.
        holder.itemView.setOnClickListener(view -> holder.swipeLayout.postDelayed(() -> {
                    if(enableSelection){
                        return;
                    }
                    if (holder.swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open)) {
                        return;
                    }
                    if (holder.swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Middle)) {
                        return;
                    }
                    if (crud.getPair_cross_edit_form() == null) {
                        return;
                    }

                    Intent intent = new Intent(holder.itemView.getContext(), CrudFormActivity.class);
                    intent.putExtra("current_item", crudItem.toString());
                    // Requires the hosting activity's intent to carry a serializable "form_field"
                    // extra, whose f_type is passed on as "fType".
                    FormField f = (FormField) ((Activity) holder.itemView.getContext()).getIntent().getExtras().getSerializable("form_field");
                    intent.putExtra("form_field", f);
                    intent.putExtra("hash", crudItem.toString());
                    intent.putExtra("paircross", crud);
                    intent.putExtra("fType", f.getF_type());
                    ((Activity) holder.itemView.getContext()).startActivityForResult(intent, 202);
                }, 0)
        );
    }

    /**
     * Fills one slot according to the mask entry's f_type, compared ignoring case, starting from
     * an empty text. A position missing from the mask resets the typeface and stays empty.
     */
    private void renderTextView(int position, IconTextView textView, JSONObject object) {
        textView.setText("");
        if (crud.getLayout_mask().containsKey(position)) {
            switch (crud.getLayout_mask().get(position).getF_type().toLowerCase()) {
                // The bound field is read as an int, with missing giving 0 and an empty bind
                // reading key "0". That number, as text, is looked up in the option's color and
                // icon maps; a value of 2 uses entry "2". Any failure, such as a missing entry or
                // an unparseable color, is logged and leaves the slot empty.
                case "icon": {
                    try {
                        String colorCode = "";
                        String icon = "";
                        CrudLayoutMaskOptions options = crud.getLayout_mask().get(position).getF_options();
                        int key = Integer.valueOf(object.optInt( crud.getLayout_mask().containsKey(position) && crud.getLayout_mask().get(position).getF_bind() != null && !(crud.getLayout_mask().get(position).getF_bind()+"").equals("")? crud.getLayout_mask().get(position).getF_bind() : "0"  ));
                        colorCode = (String) options.getColor().get(key + "");
                        icon = String.valueOf(options.getIcon().get(key + ""));
                        int color = Color.parseColor(String.valueOf(Utils.normalizeThreeLetterColor(colorCode)));
                        textView.setTextColor(color);
                        textView.setText("{" + Utils.addSolidStyleToFontawesome(icon) + "}");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("VELMENIA",e.getMessage());
                    }
                    break;
                }
                // A missing or zero timestamp leaves the slot blank; any other value is shown as a
                // date only.
                case "date": {
                    textView.setTextColor(Color.BLACK);
                    if(!("" + object.optLong( crud.getLayout_mask().containsKey(position) ? crud.getLayout_mask().get(position).getF_bind() : "0" )).equals("0")) {
                        textView.setText(Utils.getFormattedOnlyDateFromTimestamp("" + object.optLong( crud.getLayout_mask().containsKey(position) ? crud.getLayout_mask().get(position).getF_bind() : "0" )));
                    }
                    break;
                }
                // Same as the date case, but the value is shown with its time.
                case "datetime": {
                    textView.setTextColor(Color.BLACK);
                    if(!("" + object.optLong( crud.getLayout_mask().containsKey(position) ? crud.getLayout_mask().get(position).getF_bind() : "0" )).equals("0")) {
                        textView.setText(Utils.getFormattedDateFromTimestamp("" + object.optLong( crud.getLayout_mask().containsKey(position) ? crud.getLayout_mask().get(position).getF_bind() : "0" )));
                    }
                    break;
                }
                // The raw field text is formatted with the session's currency.
                case "currency": {
                    textView.setTextColor(Color.BLACK);
                    textView.setText(Utils.parseCurrencyWithSymbol(String.valueOf(object.optString( crud.getLayout_mask().containsKey(position) ? crud.getLayout_mask().get(position).getF_bind() : "" )), Session.getCurrency()));
                    break;
                }
                // The hours fields are stored as seconds and shown as hours, minutes and seconds,
                // from a Double or a numeric String; an unparseable string leaves the slot blank.
                // Other whole-number doubles drop the fraction, so 5.0 shows "5". Everything else
                // is shown as optString text.
                default: {
                    textView.setTextColor(Color.BLACK);
                    Object opt = object.opt( crud.getLayout_mask().containsKey(position) ? crud.getLayout_mask().get(position).getF_bind() : "");
                    if(crud.getLayout_mask().containsKey(position) && (crud.getLayout_mask().get(position).getF_bind().equals("fc_rsc_hours") || crud.getLayout_mask().get(position).getF_bind().equals("fc_rsc_total_hours")) ){

                        if(opt instanceof Double) {
                            textView.setText(Utils.convertSecondsToHoursMinutesSeconds(((Double) opt).floatValue()));
                        }
                        if(opt instanceof String) {
                            try {
                                textView.setText(Utils.convertSecondsToHoursMinutesSeconds(Float.parseFloat((String)opt)));
                            }catch (Exception e){
                            }
                        }
                    }else if(opt instanceof Double && (((Double) opt) % 1) == 0){
                        textView.setText((((Double)opt).intValue()+""));

                   } else {
                        textView.setText(object.optString( crud.getLayout_mask().containsKey(position) ? crud.getLayout_mask().get(position).getF_bind() : "" ));
                    }
                    break;
                }
            }
        }else{
            textView.setTypeface(Typeface.DEFAULT);
            textView.setText("");
        }
    }

    /**
     * Counts only the visible rows, so the list shows just the current search result.
     */
    @Override
    public int getItemCount() {
        return cruds.size();
    }


    /**
     * Reads the adapter's sortingMap, which sort() builds before any comparison runs.
     */
    class JSONComparator implements Comparator<JSONObject> {

        /**
         * Sort fields are compared in ascending f_sort order, as strings, so "10" sorts before
         * "9". A row missing a field sorts before a row that has it, and rows both missing it go on
         * to the next field. Collections.sort is stable, so equal rows keep their relative order.
         */
        @Override
        public int compare(JSONObject x, JSONObject y) {
            // Lower f_sort values take priority. With {2:"name", 1:"date"}, date is compared first
            // and name decides only ties.
            ArrayList<Integer> keys = new ArrayList<>(sortingMap.keySet());
            Collections.sort(keys);

            for (Integer key : keys) {
                String v = sortingMap.get(key);
                int result;
                if (x.has(v) && y.has(v)) {
                    result = x.optString(v).compareTo(y.optString(v));
                    if (result != 0) {
                        return result;
                    }
                } else {
                    result = Boolean.compare(x.has(v), y.has(v));
                    if (result != 0) {
                        return result;
                    }
                }
            }
            // Rows equal on every sort field, or compared with no sort fields at all, count as
            // equal.
            return 0;
        }
    }


}
