package com.velmenia.mobile.models.enums;

/**
 * Module kinds as Module.getInstanceType() gives them: type + "_" + table.
 */
public enum ModuleType {
    WORKORDER("mbList_WORKORDERS"),
    WARE("mbList_WARES"),
    WIZARD("mbWizard_WIZARD"),
    WIZARD_NEW("mbWizardNew_WIZARD_NEW"),
    PROFILE("mbProfile_PROFILE");

    private String value;

    ModuleType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The kind whose value equals the given instance type, or null.
     */
    public static ModuleType fromValue(String value) {
        for (ModuleType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
