/*
 * Holds the content of one scan response as Gson parses it. A numeric f_code, a type, a type id
 * and a title are mapped through @SerializedName. An untyped related object comes next, followed
 * by a block of wizard, hierarchy and display fields kept as plain strings. Every field has a
 * plain getter and setter, with no checks and no conversion.
 */
package com.velmenia.mobile.network.responses.scan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScanResultContent {

    /**
     * A boxed Integer, so it stays null when the JSON has no f_code, and unboxing it into an int
     * then throws a NullPointerException.
     */
    @SerializedName("f_code")
    @Expose
    private Integer fCode;
    @SerializedName("f_type")
    @Expose
    private String fType;
    @SerializedName("f_type_id")
    @Expose
    private String fTypeId;
    @SerializedName("f_title")
    @Expose
    private String fTitle;

    /**
     * Declared as Object, so Gson fills it with whatever the JSON holds. An object becomes a map,
     * an array becomes a list, any number becomes a Double, and text and flags become a String or
     * a Boolean.
     */
    @SerializedName("related_object")
    @Expose
    private Object related_object;


    private String fc_progress;
    private String f_wizard_tile_type;
    /**
     * Kept as a String, unlike the int timestamp of Workorder that the standard workorder sync
     * compares. Parse this value before comparing the two.
     */
    private String f_timestamp;
    private String f_description;
    private String f_subtitle_wiz;
    private String f_wizard_tile_color;
    private String f_wizard_tile_shape;
    private String f_wizard_tile_icon;
    private String f_phase_id;
    private String f_name;
    private String fc_parent_code;
    private String fc_hierarchy_codes;
    private String f_wizard_tile_form;
    private String f_wizard_end_tile;
    private String f_wizard_tile_workorder_properties;
    private String f_order;
    private String f_wizard_attach;
    private String fc_asset_wizard_end;
    private String f_wizard_multiple_wares;
    private String f_wizard_levels;
    private String f_wizard_ware_type;
    private String f_wizard_selector_hook;

    /**
     * Returns the boxed value unchanged, so a caller that needs an int must check for null first.
     */
    public Integer getfCode() {
        return fCode;
    }

    public void setfCode(Integer fCode) {
        this.fCode = fCode;
    }

    public String getfType() {
        return fType;
    }

    public void setfType(String fType) {
        this.fType = fType;
    }

    public String getfTypeId() {
        return fTypeId;
    }

    public void setfTypeId(String fTypeId) {
        this.fTypeId = fTypeId;
    }

    public String getfTitle() {
        return fTitle;
    }

    public void setfTitle(String fTitle) {
        this.fTitle = fTitle;
    }

    public String getFc_progress() {
        return fc_progress;
    }

    public void setFc_progress(String fc_progress) {
        this.fc_progress = fc_progress;
    }

    public String getF_wizard_tile_type() {
        return f_wizard_tile_type;
    }

    public void setF_wizard_tile_type(String f_wizard_tile_type) {
        this.f_wizard_tile_type = f_wizard_tile_type;
    }

    /**
     * Returns the raw text as received; no number format is checked here.
     */
    public String getF_timestamp() {
        return f_timestamp;
    }

    public void setF_timestamp(String f_timestamp) {
        this.f_timestamp = f_timestamp;
    }

    public String getF_description() {
        return f_description;
    }

    public void setF_description(String f_description) {
        this.f_description = f_description;
    }

    public String getF_subtitle_wiz() {
        return f_subtitle_wiz;
    }

    public void setF_subtitle_wiz(String f_subtitle_wiz) {
        this.f_subtitle_wiz = f_subtitle_wiz;
    }

    public String getF_wizard_tile_color() {
        return f_wizard_tile_color;
    }

    public void setF_wizard_tile_color(String f_wizard_tile_color) {
        this.f_wizard_tile_color = f_wizard_tile_color;
    }

    public String getF_wizard_tile_shape() {
        return f_wizard_tile_shape;
    }

    public void setF_wizard_tile_shape(String f_wizard_tile_shape) {
        this.f_wizard_tile_shape = f_wizard_tile_shape;
    }

    public String getF_wizard_tile_icon() {
        return f_wizard_tile_icon;
    }

    public void setF_wizard_tile_icon(String f_wizard_tile_icon) {
        this.f_wizard_tile_icon = f_wizard_tile_icon;
    }

    public String getF_phase_id() {
        return f_phase_id;
    }

    public void setF_phase_id(String f_phase_id) {
        this.f_phase_id = f_phase_id;
    }

    public String getF_name() {
        return f_name;
    }

    public void setF_name(String f_name) {
        this.f_name = f_name;
    }

    public String getFc_parent_code() {
        return fc_parent_code;
    }

    public void setFc_parent_code(String fc_parent_code) {
        this.fc_parent_code = fc_parent_code;
    }

    public String getFc_hierarchy_codes() {
        return fc_hierarchy_codes;
    }

    public void setFc_hierarchy_codes(String fc_hierarchy_codes) {
        this.fc_hierarchy_codes = fc_hierarchy_codes;
    }

    public String getF_wizard_tile_form() {
        return f_wizard_tile_form;
    }

    public void setF_wizard_tile_form(String f_wizard_tile_form) {
        this.f_wizard_tile_form = f_wizard_tile_form;
    }

    public String getF_wizard_end_tile() {
        return f_wizard_end_tile;
    }

    public void setF_wizard_end_tile(String f_wizard_end_tile) {
        this.f_wizard_end_tile = f_wizard_end_tile;
    }

    public String getF_wizard_tile_workorder_properties() {
        return f_wizard_tile_workorder_properties;
    }

    public void setF_wizard_tile_workorder_properties(String f_wizard_tile_workorder_properties) {
        this.f_wizard_tile_workorder_properties = f_wizard_tile_workorder_properties;
    }

    public String getF_order() {
        return f_order;
    }

    public void setF_order(String f_order) {
        this.f_order = f_order;
    }

    public String getF_wizard_attach() {
        return f_wizard_attach;
    }

    public void setF_wizard_attach(String f_wizard_attach) {
        this.f_wizard_attach = f_wizard_attach;
    }

    public String getFc_asset_wizard_end() {
        return fc_asset_wizard_end;
    }

    public void setFc_asset_wizard_end(String fc_asset_wizard_end) {
        this.fc_asset_wizard_end = fc_asset_wizard_end;
    }

    public String getF_wizard_multiple_wares() {
        return f_wizard_multiple_wares;
    }

    public void setF_wizard_multiple_wares(String f_wizard_multiple_wares) {
        this.f_wizard_multiple_wares = f_wizard_multiple_wares;
    }

    public String getF_wizard_levels() {
        return f_wizard_levels;
    }

    public void setF_wizard_levels(String f_wizard_levels) {
        this.f_wizard_levels = f_wizard_levels;
    }

    public String getF_wizard_ware_type() {
        return f_wizard_ware_type;
    }

    public void setF_wizard_ware_type(String f_wizard_ware_type) {
        this.f_wizard_ware_type = f_wizard_ware_type;
    }

    public String getF_wizard_selector_hook() {
        return f_wizard_selector_hook;
    }

    public void setF_wizard_selector_hook(String f_wizard_selector_hook) {
        this.f_wizard_selector_hook = f_wizard_selector_hook;
    }

    /**
     * Returns the structure Gson built, unchanged; a caller must check its runtime type before
     * casting, since it depends on the JSON shape.
     */
    public Object getRelated_object() {
        return related_object;
    }

    public void setRelated_object(Object related_object) {
        this.related_object = related_object;
    }
}
