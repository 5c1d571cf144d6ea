/*
 * Keeps a Profile_ChangeEmailFragment_CustomModel in a MutableLiveData that the getter exposes as
 * LiveData and the setter writes.
 */
package com.torredex.netstar.ui.main.profile.changeemail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class Profile_ChangeEmailFragment_ViewModel extends ViewModel {
    public MutableLiveData<Profile_ChangeEmailFragment_CustomModel> profileChangeEmailFragmentCustomModel = new MutableLiveData<>();

    public LiveData<Profile_ChangeEmailFragment_CustomModel> get_profileChangeEmailFragmentCustomModel() {
        return profileChangeEmailFragmentCustomModel;
    }

    public void set_profileChangeEmailFragmentCustomModel(Profile_ChangeEmailFragment_CustomModel profileChangeEmailFragmentCustomModel) {
        // setValue must be called on the main thread and notifies active observers of the new
        // model.
        this.profileChangeEmailFragmentCustomModel.setValue(profileChangeEmailFragmentCustomModel);
    }

    public void reset_profileChangeEmailCustomModel() {
        // Replaces the LiveData with a new empty instance; observers attached to the old one keep
        // it and are not notified.
        this.profileChangeEmailFragmentCustomModel = new MutableLiveData<>();
    }
}
