package com.torredex.netstar.ui.main.device.hardwareupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.torredex.netstar.AppHost;
import com.torredex.netstar.R;
import com.torredex.netstar.extentions.helpers.SettingsHelper;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble.BleManager;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble.ResUpdate2025Activity;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble.UpgradeBand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.band.ResourceUpdateResponder;
import stubs.server.NetstarServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The firmware upgrade as a user runs it: drawer item, Start, the DFU step to 100%, the resource update, back to the monitor. */
@RunWith(RobolectricTestRunner.class)
public class HardwareUpgradeTest {

    private NetstarServer server;
    private ActivityController<?> mainScreen;

    @After
    public void tearDown() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        deleteRecursive(new File("/storage/emulated/0/netstar"));
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startUpgradesFirmwareAndResourcesThenReturnsToTheMonitor() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn("ayanda@example.com", "Band#2025");
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        settings.useDeviceConnectSettings.UpdateDeviceConnectMACAddressValue("C3:E1:44:12:0A:7B");
        settings.useDeviceConnectSettings.UpdateDeviceConnectNameValue("J2025 0A7B");
        settings.useAppSettings.UpdateUserActivityStateValue("active");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // The system creates the manifest's TedPermission provider at start; Robolectric does so when asked.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.torredex.netstar.tedpermissionprovider");
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        ResourceUpdateResponder band = new ResourceUpdateResponder();
        UpgradeBand.serve("C3:E1:44:12:0A:7B", band, new ArrayList<>());

        MainActivity main = (MainActivity) AppHost.launch();
        AppHost.follow(main, () -> main.mainActivityBeaconBluetooth.beaconService != null
                && main.mainActivityBeaconBluetooth.beaconService.bleReady, 5000);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_firmware_upgrade, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Newest firmware: 1.0.5", ((TextView) main.findViewById(R.id.tvFirmwareUpdateInfo)).getText().toString());

        main.findViewById(R.id.btnLoadOTA).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mainScreen = controllerOf(main).pause().stop();
        Activity update = AppHost.follow(main, () -> "Firmware update was successful".equals(shownMessage()), 20000);
        System.out.println(AppHost.describe(update));
        assertTrue(update instanceof ResUpdate2025Activity);
        assertEquals(List.of(0, 1), band.acknowledged);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        controllerOf(update).pause().stop().destroy();
        mainScreen.newIntent(back).restart().resume();
        AppHost.follow(main, () -> main.mainActivityBeaconBluetooth.beaconService != null
                && main.mainActivityBeaconBluetooth.beaconService.bleReady, 5000);
        System.out.println(AppHost.describe(main));
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** The controller Robolectric built the activity with. */
    private static ActivityController<?> controllerOf(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null ? shadowOf(dialog).getMessage().toString() : null;
    }
}
