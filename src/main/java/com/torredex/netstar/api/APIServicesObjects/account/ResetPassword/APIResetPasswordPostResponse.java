/*
 * Maps the JSON "response" key of a reset-password reply through @SerializedName and has no other
 * fields and no accessors.
 */
package com.torredex.netstar.api.APIServicesObjects.account.ResetPassword;

import com.google.gson.annotations.SerializedName;

// Reset Password
public class APIResetPasswordPostResponse {

    @SerializedName("response")
    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject Response;

}
