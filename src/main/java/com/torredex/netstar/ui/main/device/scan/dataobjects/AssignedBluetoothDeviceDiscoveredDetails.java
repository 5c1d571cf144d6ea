package com.torredex.netstar.ui.main.device.scan.dataobjects;

/**
 * The flag and the name are set separately, so a found result may still carry a null name.
 */
public class AssignedBluetoothDeviceDiscoveredDetails {
    public boolean isFound = false;
    public String isFoundName =null;

    public boolean isFound() {
        return isFound;
    }

    public void setFound(boolean found) {
        isFound = found;
    }

    public String getIsFoundName() {
        return isFoundName;
    }

    public void setIsFoundName(String isFoundName) {
        this.isFoundName = isFoundName;
    }

}
