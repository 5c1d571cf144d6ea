/*
 * Plain holder of two strings, the app key and the request type, which SecretsManager fills;
 * SKAObject extends it with the user secret.
 */
package com.torredex.netstar.extentions.secrets;

/**
 * Security keys of an anonymous request, copied into APISecurityValues.
 */
public class SKObject {

    public String _EGSKey;
    public String _EGSType;

    public String get_EGSKey() {
        return _EGSKey;
    }

    public void set_EGSKey(String _EGSKey) {
        this._EGSKey = _EGSKey;
    }

    public String get_EGSType() {
        return _EGSType;
    }

    public void set_EGSType(String _EGSType) {
        this._EGSType = _EGSType;
    }
}
