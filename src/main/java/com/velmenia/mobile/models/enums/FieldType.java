/*
 * Maps each form field kind to an integer code and back: getValue and toString give the code, and
 * getFieldByValue turns a code into its constant.
 */
package com.velmenia.mobile.models.enums;

public enum FieldType {
    TITLE(1),
    TEXT(6),
    SELECT(7),
    CHECKBOX(8),
    IMAGE(13),
    PICKLIST(14),
    SCAN_QR(16),
    MULTIPICKLIST(21),
    FULLSCREEN_TEXTAREA(23),
    DATEPICKER(60),
    GEO_LOC(15),
    FILE_UPLOAD(17),
    SIGNATURE(18),
    RFID(19),
    CRUD(999),
    BUTTON(1001),
    DURATION_PICKER(24),
    TEMPLATE_PCK(25),
    STATIC_PCK(30);

    private Integer value;

    FieldType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }

    /**
     * Because value is an Integer, a null argument fails with a NullPointerException when the
     * switch unboxes it.
     */
    public static FieldType getFieldByValue(Integer value) {
        switch(value) {
            case 1: return FieldType.TITLE;
            case 6: return FieldType.TEXT;
            case 7: return FieldType.SELECT;
            case 8: return FieldType.CHECKBOX;
            case 13: return FieldType.IMAGE;
            case 14: return FieldType.PICKLIST;
            case 15: return FieldType.GEO_LOC;
            case 16: return FieldType.SCAN_QR;
            case 17: return FieldType.FILE_UPLOAD;
            case 18: return FieldType.SIGNATURE;
            case 19: return FieldType.RFID;
            case 21: return FieldType.MULTIPICKLIST;
            case 23: return FieldType.FULLSCREEN_TEXTAREA;
            case 60: return FieldType.DATEPICKER;
            case 24: return FieldType.DURATION_PICKER;
            case 25: return FieldType.TEMPLATE_PCK;
            case 30: return FieldType.STATIC_PCK;
            case 999: return FieldType.CRUD;
            // Every code not listed above falls through to BUTTON, so 1001 and also an unknown
            // code such as 2 or 500 all return BUTTON.
            default: return FieldType.BUTTON;
        }
    }
}
