/*
 * Realm model for one row of a JSON-fed table: four string fields filled by Gson under their
 * serialized names, and a separate primary key.
 */
package com.velmenia.mobile.models.realm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class OthTableItem extends RealmObject{

    @Expose
    @SerializedName("f_id")
    private String f_id;

    @Expose
    @SerializedName("f_type")
    private String f_type;

    @Expose
    @SerializedName("selector_type_id")
    private String selector_type_id;

    @Expose
    @SerializedName("f_selector_id")
    private String f_selector_id;

    /**
     * Has no Gson annotations and is not derived from the other fields anywhere in this class.
     * Callers must set it through setPrimaryKey before the object is stored under its key.
     */
    @PrimaryKey
    private String primaryKey;
    //***************************************************************************************
    //*  ----------------------------     CONSTRUCTORS     ----------------------------     *
    //***************************************************************************************
    public OthTableItem (){}


    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getF_selector_id() {
        return f_selector_id;
    }

    public void setF_selector_id(String f_selector_id) {
        this.f_selector_id = f_selector_id;
    }

    public String getF_type() {
        return f_type;
    }

    public void setF_type(String f_type) {
        this.f_type = f_type;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getSelector_type_id() {
        return selector_type_id;
    }

    public void setSelector_type_id(String selector_type_id) {
        this.selector_type_id = selector_type_id;
    }

}
