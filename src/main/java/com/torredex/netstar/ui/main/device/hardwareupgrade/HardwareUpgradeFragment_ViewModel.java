/*
 * Keeps the fragment's custom model in a LiveData that outlives configuration changes; values are
 * set directly and can be dropped by replacing the holder.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HardwareUpgradeFragment_ViewModel extends ViewModel {

    public MutableLiveData<HardwareUpgradeFragment_CustomModel> hardwareUpgradeFragmentCustomModel = new MutableLiveData<>();
    public LiveData<HardwareUpgradeFragment_CustomModel> get_hardwareUpgradeFragmentCustomModel() {
        return hardwareUpgradeFragmentCustomModel;
    }
    public void set_hardwareUpgradeFragmentCustomModel(HardwareUpgradeFragment_CustomModel customModel) {
        // setValue must be called on the main thread.
        hardwareUpgradeFragmentCustomModel.setValue(customModel);

    }
    public void reset_hardwareUpgradeFragmentCustomModel() {
        // Observers attached to the old holder stay on it and get no later values.
        hardwareUpgradeFragmentCustomModel = new MutableLiveData<>();
    }

}
