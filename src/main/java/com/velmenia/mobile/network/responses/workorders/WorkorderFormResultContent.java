/*
 * Gson model for a work order form response: the raw work order map, a PDF map, a status, the form
 * tabs and exit integers. getWorkorder reformats the map through Utils, and getWorkorderAsObj
 * turns that map into a Workorder and adds layout mask values from the session's active module.
 * getWorkorderForm flattens the tabs into a group-ordered FormField list. For each crud or
 * relations tab it adds a placeholder field and stores the tab's CrudPairCross in the Session map.
 * getCrudPairCrossMap builds a local map of those pairs.
 */
package com.velmenia.mobile.network.responses.workorders;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.CrudPairCross;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormFieldGroup;
import com.velmenia.mobile.models.LayoutMask;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkorderFormResultContent {


    @SerializedName("workorder")
    @Expose
    private Map<String, Object> workorder;

    @SerializedName("workorder_pdf")
    @Expose
    private Map<String, Object> workorder_pdf;

    @SerializedName("workorder_status")
    private WorkorderStatus workorderStatus;

    @SerializedName("workorder_form")
    @Expose
    private List<FormFieldGroup> workorderForm = null;

    @SerializedName("wf_exit")
    @Expose
    private List<Integer> wfExit = null;

    /**
     * Returns a new empty HashMap when no work order was deserialized, so callers never get null
     * here.
     */
    public Map<String, Object> getWorkorder() {
        if (workorder == null)
            return new HashMap<>();
        else
            return Utils.reformatTypes(workorder);
    }

    /**
     * Converts by round trip: the reformatted map is serialized to JSON and read back as a
     * Workorder, so only keys matching Workorder's Gson names land in its fields.
     */
    public Workorder getWorkorderAsObj() {

        String json = new Gson().toJson(getWorkorder());
        Workorder workorder = new Gson().fromJson(json, Workorder.class);

        // Any exception in the mask copy, such as no active module, is logged and swallowed. The
        // Workorder is still returned, with whatever masks were copied before the failure.
        try {
            Collection<LayoutMask> maskList = Session.getActiveModule().getLayoutMask().values();
            for (LayoutMask lMask : maskList) {
                // For each layout mask whose bind has a non-null value in the map, stores that
                // value's toString under the bind. getWorkorder is called again on every lookup,
                // so the map is reformatted each time.
                if ((getWorkorder().get(lMask.getF_bind()) != null)) {
                    workorder.getfLayoutMaskFields().put(lMask.getF_bind(), getWorkorder().get(lMask.getF_bind()).toString());
                }
            }
        } catch (Exception e) {
            Utils.logException(e);
        }

        return workorder;
    }

    public void setWorkorder(Map<String, Object> workorder) {
        this.workorder = workorder;
    }

    public List<Integer> getWfExit() {
        return wfExit;
    }

    public void setWfExit(List<Integer> wfExit) {
        this.wfExit = wfExit;
    }

    public Map<String, Object> getWorkorder_pdf() {
        return workorder_pdf;
    }

    public void setWorkorder_pdf(Map<String, Object> workorder_pdf) {
        this.workorder_pdf = workorder_pdf;
    }

    /**
     * Follows the same two-pass grouping as the wizard form: fields gathered tab by tab, then
     * regrouped by first appearance of each group name. It expects workorderForm to be set.
     */
    public List<FormField> getWorkorderForm() {
        List<FormField> workorderFormFields = new ArrayList<>();
        List<FormField> unsortedWorkorderFormFields = new ArrayList<>();
        List<String> workorderGroupIndexes = new ArrayList<>();

        for (int i = 0; i < workorderForm.size(); i++) {
            if (workorderForm.get(i).getForm() != null) {
                unsortedWorkorderFormFields.addAll(workorderForm.get(i).getForm());
            } else if (workorderForm.get(i).getF_type() != null && (workorderForm.get(i).getF_type().equals("crud")
                    || workorderForm.get(i).getF_type().equals("relations"))) {
                // Crud and relations tabs share one branch here. A placeholder field in group
                // mainbar.TABS with inherit type 999 stands for the tab.
                FormField crudGroup = new FormField();
                crudGroup.setFLabel(workorderForm.get(i).getF_label());
                crudGroup.setFTypeInherit(999);
                crudGroup.setF_type(workorderForm.get(i).getF_type());
                crudGroup.setFGroupname("mainbar.TABS");
                crudGroup.setFBind(workorderForm.get(i).getF_bind());
                crudGroup.setfR(false);
                crudGroup.setfD(false);
                crudGroup.setfV(true);
                unsortedWorkorderFormFields.add(crudGroup);
                // Besides module, table, type ids and deletable, this also copies bind, bind_save
                // and db_type onto the pair before storing it in the session map keyed by bind.
                workorderForm.get(i).getCrudPairCross().setF_bind(workorderForm.get(i).getF_bind());
                workorderForm.get(i).getCrudPairCross().setF_bind_save(workorderForm.get(i).getF_bind_save());
                workorderForm.get(i).getCrudPairCross().setF_db_type(workorderForm.get(i).getF_db_type());
                workorderForm.get(i).getCrudPairCross().setfModule(workorderForm.get(i).getF_module());
                workorderForm.get(i).getCrudPairCross().setF_table(workorderForm.get(i).getF_table());
                workorderForm.get(i).getCrudPairCross().setF_type_ids(workorderForm.get(i).getF_type_ids());
                workorderForm.get(i).getCrudPairCross().setfDeletable(workorderForm.get(i).getfDeletable());
                Session.getCrudPairCrossMapformFieldGroup().put(workorderForm.get(i).getF_bind(), workorderForm.get(i).getCrudPairCross());
            }
        }

        // A null group name is added to the index list too, because ArrayList.contains accepts
        // null.
        for (int i = 0; i < unsortedWorkorderFormFields.size(); i++) {
            if (!workorderGroupIndexes.contains(unsortedWorkorderFormFields.get(i).getFGroupname())) {
                workorderGroupIndexes.add(unsortedWorkorderFormFields.get(i).getFGroupname());
            }
        }

        for (int j = 0; j < workorderGroupIndexes.size(); j++) {
            for (int i = 0; i < unsortedWorkorderFormFields.size(); i++) {
                // The null check means fields without a group name never reach the result, even
                // though null is among the indexes.
                if (unsortedWorkorderFormFields.get(i).getFGroupname() != null && unsortedWorkorderFormFields.get(i).getFGroupname().equals(workorderGroupIndexes.get(j))) {
                    workorderFormFields.add(unsortedWorkorderFormFields.get(i));
                }
            }
        }

        return workorderFormFields;
    }

    /**
     * Maps each tab's bind to its CrudPairCross, for every tab that has one, whatever its type. It
     * writes nothing to Session, and a repeated bind keeps the last tab.
     */
    public HashMap<String, CrudPairCross> getCrudPairCrossMap() {
        HashMap<String, CrudPairCross> crudPairCrossMap = new HashMap<>();
        for (int i = 0; i < workorderForm.size(); i++) {
            if (workorderForm.get(i).getCrudPairCross() != null) {
                crudPairCrossMap.put(workorderForm.get(i).getF_bind(), workorderForm.get(i).getCrudPairCross());
            }
        }
        return crudPairCrossMap;
    }

    public void setWorkorderForm(List<FormFieldGroup> workorderForm) {
        this.workorderForm = workorderForm;
    }

    public WorkorderStatus getWorkorderStatus() {
        return workorderStatus;
    }

    public void setWorkorderStatus(WorkorderStatus workorderStatus) {
        this.workorderStatus = workorderStatus;
    }
}
