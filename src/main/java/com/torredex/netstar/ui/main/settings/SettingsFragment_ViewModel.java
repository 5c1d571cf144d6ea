/*
 * Holds the settings screen's model in LiveData for observers; the setter uses setValue, which
 * must run on the main thread.
 */
package com.torredex.netstar.ui.main.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SettingsFragment_ViewModel extends ViewModel {
    public MutableLiveData<SettingsFragment_CustomModel> settingsFragmentCustomModel = new MutableLiveData<>();

    public LiveData<SettingsFragment_CustomModel> get_settingsFragmentCustomModel() {
        return settingsFragmentCustomModel;
    }

    public void set_settingsFragmentCustomModel(SettingsFragment_CustomModel val) {
        this.settingsFragmentCustomModel.setValue(val);
    }

    /**
     * Swaps in a new empty holder, so observers attached to the old one get no further updates.
     */
    public void reset_settingsFragmentCustomModel() {
        this.settingsFragmentCustomModel = new MutableLiveData<>();
    }
}
