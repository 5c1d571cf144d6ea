/*
 * Covers the QR route from the monitor's no-band panel. The @Before signs in, saves activity state
 * "active", registers the fixture band, opens the monitor and taps Scan QR Code. Tests skip the
 * camera by passing a built QR Result straight to the scanner fragment's handleResult. A known MAC
 * is checked with the server, saved, and connected on the monitor; an unknown code leaves the
 * scanner open with a toast and nothing saved.
 */
package com.torredex.netstar.ui.main.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torredex.netstar.AppHost;
import com.torredex.netstar.DeviceHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.device.monitor.DeviceMonitorFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.band.Band;
import stubs.server.NetstarServer;

/** The QR route: Scan QR Code on the no-band panel opens the scanner; a scanned code is checked with the server. */
@RunWith(RobolectricTestRunner.class)
public class QRScannerFragmentTest {
    private NetstarServer server;
    /**
     * Set in setup and used by every test to reach the scanner and the monitor.
     */
    private MainActivity main;

    @Before
    public void openTheScanner() throws Exception {
        server = DeviceHost.signedIn();
        DeviceHost.settings().useAppSettings.UpdateUserActivityStateValue("active");
        DeviceHost.band(DeviceHost.MAC, DeviceHost.NAME);
        main = DeviceHost.openMonitor();
        DeviceHost.click(main, R.id.btnScanQRCode);
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof QRScannerFragment, "the QR scanner");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aKnownBandIsSavedAndTheMonitorOpensOnIt() {
        scanned(DeviceHost.MAC);
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof DeviceMonitorFragment
                && DeviceHost.shown(main, R.id.layout_device_connected), "the monitor, connected");
        // The scanned MAC reaches the monitor as its "qrcodedatadevicema" argument.
        assertEquals(DeviceHost.MAC, AppHost.shownFragment(main).requireArguments().getString("qrcodedatadevicema"));
        assertEquals("Connected Device: J2025 0A7B (C3:E1:44:12:0A:7B)", DeviceHost.text(main, R.id.tvCurrentConnectedDevice));
        assertEquals(DeviceHost.MAC, DeviceHost.settings().useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
        assertTrue(server.state(DeviceHost.EMAIL).contains("band C3:E1:44:12:0A:7B online"));
    }

    @Test
    public void anUnknownCodeSaysTheDeviceWasNotFound() {
        scanned("D4:00:00:00:00:09");
        // The toast is awaited because the server check finishes asynchronously.
        DeviceHost.await(main, () -> "Device was not found.".equals(ShadowToast.getTextOfLatestToast()), "the toast");
        assertTrue(AppHost.shownFragment(main) instanceof QRScannerFragment);
        // Nothing is saved for an unknown code, so the stored MAC stays empty.
        assertEquals("", DeviceHost.settings().useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
    }

    /**
     * Builds a ZXing Result with only the text and the format; the raw bytes and result points are
     * null.
     */
    private void scanned(String code) {
        ((QRScannerFragment) AppHost.shownFragment(main)).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }
}
