/*
 * Uses the same holder pattern in its own ViewModel class, so a provider gives this screen a
 * separate instance. Its LiveData carries ResetPasswordFragment_CustomModel values through a
 * getter, a setter and a reset.
 */
package com.torredex.netstar.ui.account.resetpassword;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ResetPasswordRequestFragment_ViewModel extends ViewModel {

    public MutableLiveData<ResetPasswordFragment_CustomModel> resetPasswordRequestFragmentCustomModel;

    public ResetPasswordRequestFragment_ViewModel() {
        resetPasswordRequestFragmentCustomModel = new MutableLiveData<ResetPasswordFragment_CustomModel>();
    }

    public LiveData<ResetPasswordFragment_CustomModel> get_resetPasswordRequestFragmentCustomModel() {
        return resetPasswordRequestFragmentCustomModel;
    }

    /**
     * setValue must be called on the main thread, and active observers receive the value
     * immediately.
     */
    public void set_resetPasswordRequestFragmentCustomModel(ResetPasswordFragment_CustomModel _resetPasswordRequestFragmentCustomModel) {
        this.resetPasswordRequestFragmentCustomModel.setValue(_resetPasswordRequestFragmentCustomModel);
    }

    /**
     * Replaces the holder rather than clearing it, so observers attached to the previous holder
     * stay there and see nothing set afterwards.
     */
    public void reset_resetPasswordRequestFragmentCustomModel() {
        resetPasswordRequestFragmentCustomModel = new MutableLiveData<ResetPasswordFragment_CustomModel>();
    }

}
