/*
 * Gson model for a rows response: a total count, the "opt" object and "rows" array kept as raw
 * Gson trees, and "relations" read as a plain Object.
 */
package com.velmenia.mobile.network.responses.wizard;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WizardRowsResultContent {

    /**
     * Primitive int, so an absent "tot" reads as 0.
     */
    @SerializedName("tot")
    @Expose
    private int tot;
    @SerializedName("opt")
    @Expose
    private JsonObject opt;
    @SerializedName("rows")
    @Expose
    private JsonArray rows;
    /**
     * Declared as Object, so Gson fills it with maps, lists, strings, doubles or booleans
     * according to the JSON shape.
     */
    @SerializedName("relations")
    @Expose
    private Object relations;

    public int getTot() {
        return tot;
    }

    public void setTot(int tot) {
        this.tot = tot;
    }

    public JsonObject getOpt() {
        return opt;
    }

    public void setOpt(JsonObject opt) {
        this.opt = opt;
    }

    public JsonArray getRows() {
        return rows;
    }

    public void setRows(JsonArray rows) {
        this.rows = rows;
    }

    public Object getRelations() {
        return relations;
    }

    public void setRelations(Object relations) {
        this.relations = relations;
    }
}
