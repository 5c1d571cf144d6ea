/*
 * Request object holding a string MA and the SKA security values, each in a public field that is
 * also reachable through a getter and setter.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.QRScanner;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APICheckDeviceExistPostAction {

    public String getMA() {
        return MA;
    }

    public void setMA(String _MA) {
        this.MA = _MA;
    }
    public String MA;

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized _SKA) {
        this.SKA = _SKA;
    }

    public APISecurityValues_Authorized SKA;

}
