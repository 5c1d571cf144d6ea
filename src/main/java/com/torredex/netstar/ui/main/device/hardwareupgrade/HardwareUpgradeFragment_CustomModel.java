/*
 * Empty value type that the upgrade view model publishes; it holds no data.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade;

public class HardwareUpgradeFragment_CustomModel {

    public HardwareUpgradeFragment_CustomModel() {
    }


}
