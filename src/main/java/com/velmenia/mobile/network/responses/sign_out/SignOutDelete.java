package com.velmenia.mobile.network.responses.sign_out;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the sign-out requests: the access token to end.
 */
public class SignOutDelete {

    @SerializedName("token")
    @Expose
    private String token;

    public SignOutDelete(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
