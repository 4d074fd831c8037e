/*
 * Holds one relation-table row as a Realm object: a few fixed code columns, the key fields and
 * fifty untyped text slots whose meaning varies per table. Slots are written either one by one
 * through their setters or in bulk through setCustomFields, which passes each entry to
 * setCustomField, where a string switch routes the slot name to the matching setter. The slot
 * names must be the same in CUSTOMFIELDS_NAMES, the fields and the switch cases, since a name
 * missing from the switch is silently dropped. None of the setters recompute primaryKey, so code
 * that changes its parts must set it again.
 */
package com.velmenia.mobile.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Map;

/**
 * One row of a downloaded relation table (DownloadTableJob, SerializationUtils.serializeTableItem),
 * read by the pickers, the census screen and TableItemViewModel. type is the table key in lower
 * case and f_type_id its type id; primaryKey is "<f_code>-<type>-<type id>", so one code may appear
 * in several tables. The server's other columns go, in the order they arrive, into the slots
 * field1..field50 (CUSTOMFIELDS_NAMES); the column-to-slot map is kept in the preferences under
 * table_<type>_<type id>_custom_fields_map. Queries name the fields as declared here.
 */
public class TableItem extends RealmObject implements Serializable {
    /**
     * Kept at 1 while the field set changes, so Java deserialization still accepts instances
     * written before a field was added or removed.
     */
    private static final long serialVersionUID = 1L;

    /** The slot names, in the order DownloadTableJob fills them. */
    public static final String[] CUSTOMFIELDS_NAMES = {
            "field1", "field2", "field3", "field4", "field5", "field6", "field7", "field8", "field9", "field10",
            "field11", "field12", "field13", "field14", "field15", "field16", "field17", "field18", "field19", "field20",
            "field21", "field22", "field23", "field24", "field25", "field26", "field27", "field28", "field29", "field30",
            "field31", "field32", "field33", "field34", "field35", "field36", "field37", "field38", "field39", "field40",
            "field41", "field42", "field43", "field44", "field45", "field46", "field47", "field48", "field49", "field50"
    };

    /**
     * Realm requires this column to be unique, so a plain insert of a second row with the same
     * code, type and type id fails, while an insert-or-update replaces the stored row.
     */
    @PrimaryKey
    private String primaryKey;
    /**
     * Lower case, so a query by table key must lower-case the key too, since string matching is
     * exact.
     */
    private String type;
    /**
     * First part of primaryKey, so a code alone does not identify a row; filter on type and
     * f_type_id as well.
     */
    private String f_code;
    /**
     * These three codes sit in fixed columns, not in slots, so a query on them works the same in
     * every table.
     */
    private String f_qr_code;
    private String f_rfid_code;
    private String f_nfc_code;
    /**
     * Last part of primaryKey; type and type id together select which column map applies to the
     * slots.
     */
    private String f_type_id;
    /**
     * Slot 1 holds whatever column came first for this table, so the same slot means different
     * things in different tables; read the stored map before showing it.
     */
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;
    private String field6;
    private String field7;
    private String field8;
    private String field9;
    private String field10;
    private String field11;
    private String field12;
    private String field13;
    private String field14;
    private String field15;
    private String field16;
    private String field17;
    private String field18;
    private String field19;
    private String field20;
    private String field21;
    private String field22;
    private String field23;
    private String field24;
    private String field25;
    private String field26;
    private String field27;
    private String field28;
    private String field29;
    private String field30;
    private String field31;
    private String field32;
    private String field33;
    private String field34;
    private String field35;
    private String field36;
    private String field37;
    private String field38;
    private String field39;
    private String field40;
    private String field41;
    private String field42;
    private String field43;
    private String field44;
    private String field45;
    private String field46;
    private String field47;
    private String field48;
    private String field49;
    /**
     * Last slot: a slot added after it also needs an entry in CUSTOMFIELDS_NAMES, a case in
     * setCustomField and its accessors.
     */
    private String field50;

    /**
     * Realm needs a public no-argument constructor to create managed instances; all fields start
     * null.
     */
    public TableItem() {
    }

