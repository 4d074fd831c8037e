/*
 * Holds one form field as described by JSON, with Gson annotations mapping each snake_case key
 * onto a field, and normalizes the loosely typed values when they are read. The flag values stored
 * as Object (f_v, f_r, f_m, f_d) accept either a Boolean or a number, and their getters turn them
 * into Boolean. Several string getters return an empty string in place of null. The effective
 * field type comes from getFTypeInherit, which combines the raw type with the picker setting and
 * feeds getFieldType. Label, info and placeholder text pass through the Language singleton, so
 * they depend on the language table cached there.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.enums.FieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FormField implements Serializable {

    @SerializedName("f_instance_name")
    @Expose
    private String fInstanceName;
    @SerializedName("f_label")
    @Expose
    private String fLabel;
    /**
     * Raw type code. The no-argument constructor leaves it null, and getFTypeInherit unboxes it,
     * so JSON or a setter must fill it before the type is read.
     */
    @Expose
    @SerializedName("f_type_inherit")
    private Integer fTypeInherit;
    /**
     * Declared as Object because the JSON may carry a Boolean or a number. Gson's default handling
     * of an Object field turns a JSON number into a Double, which is the case the flag getters
     * check for.
     */
    @Expose
    @SerializedName("f_v")
    private Object fV;
    @Expose
    @SerializedName("f_r")
    private Object fR;
    @Expose
    @SerializedName("f_m")
    private Object fM;
    @Expose
    @SerializedName("f_d")
    private Object fD;
    @Expose
    @SerializedName("f_ocr")
    private Object fOcr;
    @Expose
    @SerializedName("f_checkexp")
    private String fCheckexp;
    @Expose
    @SerializedName("f_groupname")
    private String fGroupname;
    @Expose
    @SerializedName("f_bind")
    private String fBind;
    @Expose
    @SerializedName("f_info")
    private String fInfo;
    @Expose
    @SerializedName("f_server")
    private String fServer;
    @Expose
    @SerializedName("f_onchange")
    private Object fOnchange;
    @Expose
    @SerializedName("f_text")
    private Integer fText;
    @Expose
    @SerializedName("f_dtmpicker")
    private String fDtmpicker;
    /**
     * Starts empty so a field built without JSON still has a list. getfOptions re-creates the list
     * if it has been set to null.
     */
    @Expose
    @SerializedName("f_options")
    private List<FormOption> fOptions = new ArrayList<>();
    /**
     * This default, like pck_search_criteria below, comes from an initializer, which runs in every
     * constructor, including the no-argument one Gson uses. It therefore holds unless the JSON
     * supplies the key.
     */
    @Expose
    @SerializedName("static_pck_multiple")
    private Boolean static_pck_multiple = true;
    @Expose
    @SerializedName("pck_search_criteria")
    private String pck_search_criteria = "%like%";
    @Expose
    @SerializedName("f_default_value")
    private Object f_default_value;
    @SerializedName("f_editability")
    private Integer fEditability;
    @Expose
    @SerializedName("f_mirror")
    private String f_mirror;
    @Expose
    @SerializedName("f_table_bind")
    private String f_table_bind;
    @Expose
    @SerializedName("f_table_bind_limit")
    private String f_table_bind_limit;
    @Expose
    @SerializedName("f_db_type")
    private String f_db_type;
    @Expose
    @SerializedName("f_table_type")
    private String f_table_type;
    @Expose
    @SerializedName("f_table_type_id")
    private String f_table_type_id;
    @Expose
    @SerializedName("f_table_bind_label")
    private String f_table_bind_label;
    @Expose
    @SerializedName("f_table_bind_search")
    private String f_table_bind_search;
    @Expose
    @SerializedName("f_table_bind_fields")
    private String f_table_bind_fields;
    @Expose
    @SerializedName("f_table_search_length")
    private String f_table_search_length;
    @Expose
    @SerializedName("f_bind_target_filter")
    private String f_bind_target_filter;
    @Expose
    @SerializedName("f_bind_source_filter")
    private String f_bind_source_filter;
    @Expose
    @SerializedName("f_editable_filter")
    private String f_editable_filter;
    @Expose
    @SerializedName("f_default_filter")
    private String f_default_filter;
    @Expose
    @SerializedName("f_type_filter")
    private String f_type_filter;
    @Expose
    @SerializedName("f_type")
    private String f_type;

    /**
     * Sets only the type. Every other field keeps its initializer or null, so the string getters
     * with fallbacks return empty strings and getfOptions returns an empty list.
     */
    public FormField(Integer type) {
        this.fTypeInherit = type;
    }

    public FormField() {
    }

    public FormField(Integer type, String groupLabel) {
        this.fTypeInherit = type;
        this.fGroupname = groupLabel;
    }

    public String getFInstanceName() {
        return fInstanceName;
    }

    public void setFInstanceName(String FInstanceName) {
        this.fInstanceName = FInstanceName;
    }

    public String getFLabel() {
        // Looks the stored label up in the cached language table and returns it unchanged when
        // there is no entry. getUntranslatedLabel gives the key itself.
        return Language.getInstance().translate(fLabel);
    }

    public String getUntranslatedLabel() {
        return fLabel;
    }

    public void setFLabel(String FLabel) {
        this.fLabel = FLabel;
    }

    public Integer getFTypeInherit() {
        // Type 6 with a date or datetime picker is reported as type 60
        if(fTypeInherit.intValue() == 6) {
            // getFDtmpicker swaps null for an empty string, so these equals calls never have a
            // null receiver. For example, raw type 6 with picker "date" yields 60, while raw type
            // 6 with "time" stays 6.
            if(getFDtmpicker().equals("datetime") || getFDtmpicker().equals("date")) {
                return 60;
            }
        }

        return fTypeInherit;
    }

    public void setFTypeInherit(Integer fTypeInherit) {
        this.fTypeInherit = fTypeInherit;
    }

    public Boolean getfV() {
        // A missing value means visible, so null gives true here, whereas getfM treats null as
        // false.
        if(fV != null) {
            // A Double counts as true only when its integer part is 1, so 1.0 gives true while 0.0
            // or 2.0 give false.
            if (fV.getClass().equals(Double.class)) {
                return ((Double) fV).intValue() == 1;
            } else if (fV.getClass().equals(Boolean.class)) {
                return (Boolean) fV;
            }
        } else {
            return true;
        }

        return (Boolean) fV;
    }

    public void setfV(Boolean FV) {
        this.fV = FV;
    }

    public Boolean getfR() {

        // fR is read with no null fallback, so JSON or setfR must have set it before this call. A
        // Double or Boolean is converted the same way as in getfV.
        if(fR.getClass().equals(Double.class)) {
            return ((Double) fR).intValue() == 1;
        } else if(fR.getClass().equals(Boolean.class)) {
            return (Boolean) fR;
        }

        return (Boolean) fR;
    }

    public void setfR(Boolean fR) {
        this.fR = fR;
    }

    public Boolean getfM() {
        // Null here means false, the opposite of getfV's default.
        if(fM != null) {
            if (fM.getClass().equals(Double.class)) {
                return ((Double) fM).intValue() == 1;
            } else if (fM.getClass().equals(Boolean.class)) {
                return (Boolean) fM;
            }
        } else {
            return false;
        }

        return (Boolean) fM;
    }

    public void setfM(Boolean fM) {
        this.fM = fM;
    }

    public Boolean getfD() {
        // Follows the same rules as getfR: there is no null fallback, and a Double maps to true
        // only when it truncates to 1.
        if(fD.getClass().equals(Double.class)) {
            return ((Double) fD).intValue() == 1;
        } else if(fD.getClass().equals(Boolean.class)) {
            return (Boolean) fD;
        }

        return (Boolean) fD;
    }

    public Double getfOcr() {
        // Null reads as 0.0. A String such as "0.75" is parsed to 0.75, and a non-numeric string
        // makes Double.valueOf throw NumberFormatException. Any other value is cast as the Double
        // that Gson produces for a JSON number.
        if(fOcr == null) {
            return 0.0;
        }

        if(fOcr.getClass().equals(String.class)) {
            return Double.valueOf((String) fOcr);
        }

        return (Double) fOcr;
    }

    public void setfD(Boolean fD) {
        this.fD = fD;
    }

    public String getFCheckexp() {
        return fCheckexp;
    }

    public void setFCheckexp(String fCheckexp) {
        this.fCheckexp = fCheckexp;
    }

    public String getFGroupname() {
        return fGroupname;
    }

    public void setFGroupname(String fGroupname) {
        this.fGroupname = fGroupname;
    }

    public String getFBind() {
        // Null becomes an empty string, so callers can compare or concatenate without checks.
        // getFServer, getFDtmpicker, getF_type and getF_mirror follow the same rule.
        return (fBind == null) ? "" : fBind;
    }

    public void setFBind(String fBind) {
        this.fBind = fBind;
    }

    public String getFInfo() {
        return Language.getInstance().translate(fInfo);
    }

    public void setFInfo(String fInfo) {
        this.fInfo = fInfo;
    }

    public String getFServer() {
        return (fServer == null) ? "" : fServer;
    }

    public void setFServer(String fServer) {
        this.fServer = fServer;
    }

    public Object getFOnchange() {
        return fOnchange;
    }

    public void setFOnchange(Object fOnchange) {
        this.fOnchange = fOnchange;
    }

    //Text
    public Integer getFText() {
        return fText;
    }

    //Text
    public void setFText(Integer fText) {
        this.fText = fText;
    }

    //datetimepicker
    public String getFDtmpicker() {
        return (fDtmpicker == null) ? "" : fDtmpicker;
    }

    /**
     * Returns the same translated label as getFLabel, so placeholder and label show the same text.
     */
    public String getPlaceholder() { return Language.getInstance().translate(fLabel); }

    public void setFDtmpicker(String fDtmpicker) {
        this.fDtmpicker = fDtmpicker;
    }

    public FieldType getFieldType() {
        // Uses the adjusted type, so a raw type 6 with a date or datetime picker is looked up as
        // 60 rather than 6.
        return FieldType.getFieldByValue(this.getFTypeInherit());
    }

    /**
     * @return: All options for selection if this field is selectable.
     */
    public List<FormOption> getfOptions() {
        // A null list is replaced with a new empty list, which is stored, so items added to the
        // returned list stay on this field.
        if(fOptions == null) {
            fOptions = new ArrayList<>();
        }

        return fOptions;
    }

    public String getF_db_type() {
        return f_db_type;
    }

    public void setF_db_type(String f_db_type) {
        this.f_db_type = f_db_type;
    }

    public void setfOptions(List<FormOption> fOptions) {
        this.fOptions = fOptions;
    }

    public String getF_table_type() {
        return f_table_type;
    }

    public void setF_table_type(String f_table_type) {
        this.f_table_type = f_table_type;
    }

    public String getF_table_type_id() {
        return f_table_type_id;
    }

    public void setF_table_type_id(String f_table_type_id) {
        this.f_table_type_id = f_table_type_id;
    }

    public String getF_table_bind() {
        return f_table_bind;
    }

    public void setF_table_bind(String f_table_bind) {
        this.f_table_bind = f_table_bind;
    }

    public String getF_table_bind_label() {
        return f_table_bind_label;
    }

    public void setF_table_bind_label(String f_table_bind_label) {
        this.f_table_bind_label = f_table_bind_label;
    }

    public String getF_table_bind_search() {
        return f_table_bind_search;
    }

    public void setF_table_bind_search(String f_table_bind_search) {
        this.f_table_bind_search = f_table_bind_search;
    }

    public String getF_bind_source_filter() {
        return f_bind_source_filter;
    }

    public String getF_bind_target_filter() {
        return f_bind_target_filter;
    }

    public String getF_type_filter() {
        return f_type_filter;
    }

    public String getF_default_filter() {
        return f_default_filter;
    }

    public String getF_editable_filter() {
        return f_editable_filter;
    }

    public String getF_table_bind_fields() {
        return f_table_bind_fields;
    }

    public void setF_table_bind_fields(String f_table_bind_fields) {
        this.f_table_bind_fields = f_table_bind_fields;
    }

    public String getF_table_search_length() {
        return f_table_search_length;
    }

    public void setF_table_search_length(String f_table_search_length) {
        this.f_table_search_length = f_table_search_length;
    }

    public String getF_type() {
        return (f_type == null) ? "" : f_type;
    }

    public void setF_type(String f_type) {
        this.f_type = f_type;
    }

    public String getF_mirror() {
        return (f_mirror == null) ? "" : f_mirror;
    }

    public void setF_mirror(String f_mirror) {
        this.f_mirror = f_mirror;
    }

    public Integer getfEditability() {
        // A missing editability value reads as 0.
        return (fEditability == null) ? 0 : fEditability;
    }

    public void setfEditability(Integer fEditability) {
        this.fEditability = fEditability;
    }

    public Object getF_default_value() {
        return f_default_value;
    }

    public void setF_default_value(Object f_default_value) {
        this.f_default_value = f_default_value;
    }

    public Boolean getStatic_pck_multiple() {
        return static_pck_multiple;
    }

    public void setStatic_pck_multiple(Boolean static_pck_multiple) {
        this.static_pck_multiple = static_pck_multiple;
    }

    public String getPck_search_criteria() {
        return pck_search_criteria;
    }

    public void setPck_search_criteria(String pck_search_criteria) {
        this.pck_search_criteria = pck_search_criteria;
    }

    //Limitação de busca
    public String getF_table_bind_limit() {
        return f_table_bind_limit;
    }

    public void setF_table_bind_limit(String f_table_bind_limit) {
        this.f_table_bind_limit = f_table_bind_limit;
    }
}
