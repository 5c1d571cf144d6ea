/*
 * Mutable result holder pairing a found flag, false by default, with the found name, null by
 * default; the fields are public, so the accessors are optional.
 */
package com.torredex.netstar.ui.main.device.scan.dataobjects;

public class AssignedBluetoothDeviceDiscoveredDetails {
    public boolean isFound = false;
    public String foundName =null;

    public boolean isFound() {
        return isFound;
    }

    public void setFound(boolean found) {
        isFound = found;
    }

    public String getFoundName() {
        return foundName;
    }

    public void setFoundName(String foundName) {
        this.foundName = foundName;
    }

}
