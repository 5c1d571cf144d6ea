package com.torredex.netstar.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.PowerManager;

import com.torredex.netstar.AppHost;
import com.torredex.netstar.DeviceHost;
import com.torredex.netstar.R;
import com.torredex.netstar.services.Foreground.MainActivity_ForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import stubs.band.Band;
import stubs.server.NetstarServer;

/** MainActivity's background jobs with a paired band: foreground monitoring, Bluetooth and location changes, an account without the band's data. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackgroundTest {

    /**
     * Lines the server's state for DeviceHost.EMAIL is searched for. connected() and the on-again
     * steps wait for ONLINE, and the off steps wait for OFFLINE.
     */
    private static final String ONLINE = "band " + DeviceHost.MAC + " online", OFFLINE = "band " + DeviceHost.MAC + " offline";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private NetstarServer server;
    private Band band;

    @Before
    public void pairedBand() throws Exception {
        server = DeviceHost.signedIn();
        band = DeviceHost.band(DeviceHost.MAC, DeviceHost.NAME);
        DeviceHost.paired("active");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The ready band brings the "Monitoring" notification; its "Stop Monitoring" stops the band service and closes the app. */
    @Test
    public void readyBandShowsMonitoringAndStopMonitoringClosesTheApp() throws Exception {
        MainActivity main = DeviceHost.launchMain();
        // 666 is the id the Monitoring notification is posted under. The foreground service test
        // also expects this id.
        DeviceHost.await(main, () -> shadowOf(notifications).getNotification(666) != null, "the Monitoring notification");
        Notification monitoring = shadowOf(notifications).getNotification(666);
        assertEquals("Monitoring", shadowOf(monitoring).getContentTitle().toString());
        // The channel must exist on the NotificationManager, or the notification could not be
        // shown on a current Android release.
        assertNotNull(notifications.getNotificationChannel(monitoring.getChannelId()));
        assertEquals("Stop Monitoring", monitoring.actions[0].title.toString());

        // Sending the action's PendingIntent does what a tap on "Stop Monitoring" would do.
        monitoring.actions[0].actionIntent.send();
        // All three conditions must hold together: the activity finishing, the band dropped, and
        // the service unbound.
        DeviceHost.await(main, () -> main.isFinishing() && !band.isConnected() && !main.mIsBound, "the app to close");
        DeviceHost.await(main, () -> shadowOf(notifications).getNotification(666) == null, "the notification to go");
    }

    /** Bluetooth off: the band service stops and the band is posted offline; on again: posted online, the service started. */
    @Test
    public void bluetoothOffAndOn() {
        MainActivity main = connected();
        DeviceHost.bluetooth(false);
        // DeviceHost.bluetooth only sets the adapter's state. The state-change broadcast is sent
        // here by hand so that MainActivity's receiver reacts.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        DeviceHost.await(main, () -> !main.mIsBound && !band.isConnected() && server.state(DeviceHost.EMAIL).contains(OFFLINE), "the band offline");
        DeviceHost.bluetooth(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        DeviceHost.await(main, () -> main.mIsBound && band.isConnected() && server.state(DeviceHost.EMAIL).contains(ONLINE), "the band online");
    }

    /** Location off: the band service stops and the band is posted offline; on again: posted online, the service started. */
    @Test
    public void locationOffAndOn() {
        MainActivity main = connected();
        location(false);
        DeviceHost.await(main, () -> !main.mIsBound && !band.isConnected() && server.state(DeviceHost.EMAIL).contains(OFFLINE), "the band offline");
        location(true);
        DeviceHost.await(main, () -> main.mIsBound && band.isConnected() && server.state(DeviceHost.EMAIL).contains(ONLINE), "the band online");
    }

    /** The hits server has no health data of this band for the account: the band is forgotten, the user told to contact support. */
    @Test
    public void userHealthDataNotFoundForgetsTheBandAndAsksForSupport() throws Exception {
        // Signs in as a second account, replacing the one @Before signed in. The band stays
        // paired, but the server holds none of its data for this user.
        AppHost.signIn("lerato@example.com", "Lerato#77");
        MainActivity main = DeviceHost.openMonitor();
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layout_device_connected), "connected");
        // Posting from the monitor is the request the "no data" answer comes back on.
        DeviceHost.click(main, R.id.btnMonitorPost);
        // 69421 is the id the support notification is posted under.
        DeviceHost.await(main, () -> shadowOf(notifications).getNotification(69421) != null, "the support notification");
        Notification support = shadowOf(notifications).getNotification(69421);
        assertEquals("Netstar Support", shadowOf(support).getContentTitle().toString());
        assertEquals("Your account is not setup correctly, contact support.", shadowOf(support).getContentText().toString());
        assertNotNull(notifications.getNotificationChannel(support.getChannelId()));
        DeviceHost.await(main, () -> DeviceHost.shown(main, R.id.layout_no_device_added) && !band.isConnected() && !main.mIsBound, "the band forgotten");
        // Forgetting the band clears the saved MAC address to an empty string.
        assertEquals("", DeviceHost.settings().useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
        // The Monitoring notification must be gone as well, since the band service stopped.
        assertNull(shadowOf(notifications).getNotification(666));
    }

    /** The foreground service, started at each band ready (here twice), holds no wake lock once it is destroyed. */
    @Test
    public void foregroundServiceHoldsNoWakeLockOnceDestroyed() {
        // create() alone runs onCreate. The start action only arrives with the startCommand calls
        // below.
        ServiceController<MainActivity_ForegroundService> service = Robolectric.buildService(MainActivity_ForegroundService.class,
                new Intent(app, MainActivity_ForegroundService.class).setAction("NETSTAR_STARTFOREGROUND_ACTION")).create();
        // List.of throws on null, so this line also requires that onCreate already took a wake
        // lock.
        List<PowerManager.WakeLock> locks = new ArrayList<>(List.of(ShadowPowerManager.getLatestWakeLock()));
        for (int start = 1; start <= 2; start++) {
            // The two startCommand calls stand for two "band ready" events. Each call may take a
            // new wake lock, and each latest lock is recorded.
            service.startCommand(0, start);
            locks.add(ShadowPowerManager.getLatestWakeLock());
        }
        assertEquals(666, shadowOf(service.get()).getLastForegroundNotificationId());
        // Exactly one recorded entry may be held. If the same held lock were recorded twice, the
        // count would be 2, so repeated starts must release or reuse their locks.
        assertEquals(1, locks.stream().filter(PowerManager.WakeLock::isHeld).count());
        service.destroy();
        // After destroy, no lock taken at create or at either start may stay held.
        for (PowerManager.WakeLock lock : locks) {
            assertFalse(lock.isHeld());
        }
    }

    /**
     * Launches MainActivity and returns only once it is bound, the band is connected and the
     * server shows it online. The off/on tests start from this point.
     */
    private MainActivity connected() {
        MainActivity main = DeviceHost.launchMain();
        DeviceHost.await(main, () -> main.mIsBound && band.isConnected() && server.state(DeviceHost.EMAIL).contains(ONLINE), "the band online");
        return main;
    }

    /**
     * Sets both the overall location switch and the GPS provider. It then broadcasts
     * PROVIDERS_CHANGED_ACTION itself, since the shadow settings alone send no broadcast.
     */
    private void location(boolean on) {
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(on);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    }
}
