/*
 * Maps the "response" key of a sync reply onto a public field through @SerializedName and also
 * exposes it through a get/set pair. A reply without that key leaves it null.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor;

import com.google.gson.annotations.SerializedName;

public class APIHitUserHealthReadingSyncResponse {

    @SerializedName("response")
    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject Response;

    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject getResponse() {
        return Response;
    }

    public void setResponse(com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject response) {
        Response = response;
    }
}
