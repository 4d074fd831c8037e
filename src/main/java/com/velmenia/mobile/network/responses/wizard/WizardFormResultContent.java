/*
 * Gson model for a wizard form: the raw "item" map, the "tabs" list of FormFieldGroup and the
 * "wf_exit" integers. getWizard passes the item map through Utils.reformatTypes on each call.
 * getWizardFormFields flattens the tabs into one FormField list ordered by group. It turns each
 * crud or relations tab into a placeholder field. As a side effect it records that tab's
 * CrudPairCross in the map from Session.getCrudPairCrossMapformFieldGroup, keyed by the tab's
 * bind.
 */
package com.velmenia.mobile.network.responses.wizard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormFieldGroup;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WizardFormResultContent {

    @SerializedName("item")
    @Expose
    private Map<String, Object> wizard;

    @SerializedName("tabs")
    @Expose
    private List<FormFieldGroup> wizardFormTabs = null;

    @SerializedName("wf_exit")
    @Expose
    private List<Integer> wfExit = null;


    /**
     * Reformats on every call instead of caching, and the stored field is not reassigned.
     */
    public Map<String, Object> getWizard() {
        return Utils.reformatTypes(wizard);
    }

    public void setWizard(Map<String, Object> wizard) {
        this.wizard = wizard;
    }

    public List<FormFieldGroup> getWizardForm() {
        return wizardFormTabs;
    }

    public void setWizardForm(List<FormFieldGroup> wizardFormTabs) {
        this.wizardFormTabs = wizardFormTabs;
    }

    public List<Integer> getWfExit() {
        return wfExit;
    }

    public void setWfExit(List<Integer> wfExit) {
        this.wfExit = wfExit;
    }

    /**
     * Works in two passes: it first gathers fields from all tabs, then reorders them so fields of
     * one group sit together, with groups in order of first appearance. Fields keep their relative
     * order within a group. Example: A(g1), B(g2), C(g1) come out as A, C, B. It expects the tabs
     * list to be set, either by Gson or by setWizardForm. Each call repeats the Session map
     * writes.
     */
    public List<FormField> getWizardFormFields() {
        List<FormField> wizardFormFields = new ArrayList<>();
        List<FormField> unsortedWizardFormFields = new ArrayList<>();
        List<String> wizardGroupIndexes = new ArrayList<>();

        for (int i = 0; i < wizardFormTabs.size(); i++) {
            // A tab with its own form contributes its fields directly. The crud and relations
            // branches are reached only when getForm is null, and a tab that matches neither is
            // dropped.
            if (wizardFormTabs.get(i).getForm() != null) {
                unsortedWizardFormFields.addAll(wizardFormTabs.get(i).getForm());
            } else if (wizardFormTabs.get(i).getF_type() != null && wizardFormTabs.get(i).getF_type().equals("crud")) {
                // A crud tab has no fields of its own, so a placeholder FormField stands for it.
                // It gets group mainbar.TABS and inherit type 999, with fR and fD false and fV
                // true.
                FormField crudGroup = new FormField();
                crudGroup.setFLabel(wizardFormTabs.get(i).getF_label());
                crudGroup.setFTypeInherit(999);
                crudGroup.setF_type(wizardFormTabs.get(i).getF_type());
                crudGroup.setFGroupname("mainbar.TABS");
                crudGroup.setFBind(wizardFormTabs.get(i).getF_bind());
                crudGroup.setfR(false);
                crudGroup.setfD(false);
                crudGroup.setfV(true);
                unsortedWizardFormFields.add(crudGroup);
                // Copies the tab's module, table, type ids and deletable flag onto its
                // CrudPairCross before storing it. The tab must carry a non-null CrudPairCross at
                // this point.
                wizardFormTabs.get(i).getCrudPairCross().setfModule(wizardFormTabs.get(i).getF_module());
                wizardFormTabs.get(i).getCrudPairCross().setF_table(wizardFormTabs.get(i).getF_table());
                wizardFormTabs.get(i).getCrudPairCross().setF_type_ids(wizardFormTabs.get(i).getF_type_ids());
                wizardFormTabs.get(i).getCrudPairCross().setfDeletable(wizardFormTabs.get(i).getfDeletable());
                // This session map is keyed by bind, so a later tab with the same bind replaces
                // the earlier entry.
                Session.getCrudPairCrossMapformFieldGroup().put(wizardFormTabs.get(i).getF_bind(), wizardFormTabs.get(i).getCrudPairCross());
            } else if (wizardFormTabs.get(i).getF_type() != null && wizardFormTabs.get(i).getF_type().equals("relations")) {
                // Relations tabs get the same placeholder and CrudPairCross handling as crud tabs.
                FormField relationsGroup = new FormField();
                relationsGroup.setFLabel(wizardFormTabs.get(i).getF_label());
                relationsGroup.setFTypeInherit(999);
                relationsGroup.setF_type(wizardFormTabs.get(i).getF_type());
                relationsGroup.setFGroupname("mainbar.TABS");
                relationsGroup.setFBind(wizardFormTabs.get(i).getF_bind());
                relationsGroup.setfR(false);
                relationsGroup.setfD(false);
                relationsGroup.setfV(true);
                unsortedWizardFormFields.add(relationsGroup);
                wizardFormTabs.get(i).getCrudPairCross().setfModule(wizardFormTabs.get(i).getF_module());
                wizardFormTabs.get(i).getCrudPairCross().setF_table(wizardFormTabs.get(i).getF_table());
                wizardFormTabs.get(i).getCrudPairCross().setF_type_ids(wizardFormTabs.get(i).getF_type_ids());
                wizardFormTabs.get(i).getCrudPairCross().setfDeletable(wizardFormTabs.get(i).getfDeletable());
                Session.getCrudPairCrossMapformFieldGroup().put(wizardFormTabs.get(i).getF_bind(), wizardFormTabs.get(i).getCrudPairCross());
            }
        }

        // Collects the distinct group names in first-seen order. The mainbar.TABS placeholders
        // take their place in that order wherever the first one appears.
        for (int i = 0; i < unsortedWizardFormFields.size(); i++) {
            if (!wizardGroupIndexes.contains(unsortedWizardFormFields.get(i).getFGroupname())) {
                wizardGroupIndexes.add(unsortedWizardFormFields.get(i).getFGroupname());
            }
        }

        // The outer loop keeps the group order and the inner loop keeps field order within each
        // group.
        for (int j = 0; j < wizardGroupIndexes.size(); j++) {
            for (int i = 0; i < unsortedWizardFormFields.size(); i++) {
                if (unsortedWizardFormFields.get(i).getFGroupname().equals(wizardGroupIndexes.get(j))) {
                    wizardFormFields.add(unsortedWizardFormFields.get(i));
                }
            }
        }

        return wizardFormFields;
    }

}
