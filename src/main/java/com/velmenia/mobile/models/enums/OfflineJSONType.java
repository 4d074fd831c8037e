/*
 * Names the kinds of data kept for offline use, each with a key string that toString returns.
 * SIGNIN's key is "signin" but WORKORDERS keeps "WORKORDERS", so name() and getValue differ for
 * some constants.
 */
package com.velmenia.mobile.models.enums;

public enum OfflineJSONType {
    SIGNIN("signin"),
    PRIORITIES("priorities"),
    WFGROUPS("wfgroups"),
    TYPES("types"),
    ACTIVITIES("activities"),
    LANGUAGE("language"),
    WORKORDERS("WORKORDERS"),
    TEMPLATES("TEMPLATES"),
    PHASES("PHASES"),
    WARES("WARES"),
    SETTINGS("settings"),;

    private String value;

    OfflineJSONType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }

}
