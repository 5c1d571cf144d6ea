/*
 * One entry of the device list; Gson fills the package-private fields from ma and name, and
 * outside code reaches them only through the getters and setters.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Scan;

import com.google.gson.annotations.SerializedName;

public class APIGetUserAssignedDevicesPostResponse_DeviceDetails {


    @SerializedName("ma")
    String MA;
    public String getMA() {
        return MA;
    }
    public void setMA(String _MA) {
        this.MA = _MA;
    }

    @SerializedName("name")
    String Name;
    public String getName() {
        return Name;
    }
    public void setName(String _Name) {
        this.Name = _Name;
    }

}
