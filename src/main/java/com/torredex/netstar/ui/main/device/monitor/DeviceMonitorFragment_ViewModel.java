/*
 * Exposes one LiveData of the empty monitor model to observers; the setter uses setValue, so it
 * must be called on the main thread.
 */
package com.torredex.netstar.ui.main.device.monitor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DeviceMonitorFragment_ViewModel extends ViewModel {

    public MutableLiveData<DeviceMonitorFragment_CustomModel> deviceMonitorFragmentCustomModel = new MutableLiveData<>();


    //Getters and Setters for the UI data models
    public LiveData<DeviceMonitorFragment_CustomModel> get_deviceMonitorFragmentCustomModel() {
        return deviceMonitorFragmentCustomModel;
    }

    public void set_deviceMonitorFragmentCustomModel(DeviceMonitorFragment_CustomModel customModel) {
        this.deviceMonitorFragmentCustomModel.setValue(customModel);
    }

    public void reset_deviceMonitorFragmentCustomModel() {
        // Replacing the instance rather than clearing its value leaves observers attached to the
        // old LiveData, and they no longer see later sets; callers must fetch the getter again
        // after a reset.
        deviceMonitorFragmentCustomModel = new MutableLiveData<>();
    }
}
