/*
 * Reply to a password change request. Gson fills Response from the JSON key "response" and leaves
 * it null if that key is absent.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangePassword;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.google.gson.annotations.SerializedName;

public class APIRequestUserPasswordChangePostResponse {

    @SerializedName("response")
    public System_MethodResponseGeneralDetailsObject Response;
}
