/*
 * Holds one work order that Gson decodes from the keys in its @SerializedName annotations, plus
 * layout-mask values and an editability flag that lack @Expose. Display getters translate title
 * and description, turn a missing timestamp into 0, and getFbindProperty selects a getter by JSON
 * key. Phase labels come from matching the workflow and phase ids against the session's WfGroup
 * pairs, and the summary label falls back to the group label. getDate merges APIQueue's queued
 * timestamp with the working and f_timestamp values, and the lock, read-only and child predicates
 * all return false or a default when their field is null.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.realm.APIQueue;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class Workorder implements Serializable {

    /**
     * Kept as a String, unlike the start and end date fields, which are integers.
     */
    @Expose
    @SerializedName("f_creation_date")
    private String fCreationDate;
    @Expose
    @SerializedName("f_title")
    private String fTitle;
    @Expose
    @SerializedName("f_description")
    private String fDescription;
    @Expose
    @SerializedName("f_wf_id")
    private Integer fWfId;
    @Expose
    @SerializedName("f_phase_id")
    private Integer fPhaseId;
    @Expose
    @SerializedName("f_timestamp")
    private Integer fTimestamp = 0;
    @Expose
    @SerializedName("f_type_id")
    private Integer fTypeId;
    @Expose
    @SerializedName("f_type")
    private String fType;
    @Expose
    @SerializedName("f_code")
    private Integer fCode;
    @Expose
    @SerializedName("f_priority")
    private Integer fPriority;
    @Expose
    @SerializedName("f_category")
    private String fCategory;
    @Expose
    @SerializedName("f_start_date")
    private Integer fStartDate;
    @Expose
    @SerializedName("f_end_date")
    private Integer fEndDate;
    @Expose
    @SerializedName("fc_wo_starting_date")
    private Integer fcWoStartingDate;
    @Expose
    @SerializedName("fc_wo_ending_date")
    private Integer fcWoEndingDate;
    @Expose
    @SerializedName("fc_wo_asset")
    private String fcWoAsset;

    private HashMap<String, String> fLayoutMaskFields = new HashMap<>();

    @Expose
    @SerializedName("root_cause")
    private Integer rootCause;

    @Expose
    @SerializedName("working")
    private Integer working;

    @Expose
    @SerializedName("nch")
    private Integer nch;

    /**
     * Unlike Ware's lock, this one has no default and may stay null, which the lock predicates
     * check for.
     */
    @Expose
    @SerializedName("lock")
    private Integer lock;
    /**
     * Defaults to -1, and its getter also maps null to -1, so isLockedReadonly is true only when
     * the JSON sends exactly 0.
     */
    @Expose
    @SerializedName("locked_readonly")
    private Integer lockedReadonly = -1;
    @SerializedName("f_editability")
    private Integer fEditability;
    /**
     * Has only a getter and stays null when the JSON omits popup.
     */
    @Expose
    @SerializedName("popup")
    private HashMap<String, String> lsPopup;

    public String getFType() {
        return fType;
    }

    public void setFType(String fType) {
        this.fType = fType;
    }

    public String getFCategory() {
        return fCategory;
    }

    public void setFCategory(String fCategory) {
        this.fCategory = fCategory;
    }

    public String getFCreationDate() {
        return fCreationDate;
    }

    public void setFCreationDate(String fCreationDate) {
        this.fCreationDate = fCreationDate;
    }

    public String getFTitle() {
        return Language.getInstance().translate(fTitle);
    }

    public void setFTitle(String fTitle) {
        this.fTitle = fTitle;
    }

    public String getFDescription() {
        return Language.getInstance().translate(fDescription);
    }

    public void setFDescription(String fDescription) {
        this.fDescription = fDescription;
    }

    public Integer getFWfId() {
        return fWfId;
    }

    public void setFWfId(Integer fWfId) {
        this.fWfId = fWfId;
    }

    public Integer getFPhaseId() {
        return fPhaseId;
    }

    /**
     * Returns the name of the first session group of the given type whose pairs contain this
     * order's ids, or an empty string. Example: fWfId 3 and fPhaseId 7 match [3, 7], while a null
     * fPhaseId matches only a pair whose second element is null.
     */
    private String getWFgroupLabel(String node) {
        for (String name : Session.getWfGroups().keySet()) {
            WfGroup wfg = Session.getWfGroups().get(name);
            if (wfg != null && wfg.getF_phases() != null) {
                if (wfg.getType().equals(node)) {
                    // each phase entry is a [workflow id, phase id] pair
                    for (List f_phase : wfg.getF_phases()) {
                        if (f_phase != null && f_phase.size() == 2) {
                            if (Objects.equals(f_phase.get(0), this.fWfId) && Objects.equals(f_phase.get(1), this.fPhaseId))
                                return wfg.getfGroup();
                        }
                    }
                }
            }
        }
        return "";
    }

    public String getFPhaseIdLabel() {
        return getWFgroupLabel("group");
    }

    /**
     * Falls back to the group label when no summary group matches, so the result is empty only if
     * neither type matches; Ware's version has no such fallback.
     */
    public String getFPhaseSummaryLabel() {
        String summary = getWFgroupLabel("summary");
        if (summary.equals("")) {
            summary = getWFgroupLabel("group");
        }
        return summary;
    }

    public void setFPhaseId(Integer fPhaseId) {
        this.fPhaseId = fPhaseId;
    }

    public Integer getFTimestamp() {
        // Returns 0 for null, so getFbindProperty never yields null for f_timestamp.
        return fTimestamp == null ? 0 : fTimestamp;
    }

    public void setFTimestamp(Integer fTimestamp) {
        this.fTimestamp = fTimestamp;
    }

    public Integer getFTypeId() {
        return fTypeId;
    }

    public void setFTypeId(Integer fTypeId) {
        this.fTypeId = fTypeId;
    }

    public Integer getFCode() {
        return fCode;
    }

    public void setFCode(Integer fCode) {
        this.fCode = fCode;
    }

    public Integer getFPriority() {
        return fPriority;
    }

    public void setFPriority(Integer fPriority) {
        this.fPriority = fPriority;
    }

    public Integer getFStartDate() {
        return fStartDate;
    }

    public void setFStartDate(Integer fStartDate) {
        this.fStartDate = fStartDate;
    }

    public Integer getFEndDate() {
        return fEndDate;
    }

    public void setFEndDate(Integer fEndDate) {
        this.fEndDate = fEndDate;
    }

    public Integer getFcWoStartingDate() {
        return fcWoStartingDate;
    }

    public void setFcWoStartingDate(Integer fcWoStartingDate) {
        this.fcWoStartingDate = fcWoStartingDate;
    }

    public Integer getFcWoEndingDate() {
        return fcWoEndingDate;
    }

    public void setFcWoEndingDate(Integer fcWoEndingDate) {
        this.fcWoEndingDate = fcWoEndingDate;
    }

    public String getFcWoAsset() {
        return fcWoAsset;
    }

    public void setFcWoAsset(String fcWoAsset) {
        this.fcWoAsset = fcWoAsset;
    }

    public Integer getRootCause() {
        return rootCause;
    }

    public void setRootCause(Integer rootCause) {
        this.rootCause = rootCause;
    }

    public Integer getWorking() {
        return working;
    }

    public void setWorking(Integer working) {
        this.working = working;
    }

    public Integer getNch() {
        return nch;
    }

    /**
     * A null nch counts as no children.
     */
    public Boolean hasChildren() {
        return nch != null && nch > 0;
    }

    public void setNch(Integer nch) {
        this.nch = nch;
    }

    public Integer getLock() {
        return lock;
    }

    public void setLock(Integer lock) {
        this.lock = lock;
    }

    // Uses the latest of the queued timestamp and the working time, then falls back to f_timestamp
    public Date getDate() {
        // The queued timestamp is looked up by work order code, and a non-null result takes
        // priority over f_timestamp.
        Integer storedTime = APIQueue.storedWorkorderTimestamp(getFCode());
        if (storedTime != null) {
            // Example: stored 100 and working 150 give 150000 ms, while working 100 or null gives
            // 100000 ms, because a tie or a missing working time keeps the stored value.
            if (this.working != null && this.working.compareTo(storedTime) > 0) {
                return new Date(this.working * 1000L);
            } else {
                return new Date(storedTime * 1000L);
            }
        }

        // Without a queued value, working takes priority over fTimestamp, and with both null the
        // result is the epoch at 0 ms.
        if (this.working != null) {
            return new Date(this.working * 1000L);
        } else {
            if (this.fTimestamp != null) {
                return new Date(this.fTimestamp * 1000L);
            } else return new Date(0);
        }
    }

    /**
     * Any non-null working value, including 0, counts as working.
     */
    public Boolean isWorking() {
        return working != null;
    }

    /**
     * Each lock predicate checks for null first, so a missing lock makes all three false; only
     * codes 0, 1 and 2 are recognised here, not Ware's 3 and 4.
     */
    public Boolean isUnlocked() {
        return this.lock != null && this.lock == 0;
    }

    public Boolean isLocked() {
        return this.lock != null && this.lock == 1;
    }

    public Boolean isLockedByMe() {
        return this.lock != null && this.lock == 2;
    }

    public HashMap<String, String> getfLayoutMaskFields() {
        return fLayoutMaskFields;
    }

    public void setfLayoutMaskFields(HashMap<String, String> fLayoutMaskFields) {
        this.fLayoutMaskFields = fLayoutMaskFields;
    }

    public HashMap<String, String> getLsPopup() {
        return lsPopup;
    }

    /**
     * Uses the same key-to-getter mapping as Ware: unknown keys give null and a null key throws
     * NullPointerException, but f_category here can return null because getFCategory has no
     * default.
     */
    public Object getFbindProperty(String property) {
        Object result;
        switch (property) {
            case "f_title":
                result = getFTitle();
                break;
            case "f_code":
                result = getFCode();
                break;
            case "f_category":
                result = getFCategory();
                break;
            case "f_description":
                result = getFDescription();
                break;
            case "f_timestamp":
                result = getFTimestamp();
                break;
            case "f_phase_id":
                result = getFPhaseId();
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * A missing editability reads as 0, so an order is read-only unless f_editability holds a
     * non-zero value.
     */
    public Boolean isReadOnly() {
        return getfEditability() == 0;
    }

    /**
     * True only for exactly 0; the default -1 and every other value give false.
     */
    public Boolean isLockedReadonly() {
        return getLockedreadonly() == 0;
    }

    private Integer getfEditability() {
        return fEditability == null ? 0 : fEditability;
    }

    private Integer getLockedreadonly() {
        return lockedReadonly == null ? -1 : lockedReadonly;
    }

    public void setLockedReadonly(Integer lockedReadonly) {
        this.lockedReadonly = lockedReadonly;
    }

    public void setfEditability(Integer fEditability) {
        this.fEditability = fEditability;
    }

    /**
     * Returns this order's value under the f_bind of the first layout mask with f_order 1 that has
     * one, in the active module's map order; an exception is logged and, like no match, gives an
     * empty string.
     */
    public String getFirstLayoutMask() {
        try {
            Collection<LayoutMask> layouts = Session.getActiveModule().getLayoutMask().values();
            for (LayoutMask layoutMask : layouts) {
                if (layoutMask.getF_order() != null && layoutMask.getF_order() == 1) {
                    String field = getfLayoutMaskFields().get(layoutMask.getF_bind());
                    if (field != null)
                        return field;
                }
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
        return "";
    }

}
