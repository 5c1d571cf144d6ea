/*
 * Declares an empty model type with no fields or methods, so it holds no state.
 */
package com.torredex.netstar.ui.account.welcome;

public class WelcomeFragment_CustomModel {
}
