/*
 * Reply object that Gson fills from listOfDevices, an array of entries with ma and name, and from
 * response, the general details object.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Scan;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APIGetUserAssignedDevicesPostResponse {

    @SerializedName("listOfDevices")
    public ArrayList<APIGetUserAssignedDevicesPostResponse_DeviceDetails> ListOfDevices;
    public ArrayList<APIGetUserAssignedDevicesPostResponse_DeviceDetails> getListOfDevices() {
        return ListOfDevices;
    }
    public void setListOfDevices(ArrayList<APIGetUserAssignedDevicesPostResponse_DeviceDetails> listOfDevices) {
        this.ListOfDevices = listOfDevices;
    }


    /**
     * Has no getter or setter, unlike the device list, so it is read through the public field; it
     * is null when the key is absent.
     */
    @SerializedName("response")
    public System_MethodResponseGeneralDetailsObject Response;

}
