/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu), which no registry serves. Written only from the calls
 * Ota2025Activity makes; the behaviour is this stand-in's own:
 * - initialize(callback) reports state 258 (ready);
 * - connectDevice(params) opens a GATT link to the params' address, discovers the DFU service, turns on its
 *   acknowledgement notifications and then reports state 527 (connected); a link that fails or drops, or a device
 *   without the service, reports 4097 (disconnected);
 * - startOtaProcedure(config, info, auto) reads the image at config's file path and writes it to the device in
 *   blocks, one at a time, each after the device has acknowledged the one before. It reports process state 521
 *   (transfer started), then the progress (0-100) from the acknowledged blocks, 100 when the last is acknowledged,
 *   and then closes the link. An image that can't be read gives onError(ERROR_TYPE_FILE, ERROR_CODE_FILE_NOT_READ)
 *   and false; a refused block gives onError(ERROR_TYPE_TRANSFER, ERROR_CODE_BLOCK_REFUSED), a link lost during the
 *   transfer onError(ERROR_TYPE_TRANSFER, ERROR_CODE_LINK_LOST).
 * The DFU service (this stand-in's own, served by the band stand-in stubs/band/Band):
 *   service 0000ffd0-0000-1000-8000-00805f9b34fb; write ffd1: a block; notify ffd2 (with its CCCD): an acknowledgement.
 *   Block: bytes 0-1 the block index, 2-3 the number of blocks (both little-endian), then up to 256 bytes of the image.
 *   Acknowledgement: bytes 0-1 the block index (little-endian), byte 2: 0 = accepted, 1 = refused.
 * Every callback runs on the main looper.
 */
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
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
import java.util.UUID;

/** The GATT DFU adapter: one for the app. */
public class GattDfuAdapter extends DfuAdapter {

    public static final int STATE_INIT_OK = 258;
    public static final int STATE_CONNECTED = 527;
    public static final int STATE_DISCONNECTED = 4097;
    public static final int PROCESS_STATE_TRANSFER = 521;
    public static final int ERROR_TYPE_FILE = 1;
    public static final int ERROR_CODE_FILE_NOT_READ = 0x0101;
    public static final int ERROR_TYPE_TRANSFER = 2;
    public static final int ERROR_CODE_BLOCK_REFUSED = 0x0201;
    public static final int ERROR_CODE_LINK_LOST = 0x0202;
    private static final UUID DFU_SERVICE = UUID.fromString("0000ffd0-0000-1000-8000-00805f9b34fb");
    private static final UUID DFU_DATA = UUID.fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
    private static final UUID DFU_ACK = UUID.fromString("0000ffd2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int BLOCK = 256;

    private static GattDfuAdapter instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OtaDeviceInfo deviceInfo;
    private BluetoothGatt gatt;
    /** The image being sent, null when no transfer runs. */
    private byte[] image;
    private int blocks;

    private GattDfuAdapter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GattDfuAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new GattDfuAdapter(context);
        }
        return instance;
    }

    public boolean initialize(final DfuHelperCallback callback) {
        this.callback = callback;
        handler.post(() -> callback.onStateChanged(STATE_INIT_OK));
        return true;
    }

    public boolean connectDevice(ConnectParams params) {
        close();
        deviceInfo = new OtaDeviceInfo();
        gatt = context.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(params.getAddress())
                .connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    public WorkMode getPriorityWorkMode(int mode) {
        return new WorkMode(mode);
    }

    public OtaDeviceInfo getOtaDeviceInfo() {
        return deviceInfo;
    }

    public boolean startOtaProcedure(DfuConfig config, OtaDeviceInfo info, boolean autoStart) {
        final DfuHelperCallback target = callback;
        final byte[] read = read(config.getFilePath());
        if (read == null || gatt == null) {
            handler.post(() -> target.onError(read == null ? ERROR_TYPE_FILE : ERROR_TYPE_TRANSFER,
                    read == null ? ERROR_CODE_FILE_NOT_READ : ERROR_CODE_LINK_LOST));
            return false;
        }
        image = read;
        blocks = Math.max(1, (read.length + BLOCK - 1) / BLOCK);
        handler.post(() -> target.onProcessStateChanged(PROCESS_STATE_TRANSFER, new Throughput()));
        send(0);
        return true;
    }

    /** Writes block index of the image; the device's acknowledgement brings the next. */
    private void send(int index) {
        BluetoothGattCharacteristic data = gatt.getService(DFU_SERVICE).getCharacteristic(DFU_DATA);
        int from = index * BLOCK, to = Math.min(image.length, from + BLOCK);
        byte[] block = new byte[4 + to - from];
        block[0] = (byte) index;
        block[1] = (byte) (index >> 8);
        block[2] = (byte) blocks;
        block[3] = (byte) (blocks >> 8);
        System.arraycopy(image, from, block, 4, to - from);
        data.setValue(block);
        if (!gatt.writeCharacteristic(data)) {
            lost();
        }
    }

    private void acknowledged(byte[] ack) {
        final DfuHelperCallback target = callback;
        int index = (ack[0] & 0xFF) | (ack[1] & 0xFF) << 8;
        if (ack[2] != 0) {
            close();
            target.onError(ERROR_TYPE_TRANSFER, ERROR_CODE_BLOCK_REFUSED);
            return;
        }
        if (index + 1 < blocks) {
            send(index + 1);
        } else {
            close();
        }
        target.onProgressChanged(new DfuProgressInfo((int) ((index + 1) * 100L / blocks)));
    }

    /** The link failed or dropped: a transfer under way ends in an error; the app hears of the disconnection. */
    private void lost() {
        boolean sending = image != null;
        close();
        if (sending) {
            callback.onError(ERROR_TYPE_TRANSFER, ERROR_CODE_LINK_LOST);
        }
        callback.onStateChanged(STATE_DISCONNECTED);
    }

    private void close() {
        image = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else {
                    lost();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                BluetoothGattService service = g.getService(DFU_SERVICE);
                if (service == null) {
                    lost();
                    return;
                }
                BluetoothGattCharacteristic ack = service.getCharacteristic(DFU_ACK);
                g.setCharacteristicNotification(ack, true);
                BluetoothGattDescriptor descriptor = ack.getDescriptor(CCCD);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                if (g == gatt) {
                    callback.onStateChanged(STATE_CONNECTED);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue().clone();
            handler.post(() -> {
                if (g == gatt && image != null && DFU_ACK.equals(characteristic.getUuid()) && value.length >= 3) {
                    acknowledged(value);
                }
            });
        }
    };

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
