/*
 * Deserializes a "columns" list of WizardColumn and the raw "opt" JSON object, and derives from
 * the columns the list of distinct bind names.
 */
package com.velmenia.mobile.network.responses.wizard;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WizardColumnsResultContent {
    @SerializedName("columns")
    @Expose
    private List<WizardColumn> columns;
    @SerializedName("opt")
    @Expose
    private JsonObject opt;

    public List<WizardColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<WizardColumn> columns) {
        this.columns = columns;
    }

    public JsonObject getOpt() {
        return opt;
    }

    public void setOpt(JsonObject opt) {
        this.opt = opt;
    }

    /**
     * Returns each column's bind once, in first-seen order: binds a, b, a give [a, b]. A null
     * column list gives an empty list. Duplicates are found with contains on a list, so the cost
     * grows with the square of the column count.
     */
    public List<String> getColumnsBindList() {
        List<String> bindList = new ArrayList<>();
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                String bind = columns.get(i).getBind();
                if (!bindList.contains(bind)) {
                    bindList.add(bind);
                }
            }
        }
        return bindList;
    }
}
