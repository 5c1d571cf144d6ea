package com.torredex.netstar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torredex.netstar.extentions.helpers.SettingsHelper;
import com.torredex.netstar.services.Bluetooth.BeaconService;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.device.monitor.DeviceMonitorFragment;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import stubs.band.Band;
import stubs.server.NetstarServer;

/** The phone of a signed-in band user, and the steps a user takes on the band screens. */
public final class DeviceHost {
    public static final String EMAIL = "ayanda@example.com", MAC = "C3:E1:44:12:0A:7B", NAME = "J2025 0A7B";

    private DeviceHost() {
    }

    /**
     * Starts the server stand-in and signs in as Ayanda, with the sign-in's default scan time of 2 minutes; the
     * phone has Bluetooth LE, has location and Bluetooth on and has granted the app's permissions.
     */
    public static NetstarServer signedIn() throws IOException {
        NetstarServer server = AppHost.startServer();
        AppHost.signIn(EMAIL, "Band#2025");
        settings().useAppSettings.UpdateMonitorScanTimeValue("2");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth(true);
        return server;
    }

    public static void bluetooth(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(on);
    }

    public static SettingsHelper settings() {
        return new SettingsHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * A band in range, worn, running the newest firmware image the app ships (firmware.bin of the newest package in
     * assets/firmware), so that it is not offered an upgrade.
     */
    public static Band band(String mac, String name) throws IOException {
        Band band = new Band(mac, name);
        String newest = null;
        for (String zip : RuntimeEnvironment.getApplication().getAssets().list("firmware")) {
            String version = zip.replace(".zip", "");
            if (newest == null || BeaconService.compare(version, newest) > 0) newest = version;
        }
        if (newest != null) band.install(shipped(newest, "firmware.bin"));
        return band;
    }

    /** A file of a firmware package the app ships (assets/firmware/version.zip). */
    public static byte[] shipped(String version, String file) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open("firmware/" + version + ".zip"))) {
            while (!zip.getNextEntry().getName().equals(file)) { }
            return zip.readAllBytes();
        }
    }

    /** The broadcasts the app has sent with this action, oldest first. */
    public static List<Intent> broadcasts(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    /** Saves the activity state and the band, as the activity-state and scan screens do. */
    public static void paired(String activityState) {
        settings().useAppSettings.UpdateUserActivityStateValue(activityState);
        settings().useDeviceConnectSettings.UpdateDeviceConnectNameValue(NAME);
        settings().useDeviceConnectSettings.UpdateDeviceConnectMACAddressValue(MAC);
    }

    /** Launches the app as the host does; it lands on the home screen of MainActivity. */
    public static MainActivity launchMain() {
        return (MainActivity) AppHost.launch();
    }

    /** Launches the app and presses Continue on the home screen, which opens the monitor (a state is saved). */
    public static MainActivity openMonitor() {
        MainActivity main = launchMain();
        click(main, R.id.btnContinuePost);
        await(main, () -> AppHost.shownFragment(main) instanceof DeviceMonitorFragment, "the monitor");
        return main;
    }

    public static void click(Activity activity, int id) {
        assertTrue(AppHost.describe(activity), activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Runs the app (looper, services, network) until the condition holds; fails with the screen if it does not. */
    public static void await(Activity activity, BooleanSupplier condition, String what) {
        AppHost.follow(activity, condition, 20000);
        assertTrue("waited for " + what + "\n" + AppHost.describe(activity), condition.getAsBoolean());
    }

    /** Lets the phone's clock run on, as when the user waits (the looper's time, in one go). */
    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
