/*
 * Keeps a LoginFragment_CustomModel in a MutableLiveData that outlives configuration changes;
 * callers read it as LiveData and write through the setter.
 */
package com.torredex.netstar.ui.account.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class LoginFragment_ViewModel extends ViewModel {
    //region DECLARATIONS AND GETTERS / SETTERS
    public MutableLiveData<LoginFragment_CustomModel> loginFragmentCustomModel;

    public LiveData<LoginFragment_CustomModel> get_loginFragmentCustomModel() {
        return loginFragmentCustomModel;
    }

    public void set_loginFragmentCustomModel(LoginFragment_CustomModel loginFragmentCustomModel) {
        // Main-thread only, as required by LiveData.setValue.
        this.loginFragmentCustomModel.setValue(loginFragmentCustomModel);
    }

    public void reset_loginFragmentCustomModel() {
        // Swaps in a new holder, so anything observing the previous instance stops receiving
        // values until it re-observes through the getter.
        loginFragmentCustomModel = new MutableLiveData<LoginFragment_CustomModel>();
    }
    //endregion

    //region CONSTRUCTORS
    public LoginFragment_ViewModel() {
        loginFragmentCustomModel = new MutableLiveData<LoginFragment_CustomModel>();
    }
    //endregion
}
