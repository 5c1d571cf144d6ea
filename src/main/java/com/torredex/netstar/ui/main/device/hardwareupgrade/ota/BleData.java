package com.torredex.netstar.ui.main.device.hardwareupgrade.ota;

/**
 * An event on RxBus: an action name with the bytes the band notified (BleManager) or a text (the DFU step).
 */
public class BleData {

    private String action;
    private byte[] value;
    private String data;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public void setData(String data) {
        this.data = data;
    }
}
