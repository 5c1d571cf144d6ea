/*
 * Builds a request that sends a batch of health readings for one device. It holds a selector id,
 * the device MAC address, a position, an APISecurityValues_Authorized value and a list of
 * APIHitUserHealthReadingPostAction_DataItem entries. Each entry carries a battery level, an
 * activity type and four detail objects.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

import java.util.ArrayList;

public class APIHitUserHealthReadingPostAction {

    /**
     * Kept as a plain string, and nothing in this class gives it meaning.
     */
    public String SelectorId;
    public String DeviceMacAddress;
    public String Longitude;
    public String Latitude;
    public APISecurityValues_Authorized SKA;
    /**
     * setData stores the caller's list object itself, so later changes to that list show up in
     * this object.
     */
    public ArrayList<APIHitUserHealthReadingPostAction_DataItem> Data;

    public String getSelectorId() {
        return SelectorId;
    }

    public void setSelectorId(String selectorId) {
        this.SelectorId = selectorId;
    }

    public String getDeviceMacAddress() {
        return DeviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.DeviceMacAddress = deviceMacAddress;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        this.Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        this.Latitude = latitude;
    }

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized SKA) {
        this.SKA = SKA;
    }

    public ArrayList<APIHitUserHealthReadingPostAction_DataItem> getData() {
        return Data;
    }

    public void setData(ArrayList<APIHitUserHealthReadingPostAction_DataItem> data) {
        Data = data;
    }
}
