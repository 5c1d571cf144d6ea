/*
 * Declares no fields or methods; it serves only as the value type held in
 * LoginFragment_ViewModel's LiveData.
 */
package com.torredex.netstar.ui.account.login;

public class LoginFragment_CustomModel {
}
