package com.torredex.netstar.ui.main.profile.changephonenumber;

import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped view model of the change-phone-number screen, held by MainActivity_SharedViewModel. No state yet.
 */
public class Profile_ChangePhoneNumberFragment_ViewModel extends ViewModel {
}
