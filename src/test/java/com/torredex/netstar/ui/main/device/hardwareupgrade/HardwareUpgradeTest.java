package com.torredex.netstar.ui.main.device.hardwareupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.torredex.netstar.AppHost;
import com.torredex.netstar.DeviceHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.Ota2025Activity;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble.BleManager;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble.ResUpdate2025Activity;
import com.torredex.netstar.ui.main.device.monitor.DeviceMonitorFragment;
import com.realsil.sdk.dfu.utils.GattDfuAdapter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import stubs.band.Band;
import stubs.band.ResourceUpdateResponder;
import stubs.server.NetstarServer;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** The firmware upgrade as a user runs it with a band on older firmware: Start, the DFU step, the resource update, the monitor. */
@RunWith(RobolectricTestRunner.class)
public class HardwareUpgradeTest {

    private NetstarServer server;
    private ActivityController<?> mainScreen;
    private Band band;
    private ResourceUpdateResponder answers;

    /** Signed in, with the band on firmware 1.0.3 paired and answering the resource update. */
    @Before
    public void pairedBand() throws Exception {
        server = DeviceHost.signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a phone: unbinding does not call onServiceDisconnected, and the manifest's TedPermission provider exists.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.torredex.netstar.tedpermissionprovider");
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GattDfuAdapter.class, "instance", null);
        // The band answers in the looper's time, sooner than a radio could: the screens' bus subscriptions
        // (subscribeOn io) are made at once, so that no answer comes before a screen listens.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        band = new Band(DeviceHost.MAC, DeviceHost.NAME);
        answers = new ResourceUpdateResponder();
        band.setExtraResponder(answers);
        DeviceHost.paired("active");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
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
        MainActivity main = startUpgrade();
        Activity update = AppHost.follow(main, () -> "Firmware update was successful".equals(shownMessage()), 20000);
        assertTrue(AppHost.describe(update), update instanceof ResUpdate2025Activity);
        assertEquals(List.of(0, 1), answers.acknowledged);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertSame(main, AppHost.follow(update, update::isDestroyed, 20000));
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof DeviceMonitorFragment
                && DeviceHost.shown(main, R.id.layout_device_connected), "the monitor connected to the band");
        // The band now runs the image's version: the app, connecting to it again, finds it up to date and offers no upgrade.
        DeviceHost.await(main, () -> firmwareChecks().size() == 2, "the firmware check after the upgrade");
        assertEquals(List.of(false, true), firmwareChecks());
        assertTrue(AppHost.shownFragment(main) instanceof DeviceMonitorFragment);
    }

    /** The DFU step ends at a block the band refuses: the OTA screen shows the error. */
    @Test
    public void aBlockTheBandRefusesEndsTheDfuStepWithItsError() throws Exception {
        band.setRefusedDfuBlock(2);
        Activity ota = AppHost.follow(startUpgrade(), () -> false, 1000);
        assertTrue(AppHost.describe(ota), ota instanceof Ota2025Activity);
        DeviceHost.await(ota, () -> DeviceHost.text(ota, R.id.textviewProgress).startsWith("Firmware update failed"), "the DFU error");
        assertEquals("Firmware update failed (error 2, code 0x0201)", DeviceHost.text(ota, R.id.textviewProgress));
        assertTrue(answers.acknowledged.isEmpty());
    }

    /** A version part with more digits is the newer one: 1.0.10 comes after 1.0.9. */
    @Test
    public void theNewestVersionIsPickedByNumber() {
        assertEquals(-1, HardwareUpgradeFragment.compare("1.0.9", "1.0.10"));
        assertEquals(1, HardwareUpgradeFragment.compare("1.0.10", "1.0.9"));
    }

    /** Start while the beacon service is gone says no device is connected and gives the button back. */
    @Test
    public void startWithoutTheBeaconServiceSaysNoDeviceIsConnected() {
        MainActivity main = DeviceHost.launchMain();
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof HardwareUpgradeFragment, "the upgrade screen (band 1.0.3)");
        main.mainActivityBeaconBluetooth.beaconService = null;
        DeviceHost.click(main, R.id.btnLoadOTA);
        assertEquals("Please ensure that your device is connected", shownMessage());
        assertTrue(main.findViewById(R.id.btnLoadOTA).isEnabled());
        mainScreen = controllerOf(main);
    }

    /** Leaving the OTA screen while it scans for a band (no address given) stops the scan. */
    @Test
    public void leavingTheOtaScreenStopsItsScan() {
        ActivityController<Ota2025Activity> ota = Robolectric.buildActivity(Ota2025Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Ota2025Activity.class).putExtra("path", "firmware.bin")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBluetoothAdapter adapter = shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter());
        assertEquals(1, adapter.getLeScanCallbacks().size());
        ota.pause().stop().destroy();
        assertTrue(adapter.getLeScanCallbacks().isEmpty());
    }

    /** The app opens on the upgrade screen for the band on 1.0.3, and the user presses Start and confirms. */
    private MainActivity startUpgrade() {
        MainActivity main = DeviceHost.launchMain();
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof HardwareUpgradeFragment, "the upgrade screen (band 1.0.3)");
        assertEquals("Newest firmware: 1.0.5", DeviceHost.text(main, R.id.tvFirmwareUpdateInfo));
        DeviceHost.click(main, R.id.btnLoadOTA);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mainScreen = controllerOf(main).pause().stop();
        return main;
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

    /** The isLatest of each firmware check BeaconService has broadcast. */
    private static List<Boolean> firmwareChecks() {
        return DeviceHost.broadcasts("ble_check_firmware").stream().map(i -> i.getBooleanExtra("isLatest", false)).collect(Collectors.toList());
    }

    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null ? shadowOf(dialog).getMessage().toString() : null;
    }
}
