/*
 * Realm model that stores one JSON string per type key, and a row per key, since offlineJSONType
 * is the primary key. The two getByType lookups find a row by that key. The enum version falls
 * back to an empty in-memory row when none is stored, and logs and returns null if the query
 * throws. The String version returns null when nothing matches and lets exceptions propagate.
 */
package com.velmenia.mobile.models.realm;

import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.utils.Utils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class OfflineJSON extends RealmObject{

    /**
     * Key matched by both lookups; the enum lookup compares it against OfflineJSONType.getValue,
     * so rows must be written with that string to be found.
     */
    @PrimaryKey
    private String offlineJSONType;

    private String json;

    //***************************************************************************************
    //*  ----------------------------     CONSTRUCTORS     ----------------------------     *
    //***************************************************************************************
    public OfflineJSON () {}
    /**
     * Builds an unmanaged object that lives only in memory until a caller adds it to a Realm.
     */
    public OfflineJSON (String offlineJSONType, String json) {
        setOfflineJSONType(offlineJSONType);
        setJson(json);
    }

    //***************************************************************************************
    //*  ----------------------------     SETTERS/GETTERS     ----------------------------     *
    //***************************************************************************************
    public String getOfflineJSONType() {
        return offlineJSONType;
    }
    public void setOfflineJSONType(String offlineJSONType) {
        this.offlineJSONType = offlineJSONType;
    }
    public String getJson() {
        return json;
    }
    public void setJson(String json) {
        this.json = json;
    }

    //***************************************************************************************
    //*  -----------------------------------     QUERIES     -----------------------------------   *
    //***************************************************************************************
    public static OfflineJSON getByType(Realm realm, OfflineJSONType jsonType) {
        OfflineJSON res = null;
        try {
            res = realm.where(OfflineJSON.class)
                    .equalTo("offlineJSONType", jsonType.getValue())
                    .findFirst();
            // Avoid null results
            if ( res == null ) {
                // The fallback is not added to the Realm and its json is the empty string, so
                // callers can read getJson without a null check.
                res = new OfflineJSON ( jsonType.toString() ,  "" );
            }
        } catch(Exception e) {
            // A failing query leaves res null, so callers still need a null check in that case.
            Utils.logException(e);
        }

        return res;
    }

    public static OfflineJSON getByType(Realm realm, String offlineJSONType) {
        OfflineJSON res = null;

        res = realm.where(OfflineJSON.class)
                .equalTo("offlineJSONType", offlineJSONType)
                .findFirst();

        return res;
    }

}
