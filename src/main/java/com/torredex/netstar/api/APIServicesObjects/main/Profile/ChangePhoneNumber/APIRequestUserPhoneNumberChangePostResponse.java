/*
 * Reply to a phone number change request. Gson reads the shared result details from the JSON key
 * "response" into Response and leaves it null when the key is missing.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangePhoneNumber;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.google.gson.annotations.SerializedName;

public class APIRequestUserPhoneNumberChangePostResponse {

    @SerializedName("response")
    public System_MethodResponseGeneralDetailsObject Response;
}
