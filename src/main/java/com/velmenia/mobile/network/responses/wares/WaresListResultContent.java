/*
 * Gson model of a ware list page: the wares under the wares key and paging details under
 * page_context.
 */
package com.velmenia.mobile.network.responses.wares;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.PageContext;
import com.velmenia.mobile.models.Ware;

import java.util.List;

public class WaresListResultContent {

    @SerializedName("wares")
    @Expose
    List<Ware> wares = null;
    @SerializedName("page_context")
    @Expose
    PageContext pageContext;


    public List<Ware> getWares() {
        return wares;
    }

    /**
     * Despite its name, this setter replaces the wares list.
     */
    public void setWorkorders(List<Ware> wares) {
        this.wares = wares;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

}
