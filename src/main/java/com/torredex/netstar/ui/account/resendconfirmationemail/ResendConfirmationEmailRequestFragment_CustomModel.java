/*
 * Declares no fields or methods; it serves only as the value type held in
 * ResendConfirmationEmailRequestFragment_ViewModel's LiveData.
 */
package com.torredex.netstar.ui.account.resendconfirmationemail;

public class ResendConfirmationEmailRequestFragment_CustomModel {
}
