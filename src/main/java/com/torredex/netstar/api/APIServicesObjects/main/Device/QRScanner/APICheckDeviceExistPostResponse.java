/*
 * Reply object that Gson fills from the JSON keys ma, name and response; each value sits in a
 * public field with a matching getter and setter.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.QRScanner;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.google.gson.annotations.SerializedName;

public class APICheckDeviceExistPostResponse {

    @SerializedName("ma")
    public String MA;
    public String getMA() {
        return MA;
    }
    public void setMA(String MA) {
        this.MA = MA;
    }


    @SerializedName("name")
    public String Name;
    public String getName() {
        return Name;
    }
    public void setName(String name) {
        this.Name = name;
    }


    /**
     * Gson leaves this null when the reply has no response key, so callers must check it before
     * use.
     */
    @SerializedName("response")
    public System_MethodResponseGeneralDetailsObject Response;
    public System_MethodResponseGeneralDetailsObject getResponse() {
        return Response;
    }
    public void setResponse(System_MethodResponseGeneralDetailsObject response) {
        this.Response = response;
    }

}
