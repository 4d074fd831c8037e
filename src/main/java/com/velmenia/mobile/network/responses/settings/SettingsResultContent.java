/*
 * Gson model of the settings payload: the new-user language plus an ADFS option map that
 * isADFSEnabled and getADFSUrl both read.
 */
package com.velmenia.mobile.network.responses.settings;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class SettingsResultContent {
    @SerializedName("NEWUSR_LANGUAGE")
    @Expose
    private String userLanguage;
    @SerializedName("MS4_ADFS")
    @Expose
    private HashMap<String,String > adfs;

    public String getLanguage() {
        return userLanguage;
    }

    public void setLanguage(String data) {
        this.userLanguage = data;
    }

    public HashMap<String, String> getAdfs() {
        return adfs;
    }
    /**
     * Boolean.parseBoolean is true only for the text true in any letter case, so a null map, a
     * missing enabled entry or a value such as 1 all give false.
     */
    public Boolean isADFSEnabled(){

        if (getAdfs() != null &&  Boolean.parseBoolean(adfs.get("enabled"))){
            return true;
        }
        else{
            return false;
        }
    }

    public void setAdfs(HashMap<String, String> adfs) {
        this.adfs = adfs;
    }

    /**
     * Joins mainUrl, a slash, the page entry and ?device=android, so base and login give
     * base/login?device=android; returns null when ADFS is not enabled.
     */
    public Uri getADFSUrl(String mainUrl){

        if (isADFSEnabled()){

            Uri adefsUri = Uri.parse(mainUrl + "/" + adfs.get("page") + "?device=android");
            return adefsUri;
        }else{
            return null;
        }


    }
}
