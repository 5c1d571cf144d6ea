/*
 * Carries the body of a password change request: the current password, the new password and its
 * repeat, plus an APISecurityValues_Authorized value held in SKA. The class only holds values:
 * each getter and setter reads or writes its public field directly. Nothing here checks that
 * NewPassword and ConfirmPassword match or that any field is non-empty.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangePassword;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIRequestUserPasswordChangePostAction {
    public String CurrentPassword;
    public String NewPassword;
    public String ConfirmPassword;

    public APISecurityValues_Authorized SKA;

    public String getCurrentPassword() {
        return CurrentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        CurrentPassword = currentPassword;
    }

    public String getNewPassword() {
        return NewPassword;
    }

    public void setNewPassword(String newPassword) {
        NewPassword = newPassword;
    }

    public String getConfirmPassword() {
        return ConfirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        ConfirmPassword = confirmPassword;
    }

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }

    public void setSKA(APISecurityValues_Authorized SKA) {
        this.SKA = SKA;
    }
}
