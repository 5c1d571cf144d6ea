/*
 * Groups one device MAC address and a Token string with a list of the same
 * APIHitUserHealthReadingPostAction_DataItem entries used by the post action, so one reading
 * format serves both types.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor;

import java.util.ArrayList;

public class APIHitUserHealthReadingSyncAction_Items {

    public String DeviceMacAddress;
    public String Token;
    /**
     * setData keeps the given list object itself, so later changes made to that list are seen
     * here.
     */
    public ArrayList<APIHitUserHealthReadingPostAction_DataItem> Data;

    public String getDeviceMacAddress() {
        return DeviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        DeviceMacAddress = deviceMacAddress;
    }

    public ArrayList<APIHitUserHealthReadingPostAction_DataItem> getData() {
        return Data;
    }

    public void setData(ArrayList<APIHitUserHealthReadingPostAction_DataItem> data) {
        Data = data;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }
}
