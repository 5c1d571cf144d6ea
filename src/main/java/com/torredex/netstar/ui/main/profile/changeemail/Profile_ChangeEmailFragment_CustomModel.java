/*
 * Empty model type carried by Profile_ChangeEmailFragment_ViewModel's LiveData.
 */
package com.torredex.netstar.ui.main.profile.changeemail;

public class Profile_ChangeEmailFragment_CustomModel {
}
