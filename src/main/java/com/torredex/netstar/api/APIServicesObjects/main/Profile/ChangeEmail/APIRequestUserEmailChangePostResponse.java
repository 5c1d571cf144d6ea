/*
 * Reply object holding only the general details object that Gson reads from the response key; it
 * stays null when that key is missing.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangeEmail;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.google.gson.annotations.SerializedName;

public class APIRequestUserEmailChangePostResponse {

    @SerializedName("response")
    public System_MethodResponseGeneralDetailsObject Response;


}
