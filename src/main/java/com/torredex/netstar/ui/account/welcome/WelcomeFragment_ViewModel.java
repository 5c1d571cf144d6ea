/*
 * Holds one WelcomeFragment_CustomModel in a MutableLiveData. WelcomeFragment obtains this view
 * model from the activity's provider, so the held value lives as long as the activity rather than
 * the fragment.
 */
package com.torredex.netstar.ui.account.welcome;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class WelcomeFragment_ViewModel extends ViewModel {

    public MutableLiveData<WelcomeFragment_CustomModel> welcomeFragmentCustomModel;

    public WelcomeFragment_ViewModel() {
        welcomeFragmentCustomModel = new MutableLiveData<WelcomeFragment_CustomModel>();
    }

    public LiveData<WelcomeFragment_CustomModel> get_welcomeFragmentCustomModel() {
        return welcomeFragmentCustomModel;
    }

    public void set_welcomeFragmentCustomModel(WelcomeFragment_CustomModel _welcomeFragmentCustomModel) {
        this.welcomeFragmentCustomModel.setValue(_welcomeFragmentCustomModel);
    }

    /**
     * Replaces the holder; observers on the previous holder are not carried over and must re-fetch
     * it via the getter.
     */
    public void reset_welcomeFragmentCustomModel() {
        welcomeFragmentCustomModel = new MutableLiveData<WelcomeFragment_CustomModel>();
    }

}
