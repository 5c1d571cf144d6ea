package com.torredex.netstar.ui.main.profile.manageid;

import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped view model of the manage-ID screen, held by MainActivity_SharedViewModel. No state yet.
 */
public class Profile_ManageIDFragment_ViewModel extends ViewModel {
}
