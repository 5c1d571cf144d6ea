/*
 * Keeps activity-wide state for the main screen and its profile fragments, each piece in its own
 * MutableLiveData. One holder carries the MainActivity_SharedCustomModel, and six others each
 * carry one profile fragment's view model object, so those objects can be stored and read back
 * through this single instance. Every item follows the same trio: get returns the holder as
 * read-only LiveData, set publishes a value with setValue, and reset swaps in a new empty holder.
 */
package com.torredex.netstar.ui.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.torredex.netstar.ui.main.profile.ProfileFragment_ViewModel;
import com.torredex.netstar.ui.main.profile.changeemail.Profile_ChangeEmailFragment_ViewModel;
import com.torredex.netstar.ui.main.profile.changepassword.Profile_ChangePasswordFragment_ViewModel;
import com.torredex.netstar.ui.main.profile.changephonenumber.Profile_ChangePhoneNumberFragment_ViewModel;
import com.torredex.netstar.ui.main.profile.manageid.Profile_ManageIDFragment_ViewModel;
import com.torredex.netstar.ui.main.profile.verifyid.Profile_VerifyIDFragment_ViewModel;

public class MainActivity_SharedViewModel extends ViewModel {

    //mutable live data object for the tracking of temp shared data,
    //think of it like a cookie for fragment and activities
    public MutableLiveData<MainActivity_SharedCustomModel> mainActivitySharedCustomModel;

    /**
     * Six holders, one per profile view model type; each holds at most one instance and stays null
     * until its setter is called.
     */
    public MutableLiveData<Profile_ChangeEmailFragment_ViewModel> profileChangeEmailFragmentViewModel;
    public MutableLiveData<Profile_ChangePasswordFragment_ViewModel> profileChangePasswordFragmentViewModel;
    public MutableLiveData<Profile_ChangePhoneNumberFragment_ViewModel> profileChangePhoneNumberFragmentViewModel;
    public MutableLiveData<Profile_ManageIDFragment_ViewModel> profileManageIDFragmentViewModel;
    public MutableLiveData<Profile_VerifyIDFragment_ViewModel> profileVerifyIDFragmentViewModel;
    public MutableLiveData<ProfileFragment_ViewModel> profileFragmentViewModel;


    /**
     * Creating every holder up front lets getters and setters run immediately without a null
     * holder, though each held value still starts as null.
     */
    public MainActivity_SharedViewModel() {
        mainActivitySharedCustomModel = new MutableLiveData<MainActivity_SharedCustomModel>();
        profileChangeEmailFragmentViewModel = new MutableLiveData<Profile_ChangeEmailFragment_ViewModel>();
        profileChangePasswordFragmentViewModel = new MutableLiveData<Profile_ChangePasswordFragment_ViewModel>();
        profileChangePhoneNumberFragmentViewModel = new MutableLiveData<Profile_ChangePhoneNumberFragment_ViewModel>();
        profileManageIDFragmentViewModel = new MutableLiveData<Profile_ManageIDFragment_ViewModel>();
        profileVerifyIDFragmentViewModel = new MutableLiveData<Profile_VerifyIDFragment_ViewModel>();
        profileFragmentViewModel = new MutableLiveData<ProfileFragment_ViewModel>();

    }

    /**
     * Returned as LiveData, so callers can observe and read but must use the setter to write.
     */
    public LiveData<MainActivity_SharedCustomModel> get_mainActivitySharedCustomModel() {
        return mainActivitySharedCustomModel;
    }

    /**
     * setValue must be called on the main thread; active observers are notified before it returns.
     */
    public void set_mainActivitySharedCustomModel(MainActivity_SharedCustomModel _sharedCustomModel) {
        this.mainActivitySharedCustomModel.setValue(_sharedCustomModel);
    }

    /**
     * Gives a fresh holder whose value is null. Observers registered on the old holder are not
     * moved, so observing code must fetch the holder again through the getter after a reset.
     */
    public void reset_mainActivitySharedCustomModel() {
        mainActivitySharedCustomModel = new MutableLiveData<MainActivity_SharedCustomModel>();
    }


    public LiveData<Profile_ChangeEmailFragment_ViewModel> get_profileChangeEmailFragmentViewModel() {
        return profileChangeEmailFragmentViewModel;
    }

