/*
 * Serializable model for Gson with seven fields annotated with @SerializedName and @Expose for
 * JSON keys. The other four fields have no annotations, so whether Gson reads them depends on the
 * Gson instance's configuration. Under @Expose-only filtering they are left to the setters.
 * Getters and setters pass the same collection references in and out, so callers share and can
 * mutate them. Java serialization of this object requires the LayoutMask and FormField elements,
 * and every value in pair_cross, to be Serializable as well.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class CrudPairCross implements Serializable {


    /**
     * JSON object keys are strings, so Gson must parse each one into an Integer; a non-numeric key
     * makes deserialization fail.
     */
    @SerializedName("layout_mask")
    @Expose

    private HashMap<Integer, LayoutMask> layout_mask;

    /**
     * The edit form and the new-entry form are kept as separate field lists.
     */
    @SerializedName("pair_cross_edit_form")
    @Expose

    private List<FormField> pair_cross_edit_form;

    @SerializedName("pair_cross_new_form")
    @Expose

    private List<FormField> pair_cross_new_form;

    /**
     * Values are typed Object, so Gson produces its default types: for example, a JSON 5 becomes
     * Double 5.0 and nested objects become maps.
     */
    @SerializedName("pair_cross")
    @Expose

    private HashMap<String,Object> pair_cross;

    @SerializedName("f_bind")
    @Expose
    private String f_bind;

    @SerializedName("f_bind_save")
    @Expose
    private String f_bind_save;

    @SerializedName("f_db_type")
    @Expose
    private String f_db_type;

    private String fModule;

    private String f_table;

    private String f_type_ids;

    /**
     * Boxed on purpose so that null means unset. Unboxing getfDeletable() into a boolean throws a
     * NullPointerException while it is null.
     */
    private Boolean fDeletable;

    public HashMap<Integer, LayoutMask> getLayout_mask() {
        return layout_mask;
    }

    public void setLayout_mask(HashMap<Integer, LayoutMask> layout_mask) {
        this.layout_mask = layout_mask;
    }

    public List<FormField> getPair_cross_edit_form() {
        return pair_cross_edit_form;
    }

    public void setPair_cross_edit_form(List<FormField> pair_cross_edit_form) {
        this.pair_cross_edit_form = pair_cross_edit_form;
    }

    public List<FormField> getPair_cross_new_form() {
        return pair_cross_new_form;
    }

    public void setPair_cross_new_form(List<FormField> pair_cross_new_form) {
        this.pair_cross_new_form = pair_cross_new_form;
    }

    public HashMap<String, Object> getPair_cross() {
        return pair_cross;
    }

    public void setPair_cross(HashMap<String, Object> pair_cross) {
        this.pair_cross = pair_cross;
    }

    public String getfModule() {
        return fModule;
    }

    public void setfModule(String fModule) {
        this.fModule = fModule;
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

    public String getF_bind() {
        return f_bind;
    }

    public void setF_bind(String f_bind) {
        this.f_bind = f_bind;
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

    public void setfDeletable(Boolean fDeletable) {
        this.fDeletable = fDeletable;
    }


    public Boolean getfDeletable() {
        return fDeletable;
    }
}
