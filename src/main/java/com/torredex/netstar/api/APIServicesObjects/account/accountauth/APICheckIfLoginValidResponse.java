/*
 * Maps a login-check reply, and because IsValid is a primitive boolean, a reply without "isValid"
 * leaves it false rather than null.
 */
package com.torredex.netstar.api.APIServicesObjects.account.accountauth;

import com.google.gson.annotations.SerializedName;

public class APICheckIfLoginValidResponse {

    // Properties
    @SerializedName("response")
    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject Response;

    @SerializedName("isValid")
    public boolean IsValid;

}
