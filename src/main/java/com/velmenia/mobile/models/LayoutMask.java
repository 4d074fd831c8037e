/*
 * Holds one column entry of a layout mask read from JSON: the bound key, visibility, order, sort,
 * type, searchability and a CrudLayoutMaskOptions object. Apart from shouldTranslate, the getters
 * return stored values unchanged, so boxed fields read null when the JSON omits them.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LayoutMask implements Serializable {

    @Expose
    @SerializedName("f_bind")
    private String f_bind;
    @Expose
    @SerializedName("f_v")
    private Boolean f_v;
    @Expose
    @SerializedName("f_order")
    private Integer f_order;
    @Expose
    @SerializedName("untranslate")
    private Boolean _untranslate;
    @Expose
    @SerializedName("f_options")
    private CrudLayoutMaskOptions f_options;
    @Expose
    @SerializedName("f_type")
    private String f_type;
    /**
     * Primitive, so it reads false when the JSON omits the key, whereas the boxed fields read
     * null.
     */
    @Expose
    @SerializedName("f_searchable")
    private boolean f_searchable;
    @Expose
    @SerializedName("f_sort")
    private Integer f_sort;

    public Integer getF_sort() {
        return f_sort;
    }

    public void setF_sort(Integer f_sort) {
        this.f_sort = f_sort;
    }

    public boolean isF_searchable() {
        return f_searchable;
    }

    public void setF_searchable(boolean f_searchable) {
        this.f_searchable = f_searchable;
    }

    public String getF_type() {
        return f_type;
    }

    public void setF_type(String f_type) {
        this.f_type = f_type;
    }

    public String getF_bind() {
        return f_bind;
    }

    public Boolean getF_v() {
        return f_v;
    }

    public void setF_v(Boolean f_v) {
        this.f_v = f_v;
    }

    public Integer getF_order() {
        return f_order;
    }

    public void setF_order(Integer f_order) {
        this.f_order = f_order;
    }

    public void setF_bind(String f_bind) {
        this.f_bind = f_bind;
    }

    public CrudLayoutMaskOptions getF_options() {
        return f_options;
    }

    public Boolean shouldTranslate() {
        // Inverts the "untranslate" flag: absent or false gives true, and only an explicit true
        // turns translation off.
        return (_untranslate == null) ? true : !_untranslate;
    }

    public void setF_options(CrudLayoutMaskOptions f_options) {
        this.f_options = f_options;
    }



}
