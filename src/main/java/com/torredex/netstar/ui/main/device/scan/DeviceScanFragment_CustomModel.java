/*
 * Plain mutable holder for a Bluetooth device's name and address, both null until set, carried as
 * the value of the scan view model's LiveData.
 */
package com.torredex.netstar.ui.main.device.scan;

public class DeviceScanFragment_CustomModel {

    public String _blDeviceName = null;
    public String _blDeviceAddress = null;

    //Getters and Setters for Device Scan Fragment
    public String get_blDeviceName() {
        return _blDeviceName;
    }

    public void set_blDeviceName(String blDeviceName) {
        this._blDeviceName = blDeviceName;
    }

    public String get_blDeviceAddress() {
        return _blDeviceAddress;
    }

    public void set_blDeviceAddress(String blDeviceAddress) {
        this._blDeviceAddress = blDeviceAddress;
    }

}
