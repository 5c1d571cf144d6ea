/*
 * Empty model class; SplashActivity sets a new one on its shared view model.
 */
package com.torredex.netstar.ui.splash;

public class SplashActivity_SharedCustomModel {
}
