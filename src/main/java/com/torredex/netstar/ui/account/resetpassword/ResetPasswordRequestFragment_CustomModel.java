/*
 * Declares an empty model type with no fields or methods, so it carries no state.
 */
package com.torredex.netstar.ui.account.resetpassword;

public class ResetPasswordRequestFragment_CustomModel {
}
