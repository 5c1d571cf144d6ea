/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu), which no registry serves. Written only from the calls
 * Ota2025Activity makes; the behaviour is this stand-in's own:
 * - initialize(callback) reports state 258 (ready); connectDevice(params) reports state 527 (connected);
 * - startOtaProcedure(config, info, auto) reads the image at config's file path and goes through it in 512-byte
 *   blocks, one every 50 ms, reporting process state 521 (transfer started) and then the progress (0-100) after each
 *   block; when the image can't be read it reports onError(ERROR_TYPE_FILE, ERROR_CODE_FILE_NOT_READ) and returns false.
 * Every callback runs on the main looper.
 */
package com.realsil.sdk.dfu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** The GATT DFU adapter: one for the app. */
public class GattDfuAdapter extends DfuAdapter {

    public static final int STATE_INIT_OK = 258;
    public static final int STATE_CONNECTED = 527;
    public static final int PROCESS_STATE_TRANSFER = 521;
    public static final int ERROR_TYPE_FILE = 1;
    public static final int ERROR_CODE_FILE_NOT_READ = 0x0101;
    private static final int BLOCK = 512;
    private static final long BLOCK_MILLIS = 50;

    private static GattDfuAdapter instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OtaDeviceInfo deviceInfo;

    public static synchronized GattDfuAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new GattDfuAdapter();
        }
        return instance;
    }

    public boolean initialize(final DfuHelperCallback callback) {
        this.callback = callback;
        handler.post(() -> callback.onStateChanged(STATE_INIT_OK));
        return true;
    }

    public boolean connectDevice(ConnectParams params) {
        deviceInfo = new OtaDeviceInfo();
        final DfuHelperCallback target = callback;
        handler.post(() -> target.onStateChanged(STATE_CONNECTED));
        return true;
    }

    public WorkMode getPriorityWorkMode(int mode) {
        return new WorkMode(mode);
    }

    public OtaDeviceInfo getOtaDeviceInfo() {
        return deviceInfo;
    }

    public boolean startOtaProcedure(DfuConfig config, OtaDeviceInfo info, boolean autoStart) {
        final DfuHelperCallback target = callback;
        final byte[] image = read(config.getFilePath());
        if (image == null) {
            handler.post(() -> target.onError(ERROR_TYPE_FILE, ERROR_CODE_FILE_NOT_READ));
            return false;
        }
        handler.post(() -> target.onProcessStateChanged(PROCESS_STATE_TRANSFER, new Throughput()));
        handler.postDelayed(new Runnable() {
            int sent;

            @Override
            public void run() {
                sent = Math.min(image.length, sent + BLOCK);
                target.onProgressChanged(new DfuProgressInfo(image.length == 0 ? 100 : (int) (sent * 100L / image.length)));
                if (sent < image.length) {
                    handler.postDelayed(this, BLOCK_MILLIS);
                }
            }
        }, BLOCK_MILLIS);
        return true;
    }

    private static byte[] read(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] image = new byte[(int) file.length()];
            in.readFully(image);
            return image;
        } catch (IOException e) {
            return null;
        }
    }

    /** An OTA work mode. */
    public static class WorkMode {
        private final int workmode;

        WorkMode(int workmode) {
            this.workmode = workmode;
        }

        public int getWorkmode() {
            return workmode;
        }
    }
}
