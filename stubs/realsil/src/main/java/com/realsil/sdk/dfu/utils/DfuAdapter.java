/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu), which no registry serves. Written only from the calls
 * Ota2025Activity makes; the behaviour is this stand-in's own (see utils/GattDfuAdapter).
 */
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;

/** Base of the DFU adapters: holds the app's callback. */
public abstract class DfuAdapter {

    protected DfuHelperCallback callback;

    /** What the adapter reports to the app, always on the main looper. */
    public abstract static class DfuHelperCallback {
        public void onStateChanged(int state) { }

        public void onTargetInfoChanged(OtaDeviceInfo info) { }

        public void onProcessStateChanged(int processState, Throughput throughput) { }

        public void onProgressChanged(DfuProgressInfo info) { }

        public void onError(int errorType, int errorCode) { }
    }
}
