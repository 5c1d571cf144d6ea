package com.torredex.netstar.ui.main.device.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jstyle.blesdk2025.Util.BleSDK;
import com.torredex.netstar.DeviceHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import stubs.band.Band;
import stubs.server.NetstarServer;

/** The monitor screen with a paired band: connecting, the reading cycle, the disconnect buttons, Bluetooth off. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMonitorFragmentTest {
    /**
     * Set in pairedBand before each test and stopped in stop after it.
     */
    private NetstarServer server;
    private Band band;

    @Before
    public void pairedBand() throws Exception {
        // The handle returned here is the one later queried with server.state for
        // DeviceHost.EMAIL.
        server = DeviceHost.signedIn();
        band = DeviceHost.band(DeviceHost.MAC, DeviceHost.NAME);
        DeviceHost.paired("active");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void connectsThenMonitorRunsOneCycleShowsEachReadingAndPostsIt() {
        // Starting out of range holds the screen on the connecting loader, so the next assertion
        // can see the loader before the band answers.
        band.setInRange(false);
        MainActivity main = DeviceHost.openMonitor();
        assertTrue(DeviceHost.shown(main, R.id.layout_bluetoothconnectingloader));
        band.setInRange(true);
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layout_device_connected), "connected");
        // The expected label has the form "name (MAC)", built from the paired band's name and MAC.
        assertEquals("Connected Device: J2025 0A7B (C3:E1:44:12:0A:7B)", DeviceHost.text(main, R.id.tvCurrentConnectedDevice));
        // The server's record for the account must show the band online once the app has
        // connected.
        assertTrue(server.state(DeviceHost.EMAIL).contains("band C3:E1:44:12:0A:7B online"));

        // The wait ends when the last-post label no longer ends in "---", which the test takes as
        // the end of the reading cycle and its post.
        DeviceHost.click(main, R.id.btnMonitorPost);
        DeviceHost.await(main, () -> !DeviceHost.text(main, R.id.tvLastSuccessfulHitDataPostDate).endsWith("---"), "the post");
        // Each captured value must match what the stub band reported, and the battery level is
        // shown as a percentage in its own label.
        assertEquals("72", DeviceHost.text(main, R.id.tvCapturedHeartrate));
        assertEquals("80/120", DeviceHost.text(main, R.id.tvCapturedBloodPresure));
        assertEquals("98", DeviceHost.text(main, R.id.tvCapturedOxygen));
        assertEquals("36.6", DeviceHost.text(main, R.id.tvCapturedTemperature));
        assertEquals("Device Current Battery Level: 85%", DeviceHost.text(main, R.id.tvCurrentDeviceBatteryLevel));
        for (int date : new int[] {R.id.tvHeartRateCapturedDate, R.id.tvBloodPressureCapturedDate, R.id.tvOxygenCapturedDate, R.id.tvTemperatureCapturedDate}) {
            // Each date must be "Captured On: ", a two-digit day, a month word, a four-digit year,
            // two spaces, then two-digit hours, minutes and seconds separated by colons.
            assertTrue(DeviceHost.text(main, date), DeviceHost.text(main, date).matches("Captured On: \\d\\d \\w+ \\d{4}  \\d\\d:\\d\\d:\\d\\d"));
        }
        assertTrue(DeviceHost.text(main, R.id.tvLastSuccessfulHitDataPostDate).startsWith("Last Data Captured: "));
        String state = server.state(DeviceHost.EMAIL);
        // Each key is matched with a trailing space, so "heartrate=72" cannot match a longer value
        // such as "heartrate=720".
        for (String reading : new String[] {"heartrate=72 ", "bloodpressure=80/120 ", "bloodoxygen=98 ", "temperature_body=36.6 "}) {
            assertTrue(state, state.contains("reading " + reading));
        }
        // Among the frames the band received, one must equal the stop frame built by the SDK's
        // stopGo, showing the temperature stream was ended.
        assertTrue("the temperature stream is stopped on fff6", band.received().stream().anyMatch(f -> Arrays.equals(f, BleSDK.stopGo())));
        // Once the cycle is over, the post button must be enabled again for another tap.
        assertTrue(main.findViewById(R.id.btnMonitorPost).isEnabled());
    }

    @Test
    public void disconnectOnTheConnectedPanelForgetsTheBand() {
        MainActivity main = DeviceHost.openMonitor();
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layout_device_connected), "connected");
        DeviceHost.click(main, R.id.btnDisconnectDevice);
        assertForgotten(main);
    }

    @Test
    public void disconnectOnTheOutOfRangePanelForgetsTheBand() {
        MainActivity main = DeviceHost.openMonitor();
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layout_device_connected), "connected");
        // Leaving range after connecting is what brings up the out-of-range panel with its own
        // disconnect button.
        band.setInRange(false);
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layoutDeviceInRange), "the out-of-range panel");
        DeviceHost.click(main, R.id.btnOutOfRangeDisconnect);
        assertForgotten(main);
    }

    @Test
    public void disconnectWhileStillConnectingForgetsTheBand() {
        band.setInRange(false);
        MainActivity main = DeviceHost.openMonitor();
        // Right after opening, the connecting screen does not yet offer a disconnect button.
        assertFalse(DeviceHost.shown(main, R.id.btnDisconnectDeviceFromConnecting));
        // Twenty seconds of simulated time pass so the connecting screen can reveal its disconnect
        // offer.
        DeviceHost.idle(Duration.ofSeconds(20));
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.btnDisconnectDeviceFromConnecting), "the disconnect offer");
        DeviceHost.click(main, R.id.btnDisconnectDeviceFromConnecting);
        assertForgotten(main);
    }

    @Test
    public void disconnectWhileConnectingBeforeTheBandServiceIsBoundForgetsTheBand() {
        band.setInRange(false);
        MainActivity main = DeviceHost.openMonitor();
        // Clearing the service reference imitates a bind that has not come back, so disconnect has
        // to work without it; this route checks only the panel and the cleared MAC.
        main.mainActivityBeaconBluetooth.beaconService = null;   // its bind has not come back
        DeviceHost.idle(Duration.ofSeconds(20));
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.btnDisconnectDeviceFromConnecting), "the disconnect offer");
        DeviceHost.click(main, R.id.btnDisconnectDeviceFromConnecting);
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layout_no_device_added), "the no-band panel");
        assertEquals("", DeviceHost.settings().useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
    }

    @Test
    public void withBluetoothOffTheBluetoothPanelShows() {
        // With the adapter off, only the Bluetooth panel may show: neither the connected panel nor
        // the connecting loader.
        DeviceHost.bluetooth(false);
        MainActivity main = DeviceHost.openMonitor();
        assertTrue(DeviceHost.shown(main, R.id.layoutCheckBluetooth));
        assertFalse(DeviceHost.shown(main, R.id.layout_device_connected));
        assertFalse(DeviceHost.shown(main, R.id.layout_bluetoothconnectingloader));
    }

    /**
     * Both the panel and the offline post are awaited because each arrives asynchronously; then
     * the saved MAC must be empty and the stub band must report it is no longer connected.
     */
    private void assertForgotten(MainActivity main) {
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layout_no_device_added), "the no-band panel");
        DeviceHost.await(main, () -> server.state(DeviceHost.EMAIL).contains("band C3:E1:44:12:0A:7B offline"), "the offline post");
        assertEquals("", DeviceHost.settings().useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
        assertFalse(band.isConnected());
    }
}
