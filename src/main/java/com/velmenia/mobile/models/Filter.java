/*
 * Holds a filter's form definition and its values. setItem keeps only the entries whose key is an
 * f_bind of some field in item_form, so item_form must be set first or every entry is dropped.
 * Gson fills item directly and bypasses this filtering.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Filter {

    @SerializedName("item")
    private Map<String, Object> item;

    @SerializedName("item_form")
    private ArrayList<FormField> item_form;

    public Map<String, Object> getItem() {
        return item;
    }

    public void setItem(Map<String, Object> item) {
        // Builds a new map instead of keeping the argument; for example, {a:1, b:2} with only "a"
        // bound gives {a:1}.
        Map<String, Object> newItem = new HashMap<>();

        try {
            for (String fBind : item.keySet()) {
                if (item_form != null && Utils.listOfFormFieldContainsFBind(item_form, fBind))
                    newItem.put(fBind, item.get(fBind));
            }
        } catch (Exception e) {
            // Any exception, such as a null argument, is logged, and the entries copied so far
            // still become item.
            Utils.logException(e);
        }

        this.item = newItem;
    }

    public ArrayList<FormField> getItem_form() {
        return item_form;
    }

    public void setItem_form(ArrayList<FormField> item_form) {
        this.item_form = item_form;
    }
}
