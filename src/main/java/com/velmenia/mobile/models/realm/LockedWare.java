/*
 * Stores, keyed by fCode, a Realm record for each ware held on the device: the ware's JSON as
 * locked, the local edits as JSON, an extra object JSON and a JSON array of child items. lock
 * writes or refreshes a record; update, saveChildren and undo change one in place; unlock deletes
 * it. getMaybeUpdatedWare lays the edits over the locked JSON and turns the result into a Ware
 * with Gson. Helpers that query open the default Realm themselves and close it before returning.
 */
package com.velmenia.mobile.models.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.utils.Logger;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.com_velmenia_mobile_models_realm_LockedWareRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockedWare extends RealmObject implements com_velmenia_mobile_models_realm_LockedWareRealmProxyInterface {
    @PrimaryKey
    private Integer fCode;
    /**
     * Gson form of the Ware as passed to lock, rewritten on every lock call.
     */
    private String originalJSON;
    /**
     * Only the edited keys; an empty string means no edits, as isUpdated and undo rely on.
     */
    private String updatedJSON;
    private String objJSON;
    /**
     * JSON array of child objects that isReadyForPutCensus checks for an fc_inventory_status.
     */
    private String censusChildren;
    /**
     * May be null; getHasBeenCreatedOffline reads null as false.
     */
    private Boolean hasBeenCreatedOffline;

    /**
     * Sets fCode 0 and empty strings; hasBeenCreatedOffline stays null.
     */
    public LockedWare() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$fCode(0);
        realmSet$originalJSON("");
        realmSet$updatedJSON("");
        realmSet$objJSON("");
        realmSet$censusChildren("");
    }

    /**
     * objJSON is left null here, unlike the no-argument constructor.
     */
    public LockedWare(Integer fCode, String originalJSON, String updatedJSON) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$fCode(fCode);
        realmSet$originalJSON(originalJSON);
        realmSet$updatedJSON(updatedJSON);
        realmSet$censusChildren("");
    }

    public LockedWare(Integer fCode, String originalJSON, String updatedJSON, String censusChildren) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$fCode(fCode);
        realmSet$originalJSON(originalJSON);
        realmSet$updatedJSON(updatedJSON);
        realmSet$censusChildren(censusChildren);
    }

    /**
     * updatedJSON, objJSON and censusChildren stay null, so isReadyForPutCensus returns false for
     * such a record.
     */
    public LockedWare(Integer fCode, String originalJSON) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$fCode(fCode);
        realmSet$originalJSON(originalJSON);
    }

    public static List<LockedWare> all() {
        Realm realm = Realm.getDefaultInstance();
        List<LockedWare> list = new ArrayList<>();
        list.addAll(realm.where(LockedWare.class).findAll());
        realm.close();
        return list;
    }

    /**
     * Looks up by the argument, not by this instance's fields. The JSON string is taken before the
     * realm closes; with no record it stays null and Gson's fromJson returns null.
     */
    public Ware getWare(Integer fCode) {
        Realm realm = Realm.getDefaultInstance();
        LockedWare lockedWare = realm.where(LockedWare.class).equalTo("fCode", fCode).findFirst();
        String originalJSON = lockedWare != null ? lockedWare.realmGet$originalJSON() : null;
        realm.close();
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(originalJSON, Ware.class);
    }

    /**
     * Deletes the record for fCode; does nothing when there is none.
     */
    public static void unlock(Integer fCode) {
        Realm realm = Realm.getDefaultInstance();
        LockedWare lockedWare = realm.where(LockedWare.class).equalTo("fCode", fCode).findFirst();
        if (lockedWare != null) {
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM", "BeginTransaction LockedWare.java -> unlock");
            lockedWare.deleteFromRealm();
            realm.commitTransaction();
            Logger.info("VELMENIA_REALM", "CommitTransaction LockedWare.java -> unlock");
        }
        realm.close();
    }

    /**
     * Replaces the whole edit JSON, with no merging. The record is managed, so the set happens
     * inside the transaction; an absent record means nothing is written.
     */
    public static void update(Integer fCode, String updatedJSON) {
        Realm realm = Realm.getDefaultInstance();
        LockedWare lockedWare = realm.where(LockedWare.class).equalTo("fCode", fCode).findFirst();
        if (lockedWare != null) {
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM", "BeginTransaction LockedWare.java -> update");
            lockedWare.realmSet$updatedJSON(updatedJSON);
            realm.insertOrUpdate(lockedWare);
            realm.commitTransaction();
            Logger.info("VELMENIA_REALM", "CommitTransaction LockedWare.java -> update");
        }
        realm.close();
    }

    /**
     * Replaces the children array as a whole; an absent record is left alone.
     */
    public static void saveChildren(Integer fCode, String childrenJSON) {
        Realm realm = Realm.getDefaultInstance();
        LockedWare lockedWare = realm.where(LockedWare.class).equalTo("fCode", fCode).findFirst();
        if (lockedWare != null) {
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM", "BeginTransaction LockedWare.java -> saveChildren");
            lockedWare.realmSet$censusChildren(childrenJSON);
            realm.insertOrUpdate(lockedWare);
            realm.commitTransaction();
            Logger.info("VELMENIA_REALM", "CommitTransaction LockedWare.java -> saveChildren");
        }
        realm.close();
    }

    /**
     * Ready only when a record exists, its edit JSON is not null (an empty string still passes)
     * and no child has fc_inventory_status 1, 4 or 5. Children without that key are skipped.
     */
    public static boolean isReadyForPutCensus(Integer fCode) {
        Realm realm = Realm.getDefaultInstance();
        LockedWare lockedWare = realm.where(LockedWare.class).equalTo("fCode", fCode).findFirst();
        boolean result = true;
        if (lockedWare == null || lockedWare.getUpdatedJSON() == null) {
            realm.close();
            return false;
        }
        try {
            // Children that do not parse as a JSON array, such as the empty string set by the
            // constructors, raise a JSONException and give false.
            JSONArray rscWares = new JSONArray(lockedWare.getCensusChildren());
            for (int i = 0; i < rscWares.length(); i += 1) {
                JSONObject child = rscWares.optJSONObject(i);
                if (child.has("fc_inventory_status")) {
                    Integer status = child.optInt("fc_inventory_status");
                    // With children [{"fc_inventory_status":2},{"fc_inventory_status":4}], the
                    // second child stops the loop and the result is false.
                    if (status == 1 || status == 4 || status == 5) {
                        result = false;
                        break;
                    }
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            realm.close();
            return false;
        }
        realm.close();
        return result;
    }

    /**
     * Clears the edits to "" but keeps the lock, so isUpdated turns false and getMaybeUpdatedWare
     * gives back the locked ware.
     */
    public static void undo(Integer fCode) {
        Realm realm = Realm.getDefaultInstance();
        LockedWare lockedWare = realm.where(LockedWare.class).equalTo("fCode", fCode).findFirst();
        if (lockedWare != null) {
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM", "BeginTransaction LockedWare.java -> undo");
            lockedWare.setUpdatedJSON("");
            realm.insertOrUpdate(lockedWare);
            realm.commitTransaction();
            Logger.info("VELMENIA_REALM", "CommitTransaction LockedWare.java -> undo");
        }
        realm.close();
    }

    /**
     * Ignores this instance and collects every stored record into a standalone RealmList.
     */
    public RealmList<LockedWare> getall() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<LockedWare> list = realm.where(LockedWare.class).findAll();
        RealmList<LockedWare> rl = new RealmList<>();
        rl.addAll(list);
        realm.close();
        return rl;
    }

    /**
     * Realm's long count is narrowed to int.
     */
    public static Integer count() {
        Realm realm = Realm.getDefaultInstance();
        int count = (int) realm.where(LockedWare.class).count();
        realm.close();
        return count;
    }

    /**
     * Returns null when no record has this fCode.
     */
    public static LockedWare get(Integer fCode) {
        Realm realm = Realm.getDefaultInstance();
        LockedWare lockedWare = realm.where(LockedWare.class).equalTo("fCode", fCode).findFirst();
        realm.close();
        return lockedWare;
    }

    /**
     * Returns null with no record, and the locked ware when there are no edits. Otherwise every
     * key of the locked JSON missing from the edits is copied in, so edited values win. Keys left
     * with an empty string are then dropped, so Gson leaves those Ware fields at their defaults.
     * Example: locked {"name":"A","note":"x"} and edits {"note":""} merge to
     * {"name":"A","note":""}, and note is removed. If either JSON fails to parse, the locked ware
     * is returned.
     */
    public static Ware getMaybeUpdatedWare(Integer fCode) {
        Realm realm = Realm.getDefaultInstance();
        LockedWare lockedWare = realm.where(LockedWare.class).equalTo("fCode", fCode).findFirst();
        realm.close();
        if (lockedWare == null) return null;
        if (lockedWare.getUpdatedJSON() != null && !lockedWare.getUpdatedJSON().equals("")) {
            try {
                JSONObject jsonOldObj = new JSONObject(lockedWare.getOriginalJSON());
                JSONObject jsonObj = new JSONObject(lockedWare.getUpdatedJSON());
                Iterator<String> keys = jsonOldObj.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    if (!jsonObj.has(key)) jsonObj.put(key, jsonOldObj.get(key));
                }
                //Remove empty values
                keys = jsonObj.keys();
                // Keys are collected first and removed after the walk, because keys() iterates the
                // object's own key set.
                ArrayList<String> toRemove = new ArrayList<>();
                while(keys.hasNext()) {
                    String key = keys.next();
                    try {
                        if (jsonObj.get(key) != null && jsonObj.get(key).equals("")) toRemove.add(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (String key : toRemove) jsonObj.remove(key);
                Ware o = new GsonBuilder().create().fromJson(jsonObj.toString(), Ware.class);
                return o;
            } catch (JSONException e) {
                e.printStackTrace();
                Gson gson = new GsonBuilder().create();
                return gson.fromJson(lockedWare.getOriginalJSON(), Ware.class);
            }
        } else {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(lockedWare.getOriginalJSON(), Ware.class);
        }
    }

    /**
     * Same overlay as the fCode version, but empty strings are kept, so an edit to "" replaces the
     * locked value. Returns the passed ware itself when there is no record or no edits.
     */
    public static Ware getMaybeUpdatedWare(Ware ware) {
        Realm realm = Realm.getDefaultInstance();
        LockedWare lockedWare = realm.where(LockedWare.class).equalTo("fCode", ware.getFCode()).findFirst();
        realm.close();
        if (lockedWare != null && lockedWare.getUpdatedJSON() != null && !lockedWare.getUpdatedJSON().equals("")) {
            try {
                JSONObject jsonOldObj = new JSONObject(lockedWare.getOriginalJSON());
                JSONObject jsonObj = new JSONObject(lockedWare.getUpdatedJSON());
                Iterator<String> keys = jsonOldObj.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    if (!jsonObj.has(key)) jsonObj.put(key, jsonOldObj.get(key));
                }
                return new GsonBuilder().create().fromJson(jsonObj.toString(), Ware.class);
            } catch (JSONException e) {
                e.printStackTrace();
                return new GsonBuilder().create().fromJson(lockedWare.getOriginalJSON(), Ware.class);
            }
        } else {
            return ware;
        }
    }

    /**
     * Reuses an existing record, so its edits and children survive a new lock; a new record gets
     * only the fCode before the transaction. The setters run after beginTransaction because a
     * found record is managed and may only be written inside one.
     */
    public static void lock(Ware ware, String objJSON) {
        Realm realm = Realm.getDefaultInstance();
        LockedWare l = realm.where(LockedWare.class).equalTo("fCode", ware.getFCode()).findFirst();
        if (l == null) {
            l = new LockedWare();
            l.setfCode(ware.getFCode());
        }

        realm.beginTransaction();
        Logger.info("VELMENIA_REALM", "BeginTransaction LockedWare.java -> lock");
        l.setOriginalJSON(new Gson().toJson(ware));
        // An empty objJSON keeps whatever object JSON the record already had.
        if (!StringUtils.isEmpty(objJSON)) {
            l.setObjJSON(objJSON);
        }
        // Upserts by the fCode primary key, so a second lock of the same ware overwrites rather
        // than duplicates.
        realm.copyToRealmOrUpdate(l);
        realm.commitTransaction();
        Logger.info("VELMENIA_REALM", "CommitTransaction LockedWare.java -> lock");
        realm.close();
    }

    /**
     * Passes "", which leaves any stored object JSON unchanged.
     */
    public static void lock(Ware ware) {
        lock(ware, "");
    }

    /** GETTERS **/
    public Integer getfCode() {
        return realmGet$fCode();
    }


    /**
     * True only for a non-null, non-empty edit JSON.
     */
    public Boolean isUpdated() {
        return !StringUtils.isEmpty(realmGet$updatedJSON());
    }

    /**
     * True only when both JSONs contain f_phase_id and the two values differ as strings. A missing
     * key on either side or a parse error gives false.
     */
    public Boolean hasChangedPhase() {
        try {
            if (realmGet$updatedJSON() != null && realmGet$updatedJSON().length() > 0) {
                JSONObject json = new JSONObject(realmGet$updatedJSON());
                if (json.has("f_phase_id")) {
                    if (realmGet$originalJSON() != null) {
                        JSONObject originalJson = new JSONObject(realmGet$originalJSON());
                        if (originalJson.has("f_phase_id")) {
                            String updatedPhase = new JSONObject(realmGet$updatedJSON()).getString("f_phase_id").toString();
                            String originalPhase = new JSONObject(realmGet$originalJSON()).getString("f_phase_id").toString();
                            if(!updatedPhase.equals(originalPhase)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setfCode(Integer fCode) {
        realmSet$fCode(fCode);
    }

    public String getOriginalJSON() {
        return realmGet$originalJSON();
    }

    public void setOriginalJSON(String json) {
        realmSet$originalJSON(json);
    }

    public String getUpdatedJSON() {
        return realmGet$updatedJSON();
    }

    /**
     * Wraps the edits under a "ware" key, e.g. {"x":1} becomes {"ware":{"x":1}}. Throws
     * JSONException when the edits are empty or not a JSON object.
     */
    public String getUpdatedJSONForUpdateApi() throws JSONException {
        return String.valueOf(new JSONObject().put("ware", new JSONObject(realmGet$updatedJSON())));
    }

    public void setUpdatedJSON(String updatedJSON) {
        realmSet$updatedJSON(updatedJSON);
    }

    public String getObjJSON() {
        return realmGet$objJSON();
    }

    public void setObjJSON(String objJSON) {
        realmSet$objJSON(objJSON);
    }

    public String getCensusChildren() {
        return realmGet$censusChildren();
    }

    public void setCensusChildren(String childrenJSON) {
        realmSet$censusChildren(childrenJSON);
    }

    public Boolean getHasBeenCreatedOffline() {
        return realmGet$hasBeenCreatedOffline() != null ? realmGet$hasBeenCreatedOffline() : false;
    }

    public void setHasBeenCreatedOffline(Boolean hasBeenCreatedOffline) {
        realmSet$hasBeenCreatedOffline(hasBeenCreatedOffline);
    }

    /**
     * False when no record exists or its flag was never set.
     */
    public static boolean isSavedOffline(int fCode) {
        LockedWare lockedWare = LockedWare.get(fCode);
        if(lockedWare != null) {
            return lockedWare.getHasBeenCreatedOffline();
        }
        else {
            return false;
        }
    }

    /**
     * The realmGet$/realmSet$ methods below are the field-backed forms of the proxy interface that
     * every public getter and setter above goes through.
     */
    @Override
    public String realmGet$censusChildren() {
        return this.censusChildren;
    }

    @Override
    public Integer realmGet$fCode() {
        return this.fCode;
    }

    @Override
    public Boolean realmGet$hasBeenCreatedOffline() {
        return this.hasBeenCreatedOffline;
    }

    @Override
    public String realmGet$objJSON() {
        return this.objJSON;
    }

    @Override
    public String realmGet$originalJSON() {
        return this.originalJSON;
    }

    @Override
    public String realmGet$updatedJSON() {
        return this.updatedJSON;
    }

    @Override
    public void realmSet$censusChildren(String censusChildren) {
        this.censusChildren = censusChildren;
    }

    @Override
    public void realmSet$fCode(Integer fCode) {
        this.fCode = fCode;
    }

    @Override
    public void realmSet$hasBeenCreatedOffline(Boolean hasBeenCreatedOffline) {
        this.hasBeenCreatedOffline = hasBeenCreatedOffline;
    }

    @Override
    public void realmSet$objJSON(String objJSON) {
        this.objJSON = objJSON;
    }

    @Override
    public void realmSet$originalJSON(String originalJSON) {
        this.originalJSON = originalJSON;
    }

    @Override
    public void realmSet$updatedJSON(String updatedJSON) {
        this.updatedJSON = updatedJSON;
    }
}
