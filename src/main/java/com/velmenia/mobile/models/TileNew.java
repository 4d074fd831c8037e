/*
 * A serializable model of one tile in a three-column grid, built from string fields that are
 * filled through setters or by setValues, which copies a parallel columns/values pair onto
 * same-named fields through Utils. Derived getters turn those strings into numbers, a background
 * color, pixel sizes, a grid span, and either an image URL or an icon class. setTypeForApplication
 * settles the tile's category, which isAsset and isComponent then read. The hooked, level and
 * father checks parse the first entry of objects as JSON. The merged fields-path object is
 * transient and travels through Java serialization as a JSON string via writeObject/readObject.
 */
package com.velmenia.mobile.models;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmenia.mobile.utils.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TileNew implements Serializable {

    private String f_code;
    private String f_description;
    private String fc_hierarchy_codes;
    private String f_wizard_tile_shape;  // width
    private String f_wizard_tile_color;
    private String f_wizard_tile_icon;
    private String f_wizard_end_tile;
    private String f_type_id;
    private String f_title;
    private String f_wizard_tile_form;
    private String f_wizard_tile_workorder_properties;
    private String f_order;
    private String f_name;
    private String f_wizard_attach;
    private String f_phase_id;
    private String f_timestamp;
    private String fc_parent_code;
    private String fc_progress;
    /**
     * Starts as NORMAL_TYPE from the constructor. isAsset and isComponent call equals on it, so it
     * must stay non-null.
     */
    private String type_for_application;
    /**
     * Must be set before setValues, which walks columns and reads values at the same index, so
     * values needs at least as many entries as columns.
     */
    private String[] columns;
    private String[] values;
    private String fileName;
    private String f_subtitle_wiz;
    private String fc_asset_wizard_end;
    private String f_wizard_multiple_wares;
    private String f_wizard_tile_type;
    private String f_wizard_levels;
    private String f_wizard_ware_type;
    private TileNew ware;
    private String f_wizard_link;

    /**
     * Only the first entry is ever read, by getRelatedObject, which parses it as JSON text.
     */
    private List<String> objects = new ArrayList<String>();
    /**
     * Holds at most one merged object, because setFieldsPath clears the list before adding. Being
     * transient, it is rebuilt by readObject instead of default serialization.
     */
    transient List<JsonObject> fieldsPath = new ArrayList<>();

    public final static String COMPONENT_TYPE = "COMPONENT_TYPE";
    public final static String ASSET_TYPE = "ASSET_TYPE";
    public final static String PDF_TYPE = "PDF_TYPE";
    public final static String IMAGE_TYPE = "IMAGE_TYPE";
    public final static String NORMAL_TYPE = "NORMAL_TYPE";
    public final static String ADD_TO_CART_TYPE = "ADD_TO_CART_TYPE";
    public final static String FILL_IN_FORM_TYPE = "FILL_IN_FORM_TYPE";
    public final static String LINK_TYPE = "LINK_TYPE";

    public final static String HOOKED_COMPONENT_TYPE = "HOOKED_COMPONENT_TYPE";
    public final static String HOOKED_ASSET_TYPE = "HOOKED_ASSET_TYPE";
    /**
     * Grid gap unit; the size methods multiply it by scaledDensity to get pixels.
     */
    public final static int SPACE = Utils.TILES_SPACE;
    public final static String HEX_COLOR_IMAGE_BORDER = "#000000";
    public final static String HEX_COLOR_PDF_BORDER = "#ff6961";

    public TileNew(){
        type_for_application = NORMAL_TYPE;
    }

    public String[] getValues() {
        return values;
    }

    /**
     * Column names that are not fields of this class are skipped. Any exception, such as columns
     * still being null or values being shorter than columns, ends the loop and is logged, and
     * fields assigned before that point keep their new values.
     */
    public void setValues(String[] values) {
        this.values = values;
        Set<String> fields = Utils.getAllFields(this.getClass());
        try {
            for (int i = 0; i < columns.length; i++) {
                if (Utils.isPropertyPresent(fields, columns[i]))
                    Utils.set(this, columns[i], values[i]);
            }
        } catch (Exception ex) {
            Utils.logException(ex);
        }

    }

    public String getF_code (){
        return f_code;
    }

    public void setF_code(String f_code) {
        this.f_code = f_code;
    }

    public String getF_wizard_end_tile() {
        return f_wizard_end_tile;
    }

    public void setF_wizard_end_tile(String f_wizard_end_tile) {
        this.f_wizard_end_tile = f_wizard_end_tile;
    }

    public String getFc_progress(){
        return fc_progress;
    }

    public void setFc_progress(String fc_progress) {
        this.fc_progress = fc_progress;
    }

    public String getF_type_id() {
        return f_type_id;
    }

    public void setF_type_id(String f_type_id) {
        this.f_type_id = f_type_id;
    }

    public String getF_title() {
        return f_title;
    }

    public void setF_title(String f_title) {
        this.f_title = f_title;
    }

    /**
     * Null and empty both come back as "", so callers never get null here.
     */
    public String getF_description() {
        if (f_description == null || f_description.isEmpty())
            return "";
        return f_description;
    }

    public void setF_description(String f_description) {
        this.f_description = f_description;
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

    public String getF_wizard_tile_shape() {
        return f_wizard_tile_shape;
    }

    public void setF_wizard_tile_shape(String f_wizard_tile_shape) {
        this.f_wizard_tile_shape = f_wizard_tile_shape;
    }

    public String getF_wizard_tile_color() {
        return f_wizard_tile_color;
    }

    public void setF_wizard_tile_color(String f_wizard_tile_color) {
        this.f_wizard_tile_color = f_wizard_tile_color;
    }

    public String getF_wizard_tile_icon() {
        return f_wizard_tile_icon;
    }

    public void setF_wizard_tile_icon(String f_wizard_tile_icon) {
        this.f_wizard_tile_icon = f_wizard_tile_icon;
    }

    public String getF_wizard_tile_form() {
        return f_wizard_tile_form;
    }

    public void setF_wizard_tile_form(String f_wizard_tile_form) {
        this.f_wizard_tile_form = f_wizard_tile_form;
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

    public String getF_phase_id() {
        return f_phase_id;
    }

    public void setF_phase_id(String f_phase_id) {
        this.f_phase_id = f_phase_id;
    }

    public String getF_timestamp() {
        return f_timestamp;
    }

    public void setF_timestamp(String f_timestamp) {
        this.f_timestamp = f_timestamp;
    }

    public String[] getColumns() {
        return columns;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    /**
     * Tries an integer parse, then a double parse truncated toward zero ("12.7" gives 12), and
     * otherwise returns 0. Each failure is logged. A null code fails both parses and also yields
     * 0.
     */
    public int getF_code_int() {
        try {
            return Integer.parseInt(f_code);
        } catch (Exception ex) {
            Utils.logException(ex);
            try {
                return (int) Double.parseDouble(f_code);
            } catch (Exception ex2) {
                Utils.logException(ex2);
            }
        }
        return 0;
    }

    /**
     * Same two-step parse as getF_code_int, boxed, with 0 when both parses fail.
     */
    public Integer getF_order_int() {
        try {
            return Integer.parseInt(f_order);
        } catch (Exception ex) {
            Utils.logException(ex);
            try {
                return (int)Double.parseDouble(f_order);
            }catch (Exception ex2){
                Utils.logException(ex2);
            }
            return 0;
        }
    }

    /**
     * Unlike the other numeric getters, this returns null when both parses fail, and getFTilewidth
     * turns that null into width 1.
     */
    public Integer getF_wizard_tile_shape_int() {
        try {
            return Integer.parseInt(f_wizard_tile_shape);
        } catch (Exception ex) {
            Utils.logException(ex);
            try {
                return (int) Double.parseDouble(f_wizard_tile_shape);
            } catch (Exception ex2) {
                Utils.logException(ex2);
                return null;
            }
        }
    }

    /**
     * Empty, null or "0" give the default grey. Any other value goes to Color.parseColor, which
     * throws IllegalArgumentException to the caller for a string it cannot read.
     */
    public int getBackgroundColor (){
        if (StringUtils.isEmpty(getF_wizard_tile_color()))
            return Color.parseColor("#a3a3a3");
        if (getF_wizard_tile_color() != null && getF_wizard_tile_color().equals("0"))
            return Color.parseColor("#a3a3a3");
        return Color.parseColor(getF_wizard_tile_color());
    }

    public Integer getHeightPx (Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen width minus four gaps, divided by three, gives the side of one square cell with
        // gaps at both edges and between the three columns. Example: width 1080 with a 12 px gap
        // gives (1080 − 48) / 3 = 344.
        return Math.round( (float) (metrics.widthPixels - (metrics.scaledDensity * SPACE * 4) ) / 3);
    }

    /**
     * The width covers the cells spanned plus the gaps between them. With h = 344 and a 12 px gap,
     * span 1 gives 344, span 2 gives 2·344 + 12 = 700, and span 3 gives 344 + (344 + 12)·2 = 1056.
     */
    public Integer getWidthPx (Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Integer heightTile = getHeightPx(context);
        if (isSquare())
            return heightTile;
        else if (isLargeRect())
            return Math.round(  ((float)heightTile ) + (heightTile + (metrics.scaledDensity * SPACE)) * 2  );
        else if (isRect())
            return Math.round(  (float) (heightTile * 2) + (metrics.scaledDensity * SPACE) );
        return heightTile;
    }

    /**
     * Clamps the shape width to 1..3. Values up to 1, including 0, negatives and unparsable
     * shapes, give 1, exactly 2 gives 2, and anything above 2 gives 3.
     */
    public int getSpan (){
        if (getFTilewidth() <= 1)
            return 1;
        if (getFTilewidth() == 2)
            return 2;
        return 3;
    }

    public Integer getFTilewidth (){
        return getF_wizard_tile_shape_int() == null ? 1 : getF_wizard_tile_shape_int();
    }

    public boolean isSquare (){
        return getSpan() == 1;
    }

    public boolean isRect (){
        return getSpan() == 2;
    }

    public boolean isLargeRect (){
        return getSpan() == 3;
    }

    /**
     * The icon counts as an image URL unless it is null, "0", or starts with one of the five
     * listed icon-set prefixes; those cases return "".
     */
    public String getImageUrl (){
        if (f_wizard_tile_icon != null && !f_wizard_tile_icon.equals("0")
                && !(f_wizard_tile_icon.startsWith("fal")) && !(f_wizard_tile_icon.startsWith("far"))
                && !(f_wizard_tile_icon.startsWith("fas"))
                && !(f_wizard_tile_icon.startsWith("fab")) && !(f_wizard_tile_icon.startsWith("fad")))
            return f_wizard_tile_icon;
        return "";
    }

    /**
     * Every listed prefix also starts with "fa", so any value beginning with "fa" is returned as
     * an icon class, and everything else gives "".
     */
    public String getFAIconClass (){
        if (f_wizard_tile_icon == null)
            return "";
        if (f_wizard_tile_icon.startsWith("fa") || (f_wizard_tile_icon.startsWith("fal")) || (f_wizard_tile_icon.startsWith("far"))
                || (f_wizard_tile_icon.startsWith("fas"))
                || (f_wizard_tile_icon.startsWith("fab")) || (f_wizard_tile_icon.startsWith("fad")))
            return f_wizard_tile_icon;
        return "";
    }

    /**
     * Copies each top-level key of the properties JSON into a new map, keeping nested values as
     * org.json objects. Null, empty or invalid JSON yields an empty map, and each call builds a
     * fresh one.
     */
    public Map<String, Object> getfField (){
        try {
            if (f_wizard_tile_workorder_properties != null && !f_wizard_tile_workorder_properties.equals("")){
                Map<String, Object> mapField = new HashMap<>();
                JSONObject jsonObject = new JSONObject(f_wizard_tile_workorder_properties);
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()){
                    String key = (String) iterator.next();
                    Object value = jsonObject.get(key);
                    mapField.put(key, value);
                }
                return mapField;
            }else
                return new HashMap<>();
        } catch (JSONException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    public String getBreadcrumb (){
        return f_title;
    }

    public String getTypeForApplication (){
        return type_for_application;
    }

    /**
     * Order matters. The argument is stored first, link tiles are then forced to LINK_TYPE
     * whatever was passed, and the four explicit types are kept as given. Any other argument is
     * replaced by Utils.getTileType and upgraded to its hooked variant when getWizTile is
     * non-null. Finally, any component tile has its icon overwritten. A null argument throws
     * unless the tile is a link.
     */
    public void setTypeForApplication (String typeForApplication){
        type_for_application = typeForApplication;
        if (isLink()){
            type_for_application = TileNew.LINK_TYPE;
            return;
        }
        if (typeForApplication.equals(FILL_IN_FORM_TYPE) || typeForApplication.equals(PDF_TYPE)
                || typeForApplication.equals(IMAGE_TYPE) || typeForApplication.equals(ADD_TO_CART_TYPE))
            return;
        // The result must be non-null, because isComponent below calls equals on the stored type.
        String type = Utils.getTileType(this);
        type_for_application = type;
        if (isHooked() && type.equals(ASSET_TYPE))
            type_for_application = HOOKED_ASSET_TYPE;
        if (isHooked() && type.equals(COMPONENT_TYPE))
            type_for_application = HOOKED_COMPONENT_TYPE;
        if (isComponent())
            setF_wizard_tile_icon("far fa-cogs");
    }

    /**
     * Gson parse of the same properties string. Returns null when the string is null, unparsable,
     * or not a JSON object.
     */
    public JsonObject getF_wizard_tile_workorder_properties_jsonObject (){
        try{
            return new JsonParser().parse(f_wizard_tile_workorder_properties).getAsJsonObject();
        }catch (Exception ex){
            return null;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<String> getObjects() {
        return objects;
    }

    public void setObjects(List<String> objects) {
        this.objects = objects;
    }

    public String getF_wizard_tile_type() {
        return f_wizard_tile_type;
    }

    public void setF_wizard_tile_type(String f_wizard_tile_type) {
        this.f_wizard_tile_type = f_wizard_tile_type;
    }

    public String getF_subtitle_wiz() {
        if (f_subtitle_wiz == null || f_subtitle_wiz.isEmpty())
            return "";
        return f_subtitle_wiz;
    }

    public void setF_subtitle_wiz(String f_subtitle_wiz) {
        this.f_subtitle_wiz = f_subtitle_wiz;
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

    public boolean isLink (){
        return getF_wizard_tile_type() != null && getF_wizard_tile_type().equals("link");
    }

    public boolean isHooked (){
        return getWizTile() != null;
    }

    /**
     * Get the info from objects
     * Returns "-1" when the wiz_level is missing or empty
     * */
    public String getWizLevel (){
        // Also returns "-1" when objects is empty, its first entry is not a JSON object, or the
        // key is absent. A missing key makes getAsJsonPrimitive return null, and the resulting
        // exception is swallowed.
        String wizLevel = "-1";
        try {
            JsonObject jsonObject = getRelatedObject();
            if (jsonObject != null){
                wizLevel = jsonObject.getAsJsonPrimitive("wiz_level").getAsString();
                if (wizLevel != null && !wizLevel.isEmpty())
                    return wizLevel;
            }
        }catch (Exception ex){

        }
        return "-1";
    }

    /**
     * Get the info from objects
     * If ths WizTile is present, it means the tile is hooked, and should be handled in a different way
     * */
    public String getWizTile (){
        // Returns null in the same failure cases as getWizLevel. isHooked, and through it the
        // hooked variants chosen in setTypeForApplication, depend only on this being non-null.
        try {
            JsonObject jsonObject = getRelatedObject();
            if (jsonObject != null) {
                String wizTile = jsonObject.getAsJsonPrimitive("wiz_tile").getAsString();
                if (wizTile != null && !wizTile.isEmpty())
                    return wizTile;
            }
        }catch (Exception ex){

        }
        return null;
    }

    /**
     * Check if this tile is a father
     * */
    public boolean isFather (){
        // True only when the "father" value reads as the string "1". A missing key, a missing or
        // unparsable object, or any other value gives false.
        try {
            JsonObject jsonObject = getRelatedObject();
            if (jsonObject != null)
                return jsonObject.getAsJsonPrimitive("father").getAsString().equals("1");
        }catch (Exception ex){

        }
        return false;
    }

    public JsonObject getRelatedObject (){
        try {
            // Reparsed on every call, so getWizLevel, getWizTile and isFather each parse
            // objects[0] again. An empty list or invalid JSON gives null.
            return new JsonParser().parse(objects.get(0)).getAsJsonObject();
        }catch (Exception ex){
            return null;
        }
    }

    public TileNew getWare() {
        return ware;
    }

    public void setWare(TileNew ware) {
        this.ware = ware;
    }

    @Override
    public boolean equals (Object object){

        if (object == this)
            return true;
        if (!(object instanceof TileNew))
            return false;
        TileNew TileNew = (TileNew) object;
        // Equality uses f_code alone, matching hashCode. The receiver's f_code must be non-null,
        // while the other tile's may be null.
        return this.f_code.equals(TileNew.getF_code());
    }

    @Override
    public int hashCode (){
        // A null code hashes to 0.
        return f_code == null ? 0 : f_code.hashCode();
    }

    public boolean isAsset (){
        // Covers both the plain and hooked asset types set by setTypeForApplication.
        return type_for_application.equals(HOOKED_ASSET_TYPE) || type_for_application.equals(ASSET_TYPE);
    }

    public boolean isComponent (){
        return type_for_application.equals(HOOKED_COMPONENT_TYPE) || type_for_application.equals(COMPONENT_TYPE);
    }

    /**
     * Folds every object, left to right, through Utils.mergeJsonObjects, starting from an empty
     * object. The result replaces any earlier path, and an empty list stores an empty object.
     */
    public void setFieldsPath (List<JsonObject> jsonObjectList){
        JsonObject finalObj = new JsonObject();
        fieldsPath.clear();
        for (int i = 0; i < jsonObjectList.size(); i++)
            finalObj = Utils.mergeJsonObjects(finalObj, jsonObjectList.get(i));
        fieldsPath.add(finalObj);
    }

    /**
     * Null until setFieldsPath has run, or after deserializing a tile that had no path.
     */
    public JsonObject getFieldsPath(){
        if(!fieldsPath.isEmpty())
            return fieldsPath.get(0);
        return null;
    }

    public String getF_wizard_link() {
        return f_wizard_link;
    }

    public void setF_wizard_link(String f_wizard_link) {
        this.f_wizard_link = f_wizard_link;
    }

    /**
     * Writes the default fields first, then the path as a JSON string or null. readObject must
     * read back in exactly this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        JsonObject path = getFieldsPath();
        out.writeObject(path == null ? null : path.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields come back null after deserialization, because field initializers do not
        // run, so the list is recreated before it is filled.
        fieldsPath = new ArrayList<>();
        String path = (String) in.readObject();
        if (path != null)
            fieldsPath.add(new JsonParser().parse(path).getAsJsonObject());
    }
}
