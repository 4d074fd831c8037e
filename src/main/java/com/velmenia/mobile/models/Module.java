/*
 * Gson-mapped description of one module: its type and table, label, ordering, pagination, form
 * definitions, relations and display settings. Most accessors return fields directly. The ones
 * that compute build an instance type from type and table, translate the label through the
 * Language singleton, split the creatable types, and flatten the grouped user form.
 * getRelationTableName and getRelationTableValues work as a pair: the second looks up the id list
 * under whatever key the first returns.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class Module {
    /**
     * Comma-separated list kept as one string; getCTypes splits it on read.
     */
    @Expose
    @SerializedName("creableTypes")
    private String creableTypes;
    @Expose
    @SerializedName("f_instance_name")
    private String fInstanceName;
    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("table")
    private String table;
    /**
     * Returned by getFtype with null turned into "", so callers can compare it without a null
     * check.
     */
    @Expose
    @SerializedName("types")
    private String types;
    @Expose
    @SerializedName("hierarchy")
    private String hierarchy;
    @Expose
    @SerializedName("self")
    private String self;
    @Expose
    @SerializedName("orderby")
    private String orderby;
    @Expose
    @SerializedName("order")
    private String order;
    @Expose
    @SerializedName("form")
    private List<FormField> form = null;

    @Expose
    @SerializedName("user_form")
    private List<FormFieldGroup> user_form = null;

    /**
     * Each name maps to a list of integer ids; getRelationTableName uses only the first key that
     * iteration yields.
     */
    @Expose
    @SerializedName("relations")
    private HashMap<String, List<Integer>> relations = null;

    /**
     * Primitive, so it stays 0 when the JSON has no f_type_id.
     */
    @Expose
    @SerializedName("f_type_id")
    private int typeId;

    @Expose
    @SerializedName("phaseField")
    private String phaseField;

    @Expose
    @SerializedName("itemsType")
    private String itemsType;

    @Expose
    @SerializedName("sizePagination")
    private int sizePagination;

    @Expose
    @SerializedName("layout_mask")
    private HashMap<String, LayoutMask> layoutMask;

    @Expose
    @SerializedName("hideRecstopBtn")
    private String hideRecstopBtn;

    @SerializedName("filters")
    private Filter filters;

    @SerializedName("add_always_on")
    private Integer addAlwaysOn;

    @SerializedName("item_form")
    private List<FormFieldGroup> item_form;

    @SerializedName("item")
    private Map<String, Object> item;

    @SerializedName("settings")
    private String settings;

    /**
     * Its presence alone marks a user module; see isUserModule.
     */
    @SerializedName("user")
    private HashMap<String, Object> user;


    public Map<String, Object> getItem() {
        return item;
    }

    public void setItem(Map<String, Object> item) {
        this.item = item;
    }

    public List<FormFieldGroup> getItem_form() {
        return item_form;
    }

    public void setItem_form(List<FormFieldGroup> item_form) {
        this.item_form = item_form;
    }

    public HashMap<String, Object> getUser() {
        return user;
    }

    public void setUser(HashMap<String, Object> user) {
        this.user = user;
    }

    /**
     * Concatenates the fields of the user_form groups in group order, skipping groups whose form
     * is null; user_form must be non-null because it is iterated directly. Example: groups
     * [f1,f2], null, [f3] give [f1,f2,f3]. A new list is built on each call, so adding to it
     * leaves the groups unchanged.
     */
    public List<FormField> getUserForm() {
        List<FormField> fields = new ArrayList<>();
        for (FormFieldGroup fieldGroup : user_form) {
            if (fieldGroup.getForm() != null)
                fields.addAll(fieldGroup.getForm());
        }
        return fields;
    }

    public boolean isUserModule() {
        return user != null;
    }

    public void setUserForm(List<FormFieldGroup> user_form) {
        this.user_form = user_form;
    }

    /**
     * Replaces the fields of the first group only and leaves later groups alone, although
     * getUserForm reads all groups; with no groups it does nothing and creates none.
     */
    public void setUserFormFieldList(List<FormField> user_form) {
        if (this.user_form != null && !this.user_form.isEmpty())
            this.user_form.get(0).setForm(user_form);
    }

    public HashMap<String, List<Integer>> getRelations() {
        return relations;
    }

    public void setRelations(HashMap<String, List<Integer>> relations) {
        this.relations = relations;
    }

    /**
     * getFInstanceName and getfInstanceName, and their setters, read and write the same field.
     */
    public String getFInstanceName() {
        return fInstanceName;
    }

    /**
     * Joins type and table with an underscore, e.g. type "task" and table "items" give
     * "task_items"; with no table the bare type is returned, which may itself be null.
     */
    public String getInstanceType() {
        if (table != null) {
            return type + "_" + table;
        }
        return type;
    }

    public void setFInstanceName(String fInstanceName) {
        this.fInstanceName = fInstanceName;
    }

    /**
     * The stored label is translated on every read, so setLabel takes the untranslated key.
     */
    public String getLabel() {
        Language language = Language.getInstance();
        return language.translate(label);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getFtype() {
        return types == null ? "" : types;
    }

    /**
     * Splits on commas without trimming: "a,b" gives ["a","b"] and "a, b" gives ["a"," b"].
     * String.split drops trailing empty pieces, so "a,b," also gives ["a","b"]; null gives an
     * empty array.
     */
    public String[] getCTypes() {
        return this.creableTypes != null ? this.creableTypes.split(",") : new String[0];
    }

    public void setFtype(String types) {
        this.types = types;
    }

    public String getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(String hierarchy) {
        this.hierarchy = hierarchy;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public List<FormField> getForm() {
        return form;
    }

    public void setForm(List<FormField> form) {
        this.form = form;
    }

    public String getfInstanceName() {
        return fInstanceName;
    }

    public void setfInstanceName(String fInstanceName) {
        this.fInstanceName = fInstanceName;
    }

    public String getPhaseField() {
        return phaseField;
    }

    public void setPhaseField(String phaseField) {
        this.phaseField = phaseField;
    }

    public String getItemsType() {
        return itemsType;
    }

    public void setItemsType(String itemsType) {
        this.itemsType = itemsType;
    }

    public int getSizePagination() {
        return sizePagination;
    }

    public void setSizePagination(int sizePagination) {
        this.sizePagination = sizePagination;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public HashMap<String, LayoutMask> getLayoutMask() {
        return layoutMask;
    }

    public void setLayoutMask(HashMap<String, LayoutMask> layoutMask) {
        this.layoutMask = layoutMask;
    }

    public Filter getFilters() {
        return filters;
    }

    public void setFilters(Filter filters) {
        this.filters = filters;
    }

    /**
     * A missing add_always_on is reported as 0.
     */
    public Integer getAddAlwaysOn() {
        return addAlwaysOn == null ? 0 : addAlwaysOn;
    }

    public void setAddAlwaysOn(Integer addAlwaysOn) {
        this.addAlwaysOn = addAlwaysOn;
    }

    /**
     * Returns the first key of the relations map, or "" when the map is null or empty. A HashMap
     * has no defined key order, so which key comes first is fixed only when the map holds a single
     * key.
     */
    public String getRelationTableName() {
        if (getRelations() != null) {
            Iterator<String> iterator = getRelations().keySet().iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }
        return "";
    }

    /**
     * Copies the ids stored under getRelationTableName into a new JSONArray, e.g. {"assets":[4,7]}
     * gives [4,7]. It returns null, not an empty array, when relations is null.
     */
    public JSONArray getRelationTableValues() {
        if (getRelations() != null) {
            List<Integer> values = getRelations().get(getRelationTableName());
            JSONArray jsonArray = new JSONArray();
            for (Integer val : values) {
                jsonArray.put(val);
            }
            return jsonArray;
        }
        return null;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getHideRecstopBtn() {
        return hideRecstopBtn;
    }

    public void setHideRecstopBtn(String hideRecstopBtn) {
        this.hideRecstopBtn = hideRecstopBtn;
    }
}
