/*
 * Holds authorized security values. The constructor takes a key object from SecretsManager's
 * _Authorized generator and copies EGSKey and EGSType. It stores the object's USValue in the
 * nested US object after passing it through EncryptionUtils.Layer1EncryptWithChar. Callers must
 * supply both a Context and an EncryptionUtils instance.
 */
package com.torredex.netstar.api.APIServicesObjects.other.Security;

import android.content.Context;

import com.torredex.netstar.extentions.secrets.SKAObject;
import com.torredex.netstar.extentions.secrets.SecretsManager;
import com.torredex.netstar.extentions.security.EncryptionUtils;

public class APISecurityValues_Authorized {

    public APISecurityValues_Authorized(Context mContext, EncryptionUtils encryptionUtils) {
        SKAObject keys = SecretsManager.GenerateSecurityKeysObjectForApiRequest_Authorized(mContext);
        setEGSKey(keys.get_EGSKey());
        setEGSType(keys.get_EGSType());
        // US is already non-null here because field initializers run before the constructor body.
        // Only USValue goes through the EncryptionUtils call; the other two values are stored as
        // received.
        this.US.setUSValue(encryptionUtils.Layer1EncryptWithChar(keys.get_USValue()));

    }

    public String EGSKey;
    public String EGSType;
    public APISecurityValues_Authorized_US US = new APISecurityValues_Authorized_US();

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

    public APISecurityValues_Authorized_US getUS() {
        return US;
    }
    /**
     * Replacing US, with null or another object, discards the value set during construction.
     */
    public void setUS(APISecurityValues_Authorized_US value) {
        this.US = value;
    }



}
