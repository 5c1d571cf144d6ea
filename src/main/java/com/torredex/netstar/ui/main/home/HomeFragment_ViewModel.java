/*
 * Keeps a HomeFragment_CustomModel in a MutableLiveData that the getter exposes read-only and the
 * setter writes.
 */
package com.torredex.netstar.ui.main.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeFragment_ViewModel extends ViewModel {
    public MutableLiveData<HomeFragment_CustomModel> homeFragmentCustomModel = new MutableLiveData<>();

    public LiveData<HomeFragment_CustomModel> get_homeFragmentCustomModel() {
        return homeFragmentCustomModel;
    }

    public void set_homeFragmentCustomModel(HomeFragment_CustomModel homeFragmentCustomModel) {
        // setValue must be called on the main thread, and it notifies active observers.
        this.homeFragmentCustomModel.setValue(homeFragmentCustomModel);
    }

    public void reset_homeFragmentCustomModel() {
        // Swaps in a fresh, empty LiveData; observers of the old instance keep that instance and
        // receive no update.
        this.homeFragmentCustomModel = new MutableLiveData<>();
    }
}
