/*
 * Gson target for the forgot-password reply; only the JSON key "response" is mapped, into the
 * shared general-details object.
 */
package com.torredex.netstar.api.APIServicesObjects.account.ForgotPassword;

import com.google.gson.annotations.SerializedName;

// Forgot Password
public class APIForgotPasswordResponse {

    @SerializedName("response")
    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject Response;

}
