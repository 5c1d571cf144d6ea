/*
 * Reply to an FCM token update. Gson fills Response from the JSON key "response" and leaves it
 * null if the key is absent.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.FCM;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.google.gson.annotations.SerializedName;

public class APIUpdateUserFCMTokenPostResponse {

    @SerializedName("response")
    public System_MethodResponseGeneralDetailsObject Response;

}
