/*
 * Converts loosely typed JSON and map data into the app's Realm models, and merges template data
 * into work order value maps. Table rows arrive as HashMaps and are mapped onto TableItem fields
 * plus a custom-field map read from shared preferences, then upserted in one Realm transaction.
 * Whole JSON payloads are kept as OfflineJSON records by type. The templates record is read back
 * either as the full array or as one template picked by f_code. Both merge paths turn JSON arrays
 * into lists of maps through convertToArrayListOfMaps and skip keys listed in Utils.excludedBinds,
 * and each Realm-using method opens the default instance itself and closes it on its normal return
 * paths.
 */
package com.velmenia.mobile.utils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResultContent;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerializationUtils {

    /**
     * Upserts one TableItem built from a single row map. Known keys go to their fixed setters as
     * Strings. Any other key is kept only when the stored custom-fields map names it, and is then
     * saved under the mapped name with its value turned into a String.
     */
    public static void serializeTableItem(HashMap<String, Object> item, String table, String field_code) throws JSONException {
        Logger.debug("velmenia serialize table item", item.toString());
        JSONObject customFieldsMap;
        // The preference key is built from the lower-cased table and the field code, so table
        // "Assets" with field code "x" reads "table_assets_x_custom_fields_map". With the default
        // empty string the JSONObject constructor throws JSONException, which leaves this method
        // before any transaction starts.
        String customFieldsMapString = com.velmenia.mobile.controller.ApplicationController.getPreferences().getString("table_" + table.toLowerCase() + "_" + field_code + "_custom_fields_map", "");
        customFieldsMap = new JSONObject(customFieldsMapString);

        Realm realm = Realm.getDefaultInstance();
        // The transaction opens before the try block and is committed after it. A JSONException
        // while mapping therefore still reaches the commit, storing whatever itemRows holds at
        // that point, which is nothing if the row was not finished.
        realm.beginTransaction();
        Logger.info("VELMENIA_REALM", "BeginTransaction " + SerializationUtils.class.getSimpleName() + ".java -> serializeTableItem");
        ArrayList<TableItem> itemRows = new ArrayList<>();

        try {
            HashMap<String, String> customFields = new HashMap<>();
            TableItem row = new TableItem();
            row.setType(table.toLowerCase());

            for (java.util.Iterator iterator = item.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                Object value = item.get(key);
                // Null values are dropped before the switch, so {"f_code": null} leaves the row
                // without a code and without a primary key.
                if (value == null) {
                    continue;
                }
                switch(key) {
                    case "f_type_id":
                        row.setF_type_id(String.valueOf(value));
                        break;
                    case "f_qr_code":
                        row.setF_qr_code(String.valueOf(value));
                        break;
                    case "f_rfid_code":
                        row.setF_rfid_code(String.valueOf(value));
                        break;
                    case "f_nfc_code":
                        row.setF_nfc_code(String.valueOf(value));
                        break;
                    case "f_code":
                        row.setF_code(String.valueOf(value));
                        // The primary key joins the code, the lower-cased table and the field code
                        // with hyphens. For example, f_code 42 in table "Assets" with field code
                        // "x" gives "42-assets-x", so the same code in another table or field is a
                        // separate row.
                        row.setPrimaryKey(value + "-" +  table.toLowerCase() + "-" +  field_code);
                        break;
                    default:
                        if (customFieldsMap.has(key)) {
                            // The stored map translates an item key into the custom field name
                            // kept on the row, so {"k1":"Color"} turns item key k1 into custom
                            // field Color. getString throws when the mapped value is a JSON null,
                            // which lands in the catch below.
                            customFields.put(customFieldsMap.getString(key), String.valueOf(value));
                        }
                        break;
                }
            }
            // The custom-field map is attached even when it is empty, and itemRows only ever holds
            // this one row.
            row.setCustomFields(customFields);
            itemRows.add(row);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // insertOrUpdate replaces a stored row that has the same primary key instead of adding a
        // duplicate.
        realm.insertOrUpdate(itemRows);
        realm.commitTransaction();
        Logger.info("VELMENIA_REALM", "CommitTransaction " + SerializationUtils.class.getSimpleName() + ".java -> serializeTableItem");
        realm.close();
    }

    /**
     * Wraps a raw JSON string in an OfflineJSON tagged with the given type and writes it with
     * copyToRealmOrUpdate in its own transaction. The string is stored as given, without being
     * parsed or checked.
     */
    public static void storeOfflineJSON(String json, String type) {
        OfflineJSON offlineJSON = new OfflineJSON();
        offlineJSON.setOfflineJSONType(type);
        offlineJSON.setJson(json);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Logger.info("VELMENIA_REALM", "BeginTransaction " + SerializationUtils.class.getSimpleName() + ".java -> storeOfflineJSON");
        realm.copyToRealmOrUpdate(offlineJSON);
        realm.commitTransaction();
        Logger.info("VELMENIA_REALM", "CommitTransaction " + SerializationUtils.class.getSimpleName() + ".java -> storeOfflineJSON");
        realm.close();
    }

    /**
     * Returns the stored templates payload parsed as a JSONArray. It returns an empty array when
     * no TEMPLATES record exists or when the stored text does not parse. The result is built fresh
     * from the stored string, so changing it writes nothing back.
     */
    public static JSONArray getJSONTemplates() {
        Realm realm = Realm.getDefaultInstance();
        OfflineJSON offlineJSON = OfflineJSON.getByType(realm, OfflineJSONType.TEMPLATES);
        JSONArray templates = new JSONArray();
        if(offlineJSON != null) {
            try {
                templates = (new JSONArray(offlineJSON.getJson()));
            } catch (JSONException e) {
                realm.close();
                return new JSONArray();
            }
        }
        realm.close();
        return templates;
    }

    /**
     * Scans the stored templates array for the template whose f_code matches code. The stored code
     * is read as a string with every ".0" removed, so a number saved as 1234.0 matches "1234".
     * Returns null when nothing matches or no record exists. It also returns null when any element
     * is not an object or lacks f_code, because that JSONException aborts the whole scan.
     */
    public static JSONObject getJSONTemplate(String code) {
        Realm realm = Realm.getDefaultInstance();
        OfflineJSON offlineJSON = OfflineJSON.getByType(realm, OfflineJSONType.TEMPLATES);
        JSONArray templates = new JSONArray();
        if(offlineJSON != null) {
            try {
                templates = (new JSONArray(offlineJSON.getJson()));

                for (int i = 0; i < templates.length(); i++) {
                    JSONObject iObject = templates.getJSONObject(i);
                    String f_code_current = iObject.getString("f_code").replace(".0", "");
                    if (f_code_current.equals(code)) {
                        realm.close();
                        return iObject;
                    }
                }
            } catch (JSONException e) {
                realm.close();
                return null;
            }
        }
        realm.close();
        return null;
    }

    /**
     * Copies every top-level key of object into the work order map of resultContent, except keys
     * listed in Utils.excludedBinds. JSON arrays become lists of maps; other values are stored as
     * org.json returns them, so a JSON null is stored as JSONObject.NULL. The map taken from
     * getWorkorder is passed back to setWorkorder, and the same resultContent is returned.
     */
    public static WorkorderFormResultContent mergeWorkordersMaps(WorkorderFormResultContent resultContent, JSONObject object, boolean storeIds){
        Map<String,Object> workOrderToFill = resultContent.getWorkorder();

        String jKey;
        for (Iterator i = object.keys(); i.hasNext();) {
            jKey = (String) i.next();

            Object jValue;
            try {
                jValue = object.get(jKey);

                if(!Arrays.asList(Utils.excludedBinds).contains(jKey)) {
                    if (jValue instanceof JSONArray) {
                        jValue = SerializationUtils.convertToArrayListOfMaps((JSONArray) jValue);
                        // When storeIds is false, each row drops f_code_main and has an existing
                        // f_id set to the Integer 0. For example, {f_id: 7.0, f_code_main: 3.0, x:
                        // 1.0} becomes {f_id: 0, x: 1.0}. With storeIds true the rows keep both
                        // keys as parsed.
                        if(!storeIds && jValue instanceof ArrayList && !((ArrayList)jValue).isEmpty()){
                            for(int k = 0; k < ((ArrayList)jValue).size(); k++){
                                try{
                                    if(((ArrayList)jValue).get(k) instanceof Map){
                                        Map mapToVerify = (Map<String,Object>)((ArrayList)jValue).get(k);
                                        if(mapToVerify.containsKey("f_code_main")){
                                            mapToVerify.remove("f_code_main");
                                        }
                                        if(mapToVerify.containsKey("f_id")){
                                            mapToVerify.put("f_id", 0);
                                        }
                                    }
                                } catch (ClassCastException e){
                                    Utils.logException(e);
                                }
                            }
                        }
                    }
                    // This replaces whatever the work order already holds under the key, without
                    // looking at the current value, unlike the fill-only branch of
                    // mergeTemplateAndCurrentValues.
                    workOrderToFill.put(jKey, jValue);
                }
            }
            catch (JSONException e) {
                continue; //ignore a bad key
            }
        }

        resultContent.setWorkorder(workOrderToFill);
        return resultContent;
    }

    /**
     * Sets the work order's pc_task and pc_rsc entries to fixed lists parsed from the JSON
     * literals below, replacing anything already under those keys. Unlike mergeWorkordersMaps,
     * f_id and f_code_main are kept here. Any failure is logged and resultContent is returned with
     * only the steps before the failure applied.
     */
    public static WorkorderFormResultContent addCustomInfoForTestToObject(WorkorderFormResultContent resultContent){
        try {
            Map<String, Object> workOrderToFill = resultContent.getWorkorder();
            Object jValue = null;

            String fromJsonTask = "[\n" +
                    "  {\n" +
                    "    \"fc_task_notes\": \"\",\n" +
                    "    \"fc_task_issue\": \"0\",\n" +
                    "    \"f_qr_code\": null,\n" +
                    "    \"f_code\": 233338,\n" +
                    "    \"f_code_cross\": 233338,\n" +
                    "    \"f_code_main\": 233837,\n" +
                    "    \"f_group_code\": 233284,\n" +
                    "    \"fc_task_since\": null,\n" +
                    "    \"fc_task_till\": null,\n" +
                    "    \"fc_task_quality\": null,\n" +
                    "    \"f_id\": 695,\n" +
                    "    \"f_code_cross_label\": \"Controllo ugelli\",\n" +
                    "    \"f_group_code_label\": \"SEDE MILANO\"\n" +
                    "  }\n" +
                    "]";

            // Gson reads every number as a Double, so f_id 695 is stored as 695.0 and f_code
            // 233338 as 233338.0.
            jValue = SerializationUtils.convertToArrayListOfMaps(new JSONArray(fromJsonTask));
            workOrderToFill.put("pc_task", jValue);

            String fromJsonPcRsc = "[\n" +
                    "   {\n" +
                    "      \"fc_rsc_since\": null,\n" +
                    "      \"fc_rsc_till\": null,\n" +
                    "      \"fc_rsc_hours\": 3600,\n" +
                    "      \"f_code_cross\": 233588,\n" +
                    "      \"fc_rsc_manpower\": 1,\n" +
                    "      \"fc_rsc_total_hours\": 3600,\n" +
                    "      \"fc_rsc_fee_type\": \"\",\n" +
                    "      \"cross@fc_rsc_standard\": null,\n" +
                    "      \"cross@fc_rsc_overtime\": null,\n" +
                    "      \"cross@fc_rsc_overnight\": null,\n" +
                    "      \"cross@fc_rsc_holiday\": null,\n" +
                    "      \"fc_rsc_fee\": null,\n" +
                    "      \"fc_rsc_cost\": 0,\n" +
                    "      \"f_id\": 694,\n" +
                    "      \"f_code_cross_label\": \"Luca Verdi\"\n" +
                    "   },\n" +
                    "   {\n" +
                    "      \"fc_rsc_since\": null,\n" +
                    "      \"fc_rsc_till\": null,\n" +
                    "      \"fc_rsc_hours\": 3600,\n" +
                    "      \"f_code_cross\": 233602,\n" +
                    "      \"fc_rsc_manpower\": 1,\n" +
                    "      \"fc_rsc_total_hours\": 3600,\n" +
                    "      \"fc_rsc_fee_type\": \"\",\n" +
                    "      \"cross@fc_rsc_standard\": null,\n" +
                    "      \"cross@fc_rsc_overtime\": null,\n" +
                    "      \"cross@fc_rsc_overnight\": null,\n" +
                    "      \"cross@fc_rsc_holiday\": null,\n" +
                    "      \"fc_rsc_fee\": null,\n" +
                    "      \"fc_rsc_cost\": 0,\n" +
                    "      \"f_id\": 693,\n" +
                    "      \"f_code_cross_label\": \"Paolo Neri\"\n" +
                    "   }\n" +
                    "]";

            jValue = SerializationUtils.convertToArrayListOfMaps(new JSONArray(fromJsonPcRsc));
            workOrderToFill.put("pc_rsc", jValue);
            resultContent.setWorkorder(workOrderToFill);
        }
        catch (Exception e){
            Utils.logException(e);
        }

        return resultContent;
    }

    /**
     * Turns each object of a JSON array into a map by writing it back to text and reading it with
     * Gson into a HashMap. Gson's untyped mapping gives a Double for every number and a
     * LinkedTreeMap for nested objects, which mergeTemplateAndCurrentValues allows for. The
     * declared type is Object but the value is always an ArrayList, which is why callers test with
     * instanceof.
     */
    private static Object convertToArrayListOfMaps(JSONArray jArray){
        ArrayList<Map<String, Object>> returnArray = new ArrayList<>();


        // A null array yields an empty list. An element that is not an object throws, is logged,
        // and the rows converted before it are returned.
        if(jArray != null){
            try {
                for (int j = 0; j < jArray.length(); j++) {
                    Map<String, Object> map = new Gson().fromJson(jArray.getJSONObject(j).toString(), HashMap.class);
                    returnArray.add(map);
                }
            }
            catch (Exception e){
                Utils.logException(e);
            }
        }

        return returnArray;
    }

    /**
     * Writes the same two fixed lists as addCustomInfoForTestToObject into a JSONObject under
     * pc_task and pc_rsc, replacing existing values. The lists are put into object exactly as
     * convertToArrayListOfMaps returns them, and failures are only logged.
     */
    public static void addCustomInfoForTestToSelectedTemplate(JSONObject object){
        try {
            String jKeyTask = "pc_task";
            Object jValue = null;

            String from = "[\n" +
                    "  {\n" +
                    "    \"fc_task_notes\": \"\",\n" +
                    "    \"fc_task_issue\": \"0\",\n" +
                    "    \"f_qr_code\": null,\n" +
                    "    \"f_code\": 233338,\n" +
                    "    \"f_code_cross\": 233338,\n" +
                    "    \"f_code_main\": 233837,\n" +
                    "    \"f_group_code\": 233284,\n" +
                    "    \"fc_task_since\": null,\n" +
                    "    \"fc_task_till\": null,\n" +
                    "    \"fc_task_quality\": null,\n" +
                    "    \"f_id\": 695,\n" +
                    "    \"f_code_cross_label\": \"Controllo ugelli\",\n" +
                    "    \"f_group_code_label\": \"SEDE MILANO\"\n" +
                    "  }\n" +
                    "]";

            jValue = SerializationUtils.convertToArrayListOfMaps(new JSONArray(from));
            object.put(jKeyTask, jValue);
            String from1 = "[\n" +
                    "   {\n" +
                    "      \"fc_rsc_since\": null,\n" +
                    "      \"fc_rsc_till\": null,\n" +
                    "      \"fc_rsc_hours\": 3600,\n" +
                    "      \"f_code_cross\": 233588,\n" +
                    "      \"fc_rsc_manpower\": 1,\n" +
                    "      \"fc_rsc_total_hours\": 3600,\n" +
                    "      \"fc_rsc_fee_type\": \"\",\n" +
                    "      \"cross@fc_rsc_standard\": null,\n" +
                    "      \"cross@fc_rsc_overtime\": null,\n" +
                    "      \"cross@fc_rsc_overnight\": null,\n" +
                    "      \"cross@fc_rsc_holiday\": null,\n" +
                    "      \"fc_rsc_fee\": null,\n" +
                    "      \"fc_rsc_cost\": 0,\n" +
                    "      \"f_id\": 694,\n" +
                    "      \"f_code_cross_label\": \"Luca Verdi\"\n" +
                    "   },\n" +
                    "   {\n" +
                    "      \"fc_rsc_since\": null,\n" +
                    "      \"fc_rsc_till\": null,\n" +
                    "      \"fc_rsc_hours\": 3600,\n" +
                    "      \"f_code_cross\": 233602,\n" +
                    "      \"fc_rsc_manpower\": 1,\n" +
                    "      \"fc_rsc_total_hours\": 3600,\n" +
                    "      \"fc_rsc_fee_type\": \"\",\n" +
                    "      \"cross@fc_rsc_standard\": null,\n" +
                    "      \"cross@fc_rsc_overtime\": null,\n" +
                    "      \"cross@fc_rsc_overnight\": null,\n" +
                    "      \"cross@fc_rsc_holiday\": null,\n" +
                    "      \"fc_rsc_fee\": null,\n" +
                    "      \"fc_rsc_cost\": 0,\n" +
                    "      \"f_id\": 693,\n" +
                    "      \"f_code_cross_label\": \"Paolo Neri\"\n" +
                    "   }\n" +
                    "]";
            jValue = SerializationUtils.convertToArrayListOfMaps(new JSONArray(from1));
            object.put("pc_rsc", jValue);
        }
        catch (Exception e){
            Utils.logException(e);
        }
    }

    /**
     * Merges a template into the current form values and returns currentValuesMap itself, mutated.
     * When templateToMerge is null, the map is returned unchanged. A key can be written only if it
     * is not in Utils.excludedBinds and Utils.listOfFormFieldContainsFBind finds a field in
     * formFieldsWithBind bound to it.
     */
    public static Map<String, Object> mergeTemplateAndCurrentValues(JSONObject templateToMerge, Map<String, Object> currentValuesMap, ArrayList<FormField> formFieldsWithBind) {
        if(templateToMerge == null){
            return currentValuesMap;
        }

        String jKey;
        Object jValue;

        boolean modData = false;

        if(templateToMerge.has("fc_std_mod_data")){
            try {
                // fc_std_mod_data equal to 1 selects override mode. Any other number, a missing
                // key or a value getInt cannot read selects fill-only mode.
                modData = templateToMerge.getInt("fc_std_mod_data") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
                modData = false;
            }
        }

        //add the bound fields from the template
        for (Iterator i = templateToMerge.keys(); i.hasNext(); ) {
            jKey = (String) i.next();

            try {
                jValue = templateToMerge.get(jKey);

                if(!Arrays.asList(Utils.excludedBinds).contains(jKey)){
                    if(jValue instanceof JSONArray){
                        jValue = SerializationUtils.convertToArrayListOfMaps((JSONArray) jValue);
                        // Rows taken from a template always lose f_code_main and have f_id set to
                        // 0, like mergeWorkordersMaps with storeIds false, so merged rows never
                        // carry the template's f_id values.
                        if(jValue instanceof ArrayList && !((ArrayList)jValue).isEmpty()){
                            for(int k = 0; k < ((ArrayList)jValue).size(); k++){
                                try{
                                    if(((ArrayList)jValue).get(k) instanceof Map){
                                        Map mapToVerify = (Map<String,Object>)((ArrayList)jValue).get(k);
                                        if(mapToVerify.containsKey("f_code_main")){
                                            mapToVerify.remove("f_code_main");
                                        }
                                        if(mapToVerify.containsKey("f_id")){
                                            mapToVerify.put("f_id", 0);
                                        }
                                    }
                                } catch (ClassCastException e){
                                    Utils.logException(e);
                                }
                            }
                        }
                    }

                    if(modData) {
                        //template values override the current ones
                        if(Utils.listOfFormFieldContainsFBind(formFieldsWithBind, jKey)){
                            currentValuesMap.put(jKey, jValue);
                        }
                    }
                    else if (!modData) {
                        //template values only fill current values that are missing or empty
                        if (!currentValuesMap.containsKey(jKey) && Utils.listOfFormFieldContainsFBind(formFieldsWithBind, jKey)) {
                            currentValuesMap.put(jKey, jValue);
                        } else if (currentValuesMap.containsKey(jKey)) {
                            Object currentValue = currentValuesMap.get(jKey);
                            if (currentValue == null) {
                                if(Utils.listOfFormFieldContainsFBind(formFieldsWithBind, jKey)){
                                    currentValuesMap.put(jKey, jValue);
                                }
                            } else {
                                if (currentValue instanceof String) {
                                    if (((String) currentValue).isEmpty() || ((String) currentValue).equals("null")) {
                                        if(Utils.listOfFormFieldContainsFBind(formFieldsWithBind, jKey)) {
                                            currentValuesMap.put(jKey, jValue);
                                        }
                                    }
                                } else if ((currentValue instanceof ArrayList)) {
                                    if (((ArrayList) currentValue).size() == 0) {
                                        if(Utils.listOfFormFieldContainsFBind(formFieldsWithBind, jKey)) {
                                            currentValuesMap.put(jKey, jValue);
                                        }
                                    }
                                } else if ((currentValue instanceof String[])) {
                                    if (((String[]) currentValue).length == 0) {
                                        if(Utils.listOfFormFieldContainsFBind(formFieldsWithBind, jKey)) {
                                            currentValuesMap.put(jKey, jValue);
                                        }
                                    }
                                } else if ((currentValue instanceof LinkedTreeMap)) {
                                    // LinkedTreeMap is checked because Gson yields it for nested
                                    // JSON objects in values that came through
                                    // convertToArrayListOfMaps.
                                    if (((LinkedTreeMap) currentValue).size() == 0) {
                                        if(Utils.listOfFormFieldContainsFBind(formFieldsWithBind, jKey)) {
                                            currentValuesMap.put(jKey, jValue);
                                        }
                                    }

                                } else if ((currentValue instanceof HashMap)) {
                                    if (((HashMap) currentValue).size() == 0) {
                                        if(Utils.listOfFormFieldContainsFBind(formFieldsWithBind, jKey)) {
                                            currentValuesMap.put(jKey, jValue);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // One key whose value cannot be read makes the method return null, although keys
                // handled before it have already been written into currentValuesMap.
                return null;
            }
        }

        return currentValuesMap;
    }

}
