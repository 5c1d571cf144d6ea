/*
 * Maps only the "response" key of a health-reading post reply onto its public field and has no
 * accessors.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor;

import com.google.gson.annotations.SerializedName;

public class APIHitUserHealthReadingPostResponse {

    @SerializedName("response")
    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject Response;

}
