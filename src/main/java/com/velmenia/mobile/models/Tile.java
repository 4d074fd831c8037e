/*
 * Gson-mapped, Serializable tile for a three-column grid, holding title, image, colour, width, a
 * JSON-encoded field map and lists of linked ids. The layout methods chain: getSpan turns the
 * stored width into one or three columns, getHeightPx splits the screen width into three columns
 * with gaps, and getWidthPx builds on that height. Other getters translate titles through the
 * Language singleton, supply defaults for missing values, sort the image string into a URL or an
 * icon class, and parse the field string into maps on each call.
 */
package com.velmenia.mobile.models;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Tile implements Serializable {

    /**
     * Gap between tiles in density-independent units; the layout methods multiply it by
     * scaledDensity to get pixels.
     */
    public static final int SPACE = Utils.TILES_SPACE;

    @Expose
    @SerializedName("f_title")
    private String fTitle = "";
    @Expose
    @SerializedName("f_filter")
    private String fFilter = "";
    @Expose
    @SerializedName("f_subtitle")
    private String fSubtitle = "2";
    @Expose
    @SerializedName("f_imgtile")
    private String fImgtile = "";
    @Expose
    @SerializedName("f_linktitle")
    private String fLinktitle = "";
    @Expose
    @SerializedName("f_order")
    private Integer fOrder = 0;
    @Expose
    @SerializedName("f_field")
    private String fField = "";
    @Expose
    @SerializedName("f_color")
    private String fColor = "";
    @Expose
    @SerializedName("f_tilewidth")
    private Integer fTilewidth = 0;
    @Expose
    @SerializedName("f_srcbox")
    private String fSrcbox = "";
    @Expose
    @SerializedName("tiles")
    private List<Integer> tiles = new ArrayList<>();
    @Expose
    @SerializedName("wares")
    private List<Integer> wares = new ArrayList<>();
    @Expose
    @SerializedName("workorders")
    private List<Integer> workorders = new ArrayList<>();
    @Expose
    @SerializedName("f_code_start")
    private Object fCodeStart = null;
    /**
     * Stays -1 when the JSON omits it.
     */
    @Expose
    @SerializedName("fc_asset_wizard_end")
    private Integer fcAssetWizardEnd = -1;

    private Integer id;

    /**
     * An empty or null colour falls back to grey; otherwise the stored string must parse with
     * Color.parseColor or it throws IllegalArgumentException.
     */
    public int getBackgroundColor(){
        if(StringUtils.isEmpty(this.getFColor())){
            return Color.parseColor("#a3a3a3");
        }
        return Color.parseColor(this.getFColor());
    }

    /**
     * Widths below 3 take one column and any other width takes all three, so a width of 2 still
     * gives 1; a null width counts as 1 through getFTilewidth.
     */
    public int getSpan(){
        if(this.getFTilewidth() < 3){
            return 1;
        }
        return 3;
    }

    public boolean isSquare(){
        return this.getSpan() == 1;
    }

    /**
     * A wide tile covers three columns plus the two gaps between them. Example: with a 1080px
     * screen and a 12px gap, the height is 344 and the width is round((344 + 12) * 2 + 344) =
     * 1056, which is the screen width less the two outer gaps.
     */
    public Integer getWidthPx(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Integer heightPx = this.getHeightPx(context);
        if(this.getSpan() == 1){
            return heightPx;
        }
        return Math.round((heightPx + (SPACE * displayMetrics.scaledDensity)) * 2.0F + heightPx);
    }

    public Integer getHeightPx(Context context){
        // 3 tiles per row, with 4 SPACEs around and between them
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The subtraction yields a float, so dividing by 3 is not integer division, and Math.round
        // rounds the result.
        return Math.round((displayMetrics.widthPixels - (4 * SPACE * displayMetrics.scaledDensity)) / 3);
    }

    public String getFTitle() {
        return Language.getInstance().translate(fTitle);
    }

    public void setFTitle(String fTitle) {
        this.fTitle = fTitle;
    }

    public String getFSubtitle() {
        return Language.getInstance().translate(fSubtitle);
    }

    public void setFSubtitle(String fSubtitle) {
        this.fSubtitle = fSubtitle;
    }

    /**
     * Any value not starting with "fa" is treated as an image URL and returned unchanged; icon
     * values and null give "".
     */
    public String getImageUrl() {
        if(fImgtile != null && !fImgtile.startsWith("fa")){
            return fImgtile;
        }
        return "";
    }

    /**
     * Removes every "fa " from an icon value, e.g. "fa fa-home" gives "fa-home"; non-icon values
     * and null give "".
     */
    public String getFAIconClass() {
        if(fImgtile == null){
            return "";
        }
        if(fImgtile.startsWith("fa")){
            return fImgtile.replaceAll("fa ", "");
        }
        return "";
    }

    public String getfLinktitle() {
        return fLinktitle;
    }

    public void setfLinktitle(String fLinktitle) {
        this.fLinktitle = fLinktitle;
    }

    public Integer getFOrder() {
        return fOrder == null ? 0 : fOrder;
    }

    public void setFOrder(Integer fOrder) {
        this.fOrder = fOrder;
    }

    public String getfFilter() {
        return fFilter;
    }

    public void setfFilter(String fFilter) {
        this.fFilter = fFilter;
    }

    /**
     * Parses fField as a JSON object into a new HashMap on each call, e.g. {"status":"open","n":3}
     * gives status to "open" and n to 3. Nested objects and arrays stay JSONObject and JSONArray,
     * and JSON null becomes JSONObject.NULL. Null, empty or unparsable text gives an empty map;
     * unparsable text also prints the stack trace.
     */
    public Map<String, Object> getfField() {
        try {
            if (fField == null || fField.equals("")) return new HashMap<String, Object>();
            Map<String, Object> m = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject(fField);
            Iterator<String> keysItr = jsonObject.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = jsonObject.get(key);
                m.put(key, value);
            }
            return m;
        } catch (JSONException e) {
            e.printStackTrace();
            return new HashMap<String, Object>();
        }
    }

    /**
     * Parses the same way as getfField, but the LinkedHashMap keeps keys in the order
     * JSONObject.keys() yields them.
     */
    public LinkedHashMap<String, Object> getfFieldOrdered() {
        try {
            if (fField == null || fField.equals("")) return new LinkedHashMap<>();
            LinkedHashMap<String, Object> m = new LinkedHashMap<>();
            JSONObject jsonObject = new JSONObject(fField);
            Iterator<String> keysItr = jsonObject.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = jsonObject.get(key);
                m.put(key, value);
            }
            return m;
        } catch (JSONException e) {
            e.printStackTrace();
            return new LinkedHashMap<String, Object>();
        }
    }

    public void setfField(String fField) {
        this.fField = fField;
    }

    public String getFColor() {
        return fColor;
    }

    public void setFColor(String fColor) {
        this.fColor = fColor;
    }

    /**
     * The field starts at 0 when the JSON omits it, but a null read back here becomes 1; getSpan
     * gives span 1 for both.
     */
    public Integer getFTilewidth() {
        return fTilewidth == null ? 1 : fTilewidth;
    }

    public void setFTilewidth(Integer fTilewidth) {
        this.fTilewidth = fTilewidth;
    }

    public String getFSrcbox() {
        return fSrcbox;
    }

    public void setFSrcbox(String fSrcbox) {
        this.fSrcbox = fSrcbox;
    }

    public List<Integer> getTiles() {
        return tiles;
    }

    public void setTiles(List<Integer> tiles) {
        this.tiles = tiles;
    }

    public List<Integer> getWares() {
        return wares;
    }

    public void setWares(List<Integer> wares) {
        this.wares = wares;
    }

    public List<Integer> getWorkorders() {
        return workorders;
    }

    public void setWorkorders(List<Integer> workorders) {
        this.workorders = workorders;
    }

    /**
     * Declared as Object, so the value keeps whatever type Gson gives it, for example a Double for
     * a JSON number.
     */
    public Object getFCodeStart(){
        return fCodeStart;
    }

    public void setFCodeStart(Object f_code_start) {
        this.fCodeStart = f_code_start;
    }

    /**
     * Uses the link title as stored when it is non-empty, otherwise the translated title; the link
     * title itself is not translated.
     */
    public String getBreadcrumb(){
        return StringUtils.isEmpty(this.getfLinktitle())
                ? this.getFTitle()
                : this.getfLinktitle();
    }

    public Integer getFcAssetWizardEnd() {
        return fcAssetWizardEnd;
    }

    public void setFcAssetWizardEnd(Integer fcAssetWizardEnd) {
        this.fcAssetWizardEnd = fcAssetWizardEnd;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
