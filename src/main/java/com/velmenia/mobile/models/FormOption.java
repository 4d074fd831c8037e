/*
 * Represents one selectable choice of a form field, with a value, a translated label and a
 * selected flag that maps to the JSON key "selected".
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormOption implements Serializable {

    @Expose
    @SerializedName("value")
    private Object value;
    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("selected")
    private Boolean active;

    public FormOption() {
        active = false;
    }

    public FormOption(Integer value, String label, Boolean active) {
        this.value = value;
        this.label = label;
        this.active = active;
    }

    @Override
    public boolean equals(Object object) {
        if(object == this) {
            return true;
        }

        if(!(object instanceof FormOption)) {
            return false;
        }

        FormOption option = (FormOption) object;
        return this.value == null ? option.getValue() == null : this.value.equals(option.getValue());
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getLabel() {
        return Language.getInstance().translate(label);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean isActive) {
        this.active = isActive;
    }



}
