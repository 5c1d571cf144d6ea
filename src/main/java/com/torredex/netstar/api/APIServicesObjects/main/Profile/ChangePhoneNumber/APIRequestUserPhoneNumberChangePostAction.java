/*
 * Carries the body of a phone number change request: the number, its country dial code and its
 * country code as three separate strings, plus the APISecurityValues_Authorized value in SKA. The
 * accessors read and write the public fields directly, so assigning a field and calling its setter
 * have the same effect. No format or consistency check is made between the three parts.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangePhoneNumber;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIRequestUserPhoneNumberChangePostAction {
    public String PhoneNumberValue;
    public String PhoneNumberCountryDialCode;
    public String PhoneNumberCountryCode;

    public APISecurityValues_Authorized SKA;

    public String getPhoneNumberValue() {
        return PhoneNumberValue;
    }

    public void setPhoneNumberValue(String phoneNumberValue) {
        PhoneNumberValue = phoneNumberValue;
    }

    public String getPhoneNumberCountryDialCode() {
        return PhoneNumberCountryDialCode;
    }

    public void setPhoneNumberCountryDialCode(String phoneNumberCountryDialCode) {
        PhoneNumberCountryDialCode = phoneNumberCountryDialCode;
    }

    public String getPhoneNumberCountryCode() {
        return PhoneNumberCountryCode;
    }

    public void setPhoneNumberCountryCode(String phoneNumberCountryCode) {
        PhoneNumberCountryCode = phoneNumberCountryCode;
    }

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized SKA) {
        this.SKA = SKA;
    }
}
