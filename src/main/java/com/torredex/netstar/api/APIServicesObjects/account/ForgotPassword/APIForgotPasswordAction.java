package com.torredex.netstar.api.APIServicesObjects.account.ForgotPassword;

import com.torredex.netstar.api.APIServicesObjects.account.ResetPassword.APIResetPasswordGetCodeAction;

/**
 * Forgot Password: the same body as the reset-password code request (Identity, IdentityType,
 * PhoneNumberCountryDialCode, PhoneNumberCountryCode, SK).
 */
public class APIForgotPasswordAction extends APIResetPasswordGetCodeAction {
}
