/*
 * Keeps a Realm-stored queue of API calls, each entry holding an API type string, a workorder
 * code, an integer timestamp and an activity string. Static helpers read the whole queue ordered
 * by timestamp, insert one entry in its own transaction, and find the newest timestamp recorded
 * for one workorder. The realmGet$/realmSet$ pairs implement the Realm proxy interface, and the
 * public getters and setters go through them so a managed proxy subclass can redirect them to
 * stored data.
 */
package com.velmenia.mobile.models.realm;

import com.velmenia.mobile.utils.Logger;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.com_velmenia_mobile_models_realm_APIQueueRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;

public class APIQueue extends RealmObject implements com_velmenia_mobile_models_realm_APIQueueRealmProxyInterface {
    String apiType;
    Integer workorderFCode;
    Integer timestamp;
    String fc_rsc_activity;

    /**
     * New entries start with an empty API type and zero code and timestamp; fc_rsc_activity is
     * left null.
     */
    public APIQueue() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$apiType("");
        realmSet$workorderFCode(0);
        realmSet$timestamp(0);
    }

    /**
     * Returns entries oldest first. The list is a plain ArrayList, but its items are still bound
     * to the caller's realm, which must stay open while they are read.
     */
    public static List<APIQueue> all(Realm realm) {
        List<APIQueue> resultList = new ArrayList<>();
        RealmResults<APIQueue> list = realm.where(APIQueue.class).findAll().sort("timestamp", Sort.ASCENDING);
        resultList.addAll(list);
        return resultList;
    }

    /**
     * Same as all but newest first, so index 0 holds the largest timestamp.
     */
    public static List<APIQueue> allDescending(Realm realm) {
        List<APIQueue> resultList = new ArrayList<>();
        RealmResults<APIQueue> list = realm.where(APIQueue.class).findAll().sort("timestamp", Sort.DESCENDING);
        resultList.addAll(list);
        return resultList;
    }

    /**
     * Uses insert rather than copyToRealm, so no managed copy is returned. The class has no
     * primary key, so each call adds a new row even when an equal entry already exists.
     */
    public static void save(APIQueue apiQueue) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Logger.info("VELMENIA_REALM", "BeginTransaction APIQueue.java -> save");
        realm.insert(apiQueue);
        realm.commitTransaction();
        Logger.info("VELMENIA_REALM", "CommitTransaction APIQueue.java -> save");
        realm.close();
    }

    /**
     * Returns the timestamp of the newest entry for this workorder code, or null when there is
     * none. With entries at 100 and 250 for code 7, the descending sort puts 250 first and that is
     * returned.
     */
    public static Integer storedWorkorderTimestamp(Integer fCode) {
        Integer timestamp = null;
        Realm realm = Realm.getDefaultInstance();
        RealmResults<APIQueue> items = (RealmResults<APIQueue>) realm.where(APIQueue.class).equalTo("workorderFCode", fCode).findAll().sort("timestamp", Sort.DESCENDING);
        if (!items.isEmpty() ) {
            APIQueue apiQueue = (APIQueue) items.first();
            // The value is read before realm.close(), after which the managed entry can no longer
            // be read.
            timestamp = apiQueue.getTimestamp();
        }
        realm.close();
        return timestamp;
    }

    public String getApiType() {
        return realmGet$apiType();
    }

    public void setApiType(String apiType) {
        realmSet$apiType(apiType);
    }

    public Integer getWorkorderFCode() {
        return realmGet$workorderFCode();
    }

    public void setWorkorderFCode(Integer workorderFCode) {
        realmSet$workorderFCode(workorderFCode);
    }

    public Integer getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(Integer timestamp) {
        realmSet$timestamp(timestamp);
    }

    public String getFc_rsc_activity() {
        return realmGet$fc_rsc_activity();
    }

    public void setFc_rsc_activity(String fc_rsc_activity) {
        realmSet$fc_rsc_activity(fc_rsc_activity);
    }

    @Override
    public String realmGet$apiType() {
        return this.apiType;
    }

    @Override
    public String realmGet$fc_rsc_activity() {
        return this.fc_rsc_activity;
    }

    @Override
    public Integer realmGet$timestamp() {
        return this.timestamp;
    }

    @Override
    public Integer realmGet$workorderFCode() {
        return this.workorderFCode;
    }

    @Override
    public void realmSet$apiType(String apiType) {
        this.apiType = apiType;
    }

    @Override
    public void realmSet$fc_rsc_activity(String fc_rsc_activity) {
        this.fc_rsc_activity = fc_rsc_activity;
    }

    @Override
    public void realmSet$timestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$workorderFCode(Integer workorderFCode) {
        this.workorderFCode = workorderFCode;
    }
}
