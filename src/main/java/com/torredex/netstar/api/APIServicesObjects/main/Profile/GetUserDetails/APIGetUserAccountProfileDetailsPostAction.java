/*
 * Request body for fetching profile details. It holds nothing but the APISecurityValues_Authorized
 * value in SKA, which is read and written through its accessors.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIGetUserAccountProfileDetailsPostAction {
    public APISecurityValues_Authorized SKA;

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized SKA) {
        this.SKA = SKA;
    }
}