    /**
     * Storing a view model here keeps a reference to it for as long as this shared view model
     * lives, beyond the fragment that created it.
     */
    public void set_profileChangeEmailFragmentViewModel(Profile_ChangeEmailFragment_ViewModel _profileChangeEmailFragmentViewModel) {
        this.profileChangeEmailFragmentViewModel.setValue(_profileChangeEmailFragmentViewModel);
    }

    /**
     * Same replacement as the other resets: the value reads as null through a newly fetched
     * holder, while old observers keep the previous holder.
     */
    public void reset_profileChangeEmailFragmentViewModel() {
        profileChangeEmailFragmentViewModel = new MutableLiveData<Profile_ChangeEmailFragment_ViewModel>();
    }


    public LiveData<Profile_ChangePasswordFragment_ViewModel> get_profileChangePasswordFragmentViewModel() {
        return profileChangePasswordFragmentViewModel;
    }

    public void set_profileChangePasswordFragmentViewModel(Profile_ChangePasswordFragment_ViewModel _profileChangePasswordFragmentViewModel) {
        this.profileChangePasswordFragmentViewModel.setValue(_profileChangePasswordFragmentViewModel);
    }

    public void reset_profileChangePasswordFragmentViewModel() {
        profileChangePasswordFragmentViewModel = new MutableLiveData<Profile_ChangePasswordFragment_ViewModel>();
    }


    public LiveData<Profile_ChangePhoneNumberFragment_ViewModel> get_profileChangePhoneNumberFragmentViewModel() {
        return profileChangePhoneNumberFragmentViewModel;
    }

    /**
     * Like the other setters, this must run on the main thread because it uses setValue.
     */
    public void set_profileChangePhoneNumberFragmentViewModel(Profile_ChangePhoneNumberFragment_ViewModel _profileChangePhoneNumberFragmentViewModel) {
        this.profileChangePhoneNumberFragmentViewModel.setValue(_profileChangePhoneNumberFragmentViewModel);
    }

    public void reset_profileChangePhoneNumberFragmentViewModel() {
        profileChangePhoneNumberFragmentViewModel = new MutableLiveData<Profile_ChangePhoneNumberFragment_ViewModel>();
    }


    public LiveData<Profile_ManageIDFragment_ViewModel> get_profileManageIDFragmentViewModel() {
        return profileManageIDFragmentViewModel;
    }

    public void set_profileManageIDFragmentViewModel(Profile_ManageIDFragment_ViewModel _profileManageIDFragmentViewModel) {
        this.profileManageIDFragmentViewModel.setValue(_profileManageIDFragmentViewModel);
    }

    public void reset_profileManageIDFragmentViewModel() {
        profileManageIDFragmentViewModel = new MutableLiveData<Profile_ManageIDFragment_ViewModel>();
    }


    public LiveData<Profile_VerifyIDFragment_ViewModel> get_profileVerifyIDFragmentViewModel() {
        return profileVerifyIDFragmentViewModel;
    }

    public void set_profileVerifyIDFragmentViewModel(Profile_VerifyIDFragment_ViewModel _profileVerifyIDFragmentViewModel) {
        this.profileVerifyIDFragmentViewModel.setValue(_profileVerifyIDFragmentViewModel);
    }

    /**
     * Clears by replacing the holder; any observer still on the old one receives no further
     * values.
     */
    public void reset_profileVerifyIDFragmentViewModel() {
        profileVerifyIDFragmentViewModel = new MutableLiveData<Profile_VerifyIDFragment_ViewModel>();
    }


    public LiveData<ProfileFragment_ViewModel> get_profileFragmentViewModel() {
        return profileFragmentViewModel;
    }

    public void set_profileFragmentViewModel(ProfileFragment_ViewModel _profileFragmentViewModel) {
        this.profileFragmentViewModel.setValue(_profileFragmentViewModel);
    }

    /**
     * Last of the six profile resets; each follows the same new-holder pattern, so callers re-read
     * the getter afterwards.
     */
    public void reset_profileFragmentViewModel() {
        profileFragmentViewModel = new MutableLiveData<ProfileFragment_ViewModel>();
    }

}
