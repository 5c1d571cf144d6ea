/*
 * Response wrapper filled from the JSON key "response". Response stays null when that key is
 * absent, so check it for null before reading it.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.google.gson.annotations.SerializedName;

public class APIRemoveUserCurrentIDNumberSetPostResponse {

    @SerializedName("response")
    public System_MethodResponseGeneralDetailsObject Response;

}
