/*
 * Shares the splash model between SplashActivity and anything using the same activity-scoped
 * instance; the setter uses setValue, so it must be called on the main thread.
 */
package com.torredex.netstar.ui.splash;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SplashActivity_SharedViewModel extends ViewModel {
    public MutableLiveData<SplashActivity_SharedCustomModel> splashActivitySharedCustomModel = new MutableLiveData<>();

    public LiveData<SplashActivity_SharedCustomModel> get_splashActivitySharedCustomModel() {
        return splashActivitySharedCustomModel;
    }

    public void set_splashActivitySharedCustomModel(SplashActivity_SharedCustomModel val) {
        this.splashActivitySharedCustomModel.setValue(val);
    }

    /**
     * Replaces the holder with a new empty one, so observers of the old holder stop receiving
     * updates.
     */
    public void reset_splashActivitySharedCustomModel() {
        this.splashActivitySharedCustomModel = new MutableLiveData<>();
    }
}
