/*
 * Holds one item record that Gson decodes from the keys named in its @SerializedName annotations,
 * plus a layout-mask value map and an editable flag that carry no @Expose. Getters prepare display
 * values: title and description pass through Language.getInstance().translate, category and
 * inventory flag replace null with defaults, and getFbindProperty picks a getter by JSON key. The
 * integer lock code drives the is… predicates. The workflow id and phase id are matched against
 * the session's WfGroup pairs to find phase labels, and getFirstLayoutMask joins the active
 * module's layout masks with this item's fLayoutMaskFields.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class Ware implements Serializable {

    /**
     * Matches one of the two lock codes, 2 and 4, for which isLockedByMe returns true.
     */
    public static final int LOCK = 2;
    /**
     * Matches the lock code for which both isLockedByMe and isLockedByMeForCensus return true.
     */
    public static final int CENSUS_LOCK = 4;
    @Expose
    @SerializedName("f_category")
    private String fCategory;
    @Expose
    @SerializedName("f_creation_date")
    private Integer fCreationDate;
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
    @SerializedName("fc_creation_user_name")
    private String fcCreationUserName;
    @Expose
    @SerializedName("fc_creation_user_phone")
    private String fcCreationUserPhone;
    @Expose
    @SerializedName("fc_creation_user_mail")
    private String fcCreationUserMail;
    @Expose
    @SerializedName("f_type_id")
    private Integer fTypeId;
    @Expose
    @SerializedName("f_type")
    private String fType;
    @Expose
    @SerializedName("f_priority")
    private Integer fPriority;
    @Expose
    @SerializedName("f_start_date")
    private Integer fStartDate;
    @Expose
    @SerializedName("f_code")
    private Integer fCode;
    /**
     * Defaults to 0 so getDate has a value to scale when the JSON omits f_timestamp.
     */
    @Expose
    @SerializedName("f_timestamp")
    private Integer fTimestamp = 0;
    @Expose
    @SerializedName("fc_asset_class")
    private Object fcAssetClass;
    /**
     * Defaults to 0 so hasChildren has a count to compare when the JSON omits the key.
     */
    @Expose
    @SerializedName("nch")
    private Integer nch = 0;
    /**
     * Defaults to 0, the code isUnlocked treats as unlocked; the predicates below compare the
     * unboxed value against codes 0 to 4.
     */
    @Expose
    @SerializedName("lock")
    private Integer lock = 0;
    @Expose
    @SerializedName("fc_inventory_active")
    private Integer fc_inventory_active;
    private HashMap<String, String> fLayoutMaskFields = new HashMap<>();
    private Integer fEditable;

    public Ware() {
    }

    public String getFType() {
        return fType;
    }

    public void setFType(String fType) {
        this.fType = fType;
    }

    /**
     * Returns an empty string instead of null, so callers can render or compare the result
     * directly.
     */
    public String getFCategory() {
        return fCategory == null ? "" : fCategory;
    }

    public void setFCategory(String fCategory) {
        this.fCategory = fCategory;
    }

    public Integer getFCreationDate() {
        return fCreationDate;
    }

    public void setFCreationDate(Integer fCreationDate) {
        this.fCreationDate = fCreationDate;
    }

    /**
     * Translation happens on every read; the field keeps the untranslated title.
     */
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

    public void setFPhaseId(Integer fPhaseId) {
        this.fPhaseId = fPhaseId;
    }

    public Integer getFTimestamp() {
        return fTimestamp;
    }

    public void setFTimestamp(Integer fTimestamp) {
        this.fTimestamp = fTimestamp;
    }

    public String getFcCreationUserName() {
        return fcCreationUserName;
    }

    public void setFcCreationUserName(String fcCreationUserName) {
        this.fcCreationUserName = fcCreationUserName;
    }

    public String getFcCreationUserPhone() {
        return fcCreationUserPhone;
    }

    public void setFcCreationUserPhone(String fcCreationUserPhone) {
        this.fcCreationUserPhone = fcCreationUserPhone;
    }

    public String getFcCreationUserMail() {
        return fcCreationUserMail;
    }

    public void setFcCreationUserMail(String fcCreationUserMail) {
        this.fcCreationUserMail = fcCreationUserMail;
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

    public Object getFcAssetClass() {
        return fcAssetClass;
    }

    public void setFcAssetClass(Object fcAssetClass) {
        this.fcAssetClass = fcAssetClass;
    }

    public Integer getNch() {
        return nch;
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

    public Boolean isUnlocked() {
        return this.lock == 0;
    }

    /**
     * Codes 1 and 3 count as locked, so code 3 makes both this and isLockedForCensus true, while
     * codes 2 and 4 belong to isLockedByMe instead.
     */
    public Boolean isLocked() {
        return this.lock == 1 || this.lock == 3;
    }

    public Boolean isLockedByMeForCensus() {
        return this.lock == 4;
    }

    public Boolean isLockedForCensus() {
        return this.lock == 3;
    }

    public Boolean isLockedByMe() {
        return this.lock == 2 || this.lock == 4;
    }

    public Boolean hasChildren() {
        return this.nch > 0;
    }

    /**
     * Returns the name of the first session group, in map iteration order, whose type equals the
     * argument and whose phase pairs contain this item's workflow and phase ids, or an empty
     * string if none match. Null entries and entries not exactly two long are skipped. Example:
     * fWfId 5 and fPhaseId 12 match the pair [5, 12] but not [12, 5].
     */
    private String getWFgroupLabel(String type) {
        for (String name : Session.getWfGroups().keySet()) {
            WfGroup wfg = Session.getWfGroups().get(name);
            if (wfg != null && wfg.getF_phases() != null) {
                if (wfg.getType().equals(type)) {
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

    public String getFPhaseSummaryLabel() {
        return getWFgroupLabel("summary");
    }

    /**
     * Treats fTimestamp as seconds; the 1000L literal makes the product a long, so 1700000000
     * becomes 1700000000000 milliseconds without int overflow, and the default 0 gives the epoch.
     */
    public Date getDate() {
        return new Date(this.fTimestamp * 1000L);
    }

    public Integer getFc_inventory_active() {
        // Null maps to 0, so isCensunSwipeVisible can compare the result without unboxing null.
        return fc_inventory_active != null ? fc_inventory_active : 0;
    }

    public void setFc_inventory_active(Integer fc_inventory_active) {
        this.fc_inventory_active = fc_inventory_active;
    }

    /**
     * True only when the inventory flag is 1 and the lock code is 3 or 0. Example: flag 1 with
     * lock 3 gives true, flag 1 with lock 2 gives false, and flag 0 gives false whatever the lock.
     */
    public boolean isCensunSwipeVisible() {
        return (getFc_inventory_active() == 1 && (lock == 3 || lock == 0));
    }

    public HashMap<String, String> getfLayoutMaskFields() {
        return fLayoutMaskFields;
    }

    public void setfLayoutMaskFields(HashMap<String, String> fLayoutMaskFields) {
        this.fLayoutMaskFields = fLayoutMaskFields;
    }

    /**
     * Maps a layout bind key to its getter, so the translated title and description and the
     * defaulted category are returned rather than raw fields. Any other key yields null, and a
     * null key throws NullPointerException from the string switch.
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
     * Among the active module's layout masks with f_order 1, returns this item's value stored
     * under the first mask's f_bind that has one. Any exception is logged, and then, as when
     * nothing matches, an empty string is returned.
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

    public Integer getfEditable() {
        return fEditable;
    }

    public void setfEditable(Integer fEditable) {
        this.fEditable = fEditable;
    }
}
