/*
 * Keeps a ForgotPasswordFragment_CustomModel inside a MutableLiveData on a ViewModel, so the value
 * survives configuration changes. The getter exposes the holder as read-only LiveData, the setter
 * pushes a new value to its observers, and reset swaps in a new empty holder.
 */
package com.torredex.netstar.ui.account.forgotpassword;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ForgotPasswordFragment_ViewModel extends ViewModel {
    //region DECLARATIONS AND GETTERS / SETTERS
    public MutableLiveData<ForgotPasswordFragment_CustomModel> forgotPasswordFragmentCustomModel;

    public LiveData<ForgotPasswordFragment_CustomModel> get_forgotPasswordFragmentCustomModel() {
        return forgotPasswordFragmentCustomModel;
    }

    public void set_forgotPasswordFragmentCustomModel(ForgotPasswordFragment_CustomModel forgotPasswordFragmentCustomModel) {
        // setValue must run on the main thread, and it notifies observers of the current holder
        // only.
        this.forgotPasswordFragmentCustomModel.setValue(forgotPasswordFragmentCustomModel);
    }

    public void reset_forgotPasswordFragmentCustomModel() {
        // Replaces the holder object instead of clearing its value, so observers still attached to
        // the old holder get no further updates; callers must call the getter again and
        // re-observe.
        forgotPasswordFragmentCustomModel = new MutableLiveData<ForgotPasswordFragment_CustomModel>();
    }
    //endregion

    //region CONSTRUCTORS
    public ForgotPasswordFragment_ViewModel() {
        forgotPasswordFragmentCustomModel = new MutableLiveData<ForgotPasswordFragment_CustomModel>();
    }
    //endregion
}
