/*
 * init must run once before getInstance, which returns null until then. A link builds up in steps:
 * connectDevice closes any earlier link and opens a new one. The connected state change starts
 * service discovery, discovery writes the notify descriptor, and only that descriptor's write
 * callback sets connected. Outgoing frames move through the queue one at a time: writeValue() sets
 * writing and polls one frame, and onCharacteristicWrite clears writing and calls writeValue()
 * again until the queue is empty. Every callback checks its BluetoothGatt against the current gatt
 * except onCharacteristicChanged, so events from a closed or replaced link are dropped.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble;

import android.bluetooth.BluetoothAdapter;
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
import android.text.TextUtils;
import android.util.Log;

import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.BleData;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.RxBus;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The firmware-upgrade screens' own GATT link to the saved band (service fff0, write fff6, notify fff7, as
 * BeaconService). Writes go through a queue, one write per completed onCharacteristicWrite. Posts BleData on RxBus:
 * onDescriptorWrite once notifications are on, ACTION_GATT_DISCONNECTED, and ACTION_DATA_AVAILABLE with the
 * notified bytes. GATT callbacks are handled on the main looper.
 */
public class BleManager {

    private static final String TAG = "BleManager";
    private static final String ACTION_DESCRIPTOR_WRITE = "com.jstylelife.ble.service.onDescriptorWrite";
    private static final String ACTION_GATT_DISCONNECTED = "com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED";
    private static final String ACTION_DATA_AVAILABLE = "com.jstylelife.ble.service.ACTION_DATA_AVAILABLE";

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set once by init and never replaced, so a later init with another context keeps the first
     * instance.
     */
    private static BleManager instance;

    private final Context context;
    /**
     * GATT callbacks arrive on a Bluetooth binder thread; posting their work here makes them
     * change gatt, connected, writing and the queue one at a time on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A concurrent queue, so offerValue may add frames from any thread while the main thread polls
     * them.
     */
    private final Queue<byte[]> queue = new ConcurrentLinkedQueue<>();
    private BluetoothGatt gatt;
    private String address;
    /**
     * Becomes true only after the notify descriptor write completes, not when the link comes up;
     * reConnect uses it to decide whether to connect again.
     */
    private boolean connected;
    /**
     * True from the start of a characteristic write until its onCharacteristicWrite, so at most
     * one write is in flight.
     */
    private boolean writing;

    private BleManager(Context context) {
        // The application context is kept, so the singleton does not hold on to the activity that
        // called init.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new BleManager(context);
        }
    }

    public static BleManager getInstance() {
        return instance;
    }

    public void connectDevice(String mac) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // An empty or null address, or a device without a Bluetooth adapter, leaves the current
        // link untouched.
        if (TextUtils.isEmpty(mac) || adapter == null) {
            return;
        }
        // Closing first sets gatt to the new object below, so callbacks still arriving for the old
        // link fail their g != gatt checks; it also empties the old queue.
        close();
        address = mac;
        // autoConnect is false, so this is a direct connection attempt to this address rather than
        // a background wait.
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, callback);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnectDevice() {
        if (gatt != null) {
            // Only disconnects; the later STATE_DISCONNECTED callback runs close() and posts
            // ACTION_GATT_DISCONNECTED.
            gatt.disconnect();
        }
    }

    public void disconnectDeviceAndClose() {
        if (gatt != null) {
            gatt.disconnect();
        }
        // close() clears gatt at once, so the disconnect callback that follows fails its g != gatt
        // check and no ACTION_GATT_DISCONNECTED is posted for this link.
        close();
    }

    public void reConnect() {
        if (!connected) {
            // Reuses the last address; if none was ever set, connectDevice returns on the empty
            // check.
            connectDevice(address);
        }
    }

    /** Queues a frame for writeValue(). */
    public void offerValue(byte[] value) {
        // Null frames are ignored, so writeValue(null) only tries to send what is already queued.
        if (value != null) {
            queue.offer(value);
        }
    }

    /** Queues a command and sends it after the frames already queued. */
    public void writeValue(byte[] value) {
        // Frames queued with offerValue go first: with A and B offered, writeValue(C) sends A now,
        // and B and then C follow as each write completes.
        offerValue(value);
        writeValue();
    }

    /** Writes the next queued frame unless a write is still pending. */
    public void writeValue() {
        BluetoothGattCharacteristic characteristic = characteristic(WRITE);
        // Without a link or the fff0 service, nothing is polled, so queued frames wait for a later
        // call.
        if (writing || characteristic == null || queue.isEmpty()) {
            return;
        }
        writing = true;
        // The frame leaves the queue before the write; if the write is refused it is dropped, and
        // writing is cleared so the next call sends the following frame.
        characteristic.setValue(queue.poll());
        // gatt is non-null here because characteristic() found the characteristic through it.
        if (!gatt.writeCharacteristic(characteristic)) {
            Log.i(TAG, "writeValue: write refused");
            writing = false;
        }
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        // Before service discovery finishes, getService finds no fff0 service and this returns
        // null.
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        // Clearing writing and the queue stops a write that never completed from blocking the next
        // link.
        connected = false;
        writing = false;
        queue.clear();
    }

    private static void post(String action, byte[] value) {
        BleData bleData = new BleData();
        bleData.setAction(action);
        bleData.setValue(value);
        RxBus.getInstance().post(bleData);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignores callbacks from a link that close() has already released or that
                    // connectDevice has replaced.
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // close() runs before the event is posted, so a listener that calls
                        // reConnect on ACTION_GATT_DISCONNECTED sees connected false and gets a
                        // new connection.
                        close();
                        post(ACTION_GATT_DISCONNECTED, null);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The discovery status is not checked; a link without the fff0/fff7
                    // characteristic just never becomes connected.
                    BluetoothGattCharacteristic notify = characteristic(NOTIFY);
                    if (g != gatt || notify == null) {
                        return;
                    }
                    // Turns on local delivery of notifications; the CCCD write below also asks the
                    // band to send them, and its completion arrives in onDescriptorWrite.
                    g.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(descriptor);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        // Set whatever the descriptor write status was; this is the only place
                        // connected becomes true.
                        connected = true;
                        post(ACTION_DESCRIPTOR_WRITE, null);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        // Clearing writing before writeValue() lets the next queued frame go out,
                        // and the chain stops when the queue is empty.
                        writing = false;
                        writeValue();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Copied on the binder thread because the characteristic's value may be replaced by
            // the next notification before the posted runnable runs.
            final byte[] value = characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    post(ACTION_DATA_AVAILABLE, value);
                }
            });
        }
    };
}
