/*
 * Wraps a single APISecurityValues_Authorized value for a login-validity check, exposed both as a
 * public field and through a get/set pair.
 */
package com.torredex.netstar.api.APIServicesObjects.account.accountauth;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APICheckIfLoginValidAction {

    // Properties
    public APISecurityValues_Authorized SKA;

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized SKA) {
        this.SKA = SKA;
    }

}
