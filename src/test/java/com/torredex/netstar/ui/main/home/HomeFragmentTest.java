/*
 * Checks that Home's Continue routes by the saved activity state. With none saved after sign-in,
 * it opens the activity-state screen. After a state is written straight to settings and the user
 * goes back, the same button opens the monitor, which shows the no-band panel because no band is
 * paired.
 */
package com.torredex.netstar.ui.main.home;

import static org.junit.Assert.assertTrue;

import com.torredex.netstar.AppHost;
import com.torredex.netstar.DeviceHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.device.monitor.DeviceMonitorFragment;
import com.torredex.netstar.ui.main.device.useractivitystate.UserActivityStateFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.NetstarServer;

/** Home's Continue: the activity-state screen while no state is saved, else the monitor. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private NetstarServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void continueOpensTheActivityStateScreenUntilAStateIsSavedThenTheMonitor() throws Exception {
        server = DeviceHost.signedIn();
        MainActivity main = DeviceHost.launchMain();
        DeviceHost.click(main, R.id.btnContinuePost);
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof UserActivityStateFragment, "the activity-state screen");

        // Writing the setting directly bypasses the activity-state screen's own save, so only
        // Home's routing is under test.
        DeviceHost.settings().useAppSettings.UpdateUserActivityStateValue("passive");
        main.onBackPressed();
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof HomeFragment, "home again");
        DeviceHost.click(main, R.id.btnContinuePost);
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof DeviceMonitorFragment, "the monitor");
        // No band is paired in this test, so the monitor falls back to its no-band panel.
        assertTrue(DeviceHost.shown(main, R.id.layout_no_device_added));
    }
}
