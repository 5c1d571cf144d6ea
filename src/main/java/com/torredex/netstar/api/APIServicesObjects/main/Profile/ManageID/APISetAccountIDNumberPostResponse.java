/*
 * One object read from the JSON key "response", like the other profile responses; it is null when
 * that key is missing.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.google.gson.annotations.SerializedName;

public class APISetAccountIDNumberPostResponse {

    @SerializedName("response")
    public System_MethodResponseGeneralDetailsObject Response;

}
