/*
 * Empty model type carried by the user activity state view model's LiveData.
 */
package com.torredex.netstar.ui.main.device.useractivitystate;

public class UserActivityStateFragment_CustomModel {

}
