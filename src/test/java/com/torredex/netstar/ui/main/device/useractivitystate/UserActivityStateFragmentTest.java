/*
 * Signs in, opens the main screen and follows Continue to the activity-state screen, where
 * "active" is preselected and each radio choice changes the description text. Choosing passive and
 * pressing Next must save "passive" and open the monitor, and the monitor must still be shown
 * after more idle time.
 */
package com.torredex.netstar.ui.main.device.useractivitystate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.torredex.netstar.AppHost;
import com.torredex.netstar.DeviceHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.device.monitor.DeviceMonitorFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.NetstarServer;

/** The activity-state screen: the choice is saved and the monitor opens. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityStateFragmentTest {
    /**
     * Set in the test and stopped after it.
     */
    private NetstarServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void nextSavesTheChosenStateAndOpensTheMonitor() throws Exception {
        server = DeviceHost.signedIn();
        MainActivity main = DeviceHost.launchMain();
        DeviceHost.click(main, R.id.btnContinuePost);
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof UserActivityStateFragment, "the activity-state screen");
        assertTrue(((RadioButton) main.findViewById(R.id.rbUserActiveState)).isChecked());
        assertEquals("I will actively be moving.", DeviceHost.text(main, R.id.tvUserActivityStateDesc2));

        DeviceHost.click(main, R.id.rbUserPassiveState);
        assertEquals("I will not be moving around a lot.", DeviceHost.text(main, R.id.tvUserActivityStateDesc2));
        DeviceHost.click(main, R.id.btnNextPost);
        DeviceHost.await(main, () -> AppHost.shownFragment(main) instanceof DeviceMonitorFragment, "the monitor");
        // Running the loop for another second, with a condition that never holds, checks that
        // nothing navigates away from the monitor after it first appears.
        AppHost.follow(main, () -> false, 1000);
        assertTrue(AppHost.describe(main), AppHost.shownFragment(main) instanceof DeviceMonitorFragment);
        // The setting holds the lower-case key "passive", not the description text shown on
        // screen.
        assertEquals("passive", DeviceHost.settings().useAppSettings.GetUserActivityStateValue());
    }
}
