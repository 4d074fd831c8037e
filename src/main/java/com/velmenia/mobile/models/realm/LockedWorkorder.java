/*
 * Keeps a local Realm record of a work order that the user has taken for editing, keyed by its
 * code. Each record holds the work order's JSON as locked (originalJSON), the user's pending edits
 * (updatedJSON), extra JSON, a working start date and an offline flag. lock and update(Workorder,
 * Workorder) create or refresh a record, while update(Integer, String), undo, start and stop
 * change one existing record inside a write transaction, and unlock deletes it. The read methods
 * lay the pending edits over the locked JSON, fall back to the locked JSON when the edits are
 * empty or unparsable, and turn the result into a Workorder with Gson. Methods that query the
 * store open the default Realm instance themselves and close it before returning.
 */
package com.velmenia.mobile.models.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.ModuleType;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.com_velmenia_mobile_models_realm_LockedWorkorderRealmProxyInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm model class; because fCode is the primary key, there is at most one record per work order
 * code, and copyToRealmOrUpdate replaces an existing record rather than adding a second one.
 */
public class LockedWorkorder extends RealmObject
        implements com_velmenia_mobile_models_realm_LockedWorkorderRealmProxyInterface {
    @PrimaryKey private Integer fCode;
    /**
     * Extra JSON handed to lock, which leaves it unchanged when given an empty string;
     * update(Workorder, Workorder) overwrites it with the base work order's own JSON.
     */
    private String objJSON;
    /**
     * JSON of the work order when it was locked, written with a default Gson, which leaves out
     * null fields.
     */
    private String originalJSON;
    /**
     * Pending edits; every reader treats both null and the empty string as no edits.
     */
    private String updatedJSON;
    /**
     * Set from the work order's working seconds by lock and update, set directly by start, and
     * cleared by stop.
     */
    private Date lastWorkingDate;
    /**
     * Nullable; getHasBeenCreatedOffline reports null as false.
     */
    private Boolean hasBeenCreatedOffline;
    /**
     * Shared parser for turning stored JSON into Workorder; serializeNulls only matters when
     * writing, which this instance is not used for here.
     */
    private static Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * A record built by lock starts with blank JSON strings and no working date, while
     * hasBeenCreatedOffline stays null.
     */
    public LockedWorkorder() {
        this.setfCode(0);
        this.setObjJSON("");
        this.setOriginalJSON("");
        this.setUpdatedJSON("");
        this.setLastWorkingDate(null);
    }

    /**
     * objJSON and hasBeenCreatedOffline are left null here.
     */
    public LockedWorkorder(final Integer fCode, final String originalJSON, final String updatedJSON, final Date lastWorkingDate) {
        this.setfCode(fCode);
        this.setOriginalJSON(originalJSON);
        this.setUpdatedJSON(updatedJSON);
        this.setLastWorkingDate(lastWorkingDate);
    }

    /**
     * updatedJSON stays null, which the readers handle the same way as an empty string.
     */
    public LockedWorkorder(final Integer fCode, final String originalJSON) {
        this.setfCode(fCode);
        this.setOriginalJSON(originalJSON);
    }

    /**
     * The results are copied into an ArrayList before the Realm is closed, so the caller gets a
     * plain list rather than a live query result.
     */
    public static List<LockedWorkorder> all() {
        Realm realm = Realm.getDefaultInstance();

        List<LockedWorkorder> allLockedWorkorders = new ArrayList<>();

        allLockedWorkorders.addAll(realm.where(LockedWorkorder.class).findAll());

        realm.close();

        return allLockedWorkorders;
    }


    /**
     * Ignores this instance, finds the record by the given code, and returns the work order as it
     * was locked, without pending edits.
     */
    public Workorder getWorkorder(final Integer fCode) {
        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", fCode).findFirst();

        realm.close();

        return gson.fromJson(lockedWorkorder.getOriginalJSON(), Workorder.class);
    }


    /**
     * Returns the passed-in work order unchanged when no record exists or the record has no
     * pending edits.
     */
    public static Workorder getMaybeUpdatedWorkorder(final Workorder workorder) {
        Workorder _workorder = workorder;

        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", workorder.getFCode()).findFirst();

        realm.close();

        if(lockedWorkorder != null && lockedWorkorder.getUpdatedJSON() != null && !lockedWorkorder.getUpdatedJSON().equals("")) {
            try {
                JSONObject oldObject = new JSONObject(lockedWorkorder.getOriginalJSON());
                JSONObject updatedObject = new JSONObject(lockedWorkorder.getUpdatedJSON());

                // Copies each locked key that the edits lack, so edited values win and untouched
                // fields keep their locked values; for example, original {a:1,b:2} and edits {b:5}
                // give {a:1,b:5}.
                Iterator<String> keys = oldObject.keys();

                while(keys.hasNext()) {
                    String key = keys.next();

                    if (!updatedObject.has(key)) {
                        updatedObject.put(key, oldObject.opt(key));
                    }
                }

                try {
                    _workorder = gson.fromJson(updatedObject.toString(), Workorder.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();

                _workorder = gson.fromJson(lockedWorkorder.getOriginalJSON(), Workorder.class);
            }
        }

        return _workorder;
    }
    /**
     * Looks the record up by code instead of from a Workorder, runs the same merge as the overload
     * above, then strips empty-string values.
     */
    public static Workorder getMaybeUpdatedWorkorder(final Integer fCode) {
        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", fCode).findFirst();

        realm.close();

        if(lockedWorkorder.getUpdatedJSON() != null && !lockedWorkorder.getUpdatedJSON().equals("")) {
            try {
                JSONObject oldObject = new JSONObject(lockedWorkorder.getOriginalJSON());
                JSONObject updatedObject = new JSONObject(lockedWorkorder.getUpdatedJSON());

                Iterator<String> keys = oldObject.keys();

                while(keys.hasNext()) {
                    String key = keys.next();

                    if (!updatedObject.has(key)) {
                        updatedObject.put(key, oldObject.opt(key));
                    }
                }

                // Keys are first collected and then removed after the loop, because removing them
                // while iterating keys() would change the map being walked.
                Iterator<?> em = updatedObject.keys();

                List<String> keysToDelete = new ArrayList<>();

                while(em.hasNext()) {
                    String nextKey = (String) em.next();
                    try {
                        // Only values exactly equal to "" are dropped; for example,
                        // {f_phase_id:"", note:"x"} becomes {note:"x"}, so that field keeps its
                        // Workorder default. JSON nulls and strings of spaces stay.
                        if(updatedObject.get(nextKey) != null && updatedObject.get(nextKey).equals("")) {
                            keysToDelete.add(nextKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                for(String key : keysToDelete) {
                    updatedObject.remove(key);
                }

                return gson.fromJson(updatedObject.toString(), Workorder.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return gson.fromJson(lockedWorkorder.getOriginalJSON(), Workorder.class);
    }

    /**
     * Uses the edits alone, with no merge, so fields missing from them keep Workorder defaults; it
     * parses with a plain Gson. On malformed edits it returns the locked version.
     */
    public static Workorder getMaybeUpdatedWorkorderForForm(final Integer fCode) {
        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", fCode).findFirst();

        realm.close();

        if(lockedWorkorder.getUpdatedJSON() != null && !lockedWorkorder.getUpdatedJSON().equals("")) {
            try {
                JSONObject updatedObject = new JSONObject(lockedWorkorder.getUpdatedJSON());

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson g = gsonBuilder.create();

                return g.fromJson(updatedObject.toString(), Workorder.class);
            } catch (JSONException | JsonSyntaxException e) {
                e.printStackTrace();

                return gson.fromJson(lockedWorkorder.getOriginalJSON(), Workorder.class);
            }
        } else {
            return gson.fromJson(lockedWorkorder.getOriginalJSON(), Workorder.class);
        }
    }

    /**
     * Deleting the record also discards its pending edits; an unknown code does nothing.
     */
    public static void unlock(final Integer fCode) {
        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", fCode).findFirst();

        if(lockedWorkorder != null) {
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM", "BeginTransaction LockedWorkorder.java -> unlock");
            lockedWorkorder.deleteFromRealm();
            realm.commitTransaction();
            Logger.info("VELMENIA_REALM", "CommitTransaction LockedWorkorder.java -> unlock");
        }

        realm.close();
    }

    /**
     * Replaces the edits of an existing record only; unlike update(Workorder, Workorder), it never
     * creates a record.
     */
    public static void update(final Integer fCode, final String updatedJSON) {
        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", fCode).findFirst();

        if(lockedWorkorder != null) {
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM", "BeginTransaction LockedWorkorder.java -> update");
            lockedWorkorder.setUpdatedJSON(updatedJSON);
            realm.insertOrUpdate(lockedWorkorder);
            realm.commitTransaction();
            Logger.info("VELMENIA_REALM", "CommitTransaction LockedWorkorder.java -> update");
        }

        realm.close();
    }

    /**
     * Clears the edits with an empty string, after which every reader returns the locked version.
     */
    public static void undo(final Integer fCode) {
        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", fCode).findFirst();

        if(lockedWorkorder != null) {
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM", "BeginTransaction LockedWorkorder.java -> undo");
            lockedWorkorder.setUpdatedJSON("");
            realm.insertOrUpdate(lockedWorkorder);
            realm.commitTransaction();
            Logger.info("VELMENIA_REALM", "CommitTransaction LockedWorkorder.java -> undo");
        }

        realm.close();
    }

    /**
     * Stores value as the working start date of an existing record; an unknown code is ignored.
     */
    public static void start(final Integer fCode, final Date value) {
        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", fCode).findFirst();

        if(lockedWorkorder != null) {
            realm.beginTransaction();
            Logger.info("VELMENIA_REALM", "BeginTransaction LockedWorkorder.java -> start");

            lockedWorkorder.setLastWorkingDate(value);

            realm.copyToRealmOrUpdate(lockedWorkorder);
            realm.commitTransaction();
            Logger.info("VELMENIA_REALM", "CommitTransaction LockedWorkorder.java -> start");
        }

        realm.close();
    }

    /**
     * The transaction opens before the query, so the found record is changed while it is managed,
     * and the commit runs even when no record matches.
     */
    public static void stop(final Integer fCode) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        Logger.info("VELMENIA_REALM", "BeginTransaction LockedWorkorder.java -> stop");

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", fCode).findFirst();

        if(lockedWorkorder != null) {
            try {
                if (lockedWorkorder.getUpdatedJSON() != null && !lockedWorkorder.getUpdatedJSON().equals("")) {
                    JSONObject updatedObject = new JSONObject(lockedWorkorder.getUpdatedJSON());
                    // With org.json, putting null removes the key. Because it is removed from both
                    // strings, the merge in getMaybeUpdatedWorkorder cannot restore working from
                    // the locked JSON.
                    updatedObject.put("working", null);

                    lockedWorkorder.setUpdatedJSON(updatedObject.toString());
                }

                if (lockedWorkorder.getOriginalJSON() != null && !lockedWorkorder.getOriginalJSON().equals("")) {
                    JSONObject updatedObject = new JSONObject(lockedWorkorder.getOriginalJSON());
                    updatedObject.put("working", null);

                    lockedWorkorder.setOriginalJSON(updatedObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(lockedWorkorder != null){
            lockedWorkorder.setLastWorkingDate(null);
            realm.copyToRealmOrUpdate(lockedWorkorder);
        }

        realm.commitTransaction();
        Logger.info("VELMENIA_REALM", "CommitTransaction LockedWorkorder.java -> stop");

        realm.close();
    }

    /**
     * Ignores this instance and returns every record in a new unmanaged RealmList.
     */
    public RealmList<LockedWorkorder> getall() {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<LockedWorkorder> realmResults = realm.where(LockedWorkorder.class).findAll();

        RealmList<LockedWorkorder> realmList = new RealmList<>();

        realmList.addAll(realmResults);

        realm.close();

        return realmList;
    }

    /**
     * Returns null when no record has the code.
     */
    public static LockedWorkorder get(final Integer fCode) {
        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", fCode).findFirst();

        realm.close();

        return lockedWorkorder;
    }

    /**
     * Creates the record if it is missing, or refreshes an existing one by overwriting
     * originalJSON with the current work order; any pending edits are kept.
     */
    public static void lock(final Workorder workorder, final String objectToLockJSON) {
        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", workorder.getFCode()).findFirst();

        if(lockedWorkorder == null) {
            lockedWorkorder = new LockedWorkorder();
            lockedWorkorder.setfCode(workorder.getFCode());
        }

        realm.beginTransaction();
        Logger.info("VELMENIA_REALM", "BeginTransaction LockedWorkorder.java -> lock");

        lockedWorkorder.setOriginalJSON(new Gson().toJson(workorder));

        if(!StringUtils.isEmpty(objectToLockJSON)) {
            lockedWorkorder.setObjJSON(objectToLockJSON);
        }

        // working is read as seconds and multiplied by a long, for example 1,700,000,000 becomes
        // 1,700,000,000,000 ms. A null or zero value leaves any stored date as it is.
        if(workorder.getWorking() != null && workorder.getWorking() > 0) {
            lockedWorkorder.setLastWorkingDate(new Date(workorder.getWorking() * 1000L));
        }

        realm.copyToRealmOrUpdate(lockedWorkorder);
        realm.commitTransaction();
        Logger.info("VELMENIA_REALM", "CommitTransaction LockedWorkorder.java -> lock");

        realm.close();
    }

    /**
     * Creates the record if it is missing, stores the base work order as both originalJSON and
     * objJSON, and stores the edited one as updatedJSON, replacing any earlier edits.
     */
    public static void update(final Workorder workorder, final Workorder workorderUpdate) {
        Realm realm = Realm.getDefaultInstance();

        LockedWorkorder lockedWorkorder = realm.where(LockedWorkorder.class).equalTo("fCode", workorder.getFCode()).findFirst();

        if(lockedWorkorder == null) {
            lockedWorkorder = new LockedWorkorder();
            lockedWorkorder.setfCode(workorder.getFCode());
        }

        realm.beginTransaction();
        Logger.info("VELMENIA_REALM", "BeginTransaction LockedWorkorder.java -> update");

        lockedWorkorder.setOriginalJSON(new Gson().toJson(workorder));
        lockedWorkorder.setUpdatedJSON(new Gson().toJson(workorderUpdate));
        lockedWorkorder.setObjJSON(new Gson().toJson(workorder));

        if(workorder.getWorking() != null && workorder.getWorking() > 0) {
            lockedWorkorder.setLastWorkingDate(new Date(workorder.getWorking() * 1000L));
        }

        realm.copyToRealmOrUpdate(lockedWorkorder);
        realm.commitTransaction();
        Logger.info("VELMENIA_REALM", "CommitTransaction LockedWorkorder.java -> update");

        realm.close();
    }

    /* get */

    public static List<Workorder> getUnlockableWorkorders() {
        // Keeps the merged work orders whose type id appears in the session work-order module's
        // comma-separated type list. For example, "3,7" matches types 3 and 7, but "3, 7" yields "
        // 7", which never matches 7.
        List<LockedWorkorder> locked = LockedWorkorder.all();
        List<Workorder> unlockable = new ArrayList<>();

        for (LockedWorkorder workorder : locked) {
            Workorder _workorder = LockedWorkorder.getMaybeUpdatedWorkorder(workorder.getfCode());

            List<String> alist = Arrays.asList(Session.getModuleByType(ModuleType.WORKORDER).getFtype().split(","));

            if (alist.contains(_workorder.getFTypeId().toString())) {
                unlockable.add(_workorder);
            }
        }

        return unlockable;
    }

    /**
     * Keeps the merged work orders whose isLockedReadonly returns true.
     */
    public static List<Workorder> getReadonlyWorkorders() {
        List<LockedWorkorder> locked = LockedWorkorder.all();
        List<Workorder> readonly = new ArrayList<>();

        for (LockedWorkorder workorder : locked) {
            Workorder _workorder = LockedWorkorder.getMaybeUpdatedWorkorder(workorder.getfCode());

            if (_workorder.isLockedReadonly()) {
                readonly.add(_workorder);
            }
        }

        return readonly;
    }

    /* lock */
    public static void lock(final Workorder workorder) { lock(workorder, ""); }

    /**
     * True when there are pending edits; null and the empty string both count as none.
     */
    public Boolean isUpdated(){
        return !StringUtils.isEmpty(getUpdatedJSON());
    }

    /**
     * True only when both JSON strings contain f_phase_id and the two values differ as strings.
     * Missing edits, missing keys or malformed JSON give false.
     */
    public Boolean hasChangedPhase() {
        try {
            // check if there is an updated json

            if (getUpdatedJSON() == null || getUpdatedJSON().equals("")) {
                return false;
            }

            JSONObject updatedObject = new JSONObject(getUpdatedJSON());

            if (!updatedObject.has("f_phase_id")) {
                return false;
            }

            // check if original json has the f_phase_id

            if (getOriginalJSON() == null) {
                return false;
            }
            JSONObject originalObject = new JSONObject(getOriginalJSON());

            if (!originalObject.has("f_phase_id")) {
                return false;
            }

            String originalPhaseId = originalObject.getString("f_phase_id").toString();
            String changedPhaseId = updatedObject.getString("f_phase_id").toString();

            return !changedPhaseId.equals(originalPhaseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public Integer getfCode() { return fCode; }
    public void setfCode(Integer fCode) { this.fCode = fCode; }
    public String getOriginalJSON() { return originalJSON; }
    public void setOriginalJSON(String originalJSON) { this.originalJSON = originalJSON; }

    public String getUpdatedJSON() {
        return updatedJSON;
    }
    /**
     * Wraps the edits under a workorder key, so {"a":1} becomes {"workorder":{"a":1}}; empty or
     * malformed edits throw JSONException.
     */
    public String getUpdatedJSONForUpdateApi() throws JSONException {
        JSONObject obj = new JSONObject();
        JSONObject updatedObj = new JSONObject(getUpdatedJSON());

        obj.put("workorder", updatedObj);

        return String.valueOf(obj);
    }
    public void setUpdatedJSON(String updatedJSON) { this.updatedJSON = updatedJSON; }

    public Date getLastWorkingDate() { return lastWorkingDate; }
    public void setLastWorkingDate(Date lastWorkingDate) { this.lastWorkingDate = lastWorkingDate; }

    public String getObjJSON() { return objJSON; }
    public void setObjJSON(String objJSON) { this.objJSON = objJSON; }

    /**
     * Reads through the proxy accessor and reports null as false.
     */
    public Boolean getHasBeenCreatedOffline() {
        Boolean hasBeenCreatedOffline;
        if (this.realmGet$hasBeenCreatedOffline() != null) {
            hasBeenCreatedOffline = this.realmGet$hasBeenCreatedOffline();
        } else {
            hasBeenCreatedOffline = false;
        }
        return hasBeenCreatedOffline;
    }
    public void setHasBeenCreatedOffline(Boolean hasBeenCreatedOffline) { this.realmSet$hasBeenCreatedOffline(hasBeenCreatedOffline); }

    /**
     * False when no record exists for the id or when its flag is unset.
     */
    public static boolean isSavedOffline(int workorderId) {
        LockedWorkorder offlineWorkorder = LockedWorkorder.get(workorderId);

        Boolean isWorkorderSavedOffline;

        if (offlineWorkorder != null) {
            isWorkorderSavedOffline = offlineWorkorder.getHasBeenCreatedOffline();
        } else {
            isWorkorderSavedOffline = false;
        }

        return isWorkorderSavedOffline;
    }

	/**
	 * The realmGet$ and realmSet$ methods read and write the fields directly; the offline-flag
	 * getter and setter above go through them.
	 */
	@Override
	public Integer realmGet$fCode() {
		return fCode;
	}

	@Override
	public Boolean realmGet$hasBeenCreatedOffline() {
		return hasBeenCreatedOffline;
	}

	@Override
	public Date realmGet$lastWorkingDate() {
		return lastWorkingDate;
	}

	@Override
	public String realmGet$objJSON() {
		return objJSON;
	}

	@Override
	public String realmGet$originalJSON() {
		return originalJSON;
	}

	@Override
	public String realmGet$updatedJSON() {
		return updatedJSON;
	}

	@Override
	public void realmSet$fCode(Integer value) {
		fCode = value;
	}

	@Override
	public void realmSet$hasBeenCreatedOffline(Boolean value) {
		hasBeenCreatedOffline = value;
	}

	@Override
	public void realmSet$lastWorkingDate(Date value) {
		lastWorkingDate = value;
	}

	@Override
	public void realmSet$objJSON(String value) {
		objJSON = value;
	}

	@Override
	public void realmSet$originalJSON(String value) {
		originalJSON = value;
	}

	@Override
	public void realmSet$updatedJSON(String value) {
		updatedJSON = value;
	}
}
