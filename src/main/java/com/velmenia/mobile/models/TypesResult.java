/*
 * Top level of the types response. Gson reads the "result" key into typesResultContent, and the
 * public field and its accessors refer to the same value.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.SerializedName;

public class TypesResult {

    @SerializedName("result")
    public TypesResultContent typesResultContent;

    public TypesResultContent getTypesResultContent() {
        return typesResultContent;
    }

    public void setTypesResultContent(TypesResultContent typesResultContent) {
        this.typesResultContent = typesResultContent;
    }

}
