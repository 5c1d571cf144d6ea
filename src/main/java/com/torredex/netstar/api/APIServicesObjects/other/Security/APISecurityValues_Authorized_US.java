/*
 * Single-string holder used as the US part of APISecurityValues_Authorized, whose constructor
 * fills USValue.
 */
package com.torredex.netstar.api.APIServicesObjects.other.Security;

public class APISecurityValues_Authorized_US {

    public String USValue;

    public String getUSValue() {
        return USValue;
    }
    public void setUSValue(String value) {
        this.USValue = value;
    }


}
