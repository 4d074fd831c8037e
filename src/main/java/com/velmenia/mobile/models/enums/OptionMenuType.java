/*
 * Tells whether an option menu acts on a workorder or on a ware.
 */
package com.velmenia.mobile.models.enums;

public enum OptionMenuType {
    WORKORDER,
    WARE,
}
