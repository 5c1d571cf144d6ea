/*
 * Gson target for the login reply: the general details under "response", the profile under "user",
 * and three key strings under "userSecret", "userKey" and "userKeyR", each but the first with a
 * plain getter and setter.
 */
package com.torredex.netstar.api.APIServicesObjects.account.Login;

import com.google.gson.annotations.SerializedName;

// Login
public class APILoginResponse {

    /**
     * No accessor wraps this field, so callers read it directly; Gson leaves it null when the
     * reply has no "response" key.
     */
    @SerializedName("response")
    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject Response;

    /**
     * Profile values stored as received, in plain text.
     */
    @SerializedName("user")
    public APILoginResponse_User User;

    /**
     * The user secret and key pair that later authorized requests carry.
     */
    @SerializedName("userSecret")
    public String UserSecret;
    @SerializedName("userKey")
    public String UserKey;
    @SerializedName("userKeyR")
    public String UserKeyR;

    /**
     * Null when the reply carried no "user" object, so profile values can only be read after a
     * null check.
     */
    public APILoginResponse_User getUser() {
        return User;
    }

    public void setUser(APILoginResponse_User user) {
        User = user;
    }

    public String getUserSecret() {
        return UserSecret;
    }

    public void setUserSecret(String userSecret) {
        UserSecret = userSecret;
    }

    public String getUserKey() {
        return UserKey;
    }

    public void setUserKey(String userKey) {
        UserKey = userKey;
    }

    public String getUserKeyR() {
        return UserKeyR;
    }

    public void setUserKeyR(String userKeyR) {
        UserKeyR = userKeyR;
    }

}
