/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu), which no registry serves. Written only from the calls
 * Ota2025Activity makes; the behaviour is this stand-in's own (see utils/GattDfuAdapter).
 */
package com.realsil.sdk.dfu.model;

/** Progress of a transfer, 0 to 100. */
public class DfuProgressInfo {
    private final int progress;

    public DfuProgressInfo(int progress) { this.progress = progress; }

    public int getProgress() { return progress; }
}
