package com.torredex.netstar.extentions.secrets;

/**
 * Security keys of an authorized request, copied into APISecurityValues_Authorized. _USValue is
 * the signed-in user's secret, not yet encrypted.
 */
public class SKAObject extends SKObject {

    public String _USValue;

    public String get_USValue() {
        return _USValue;
    }

    public void set_USValue(String _USValue) {
        this._USValue = _USValue;
    }
}
