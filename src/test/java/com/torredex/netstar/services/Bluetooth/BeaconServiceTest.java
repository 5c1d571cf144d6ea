package com.torredex.netstar.services.Bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.jstyle.blesdk2025.Util.BleSDK;
import com.torredex.netstar.AppHost;
import com.torredex.netstar.DeviceHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.home.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import stubs.band.Band;
import stubs.server.NetstarServer;

/** BeaconService with a paired band: on its own, and the frame rules its reading cycle rests on. */
@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
    private NetstarServer server;
    private Band band;

    /**
     * Runs before each test: the band gets the newest shipped firmware, and paired saves the
     * band's name and address with the state active, so launch finds a band to connect to.
     */
    @Before
    public void pairedBand() throws Exception {
        server = DeviceHost.signedIn();
        band = DeviceHost.band(DeviceHost.MAC, DeviceHost.NAME);
        DeviceHost.paired("active");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void onItsOwnItPostsTheBandOnlineChecksItsFirmwareAndReadsItEveryScanTime() {
        MainActivity main = DeviceHost.launchMain();
        // Waits until the server's state for the signed-in email records the paired band online.
        DeviceHost.await(main, () -> server.state(DeviceHost.EMAIL).contains("band C3:E1:44:12:0A:7B online"), "the online post");
        DeviceHost.await(main, () -> !DeviceHost.broadcasts("ble_check_firmware").isEmpty(), "the firmware check");
        // isLatest defaults to false here, so this passes only if the service sent true, which the
        // shipped image installed in setup calls for.
        assertTrue(DeviceHost.broadcasts("ble_check_firmware").get(0).getBooleanExtra("isLatest", false));
        // No MEASURE frame with third byte 1 has reached the band yet, so launching alone starts
        // no reading cycle.
        assertEquals(0, commands(BleSDK.MEASURE));

        // Moves the looper clock on by the 2-minute scan time that signedIn saved, in one go, so
        // the timed cycle fires.
        DeviceHost.idle(Duration.ofMinutes(2));
        DeviceHost.await(main, () -> readings().size() == 4, "the readings of the timed cycle");
        // Readings arrive in post order: heart rate, oxygen, pressure as low/high, temperature.
        // These are the band's values when no setter has changed them.
        assertEquals(List.of("heartrate=72", "bloodoxygen=98", "bloodpressure=80/120", "temperature_body=36.6"), readings());
        assertTrue(AppHost.shownFragment(main) instanceof HomeFragment);
    }

    @Test
    public void readingsOf128OrMoreAreKeptAndANotWornBandPostsNoHeartRate() {
        MainActivity main = connectedMonitor();
        // 130 is at or above the 128 in the test name. Pressure is set as 130 and 85 and is
        // expected back as 85/130.
        band.setHeartRate(130);
        band.setBloodPressure(130, 85);
        cycle(main, 1);
        assertEquals("130", DeviceHost.text(main, R.id.tvCapturedHeartrate));
        assertEquals("85/130", DeviceHost.text(main, R.id.tvCapturedBloodPresure));
        // At least one running-value broadcast must carry 130 with no capture date yet (---).
        assertTrue("the running frames show 130", DeviceHost.broadcasts("ble_bg_broadcasthealthstatvalue").stream()
                .anyMatch(i -> "130".equals(i.getStringExtra("heartrate")) && "---".equals(i.getStringExtra("capturedondate"))));
        assertEquals(List.of("heartrate=130", "bloodoxygen=98", "bloodpressure=85/130", "temperature_body=36.6"), readings());

        band.setWorn(false);
        // The band is not worn. This second cycle's readings are the 5th to 7th server lines
        // (indexes 4 to 6), and none of them is a pressure entry.
        cycle(main, 2);
        assertEquals("Adjust device...", DeviceHost.text(main, R.id.tvCapturedHeartrate));
        assertEquals("Adjust device...", DeviceHost.text(main, R.id.tvCapturedOxygen));
        assertEquals(List.of("heartrate=---", "bloodoxygen=---", "temperature_body=---"), readings().subList(4, 7));
    }

    @Test
    public void aPressureMeasurementThatNeverEndsTimesOutAndTheCycleGoesOn() {
        MainActivity main = connectedMonitor();
        // The band never ends a pressure measurement, so only the app's own timeout can move the
        // cycle on.
        band.setStalledMeasurement(Band.PRESSURE);
        DeviceHost.click(main, R.id.btnMonitorPost);
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.imgMonitorLoadingBloodPressure), "the pressure stage");
        // Moves the clock 166 seconds on in one go, so the stalled stage times out.
        DeviceHost.idle(Duration.ofSeconds(166));
        DeviceHost.await(main, () -> readings().size() == 4, "the post");
        assertEquals("Adjust device...", DeviceHost.text(main, R.id.tvCapturedBloodPresure));
        // Only pressure is missing; the other three stages still post their values.
        assertEquals(List.of("heartrate=72", "bloodoxygen=98", "bloodpressure=---", "temperature_body=36.6"), readings());
    }

    @Test
    public void outOfRangeShowsItsPanelAndTheBandIsReadAgainOnceBack() {
        MainActivity main = connectedMonitor();
        DeviceHost.click(main, R.id.btnMonitorPost);
        // Waits for a heart-rate stage frame before the band leaves range, so the range loss
        // happens mid-cycle.
        DeviceHost.await(main, () -> commands(BleSDK.MEASURE) > 0, "the heart-rate stage");
        band.setInRange(false);
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layoutDeviceInRange), "the out-of-range panel");
        // Monitor stays enabled while the band is out of range.
        assertTrue(main.findViewById(R.id.btnMonitorPost).isEnabled());
        band.setInRange(true);
        // Waits for both the panel to go and the stub to reconnect before starting a new cycle.
        DeviceHost.await(main, () -> !DeviceHost.shown(main, R.id.layoutDeviceInRange) && band.isConnected(), "the band back");
        cycle(main, 1);
        // The interrupted cycle posted nothing, so the list holds only the new cycle's four
        // readings.
        assertEquals(List.of("heartrate=72", "bloodoxygen=98", "bloodpressure=80/120", "temperature_body=36.6"), readings());
    }

    @Test
    public void readingsKeptForSyncWhileLocationIsOffAreNotSentAgain() {
        MainActivity main = connectedMonitor();
        // With location mode off, the first two cycles post nothing to the server.
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        cycle(main, 1);
        cycle(main, 2);
        assertTrue(readings().isEmpty());
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        cycle(main, 3);
        // Waits for at least four readings.
        DeviceHost.await(main, () -> readings().size() >= 4, "the post");
        // Then runs 500 ms more so that any late resend would show up.
        AppHost.follow(main, () -> false, 500);
        // Exactly four means the readings kept while location was off were not sent with this
        // cycle.
        assertEquals("one cycle's readings", 4, readings().size());
    }

    @Test
    public void aBandOnANewerFirmwareWithMoreDigitsIsNotOfferedAnOlderOne() {
        // Installs an image whose version has a two-digit last part. An isLatest of true shows
        // this version was not judged older than the shipped one.
        band.install("J2025 firmware image 1.0.10".getBytes(StandardCharsets.ISO_8859_1));
        MainActivity main = DeviceHost.launchMain();
        DeviceHost.await(main, () -> !DeviceHost.broadcasts("ble_check_firmware").isEmpty(), "the firmware check");
        assertTrue(DeviceHost.broadcasts("ble_check_firmware").get(0).getBooleanExtra("isLatest", false));
    }

    @Test
    public void theTemperatureIsStoredWithTheUtcTimeOfTheOtherReadings() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is one off UTC for the run and is restored in finally. A temperature
        // stamped in local time would land hours away from the other readings.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg"));
        try {
            MainActivity main = connectedMonitor();
            cycle(main, 1);
            DeviceHost.await(main, () -> readings().size() == 4, "the post");
        } finally {
            TimeZone.setDefault(zone);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Everything after the second space is the capture time. Index 0 is heart rate and index 3
        // is temperature, in post order.
        List<String> captured = server.state(DeviceHost.EMAIL).lines().filter(l -> l.startsWith("reading ")).map(l -> l.split(" ", 3)[2])
                .collect(Collectors.toList());
        long apart = Math.abs(format.parse(captured.get(3)).getTime() - format.parse(captured.get(0)).getTime());
        // Less than five minutes apart means all four readings share one time base; the zone's
        // two-hour offset would fail this.
        assertTrue("heart rate at " + captured.get(0) + ", temperature at " + captured.get(3), apart < Duration.ofMinutes(5).toMillis());
    }

    @Test
    public void disconnectingEndsTheServiceAndReleasesItsWakeLock() {
        MainActivity main = connectedMonitor();
        // Holds this instance so that its wake lock can still be checked after the disconnect.
        BeaconService service = main.mainActivityBeaconBluetooth.beaconService;
        assertTrue(service.wakeLock.isHeld());
        DeviceHost.click(main, R.id.btnDisconnectDevice);
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layout_no_device_added), "the no-band panel");
        DeviceHost.await(main, () -> !service.wakeLock.isHeld(), "the wake lock released");
    }

    private MainActivity connectedMonitor() {
        // Every cycle test starts from here: the monitor is open and the band is connected.
        MainActivity main = DeviceHost.openMonitor();
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layout_device_connected), "connected");
        return main;
    }

    /** Presses Monitor and runs the app until the cycle has read the battery, its last stage (the n-th time). */
    private void cycle(MainActivity main, int n) {
        DeviceHost.click(main, R.id.btnMonitorPost);
        // Waits for the n-th battery command and an enabled Monitor button. Once anything has
        // posted, the last-post date must also differ from ---. n counts from the start of the
        // test, so a repeated n would never match.
        DeviceHost.await(main, () -> commands(BleSDK.GET_BATTERY) == n && main.findViewById(R.id.btnMonitorPost).isEnabled()
                && (readings().isEmpty() || !DeviceHost.text(main, R.id.tvLastSuccessfulHitDataPostDate).endsWith("---")), "cycle " + n);
    }

    private int commands(byte command) {
        // Counts the frames the band received whose first byte is the command; for MEASURE, only
        // frames with a third byte of 1 are counted.
        return (int) band.received().stream().filter(f -> f[0] == command && (command != BleSDK.MEASURE || f[2] == 1)).count();
    }

    private List<String> readings() {
        // Returns the second space-separated field (name=value) of each reading line, in server
        // order, including earlier cycles' readings.
        return server.state(DeviceHost.EMAIL).lines().filter(l -> l.startsWith("reading "))
                .map(l -> l.split(" ")[1]).collect(Collectors.toList());
    }
}
