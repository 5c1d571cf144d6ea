/*
 * Request payload whose only content is an APISecurityValues_Authorized object, so the request
 * carries nothing but those security values.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIRemoveUserCurrentIDNumberSetPostAction {
    public APISecurityValues_Authorized SKA;

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }
    public void setSKA(APISecurityValues_Authorized value) {
        this.SKA = value;
    }
}
