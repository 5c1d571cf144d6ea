/*
 * Request object carrying only the SKA security values, held in a public field with a getter and
 * setter.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Scan;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIGetUserAssignedDevicesPostAction {

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized _SKA) {
        this.SKA = _SKA;
    }

    public APISecurityValues_Authorized SKA;

}
