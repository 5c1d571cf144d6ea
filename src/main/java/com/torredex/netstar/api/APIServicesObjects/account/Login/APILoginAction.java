package com.torredex.netstar.api.APIServicesObjects.account.Login;

import com.torredex.netstar.api.APIServicesObjects.account.ResetPassword.APIResetPasswordGetCodeAction;

/**
 * Login: the identity fields and SK of the reset-password code request, plus the password, the
 * FCM token and RememberMe.
 */
public class APILoginAction extends APIResetPasswordGetCodeAction {

    public String Password;
    public String FCMToken;
    public boolean RememberMe;

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getFCMToken() {
        return FCMToken;
    }

    public void setFCMToken(String FCMToken) {
        this.FCMToken = FCMToken;
    }

    public boolean getRememberMe() {
        return RememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        RememberMe = rememberMe;
    }

}
