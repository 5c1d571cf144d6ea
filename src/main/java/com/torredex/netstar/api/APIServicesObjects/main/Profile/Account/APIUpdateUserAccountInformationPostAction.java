/*
 * Request object carrying a TimeZone string and the SKA security values, each in a public field
 * with a getter and setter.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.Account;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIUpdateUserAccountInformationPostAction {

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String _TimeZone) {
        this.TimeZone = _TimeZone;
    }

    /**
     * Stored as given; nothing here checks its format.
     */
    public String TimeZone;

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized _SKA) {
        this.SKA = _SKA;
    }

    public APISecurityValues_Authorized SKA;

}
