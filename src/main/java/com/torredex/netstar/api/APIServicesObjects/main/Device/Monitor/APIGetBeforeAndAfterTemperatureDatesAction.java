/*
 * Carries a device MAC address and a latest temperature date, together with an
 * APISecurityValues_Authorized value, as the request for the dates before and after that one.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIGetBeforeAndAfterTemperatureDatesAction {

    public APISecurityValues_Authorized SKA;
    public String DeviceMacAddress;
    /**
     * Stored as a String, so the caller sets the date format and nothing here checks it.
     */
    public String LatestTemperatureDate;

    public String getDeviceMacAddress() {
        return DeviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        DeviceMacAddress = deviceMacAddress;
    }

    public String getLatestTemperatureDate() {
        return LatestTemperatureDate;
    }

    public void setLatestTemperatureDate(String latestTemperatureDate) {
        LatestTemperatureDate = latestTemperatureDate;
    }

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized SKA) {
        this.SKA = SKA;
    }

}
