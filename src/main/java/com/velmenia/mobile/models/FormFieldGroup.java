/*
 * Describes a group of form fields as read from JSON: a label and module, the FormField entries
 * under the "form" key, and strings that bind the group to a table and to its save target. The
 * "crud" key maps to a CrudPairCross object. Only the type getter and the deletable getter supply
 * fallbacks. The other getters return whatever was deserialized, which may be null.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormFieldGroup {

    @Expose
    @SerializedName("f_module")
    private String f_module;

    @Expose
    @SerializedName("f_deletable")
    private Boolean f_deletable;

    public String getF_label() {
        return f_label;
    }

    public void setF_label(String f_label) {
        this.f_label = f_label;
    }

    @Expose
    @SerializedName("f_label")
    private String f_label;

    public String getF_module() {
        return f_module;
    }

    public void setF_module(String f_module) {
        this.f_module = f_module;
    }

    /**
     * Starts as null and, unlike FormField.getfOptions, has no lazy fallback, so callers must
     * handle a null list when the JSON lacks "form".
     */
    @SerializedName("form")
    @Expose
    private List<FormField> form = null;

    @SerializedName("crud")
    @Expose
    private CrudPairCross crudPairCross;

    @Expose
    @SerializedName("f_type")
    private String f_type;

    @Expose
    @SerializedName("f_bind")
    private String f_bind;

    @Expose
    @SerializedName("f_table")
    private String f_table;

    @Expose
    @SerializedName("f_type_ids")
    private String f_type_ids;

    @Expose
    @SerializedName("f_bind_save")
    private String f_bind_save;

    @Expose
    @SerializedName("f_db_type")
    private String f_db_type;

    public List<FormField> getForm() {
        return form;
    }

    public void setForm(List<FormField> form) {
        this.form = form;
    }

    public CrudPairCross getCrudPairCross() {
        return crudPairCross;
    }

    public void setCrudPairCross(CrudPairCross crudPairCross) {
        this.crudPairCross = crudPairCross;
    }

    public String getF_type() {
        // A missing type reads as an empty string.
        return (f_type == null) ? "" : f_type;
    }

    public void setF_type(String f_type) {
        this.f_type = f_type;
    }

    public String getF_bind() {
        return f_bind;
    }

    public void setF_bind(String f_bind) {
        this.f_bind = f_bind;
    }

    public String getF_table() {
        return f_table;
    }

    public void setF_table(String f_table) {
        this.f_table = f_table;
    }

    public String getF_type_ids() {
        return f_type_ids;
    }

    public void setF_type_ids(String f_type_ids) {
        this.f_type_ids = f_type_ids;
    }

    public String getF_bind_save() {
        return f_bind_save;
    }

    public void setF_bind_save(String f_bind_save) {
        this.f_bind_save = f_bind_save;
    }

    public String getF_db_type() {
        return f_db_type;
    }

    public void setF_db_type(String f_db_type) {
        this.f_db_type = f_db_type;
    }

    public boolean getfDeletable()
    {
        // A group is deletable unless the JSON says otherwise: null gives true, and only an
        // explicit false makes the group non-deletable.
        return (f_deletable == null) ? true : f_deletable;
    }

}
