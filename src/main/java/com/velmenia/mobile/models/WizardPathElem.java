/*
 * Holds one path element's data: string path parameters, a map of field values, and lists of ware
 * and workorder entries, each list with its own path parameters.
 */
package com.velmenia.mobile.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WizardPathElem {

    /**
     * Every collection starts empty, so getters return non-null until a setter stores null;
     * getters hand out the live collections and setters keep the caller's reference, so changes on
     * either side are shared.
     */
    private List<String> pathParams = new ArrayList<String>();

    private Map<String, Object> fFields = new HashMap<String, Object>();

    private List<String> wares = new ArrayList<String>();

    private List<String> workorders = new ArrayList<String>();

    private List<String> waresPathParams = new ArrayList<>();

    private List<String> workordersPathParams = new ArrayList<>();


    public List<String> getPathParams() {
        return pathParams;
    }

    public void setPathParams(List<String> pathParams) {
        this.pathParams = pathParams;
    }

    public Map<String, Object> getfFields() {
        return fFields;
    }

    public void setfFields(Map<String, Object> fFields) {
        this.fFields = fFields;
    }

    public List<String> getWares() {
        return wares;
    }

    public void setWares(List<String> wares) {
        this.wares = wares;
    }

    public List<String> getWorkorders() {
        return workorders;
    }

    public void setWorkorders(List<String> workorders) {
        this.workorders = workorders;
    }

    public List<String> getWaresPathParams() {
        return waresPathParams;
    }

    public void setWaresPathParams(List<String> waresPathParams) {
        this.waresPathParams = waresPathParams;
    }

    public List<String> getWorkordersPathParams() {
        return workordersPathParams;
    }

    public void setWorkordersPathParams(List<String> workordersPathParams) {
        this.workordersPathParams = workordersPathParams;
    }
}
