/*
 * Carries the full reset request: the same identity and phone fields as the code request, plus the
 * new password, its confirmation, the received code and an APISecurityValues object. All fields
 * are public and mirrored by plain get/set pairs with no validation.
 */
package com.torredex.netstar.api.APIServicesObjects.account.ResetPassword;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues;

public class APIResetPasswordPostAction {

    public String Identity;
    public String IdentityType;
    public String PhoneNumberCountryDialCode;
    public String PhoneNumberCountryCode;
    /**
     * Password and ConfirmPassword are two separate strings, and nothing compares them here, so
     * any match check lies with the code that fills or reads this object.
     */
    public String Password;
    public String ConfirmPassword;
    /**
     * This is separate from the Code field of APIResetPasswordGetCodeResponse, and nothing in this
     * class copies one into the other.
     */
    public String Code;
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

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getConfirmPassword() {
        return ConfirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        ConfirmPassword = confirmPassword;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public APISecurityValues getSK() {
        return SK;
    }

    public void setSK(APISecurityValues SK) {
        this.SK = SK;
    }

}
