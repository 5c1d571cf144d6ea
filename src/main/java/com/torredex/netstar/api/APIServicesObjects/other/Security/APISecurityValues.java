/*
 * Holds security values built at construction. The constructor asks SecretsManager's _Anonymous
 * generator for a key object and copies its EGSKey and EGSType into public fields, so creating one
 * needs a Context.
 */
package com.torredex.netstar.api.APIServicesObjects.other.Security;

import android.content.Context;

import com.torredex.netstar.extentions.secrets.SKObject;
import com.torredex.netstar.extentions.secrets.SecretsManager;

public class APISecurityValues {

    public APISecurityValues(Context mContext) {
        // The generated object is read only here; nothing refreshes these values later, and any
        // change after construction has to go through the setters.
        SKObject keys = SecretsManager.GenerateSecurityKeysObjectForApiRequest_Anonymous(mContext);
        setEGSKey(keys.get_EGSKey());
        setEGSType(keys.get_EGSType());
    }


    public String EGSKey;
    public String EGSType;

    public String getEGSKey() {
        return EGSKey;
    }
    public void setEGSKey(String value) {
        this.EGSKey = value;
    }

    public String getEGSType() {
        return EGSType;
    }
    public void setEGSType(String value) {
        this.EGSType = value;
    }



}
