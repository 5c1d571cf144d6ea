/*
 * Stand-in for the J2025 Bluetooth LE band, for tests and runs on Robolectric's Bluetooth shadows. It advertises
 * its name and MAC to the app's LE scan callbacks, serves every GATT connection the app makes to its address
 * (service fff0: write fff6, notify fff7 with its CCCD) and answers each command frame of the BleSDK stand-in
 * (frame layout: the top of stubs/blesdk2025/.../Util/BleSDK.java) with notifications carrying the readings set
 * on it. Frames it does not know go to the extra responder, whose frames it notifies on fff7. It can be out of
 * range (no advertising, links dropped, reconnected when back) or not worn (measurements carry 0). It paces its
 * frames on the main looper, 50 ms apart, so a looper-driven test runs a whole reading cycle in about a second.
 * Every link also serves the DFU service that the Realtek DFU stand-in (stubs/realsil/.../utils/GattDfuAdapter) writes
 * the firmware image to: service ffd0; write ffd1: a block (bytes 0-1 its index, 2-3 the number of blocks, both
 * little-endian, then up to 256 bytes of the image); notify ffd2 (with its CCCD): the acknowledgement, 50 ms later
 * (bytes 0-1 the block index, byte 2: 0 = accepted, 1 = refused). Blocks are accepted in order, from block 0 on;
 * when the last is in, the first "major.minor.patch" in the image's text becomes the version the band reports.
 */
package stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.jstyle.blesdk2025.Util.BleSDK;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Band {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID DFU_SERVICE = UUID.fromString("0000ffd0-0000-1000-8000-00805f9b34fb");
    public static final UUID DFU_DATA = UUID.fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
    public static final UUID DFU_ACK = UUID.fromString("0000ffd2-0000-1000-8000-00805f9b34fb");
    /** Measurement types of StartDeviceMeasurementWithType. */
    public static final int PRESSURE = 1, HEART_RATE = 2, OXYGEN = 3;

    private static final long PACE = 50, ADVERTISE = 200;
    /** Running frames of a measurement when worn; when not worn the band searches this long, then reports 0. */
    private static final int MEASURING = 3, SEARCHING = 50;

    private final String address, name;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<byte[]> received = new ArrayList<>();
    private int heartRate = 72, systolic = 120, diastolic = 80, oxygen = 98, battery = 85, stalled, refusedBlock = -1;
    private double temperature = 36.6;
    private String firmwareVersion = "1.0.3";
    private boolean inRange = true, worn = true;
    private Function<byte[], List<byte[]>> extraResponder = frame -> Collections.emptyList();

    /** A band with this MAC (upper case, as Android gives it) and advertised name, in range and worn. */
    public Band(String address, String name) {
        this.address = address;
        this.name = name;
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> links.add(new Link(gatt)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (inRange && adapter.isEnabled()) {
                    for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                        callback.onLeScan(device, -60, advertisement());
                    }
                }
                handler.postDelayed(this, ADVERTISE);
            }
        });
    }

    public void setHeartRate(int bpm) { heartRate = bpm; }

    public void setBloodPressure(int systolic, int diastolic) { this.systolic = systolic; this.diastolic = diastolic; }

    public void setOxygen(int percent) { oxygen = percent; }

    public void setTemperature(double celsius) { temperature = celsius; }

    public void setBattery(int percent) { battery = percent; }

    /**
     * The band runs this firmware image from now on: the version it reports (out of the box "1.0.3") becomes the first
     * "major.minor.patch" in the image's text.
     */
    public void install(byte[] image) {
        Matcher version = Pattern.compile("\\d+\\.\\d+\\.\\d+").matcher(new String(image, StandardCharsets.ISO_8859_1));
        if (version.find()) firmwareVersion = version.group();
    }

    /** The band refuses this block of a DFU transfer (-1: none). */
    public void setRefusedDfuBlock(int index) { refusedBlock = index; }

    /** Not worn: a measurement searches for 50 running frames, then reports 0; temperature frames carry 0. */
    public void setWorn(boolean worn) { this.worn = worn; }

    /** The band starts this measurement type and never finishes it (one running frame, no final); 0 = none. */
    public void setStalledMeasurement(int type) { stalled = type; }

    /** Out of range: no advertising and every link drops; back in range: the links the app still wants reconnect. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        for (Link link : links) {
            if (inRange) handler.post(link::connect);
            else link.lose();
        }
    }

    /** Answers the frames the band does not know; the frames it returns are notified on fff7, 50 ms apart. */
    public void setExtraResponder(Function<byte[], List<byte[]>> responder) { extraResponder = responder; }

    /** Every frame written to fff6 on any link, in order. */
    public List<byte[]> received() { return new ArrayList<>(received); }

    /** Whether any link to the band is connected. */
    public boolean isConnected() { return links.stream().anyMatch(link -> link.connected); }

    private byte[] advertisement() {
        byte[] text = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] ad = new byte[5 + text.length];
        ad[0] = 2; ad[1] = 0x01; ad[2] = 0x06;            // flags: LE general discoverable, no BR/EDR
        ad[3] = (byte) (text.length + 1); ad[4] = 0x09;   // complete local name
        System.arraycopy(text, 0, ad, 5, text.length);
        return ad;
    }

    private void answer(Link link, byte[] c) {
        boolean sdk = c.length == BleSDK.LENGTH && c[BleSDK.LENGTH - 1] == BleSDK.checksum(c);
        switch (sdk ? c[0] : -1) {
            case BleSDK.GET_VERSION:
                link.later(link, PACE, () -> {
                    String[] v = (firmwareVersion + ".0.0").split("\\.");
                    return BleSDK.frame(BleSDK.GET_VERSION, Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
                });
                break;
            case BleSDK.GET_BATTERY:
                link.later(link, PACE, () -> BleSDK.frame(BleSDK.GET_BATTERY, battery));
                break;
            case BleSDK.MEASURE:
                measure(link, c[1], c[2] == 1);
                break;
            case BleSDK.REAL_TIME:
                handler.removeCallbacksAndMessages(link.streaming);
                if (c[1] == 1) stream(link, c[2] == 1);
                break;
            case BleSDK.GET_HR_HISTORY: case BleSDK.GET_SPO2_HISTORY: case BleSDK.GET_HRV_HISTORY:
                link.later(link, PACE, () -> BleSDK.frame(c[0], 0xFF));  // keeps no history: the end marker
                break;
            case BleSDK.SET_TIME: case BleSDK.GET_TOTAL_ACTIVITY:
                break;                                                   // no reply the app reads
            default:
                List<byte[]> frames = extraResponder.apply(c.clone());
                for (int i = 0; i < frames.size(); i++) {
                    byte[] frame = frames.get(i);
                    link.later(link, (i + 1) * PACE, () -> frame);
                }
        }
    }

    /** A DFU block: the next one in order is kept and acknowledged; with the last, the band installs the image. */
    private void dfu(Link link, byte[] block) {
        int index = (block[0] & 0xFF) | (block[1] & 0xFF) << 8, count = (block[2] & 0xFF) | (block[3] & 0xFF) << 8;
        if (index == 0) {
            link.image.reset();
            link.nextBlock = 0;
        }
        boolean accepted = index != refusedBlock && index == link.nextBlock;
        if (accepted) {
            link.image.write(block, 4, block.length - 4);
            link.nextBlock++;
        }
        if (accepted && index + 1 == count) install(link.image.toByteArray());
        byte[] ack = {(byte) index, (byte) (index >> 8), (byte) (accepted ? 0 : 1)};
        handler.postDelayed(() -> link.send(link.dfuAck, ack), link, PACE);
    }

    /** One measurement at a time: running frames (b1 = type), then a final frame (b1 = 0) with the result. */
    private void measure(Link link, int type, boolean start) {
        handler.removeCallbacksAndMessages(link.measuring);
        if (!start) return;
        int running = stalled == type ? 1 : worn ? MEASURING : SEARCHING;
        for (int i = 1; i <= running; i++) link.later(link.measuring, i * PACE, () -> reading(type, type));
        if (stalled != type) link.later(link.measuring, (running + 1) * PACE, () -> reading(type, 0));
    }

    private byte[] reading(int type, int state) {
        return BleSDK.frame(BleSDK.MEASURE, state, worn && type == HEART_RATE ? heartRate : 0, worn && type == OXYGEN ? oxygen : 0,
                0, 0, worn && type == PRESSURE ? diastolic : 0, worn && type == PRESSURE ? systolic : 0);
    }

    /** The real-time stream: a 0x09 frame every 50 ms with the body temperature in tenths, until disabled. */
    private void stream(Link link, boolean withTemperature) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int tenths = worn && withTemperature ? (int) Math.round(temperature * 10) : 0;
                link.send(BleSDK.frame(BleSDK.REAL_TIME, tenths & 0xFF, tenths >> 8));
                handler.postDelayed(this, link.streaming, PACE);
            }
        }, link.streaming, PACE);
    }

    /**
     * One GATT connection of the app to the band: it sits between the shadow and the app's callback, sees what
     * the app writes, and calls the app back on the main looper as the Bluetooth stack would.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify, dfuAck;
        final Object measuring = new Object(), streaming = new Object();
        final ByteArrayOutputStream image = new ByteArrayOutputStream();
        int nextBlock;
        boolean connected, notifying, dfuNotifying, wanted = true, delivering;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            dfu.addCharacteristic(new BluetoothGattCharacteristic(DFU_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            dfuAck = new BluetoothGattCharacteristic(DFU_ACK, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            dfuAck.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            dfu.addCharacteristic(dfuAck);
            shadow.addDiscoverableService(dfu);
            shadow.allowCharacteristicNotification(dfuAck);
            shadow.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);  // writes fail until connected
            shadow.setGattCallback(this);
            handler.post(this::connect);                                     // connectGatt connects by itself
        }

        void connect() {
            if (!inRange || connected || !wanted || shadow.isClosed()) return;
            connected = true;
            shadow.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
            delivering = true;
            shadow.notifyConnection(address);
            delivering = false;
        }

        /** The link is lost (out of range); the shadow stays "connected" so that a later disconnect() reaches us. */
        void lose() {
            if (!connected) return;
            drop();
            app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }

        void drop() {
            connected = false;
            notifying = false;
            dfuNotifying = false;
            shadow.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
            for (Object token : new Object[] {this, measuring, streaming}) handler.removeCallbacksAndMessages(token);
        }

        /** Notifies a frame on fff7 after the delay, if the link is still up with notifications enabled. */
        void later(Object token, long delay, Supplier<byte[]> frame) {
            handler.postDelayed(() -> send(frame.get()), token, delay);
        }

        void send(byte[] value) {
            send(notify, value);
        }

        void send(BluetoothGattCharacteristic characteristic, byte[] value) {
            if (!connected || !(characteristic == notify ? notifying : dfuNotifying) || shadow.isClosed()) return;
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic, value.clone());
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (delivering) {
                app.onConnectionStateChange(g, status, newState);
                return;
            }
            handler.post(() -> {                                             // the app's connect() or disconnect()
                wanted = newState == BluetoothProfile.STATE_CONNECTED;
                if (wanted) {
                    connect();
                } else if (connected) {
                    drop();
                    app.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            byte[] value = d.getValue();
            handler.post(() -> {
                boolean on = value != null && value.length > 0 && value[0] != 0;
                if (CCCD.equals(d.getUuid()) && NOTIFY.equals(d.getCharacteristic().getUuid())) {
                    notifying = on;
                } else if (CCCD.equals(d.getUuid()) && DFU_ACK.equals(d.getCharacteristic().getUuid())) {
                    dfuNotifying = on;
                }
                app.onDescriptorWrite(g, d, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] command = c.getValue() == null ? new byte[0] : c.getValue().clone();
            handler.post(() -> {
                app.onCharacteristicWrite(g, c, status);
                if (connected && WRITE.equals(c.getUuid())) {
                    received.add(command);
                    answer(this, command);
                } else if (connected && DFU_DATA.equals(c.getUuid()) && command.length >= 4) {
                    dfu(this, command);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler.post(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            handler.post(() -> app.onReadRemoteRssi(g, rssi, status));
        }
    }
}
