/*
 * Gson model of a user response: the user as a free-form key/value map and the user form as a list
 * of field groups, which getUserForm flattens into one field list.
 */
package com.velmenia.mobile.network.responses.sign_in;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormFieldGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetUserResultContent {

    @SerializedName("user")
    @Expose
    private HashMap<String, Object> user;
    @SerializedName("user_form")
    @Expose
    private List<FormFieldGroup> user_form = null;

    public HashMap<String, Object> getUser() {
        return user;
    }

    public void setUser(HashMap<String, Object> user) {
        this.user = user;
    }

    /**
     * Builds a new list on each call, appending each group's fields in group order; user_form and
     * each group's form must be non-null, because both are used without a check.
     */
    public List<FormField> getUserForm() {
        List<FormField> formFields = new ArrayList<>();

        for (FormFieldGroup fieldGroup : user_form) {
            formFields.addAll(fieldGroup.getForm());
        }

        return formFields;
    }

    public List<FormFieldGroup> getUserFormGroups() {
        return user_form;
    }

    public void setUserForm(List<FormFieldGroup> userForm) {
        this.user_form = userForm;
    }

}
