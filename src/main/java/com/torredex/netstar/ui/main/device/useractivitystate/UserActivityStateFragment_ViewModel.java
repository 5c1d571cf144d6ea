/*
 * Exposes one LiveData of the empty user activity state model; the setter uses setValue, so it
 * must be called on the main thread.
 */
package com.torredex.netstar.ui.main.device.useractivitystate;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class UserActivityStateFragment_ViewModel extends ViewModel {

    public MutableLiveData<UserActivityStateFragment_CustomModel> userActivityStateFragmentCustomModel = new MutableLiveData<>();


    //Getters and Setters for the UI data models
    public LiveData<UserActivityStateFragment_CustomModel> get_UserActivityStateFragmentCustomModel() {
        return userActivityStateFragmentCustomModel;
    }

    public void set_userActivityStateFragmentCustomModel(UserActivityStateFragment_CustomModel customModel) {
        this.userActivityStateFragmentCustomModel.setValue(customModel);
    }

    public void reset_userActivityStateFragmentCustomModel() {
        // Swaps in a new LiveData rather than clearing the value, so existing observers stay on
        // the old instance and must fetch the getter again to see later sets.
        userActivityStateFragmentCustomModel = new MutableLiveData<>();
    }
}
