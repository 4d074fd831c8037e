/*
 * Wraps a TableItem with an added flag and a JSON map, loaded from the application preferences for
 * the item's type and type id, that translates custom field names into the item's own field names.
 * getItemForField resolves a name through that map and then through a fixed switch over the item's
 * getters. convertToJson uses getItemForField to build an object with one entry per mapped name,
 * plus five fixed code fields. The map is transient, so the constructor and readObject both
 * rebuild it from the same preferences key. Serialization writes the default fields and then the
 * item inside a one-element list.
 */
package com.velmenia.mobile.viewmodel;

import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.realm.TableItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableItemViewModel implements Serializable {

    private TableItem item;
    private boolean added;

    /**
     * Keys are custom names and values are item field names such as field7. It stays null when the
     * item is null or the stored text is not valid JSON, and getItemForField and convertToJson
     * both need it non-null.
     */
    private transient JSONObject customFieldsMap;

    public TableItemViewModel(TableItem item) {
        this.item = item;
        added = false;
        if (item != null) {
            try {
                // For type "A" and type id "7" the key is table_A_7_custom_fields_map; a missing
                // entry falls back to "{}", an empty map.
                customFieldsMap = new JSONObject(ApplicationController.getPreferences().getString("table_" + item.getType() + "_" + item.getF_type_id() + "_custom_fields_map", "{}"));
            } catch (JSONException e) {
                // Malformed stored JSON is only logged, leaving customFieldsMap null.
                e.printStackTrace();
            }
        }
    }

    public TableItemViewModel(TableItem item, boolean added) {
        this(item);
        this.added = added;
    }

    public TableItem getItem() {
        return item;
    }

    public boolean isAdded() {
        return added;
    }

    public JSONObject convertToJson() {

        JSONObject result = new JSONObject();

        // Each map key becomes an output key whose value comes from getItemForField, so with the
        // map {"Serial":"field3"} the result holds "Serial" set to item.getField3().
        Iterator<String> iter = customFieldsMap.keys();

        while (iter.hasNext()) {
            String key = iter.next();
            try {
                result.put(key, getItemForField(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // These are put after the mapped entries, so if a custom name equals one of them, for
        // example f_code, the item's own value replaces the mapped one.
        try {
            result.put("f_code", item.getF_code());
            result.put("f_type_id", item.getF_type_id());
            result.put("f_qr_code", item.getF_qr_code());
            result.put("f_rfid_code", item.getF_rfid_code());
            result.put("f_nfc_code", item.getF_nfc_code());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    public void setItem(TableItem item) {
        this.item = item;
    }

    public String getItemForField(String key) {

        // Custom field names are mapped to the underlying item field
        if (customFieldsMap.has(key)) {
            // Only one level of mapping is applied: with {"A":"B","B":"field2"}, the name A
            // resolves to "B", which matches no case and returns an empty string.
            key = customFieldsMap.optString(key);
        }

        // A name absent from the map is used as is, so plain names like field5 work without a
        // mapping; anything matching no case returns an empty string.
        switch (key) {
            case "f_code":
                return item.getF_code();
            case "field1":
                return item.getField1();
            case "field2":
                return item.getField2();
            case "field3":
                return item.getField3();
            case "field4":
                return item.getField4();
            case "field5":
                return item.getField5();
            case "field6":
                return item.getField6();
            case "field7":
                return item.getField7();
            case "field8":
                return item.getField8();
            case "field9":
                return item.getField9();
            case "f_qr_code":
                return item.getF_qr_code();
            case "f_rfid_code":
                return item.getF_rfid_code();
            case "f_nfc_code":
                return item.getF_nfc_code();
            case "field10":
                return item.getField10();
            case "field11":
                return item.getField11();
            case "field12":
                return item.getField12();
            case "field13":
                return item.getField13();
            case "field14":
                return item.getField14();
            case "field15":
                return item.getField15();
            case "field16":
                return item.getField16();
            case "field17":
                return item.getField17();
            case "field18":
                return item.getField18();
            case "field19":
                return item.getField19();
            case "field20":
                return item.getField20();
            case "field21":
                return item.getField21();
            case "field22":
                return item.getField22();
            case "field23":
                return item.getField23();
            case "field24":
                return item.getField24();
            case "field25":
                return item.getField25();
            case "field26":
                return item.getField26();
            case "field27":
                return item.getField27();
            case "field28":
                return item.getField28();
            case "field29":
                return item.getField29();
            case "field30":
                return item.getField30();
            case "field31":
                return item.getField31();
            case "field32":
                return item.getField32();
            case "field33":
                return item.getField33();
            case "field34":
                return item.getField34();
            case "field35":
                return item.getField35();
            case "field36":
                return item.getField36();
            case "field37":
                return item.getField37();
            case "field38":
                return item.getField38();
            case "field39":
                return item.getField39();
            case "field40":
                return item.getField40();
            case "field41":
                return item.getField41();
            case "field42":
                return item.getField42();
            case "field43":
                return item.getField43();
            case "field44":
                return item.getField44();
            case "field45":
                return item.getField45();
            case "field46":
                return item.getField46();
            case "field47":
                return item.getField47();
            case "field48":
                return item.getField48();
            case "field49":
                return item.getField49();
            case "field50":
                return item.getField50();
            case "f_type_id":
                return item.getF_type_id();
            default:
                return "";
        }
    }

    // The item is written wrapped in a list after the default fields
    private void writeObject(ObjectOutputStream o) throws IOException {
        o.defaultWriteObject();

        List<TableItem> items = new ArrayList<>();
        items.add(item);

        o.writeObject(items);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream o) throws ClassNotFoundException, IOException {
        o.defaultReadObject();

        List<TableItem> items = (List<TableItem>) o.readObject();

        // This read must follow defaultReadObject to mirror the write order; the list's single
        // element is the item.
        item = items.get(0);

        // The field map is not serialized and is reloaded from the preferences
        if (item != null) {
            try {
                // This uses the same key as the constructor, so a deserialized copy picks up
                // whatever map is stored now, which may differ from the one in place when it was
                // written.
                customFieldsMap = new JSONObject(ApplicationController.getPreferences().getString("table_" + item.getType() + "_" + item.getF_type_id() + "_custom_fields_map", "{}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
