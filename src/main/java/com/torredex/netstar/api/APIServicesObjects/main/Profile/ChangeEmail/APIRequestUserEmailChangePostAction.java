/*
 * Request object carrying a NewEmail string and the SKA security values; both are public fields
 * with getters and setters, and the address is stored without any checking.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangeEmail;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIRequestUserEmailChangePostAction {

    public String getNewEmail() {
        return NewEmail;
    }

    public void setNewEmail(String _NewEmail) {
        this.NewEmail = _NewEmail;
    }

    public String NewEmail;

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized _SKA) {
        this.SKA = _SKA;
    }

    public APISecurityValues_Authorized SKA;

}
