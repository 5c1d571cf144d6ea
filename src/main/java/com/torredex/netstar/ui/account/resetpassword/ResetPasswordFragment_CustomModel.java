/*
 * Holds the user's identity, its type, the phone country code, the dial code and the reset code,
 * which ResetPasswordFragment reads on submit to fill the request. Each field is public and has a
 * plain getter and setter, with no checks or defaults, so unset fields are null.
 */
package com.torredex.netstar.ui.account.resetpassword;

/** Custom model class, to handle and manage the state of the current fragment task
 */
public class ResetPasswordFragment_CustomModel {
    public String _userIdentity;
    public String get_userIdentity() {
        return _userIdentity;
    }
    public void set_userIdentity(String value) {
        this._userIdentity = value;
    }

    /**
     * The fragment compares this with "idnumber", "email" and "phonenumber"; any other value
     * leaves the identity fields off the request.
     */
    public String _userIdentityType;
    public String get_userIdentityType() {
        return _userIdentityType;
    }
    public void set_userIdentityType(String value) {
        this._userIdentityType = value;
    }

    public String _userPhoneNumberCountryDialCode;
    public String get_userPhoneNumberCountryDialCode() {
        return _userPhoneNumberCountryDialCode;
    }
    public void set_userPhoneNumberCountryDialCode(String value) {
        this._userPhoneNumberCountryDialCode = value;
    }

    public String _userPhoneNumberCountryCode;
    public String get_userPhoneNumberCountryCode() {
        return _userPhoneNumberCountryCode;
    }
    public void set_userPhoneNumberCountryCode(String value) {
        this._userPhoneNumberCountryCode = value;
    }

    /**
     * The fragment sends the code only when this is non-null.
     */
    public String _resetPasswordCode;
    public String get_resetPasswordCode() {
        return _resetPasswordCode;
    }
    public void set_resetPasswordCode(String value) {
        this._resetPasswordCode = value;
    }
}
