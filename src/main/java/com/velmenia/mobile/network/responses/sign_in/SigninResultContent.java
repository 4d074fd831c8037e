/*
 * Gson model of the sign-in payload: the auth token, a session map, the module list and a list of
 * other table names, each read and written through plain accessors.
 */
package com.velmenia.mobile.network.responses.sign_in;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.Module;

import java.util.HashMap;
import java.util.List;

public class SigninResultContent {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("session")
    @Expose
    private HashMap<String, Object> session;
    /**
     * Stays null when the response has no modules key, so callers must check before iterating.
     */
    @SerializedName("modules")
    @Expose
    private List<Module> modules = null;
    @SerializedName("othTables")
    @Expose
    private List<String> othTables = null;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Although named for the user, this getter and setUser work on the field bound to the session
     * key.
     */
    public HashMap<String, Object> getUser() {
        return session;
    }

    public void setUser(HashMap<String, Object> user) {
        this.session = user;
    }

    public List<Module> getModules() {
        return modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

    public List<String> getOthTables() {
        return othTables;
    }

    public void setOthTables(List<String> othTables) {
        this.othTables = othTables;
    }

}
