/*
 * Models a Gson-decoded census payload: the root key mdl_census holds a bind name, a table, a type
 * id and a census block with integer-keyed layout masks, a child map of untyped values and the
 * form fields for a new child. The nested levels are non-static inner classes, so each
 * WareCensusContent and Census instance keeps a reference to its enclosing object, and Java
 * serialization of an inner object also writes the objects that enclose it.
 */
package com.velmenia.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class WareCensus implements Serializable {

    @Expose
    @SerializedName("mdl_census")
    private WareCensusContent mdl_census;

    public WareCensusContent getMdl_census() {
        return mdl_census;
    }

    public void setMdl_census(WareCensusContent mdl_census) {
        this.mdl_census = mdl_census;
    }

    /**
     * No accessor supplies a default, so any key absent from the JSON leaves its field null.
     */
    public class WareCensusContent implements Serializable {
        @Expose
        @SerializedName("f_bind")
        private String f_bind;
        @Expose
        @SerializedName("f_table")
        private String f_table;
        @Expose
        @SerializedName("f_type_id")
        private Integer f_type_id;
        @Expose
        @SerializedName("census")
        private Census census;

        public String getF_bind() {
            return f_bind;
        }

        public void setF_bind(String f_bind) {
            this.f_bind = f_bind;
        }

        public String getF_table() {
            return f_table;
        }

        public void setF_table(String f_table) {
            this.f_table = f_table;
        }

        public Integer getF_type_id() {
            return f_type_id;
        }

        public void setF_type_id(Integer f_type_id) {
            this.f_type_id = f_type_id;
        }

        public Census getCensus() {
            return census;
        }

        public void setCensus(Census census) {
            this.census = census;
        }

        /**
         * Gson converts the layout_mask object's string keys to Integer on reading; child values
         * stay as whatever Gson builds for an untyped Object.
         */
        public class Census implements Serializable {
            @Expose
            @SerializedName("layout_mask")
            private HashMap<Integer, LayoutMask> layout_mask;
            @Expose
            @SerializedName("child")
            private HashMap<String, Object> child;
            @Expose
            @SerializedName("child_new_form")
            private List<FormField> child_new_form;

            public HashMap<Integer, LayoutMask> getLayout_mask() {
                return layout_mask;
            }

            public void setLayout_mask(HashMap<Integer, LayoutMask> layout_mask) {
                this.layout_mask = layout_mask;
            }

            public HashMap<String, Object> getChild() {
                return child;
            }

            public void setChild(HashMap<String, Object> child) {
                this.child = child;
            }

            public List<FormField> getChild_new_form() {
                return child_new_form;
            }

            public void setChild_new_form(List<FormField> child_new_form) {
                this.child_new_form = child_new_form;
            }

        }

    }
}
