/*
 * Gson model of a table response whose result object holds two lists, under the workorders and
 * wares keys, both typed as Workorder.
 */
package com.velmenia.mobile.network.responses.sign_in;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.Workorder;

import java.util.List;

public class TableResponse {
    @SerializedName("result")
    @Expose
    private TableResponseConntent result;

    public TableResponseConntent getResult() {
        return result;
    }

    public void setResult(TableResponseConntent result) {
        this.result = result;
    }


    /**
     * Nested model for the result object; Gson fills both of its lists from keys of the same JSON
     * object.
     */
    private class TableResponseConntent{
        @SerializedName("workorders")
        @Expose
        private List<Workorder> workorders;

        public List<Workorder> getWorkorders() {
            return workorders;
        }

        public void setWorkorders(List<Workorder> workorders) {
            this.workorders = workorders;
        }

        /**
         * The wares list is typed as Workorder, so its entries are parsed with the same model as
         * the workorders list.
         */
        @SerializedName("wares")
        @Expose
        private List<Workorder> wares;

        public List<Workorder> getWares() {
            return wares;
        }

        public void setWares(List<Workorder> wares) {
            this.wares = wares;
        }
    }
}
