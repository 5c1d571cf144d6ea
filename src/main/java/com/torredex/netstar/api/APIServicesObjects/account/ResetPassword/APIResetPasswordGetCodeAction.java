/*
 * Holds the inputs for requesting a reset-password code: an identity, its kind, two phone country
 * fields and an APISecurityValues object. Each field can be read and written through its public
 * field or its get/set pair. There are no annotations and no checks, so every field starts as null
 * and nothing ties IdentityType to the content of Identity.
 */
package com.torredex.netstar.api.APIServicesObjects.account.ResetPassword;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues;

// Reset Password
public class APIResetPasswordGetCodeAction {

    public String Identity;
    /**
     * Stored exactly as given, so the accepted values are decided by whatever code fills or reads
     * this object.
     */
    public String IdentityType;
    public String PhoneNumberCountryDialCode;
    public String PhoneNumberCountryCode;
    public APISecurityValues SK;


    public String getIdentity() {
        return Identity;
    }

    public void setIdentity(String identity) {
        Identity = identity;
    }

    public String getIdentityType() {
        return IdentityType;
    }

    public void setIdentityType(String identityType) {
        IdentityType = identityType;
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

    public APISecurityValues getSK() {
        return SK;
    }

    public void setSK(APISecurityValues SK) {
        this.SK = SK;
    }

}
