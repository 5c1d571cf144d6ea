/*
 * Keeps one ResetPasswordFragment_CustomModel in a MutableLiveData. The getter exposes it as
 * read-only LiveData, the setter publishes a new value, and reset swaps in a new holder.
 */
package com.torredex.netstar.ui.account.resetpassword;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ResetPasswordFragment_ViewModel extends ViewModel {

    public MutableLiveData<ResetPasswordFragment_CustomModel> resetPasswordFragmentCustomModel;

    public ResetPasswordFragment_ViewModel() {
        resetPasswordFragmentCustomModel = new MutableLiveData<ResetPasswordFragment_CustomModel>();
    }

    public LiveData<ResetPasswordFragment_CustomModel> get_resetPasswordFragmentCustomModel() {
        return resetPasswordFragmentCustomModel;
    }

    /**
     * setValue must run on the main thread and notifies active observers at once.
     */
    public void set_resetPasswordFragmentCustomModel(ResetPasswordFragment_CustomModel _resetPasswordFragmentCustomModel) {
        this.resetPasswordFragmentCustomModel.setValue(_resetPasswordFragmentCustomModel);
    }

    /**
     * Replaces the holder instead of clearing its value, so observers on the old holder get no
     * later updates and must re-fetch it through the getter.
     */
    public void reset_resetPasswordFragmentCustomModel() {
        resetPasswordFragmentCustomModel = new MutableLiveData<ResetPasswordFragment_CustomModel>();
    }

}
