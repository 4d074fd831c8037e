/*
 * Gson model for one type entry. Each field is bound to the JSON key of the same name through
 * @SerializedName, and the accessors only read and write those fields. The three numeric fields
 * are Integer rather than int, so a key missing from the JSON, or set to JSON null, leaves the
 * value null instead of 0. Callers unboxing them must check for null first.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.SerializedName;

public class Type {

    @SerializedName("f_id")
    private String f_id;
    /**
     * Null when the key is absent.
     */
    @SerializedName("f_inherit")
    private Integer f_inherit;
    @SerializedName("f_module_name")
    private String f_module_name;
    @SerializedName("f_sheet_name")
    private String f_sheet_name;
    @SerializedName("f_short_name")
    private String f_short_name;
    @SerializedName("f_summary_name")
    private String f_summary_name;
    @SerializedName("f_type")
    private String f_type;
    /**
     * Null when the key is absent. The same applies to f_wf_phase below.
     */
    @SerializedName("f_wf_id")
    private Integer f_wf_id;
    @SerializedName("f_wf_phase")
    private Integer f_wf_phase;

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public Integer getF_inherit() {
        return f_inherit;
    }

    public void setF_inherit(Integer f_inherit) {
        this.f_inherit = f_inherit;
    }

    public String getF_module_name() {
        return f_module_name;
    }

    public void setF_module_name(String f_module_name) {
        this.f_module_name = f_module_name;
    }

    public String getF_sheet_name() {
        return f_sheet_name;
    }

    public void setF_sheet_name(String f_sheet_name) {
        this.f_sheet_name = f_sheet_name;
    }

    public String getF_short_name() {
        return f_short_name;
    }

    public void setF_short_name(String f_short_name) {
        this.f_short_name = f_short_name;
    }

    public String getF_summary_name() {
        return f_summary_name;
    }

    public void setF_summary_name(String f_summary_name) {
        this.f_summary_name = f_summary_name;
    }

    public String getF_type() {
        return f_type;
    }

    public void setF_type(String f_type) {
        this.f_type = f_type;
    }

    public Integer getF_wf_id() {
        return f_wf_id;
    }

    public void setF_wf_id(Integer f_wf_id) {
        this.f_wf_id = f_wf_id;
    }

    public Integer getF_wf_phase() {
        return f_wf_phase;
    }

    public void setF_wf_phase(Integer f_wf_phase) {
        this.f_wf_phase = f_wf_phase;
    }
}
