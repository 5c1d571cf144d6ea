package com.torredex.netstar.ui.main.profile.changepassword;

import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped view model of the change-password screen, held by MainActivity_SharedViewModel. No state yet.
 */
public class Profile_ChangePasswordFragment_ViewModel extends ViewModel {
}
