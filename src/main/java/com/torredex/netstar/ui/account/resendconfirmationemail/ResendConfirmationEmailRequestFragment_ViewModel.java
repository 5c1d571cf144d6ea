/*
 * Keeps a ResendConfirmationEmailRequestFragment_CustomModel in a MutableLiveData on a ViewModel,
 * which ResendConfirmationEmailRequestFragment obtains scoped to its activity, so it outlives the
 * fragment. Callers read it through the LiveData getter, push values with the setter, and can
 * replace the holder with reset.
 */
package com.torredex.netstar.ui.account.resendconfirmationemail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ResendConfirmationEmailRequestFragment_ViewModel extends ViewModel {
    //region DECLARATIONS AND GETTERS / SETTERS
    public MutableLiveData<ResendConfirmationEmailRequestFragment_CustomModel> resendConfirmationEmailRequestFragmentCustomModel;

    public LiveData<ResendConfirmationEmailRequestFragment_CustomModel> get_resendConfirmationEmailRequestFragmentCustomModel() {
        return resendConfirmationEmailRequestFragmentCustomModel;
    }

    public void set_resendConfirmationEmailRequestFragmentCustomModel(ResendConfirmationEmailRequestFragment_CustomModel resendConfirmationEmailRequestFragmentCustomModel) {
        // LiveData.setValue must be called on the main thread; observers of the current holder
        // receive the new value.
        this.resendConfirmationEmailRequestFragmentCustomModel.setValue(resendConfirmationEmailRequestFragmentCustomModel);
    }

    public void reset_resendConfirmationEmailRequestFragmentCustomModel() {
        // Creates a new holder instead of clearing the value, so observers of the old one see
        // nothing more; they must fetch the getter again.
        resendConfirmationEmailRequestFragmentCustomModel = new MutableLiveData<ResendConfirmationEmailRequestFragment_CustomModel>();
    }
    //endregion

    //region CONSTRUCTORS
    public ResendConfirmationEmailRequestFragment_ViewModel() {
        // The holder starts with no value, so getValue() returns null until the setter is first
        // called.
        resendConfirmationEmailRequestFragmentCustomModel = new MutableLiveData<ResendConfirmationEmailRequestFragment_CustomModel>();
    }
    //endregion
}
