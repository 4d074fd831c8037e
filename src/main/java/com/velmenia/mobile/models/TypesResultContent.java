/*
 * Holds the "types" object nested under "result", or null if that key is absent.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.SerializedName;

public class TypesResultContent {

    @SerializedName("types")
    private TypeContent types;

    public TypeContent getTypes() {
        return types;
    }

    public void setTypes(TypeContent types) {
        this.types = types;
    }


}
