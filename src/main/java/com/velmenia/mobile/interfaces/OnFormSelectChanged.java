/*
 * Two overloads: one selection with its position, or the full list of selections.
 */
package com.velmenia.mobile.interfaces;

import java.util.List;

import org.json.JSONObject;

public interface OnFormSelectChanged {

    void onFormSelectChanged(JSONObject jsonObject, int selectedPosition);

    void onFormSelectChanged(List<JSONObject> jsonObject);

}