    /**
     * Sets each slot named in the map (e.g. "field3") to its value. Other slots keep their values,
     * and names that are not slots are ignored.
     */
    public void setCustomFields(Map<String, String> customFields) {
        // A null or empty map changes nothing.
        if (customFields == null) return;
        // Entries are applied independently, so the map's iteration order has no effect; for
        // {"field3":"A","colour":"B"} only field3 becomes "A".
        for (Map.Entry<String, String> entry : customFields.entrySet()) {
            // A null value is written through, clearing the slot rather than keeping its old
            // value.
            setCustomField(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Unknown names fall to the default branch and are dropped without error, so a misspelt name
     * such as "Field3" is lost silently.
     */
    private void setCustomField(String slot, String value) {
        // Needed because a switch on a null String throws NullPointerException, and a Map such as
        // HashMap may hold a null key.
        if (slot == null) return;
        // Matching is exact and case-sensitive, so names must be spelt as in CUSTOMFIELDS_NAMES.
        switch (slot) {
            case "field1": setField1(value); break;
            case "field2": setField2(value); break;
            case "field3": setField3(value); break;
            case "field4": setField4(value); break;
            case "field5": setField5(value); break;
            case "field6": setField6(value); break;
            case "field7": setField7(value); break;
            case "field8": setField8(value); break;
            case "field9": setField9(value); break;
            case "field10": setField10(value); break;
            case "field11": setField11(value); break;
            case "field12": setField12(value); break;
            case "field13": setField13(value); break;
            case "field14": setField14(value); break;
            case "field15": setField15(value); break;
            case "field16": setField16(value); break;
            case "field17": setField17(value); break;
            case "field18": setField18(value); break;
            case "field19": setField19(value); break;
            case "field20": setField20(value); break;
            case "field21": setField21(value); break;
            case "field22": setField22(value); break;
            case "field23": setField23(value); break;
            case "field24": setField24(value); break;
            case "field25": setField25(value); break;
            case "field26": setField26(value); break;
            case "field27": setField27(value); break;
            case "field28": setField28(value); break;
            case "field29": setField29(value); break;
            case "field30": setField30(value); break;
            case "field31": setField31(value); break;
            case "field32": setField32(value); break;
            case "field33": setField33(value); break;
            case "field34": setField34(value); break;
            case "field35": setField35(value); break;
            case "field36": setField36(value); break;
            case "field37": setField37(value); break;
            case "field38": setField38(value); break;
            case "field39": setField39(value); break;
            case "field40": setField40(value); break;
            case "field41": setField41(value); break;
            case "field42": setField42(value); break;
            case "field43": setField43(value); break;
            case "field44": setField44(value); break;
            case "field45": setField45(value); break;
            case "field46": setField46(value); break;
            case "field47": setField47(value); break;
            case "field48": setField48(value); break;
            case "field49": setField49(value); break;
            case "field50": setField50(value); break;
            // Names outside field1 to field50 end here and leave the object unchanged.
            default: break;
        }
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * On a managed object Realm refuses to change a primary key, so set it before the object is
     * first stored.
     */
    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * For example, the row of table key "wares" with type id "7" and code "A1" has primaryKey
     * "A1-wares-7".
     */
    public String getType() {
        return type;
    }

    /**
     * Does not rebuild primaryKey; after changing type, set the key again so it still reads
     * "<f_code>-<type>-<type id>".
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getF_code() {
        return f_code;
    }

    /**
     * Like setType, leaves primaryKey unchanged.
     */
    public void setF_code(String f_code) {
        this.f_code = f_code;
    }

    public String getF_qr_code() {
        return f_qr_code;
    }

    public void setF_qr_code(String f_qr_code) {
        this.f_qr_code = f_qr_code;
    }

    /**
     * Null when no such code was stored for the row; callers must check before comparing.
     */
    public String getF_rfid_code() {
        return f_rfid_code;
    }

    public void setF_rfid_code(String f_rfid_code) {
        this.f_rfid_code = f_rfid_code;
    }

    public String getF_nfc_code() {
        return f_nfc_code;
    }

    public void setF_nfc_code(String f_nfc_code) {
        this.f_nfc_code = f_nfc_code;
    }

    /**
     * Kept as text, so compare it as a string; "7" and "07" are different type ids.
     */
    public String getF_type_id() {
        return f_type_id;
    }

    public void setF_type_id(String f_type_id) {
        // Like setType, leaves primaryKey unchanged.
        this.f_type_id = f_type_id;
    }

    /**
     * Returns the raw text of slot 1, or null if nothing was ever written to it.
     */
    public String getField1() {
        return field1;
    }

    /**
     * Same effect as setCustomFields with the single entry "field1".
     */
    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    public String getField4() {
        return field4;
    }

    public void setField4(String field4) {
        this.field4 = field4;
    }

    public String getField5() {
        return field5;
    }

    public void setField5(String field5) {
        this.field5 = field5;
    }

    public String getField6() {
        return field6;
    }

    public void setField6(String field6) {
        this.field6 = field6;
    }

    public String getField7() {
        return field7;
    }

    public void setField7(String field7) {
        this.field7 = field7;
    }

    public String getField8() {
        return field8;
    }

    public void setField8(String field8) {
        this.field8 = field8;
    }

    public String getField9() {
        return field9;
    }

    public void setField9(String field9) {
        this.field9 = field9;
    }

    public String getField10() {
        return field10;
    }

    /**
     * Like every slot setter, writes only its own column; the other forty-nine keep their values.
     */
    public void setField10(String field10) {
        this.field10 = field10;
    }

    public String getField11() {
        return field11;
    }

    public void setField11(String field11) {
        this.field11 = field11;
    }

    public String getField12() {
        return field12;
    }

    public void setField12(String field12) {
        this.field12 = field12;
    }

    public String getField13() {
        return field13;
    }

    public void setField13(String field13) {
        this.field13 = field13;
    }

    public String getField14() {
        return field14;
    }

    public void setField14(String field14) {
        this.field14 = field14;
    }

    public String getField15() {
        return field15;
    }

    public void setField15(String field15) {
        this.field15 = field15;
    }

    public String getField16() {
        return field16;
    }

    public void setField16(String field16) {
        this.field16 = field16;
    }

    public String getField17() {
        return field17;
    }

    public void setField17(String field17) {
        this.field17 = field17;
    }

    public String getField18() {
        return field18;
    }

    public void setField18(String field18) {
        this.field18 = field18;
    }

    public String getField19() {
        return field19;
    }

    public void setField19(String field19) {
        this.field19 = field19;
    }

    /**
     * Since columns fill slots in arrival order, slot 20 is written only when a table has at least
     * twenty mapped columns; otherwise it stays null.
     */
    public String getField20() {
        return field20;
    }

    public void setField20(String field20) {
        this.field20 = field20;
    }

    public String getField21() {
        return field21;
    }

    public void setField21(String field21) {
        this.field21 = field21;
    }

    public String getField22() {
        return field22;
    }

    public void setField22(String field22) {
        this.field22 = field22;
    }

    public String getField23() {
        return field23;
    }

    public void setField23(String field23) {
        this.field23 = field23;
    }

    public String getField24() {
        return field24;
    }

    public void setField24(String field24) {
        this.field24 = field24;
    }

    public String getField25() {
        return field25;
    }

    public void setField25(String field25) {
        this.field25 = field25;
    }

    public String getField26() {
        return field26;
    }

    public void setField26(String field26) {
        this.field26 = field26;
    }

    public String getField27() {
        return field27;
    }

    public void setField27(String field27) {
        this.field27 = field27;
    }

    public String getField28() {
        return field28;
    }

    public void setField28(String field28) {
        this.field28 = field28;
    }

    public String getField29() {
        return field29;
    }

    public void setField29(String field29) {
        this.field29 = field29;
    }

    public String getField30() {
        return field30;
    }

    public void setField30(String field30) {
        this.field30 = field30;
    }

    public String getField31() {
        return field31;
    }

    public void setField31(String field31) {
        this.field31 = field31;
    }

    public String getField32() {
        return field32;
    }

    public void setField32(String field32) {
        this.field32 = field32;
    }

    public String getField33() {
        return field33;
    }

    public void setField33(String field33) {
        this.field33 = field33;
    }

    public String getField34() {
        return field34;
    }

    public void setField34(String field34) {
        this.field34 = field34;
    }

    public String getField35() {
        return field35;
    }

    public void setField35(String field35) {
        this.field35 = field35;
    }

    public String getField36() {
        return field36;
    }

    public void setField36(String field36) {
        this.field36 = field36;
    }

    public String getField37() {
        return field37;
    }

    public void setField37(String field37) {
        this.field37 = field37;
    }

    public String getField38() {
        return field38;
    }

    public void setField38(String field38) {
        this.field38 = field38;
    }

    public String getField39() {
        return field39;
    }

    public void setField39(String field39) {
        this.field39 = field39;
    }

    public String getField40() {
        return field40;
    }

    /**
     * Slot setters store the value as given, with no trimming or type conversion, so numbers and
     * dates stay text.
     */
    public void setField40(String field40) {
        this.field40 = field40;
    }

    public String getField41() {
        return field41;
    }

    public void setField41(String field41) {
        this.field41 = field41;
    }

    public String getField42() {
        return field42;
    }

    public void setField42(String field42) {
        this.field42 = field42;
    }

    public String getField43() {
        return field43;
    }

    public void setField43(String field43) {
        this.field43 = field43;
    }

    public String getField44() {
        return field44;
    }

    public void setField44(String field44) {
        this.field44 = field44;
    }

    public String getField45() {
        return field45;
    }

    /**
     * On a managed object this, like every setter here, must run inside a Realm write transaction.
     */
    public void setField45(String field45) {
        this.field45 = field45;
    }

    public String getField46() {
        return field46;
    }

    public void setField46(String field46) {
        this.field46 = field46;
    }

    public String getField47() {
        return field47;
    }

    public void setField47(String field47) {
        this.field47 = field47;
    }

    public String getField48() {
        return field48;
    }

    public void setField48(String field48) {
        this.field48 = field48;
    }

    public String getField49() {
        return field49;
    }

    public void setField49(String field49) {
        this.field49 = field49;
    }

    /**
     * Final slot; with no getter beyond field50 and no switch case for "field51", a map entry with
     * that name is neither stored nor readable.
     */
    public String getField50() {
        return field50;
    }

    /**
     * Reached from setCustomField through the "field50" case, the last one before the default.
     */
    public void setField50(String field50) {
        this.field50 = field50;
    }
}
