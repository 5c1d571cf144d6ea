/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu), which no registry serves. Written only from the calls
 * Ota2025Activity makes; the behaviour is this stand-in's own (see utils/GattDfuAdapter).
 */
package com.realsil.sdk.dfu.model;

/** What to send and to whom. */
public class DfuConfig {
    private String filePath;

    /** This stand-in sends to the connected device over one channel, in one work mode, with no version check. */
    public void setChannelType(int channelType) { }

    public void setAddress(String address) { }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public String getFilePath() { return filePath; }

    public void setOtaWorkMode(int otaWorkMode) { }

    public void setVersionCheckEnabled(boolean versionCheckEnabled) { }
}
