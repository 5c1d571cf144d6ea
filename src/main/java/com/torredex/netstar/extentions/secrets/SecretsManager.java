package com.torredex.netstar.extentions.secrets;

import android.content.Context;

import com.torredex.netstar.extentions.identity.IdentityHelper;

/**
 * Builds the security keys every request body carries: the app key (EGSKey), the request type
 * (EGSType: "anonymous" or "authorized") and, for authorized requests, the user secret stored at
 * sign-in (USValue, "" when signed out). Never throws.
 */
public class SecretsManager {

    public static final String EGS_KEY = "NetstarAndroidApp";

    public static SKObject GenerateSecurityKeysObjectForApiRequest_Anonymous(Context context) {
        SKObject obj = new SKObject();
        obj.set_EGSKey(EGS_KEY);
        obj.set_EGSType("anonymous");
        return obj;
    }

    public static SKAObject GenerateSecurityKeysObjectForApiRequest_Authorized(Context context) {
        SKAObject obj = new SKAObject();
        obj.set_EGSKey(EGS_KEY);
        obj.set_EGSType("authorized");
        String userSecret = "";
        try {
            userSecret = new IdentityHelper(context).GetUserSecret();
        } catch (Exception e) {
            // No readable store: treated as signed out.
        }
        obj.set_USValue(userSecret);
        return obj;
    }
}
