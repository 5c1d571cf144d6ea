/*
 * Declares no fields or methods; it serves only as the value type held in
 * ForgotPasswordFragment_ViewModel's LiveData.
 */
package com.torredex.netstar.ui.account.forgotpassword;

public class ForgotPasswordFragment_CustomModel {
}
