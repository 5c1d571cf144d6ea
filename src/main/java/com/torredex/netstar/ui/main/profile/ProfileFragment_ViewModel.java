/*
 * Keeps a ProfileFragment_CustomModel in a MutableLiveData, read as LiveData through the getter
 * and written through the setter.
 */
package com.torredex.netstar.ui.main.profile;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ProfileFragment_ViewModel extends ViewModel {
    public MutableLiveData<ProfileFragment_CustomModel> profileFragmentCustomModel = new MutableLiveData<>();

    public LiveData<ProfileFragment_CustomModel> get_profileFragmentCustomModel() {
        return profileFragmentCustomModel;
    }

    public void set_profileFragmentCustomModel(ProfileFragment_CustomModel profileFragmentCustomModel) {
        // setValue must run on the main thread; active observers receive the new model.
        this.profileFragmentCustomModel.setValue(profileFragmentCustomModel);
    }

    public void reset_profileFragmentCustomModel() {
        // Replaces the LiveData with a new empty one; anything still holding the old instance
        // keeps its value and gets no update.
        this.profileFragmentCustomModel = new MutableLiveData<>();
    }
}
