/*
 * Carries a device's online-status report: an APISecurityValues_Authorized value, a device MAC
 * address, a position and two flags. Every field, including the flags and coordinates, is a
 * String. Formatting, such as decimal points or the spelling of true and false, is therefore left
 * to the code that fills it.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.IsOnlineStatus;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APISetUserDeviceIsOnlineStatusPostAction {

    public APISecurityValues_Authorized SKA;
    public String DeviceMacAddress;
    /**
     * Longitude and latitude are separate strings with no range check, so a caller could pass
     * "-33.9" or any other text.
     */
    public String Longitude;
    public String Latitude;
    /**
     * IsOnline and DisconnectAllOtherDevicesForUser are strings, not booleans, so nothing here
     * restricts them to two values.
     */
    public String IsOnline;
    public String DisconnectAllOtherDevicesForUser;

    public String getDeviceMacAddress() {
        return DeviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        DeviceMacAddress = deviceMacAddress;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getIsOnline() {
        return IsOnline;
    }

    public void setIsOnline(String isOnline) {
        IsOnline = isOnline;
    }

    public String getDisconnectAllOtherDevicesForUser() {
        return DisconnectAllOtherDevicesForUser;
    }

    public void setDisconnectAllOtherDevicesForUser(String disconnectAllOtherDevicesForUser) {
        DisconnectAllOtherDevicesForUser = disconnectAllOtherDevicesForUser;
    }

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized SKA) {
        this.SKA = SKA;
    }

}
