/*
 * Groups type entries into four lists, read by Gson from the keys t_wares, t_workorders,
 * t_selectors and t_systems. A list whose key is missing from the JSON stays null rather than
 * empty, so callers must check before iterating.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TypeContent {

    @SerializedName("t_wares")
    private ArrayList<Type> t_wares;
    @SerializedName("t_workorders")
    private ArrayList<Type> t_workorders;
    @SerializedName("t_selectors")
    private ArrayList<Type> t_selectors;
    @SerializedName("t_systems")
    private ArrayList<Type> t_systems;

    public ArrayList<Type> getT_wares() {
        return t_wares;
    }

    public void setT_wares(ArrayList<Type> t_wares) {
        this.t_wares = t_wares;
    }

    public ArrayList<Type> getT_workorders() {
        return t_workorders;
    }

    public void setT_workorders(ArrayList<Type> t_workorders) {
        this.t_workorders = t_workorders;
    }

    public ArrayList<Type> getT_selectors() {
        return t_selectors;
    }

    public void setT_selectors(ArrayList<Type> t_selectors) {
        this.t_selectors = t_selectors;
    }

    public ArrayList<Type> getT_systems() {
        return t_systems;
    }

    public void setT_systems(ArrayList<Type> t_systems) {
        this.t_systems = t_systems;
    }

}
