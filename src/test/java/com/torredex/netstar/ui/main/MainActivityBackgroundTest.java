package com.torredex.netstar.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.torredex.netstar.AppHost;
import com.torredex.netstar.extentions.helpers.SettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.NetstarServer;

/** MainActivity's background jobs: the receivers of the system's Bluetooth and location broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackgroundTest {

    private static final String EMAIL = "ayanda@example.com", BAND = "C3:E1:44:12:0A:7B";
    private final Application app = RuntimeEnvironment.getApplication();
    private NetstarServer server;
    private MainActivity main;

    @Before
    public void signedInWithBand() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn(EMAIL, "Band#2025");
        SettingsHelper settings = new SettingsHelper(app);
        settings.useDeviceConnectSettings.UpdateDeviceConnectNameValue("J2025 0A7B");
        settings.useDeviceConnectSettings.UpdateDeviceConnectMACAddressValue(BAND);
        settings.useAppSettings.UpdateUserActivityStateValue("active");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        main = (MainActivity) AppHost.launch();
        await(() -> main.mIsBound && server.state(EMAIL).contains("band " + BAND + " online"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Bluetooth off: the band service stops and the band is posted offline; on again: posted online, service started. */
    @Test
    public void bluetoothOffAndOn() {
        bluetooth(false);
        await(() -> !main.mIsBound && server.state(EMAIL).contains("band " + BAND + " offline"));
        bluetooth(true);
        await(() -> main.mIsBound && server.state(EMAIL).contains("band " + BAND + " online"));
    }

    /** Location off: the band service stops and the band is posted offline; on again: posted online, service started. */
    @Test
    public void locationOffAndOn() {
        location(false);
        await(() -> !main.mIsBound && server.state(EMAIL).contains("band " + BAND + " offline"));
        location(true);
        await(() -> main.mIsBound && server.state(EMAIL).contains("band " + BAND + " online"));
    }

    private void bluetooth(boolean on) {
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    private void location(boolean on) {
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private void await(BooleanSupplier condition) {
        AppHost.follow(main, condition, 10000);
        assertTrue(condition.getAsBoolean());
    }
}
