/*
 * Empty data holder with no fields, used as the value type of the monitor view model's LiveData.
 */
package com.torredex.netstar.ui.main.device.monitor;

public class DeviceMonitorFragment_CustomModel {

}
