package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The "f_options" of a layout mask entry: colour, label and icon of each raw value, keyed by the
 * value as text (for example "2" -> "#EF5350").
 */
public class CrudLayoutMaskOptions implements Serializable {

    @Expose
    @SerializedName("color")
    private HashMap<String, String> color;
    @Expose
    @SerializedName("map")
    private HashMap<String, String> map;
    @Expose
    @SerializedName("icon")
    private HashMap<String, String> icon;

    public HashMap<String, String> getColor() {
        return color;
    }

    public void setColor(HashMap<String, String> color) {
        this.color = color;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    public HashMap<String, String> getIcon() {
        return icon;
    }

    public void setIcon(HashMap<String, String> icon) {
        this.icon = icon;
    }
}
