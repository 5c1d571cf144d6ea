/*
 * Carries a new FCM token for the signed-in user, together with the APISecurityValues_Authorized
 * value in SKA. The accessors only read or write these two public fields.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.FCM;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIUpdateUserFCMTokenPostAction {
    public String FCMToken;
    public APISecurityValues_Authorized SKA;

    public String getFCMToken() {
        return FCMToken;
    }

    public void setFCMToken(String FCMToken) {
        this.FCMToken = FCMToken;
    }

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized SKA) {
        this.SKA = SKA;
    }
}
