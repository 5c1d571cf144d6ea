/*
 * Keeps scan screen state: a plain Boolean flag, false by default, and a LiveData of the scanned
 * device model. Values enter the LiveData through postValue, so they may be set from any thread
 * and reach observers later on the main thread. Both replacement methods swap the LiveData object
 * itself, so observers must re-read the getter afterwards.
 */
package com.torredex.netstar.ui.main.device.scan;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DeviceScanFragment_ViewModel extends ViewModel {
    //Custom Variables across the Fragment
    public Boolean _hasBluetoothDeviceForCapture = false;

    public Boolean get_hasBluetoothDeviceForCapture() {
        return _hasBluetoothDeviceForCapture;
    }

    public void set_hasBluetoothDeviceForCapture(Boolean value) {
        this._hasBluetoothDeviceForCapture = value;
    }

    private MutableLiveData<DeviceScanFragment_CustomModel> deviceScanFragment_CustomModel = new MutableLiveData<>();

    /**
     * Replaces the whole LiveData with a caller-supplied one; observers of the previous instance
     * stop receiving updates.
     */
    public void setDeviceScanFragment_CustomModel(MutableLiveData<DeviceScanFragment_CustomModel> deviceScanFragment_CustomModel) {
        this.deviceScanFragment_CustomModel = deviceScanFragment_CustomModel;
    }

    public void set_deviceScanFragment_CustomModel_Value(DeviceScanFragment_CustomModel deviceScanFragment_CustomModel) {
        // If several values are posted before the main thread runs, observers receive only the
        // last one.
        this.deviceScanFragment_CustomModel.postValue(deviceScanFragment_CustomModel);
    }

    public LiveData<DeviceScanFragment_CustomModel> get_deviceScanFragment_CustomModel_Value() {
        return deviceScanFragment_CustomModel;
    }

    public void clean_DeviceScanFragment_CustomModel() {
        // Same effect as the setter above with a fresh empty instance; get the LiveData again
        // afterwards to observe it.
        deviceScanFragment_CustomModel = new MutableLiveData<>();
    }
}
