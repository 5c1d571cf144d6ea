/*
 * Reads the "isProcessed" flag as well as the nested "response" object.
 */
package com.torredex.netstar.api.APIServicesObjects.other.ErrorLog;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.google.gson.annotations.SerializedName;

public class APIStoreMobileAppErrorLogTextPostResponse {

    @SerializedName("response")
    public System_MethodResponseGeneralDetailsObject Response;


    /**
     * Primitive boolean, so a missing "isProcessed" key leaves it false rather than null.
     */
    @SerializedName("isProcessed")
    public boolean IsProcessed;

}
