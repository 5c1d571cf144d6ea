/*
 * Covers the add-device path from the monitor: the scan screen lists only discovered bands that
 * the server assigns to the signed-in user, and Connect pairs the chosen one. A second test turns
 * Bluetooth off during a scan and checks that the screen recovers once it is back on. Each test
 * signs in, saves "active" as the activity state and registers stub bands before opening the
 * monitor. Polling with DeviceHost.await covers the asynchronous scan, connection and broadcasts.
 */
package com.torredex.netstar.ui.main.device.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.torredex.netstar.AppHost;
import com.torredex.netstar.DeviceHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.device.monitor.DeviceMonitorFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.band.Band;
import stubs.server.NetstarServer;

/** Scan and connect: the assigned bands come from the server, the scan lists those it finds, Connect pairs one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanFragmentTest {
    private NetstarServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsTheAssignedBandsTheScanFindsAndConnectsThePickedOne() throws Exception {
        server = DeviceHost.signedIn();
        DeviceHost.settings().useAppSettings.UpdateUserActivityStateValue("active");
        DeviceHost.band(DeviceHost.MAC, DeviceHost.NAME);
        DeviceHost.band("D4:00:00:00:00:01", "J2025 0001");   // a J2025 band assigned to someone else
        DeviceHost.band("D4:00:00:00:00:02", "Headphones");   // not a J2025 band
        MainActivity main = DeviceHost.openMonitor();
        DeviceHost.click(main, R.id.btnAddDevice);
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof DeviceScanFragment, "the scan screen");
        ListView list = main.findViewById(R.id.lvBluetoothDevices);
        // Of the three registered devices, the scan must report two as discovered and one as
        // assigned.
        DeviceHost.await(main, () -> DeviceHost.text(main, R.id.tvTotalItemsDiscovered).equals("Discovered: 2"), "the scan");
        assertEquals("Assigned Discovered: 1", DeviceHost.text(main, R.id.tvTotalItemsAssignedDiscovered));
        // Footer views are subtracted so that only device rows are counted, and exactly one must
        // remain.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        DeviceScanFragment scan = (DeviceScanFragment) AppHost.shownFragment(main);
        // The listed name repeats the device name in brackets; the same string is later saved as
        // the connect name.
        assertEquals("J2025 0A7B (J2025 0A7B)", scan.listOfBluetoothReaderItemObjects.get(0).getDeviceName());

        // performItemClick selects the row first, and Connect then acts on that selection.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DeviceHost.click(main, R.id.btnBluetoothConnect);
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof DeviceMonitorFragment
                && DeviceHost.shown(main, R.id.layout_device_connected), "the monitor, connected");
        // Connecting saves both the MAC and the display name, and the server records the band
        // online.
        assertEquals(DeviceHost.MAC, DeviceHost.settings().useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
        assertEquals("J2025 0A7B (J2025 0A7B)", DeviceHost.settings().useDeviceConnectSettings.GetDeviceConnectNameValue());
        assertTrue(server.state(DeviceHost.EMAIL).contains("band C3:E1:44:12:0A:7B online"));
    }

    @Test
    public void checkBluetoothOnceBluetoothIsBackOnScansAgain() throws Exception {
        server = DeviceHost.signedIn();
        DeviceHost.settings().useAppSettings.UpdateUserActivityStateValue("active");
        DeviceHost.band(DeviceHost.MAC, DeviceHost.NAME);
        MainActivity main = DeviceHost.openMonitor();
        DeviceHost.click(main, R.id.btnAddDevice);
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layoutScanDevices), "the scan");
        // Besides switching the stub adapter off, the state-change broadcast is sent by hand so
        // that a receiver registered by the screen gets STATE_OFF.
        DeviceHost.bluetooth(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layoutCheckBluetooth), "the Bluetooth panel");
        // Ten simulated seconds pass on the Bluetooth panel before the adapter is turned back on.
        DeviceHost.idle(Duration.ofSeconds(10));
        DeviceHost.bluetooth(true);
        // Once the adapter is on, the check button must bring back the scan layout and hide the
        // Bluetooth panel.
        DeviceHost.click(main, R.id.btnCheckBluetoothConnection);
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layoutScanDevices) && !DeviceHost.shown(main, R.id.layoutCheckBluetooth), "the scan again");
    }
}
