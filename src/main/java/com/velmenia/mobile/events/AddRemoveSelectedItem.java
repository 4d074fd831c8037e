/*
 * Event object carrying one selection change: the add-or-remove flag, the item's position and its
 * JSON object, all replaceable through setters.
 */
package com.velmenia.mobile.events;

import org.json.JSONObject;

public class AddRemoveSelectedItem {
    private boolean add;
    private int index;

    /**
     * The constructor takes arguments in a different order from the field declarations.
     */
    public AddRemoveSelectedItem(boolean add, int index, JSONObject jsonObject) {
        this.add = add;
        this.jsonObject = jsonObject;
        this.index = index;
    }

    private JSONObject jsonObject;

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The index is stored as given, with no range check.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
