/*
 * Gson fills this holder from the "priorities" object of a priorities reply, turning each JSON key
 * (a priority id) into a map key and its value into a Priority. The getter and setter hand the map
 * over as it is.
 */
package com.velmenia.mobile.network.responses.priorities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.Priority;

import java.util.Map;

/**
 * The "priorities" object of a priorities response, keyed by priority id.
 */
public class PrioritiesResultContent {

    /**
     * When the reply has no "priorities" key, Gson leaves this map null, so callers must check
     * before iterating.
     */
    @SerializedName("priorities")
    @Expose
    private Map<String, Priority> priorities;

    public Map<String, Priority> getPriorities() {
        return priorities;
    }

    public void setPriorities(Map<String, Priority> priorities) {
        this.priorities = priorities;
    }
}
