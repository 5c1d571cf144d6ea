/*
 * Receives the reply to a reset-password code request, where Gson's @SerializedName maps the JSON
 * keys "response" and "code" onto the capitalised fields.
 */
package com.torredex.netstar.api.APIServicesObjects.account.ResetPassword;

import com.google.gson.annotations.SerializedName;

// Reset Password
public class APIResetPasswordGetCodeResponse {

    @SerializedName("response")
    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject Response;
    /**
     * Starts as null and stays null when the reply has no "code" key, so callers must check it
     * before use.
     */
    @SerializedName("code")
    public String Code = null;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }


    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject getResponse() {
        return Response;
    }

    public void setResponse(com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject response) {
        Response = response;
    }

}
