/*
 * Gson-mapped priority with a value, a title and a colour string that is converted to an Android
 * colour int when read.
 */
package com.velmenia.mobile.models;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Priority {

    @Expose
    @SerializedName("fc_action_priority_value")
    private String fcActionPriorityValue;
    @Expose
    @SerializedName("f_title")
    private String fTitle;
    @Expose
    @SerializedName("fc_action_priority_color")
    private String fcActionPriorityColor;

    public String getFcActionPriorityValue() {
        return fcActionPriorityValue;
    }

    public void setFcActionPriorityValue(String fcActionPriorityValue) {
        this.fcActionPriorityValue = fcActionPriorityValue;
    }

    public String getfTitle() {
        return fTitle;
    }

    public void setfTitle(String fTitle) {
        this.fTitle = fTitle;
    }

    /**
     * Parses on every call; the string must be in a form Color.parseColor accepts, such as
     * "#RRGGBB" or "#AARRGGBB", or it throws IllegalArgumentException.
     */
    public Integer getFcActionPriorityColor() {
        return Color.parseColor(fcActionPriorityColor);
    }

    public void setFcActionPriorityColor(String fcActionPriorityColor) {
        this.fcActionPriorityColor = fcActionPriorityColor;
    }

}
