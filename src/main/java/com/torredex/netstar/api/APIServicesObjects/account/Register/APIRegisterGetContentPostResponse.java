/*
 * Gson target for the register-content reply; only the "response" key is mapped, into the shared
 * general-details object.
 */
package com.torredex.netstar.api.APIServicesObjects.account.Register;

import com.google.gson.annotations.SerializedName;

// Register
public class APIRegisterGetContentPostResponse {

    @SerializedName("response")
    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject Response;

}
