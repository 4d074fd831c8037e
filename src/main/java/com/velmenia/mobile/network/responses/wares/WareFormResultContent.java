/*
 * Gson model of a ware form response: the ware's field groups, its data map, a wf_exit integer
 * list, a child form, PDF data and a status. getNewWareForm turns the groups into one field list
 * grouped by group name. As a side effect, it also copies group settings into the CrudPairCross
 * object of each crud or relations group and stores that object in the Session map, keyed by the
 * group's bind.
 */
package com.velmenia.mobile.network.responses.wares;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormFieldGroup;
import com.velmenia.mobile.models.WareCensus;
import com.velmenia.mobile.utils.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WareFormResultContent {

    @SerializedName("ware_form")
    @Expose
    private List<FormFieldGroup> newWareForm = null;
    @SerializedName("ware")
    @Expose
    private Map<String, Object> ware;
    @SerializedName("wf_exit")
    @Expose
    private List<Integer> wfExit = null;
    @Expose
    @SerializedName("child_form")
    private WareCensus child_form = null;

    @SerializedName("ware_pdf")
    @Expose
    private Map<String, Object> ware_pdf;

    @SerializedName("ware_status")
    private WareStatus wareStatus;

    public Map<String, Object> getWare() {
        return ware;
    }

    public void setWorkorder(Map<String, Object> workorder) {
        this.ware = workorder;
    }

    public List<Integer> getWfExit() {
        return wfExit;
    }

    public void setWfExit(List<Integer> wfExit) {
        this.wfExit = wfExit;
    }

    public Map<String, Object> getWare_pdf() {
        return ware_pdf;
    }

    public void setWare_pdf(Map<String, Object> ware_pdf) {
        this.ware_pdf = ware_pdf;
    }
    //Aplana los campos de todos los grupos (los grupos crud/relations pasan a ser un campo tab) y los ordena por nombre de grupo.
    public List<FormField> getNewWareForm() {
        List<FormField> formFields = new ArrayList<>();

        List<FormField> tabs = new ArrayList<>();
        List<String> groupNames = new ArrayList<>();

        // A group with a form contributes its fields. A group without one becomes a single
        // synthetic tab field only when its type is crud or relations; any other such group is
        // dropped.
        for (FormFieldGroup fieldGroup : newWareForm) {
            if (fieldGroup.getForm() != null) {
                tabs.addAll(fieldGroup.getForm());
            } else if (fieldGroup.getF_type() != null && (fieldGroup.getF_type().equals("crud") || fieldGroup.getF_type().equals("relations"))) {
                FormField fieldCrud = new FormField();

                fieldCrud.setFLabel(fieldGroup.getF_label());
                fieldCrud.setFTypeInherit(999);
                fieldCrud.setF_type(fieldGroup.getF_type());
                fieldCrud.setFGroupname("mainbar.TABS");
                fieldCrud.setFBind(fieldGroup.getF_bind());

                fieldCrud.setfR(false);
                fieldCrud.setfD(false);
                fieldCrud.setfV(true);

                tabs.add(fieldCrud);

                // getCrudPairCross must be non-null for these groups. The bind, save bind,
                // database type, module, table, type ids and deletable flag are copied onto it so
                // that it carries them by itself once it is stored in Session.
                fieldGroup.getCrudPairCross().setF_bind(fieldGroup.getF_bind());
                fieldGroup.getCrudPairCross().setF_bind_save(fieldGroup.getF_bind_save());
                fieldGroup.getCrudPairCross().setF_db_type(fieldGroup.getF_db_type());
                fieldGroup.getCrudPairCross().setfModule(fieldGroup.getF_module());
                fieldGroup.getCrudPairCross().setF_table(fieldGroup.getF_table());
                fieldGroup.getCrudPairCross().setF_type_ids(fieldGroup.getF_type_ids());
                fieldGroup.getCrudPairCross().setfDeletable(fieldGroup.getfDeletable());

                //Guardo los datos del objeto Crud Pair Cross con el bind como clave
                Session.getCrudPairCrossMapformFieldGroup().put(fieldGroup.getF_bind(),fieldGroup.getCrudPairCross());
            }
        }

        // Collects group names in the order they are first seen. The next loop then emits fields
        // group by group, so the order follows first appearance, not the alphabet: groups A, B, A,
        // mainbar.TABS give A, A, B, mainbar.TABS, and each field keeps its relative order within
        // its group.
        for (FormField tab : tabs) {
            if (!groupNames.contains(tab.getFGroupname())) {
                groupNames.add(tab.getFGroupname());
            }
        }

        for (String groupName : groupNames) {
            for (FormField tab : tabs) {
                // Every field needs a non-null group name here, since equals is called on it.
                if (tab.getFGroupname().equals(groupName)) {
                    formFields.add(tab);
                }
            }
        }

        return formFields;
    }

    public void setNewWorkorderForm(List<FormFieldGroup> newWareForm) {
        this.newWareForm = newWareForm;
    }

    public WareCensus getChild_form() {
        return child_form;
    }

    public void setChild_form(WareCensus child_form) {
        this.child_form = child_form;
    }

    public WareStatus getWareStatus() {
        return wareStatus;
    }

    public void setWareStatus(WareStatus wareStatus) {
        this.wareStatus = wareStatus;
    }



}
