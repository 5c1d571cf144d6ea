package com.torredex.netstar.ui.main.profile.verifyid;

import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped view model of the verify-ID screen, held by MainActivity_SharedViewModel. No state yet.
 */
public class Profile_VerifyIDFragment_ViewModel extends ViewModel {
}
