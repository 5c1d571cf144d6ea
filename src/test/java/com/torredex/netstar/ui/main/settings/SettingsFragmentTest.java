/*
 * Drives the app through sign-in to the home screen, then opens Settings from the navigation
 * drawer and checks the monitor interval field against the value kept in useAppSettings. The
 * single test first stores a value and confirms the field shows it. It then confirms that a second
 * drawer tap leaves the same fragment instance on screen. Finally it saves an empty value and then
 * a valid one. The server it starts is stopped after the test.
 */
package com.torredex.netstar.ui.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.torredex.netstar.AppHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.NetstarServer;

/** Settings after a sign-in: the monitor interval BeaconService reads is shown, saved when changed, and required. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private NetstarServer server;
    private Activity activity;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Reads the current text of a TextView by id from the activity held in the field, so that
     * field must point at the screen on display.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAndSavesTheMonitorIntervalAndRequiresOne() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn("lerato@example.com", "Lerato#77");
        activity = AppHost.launch();
        // The activity is reassigned to what follow returns because text() and the drawer lookup
        // below read from this field.
        activity = AppHost.follow(activity, () -> AppHost.shownFragment(activity) instanceof HomeFragment, 5000);
        MainActivity main = (MainActivity) activity;
        // The value is stored before Settings opens, so the field can only show "2" if the
        // fragment reads the saved value.
        main.settingsHelper.useAppSettings.UpdateMonitorScanTimeValue("2");

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppHost.follow(activity, () -> AppHost.shownFragment(activity) instanceof SettingsFragment, 3000);
        assertEquals("2", text(R.id.txtMonitorScanTime));
        // MainActivity opens Settings again only when it is not the screen last shown ("settingsfragment").
        Fragment shown = AppHost.shownFragment(activity);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The condition never holds, so this call only gives the second drawer tap up to 300 ms to
        // act before the fragments are compared.
        AppHost.follow(activity, () -> false, 300);
        assertSame(shown, AppHost.shownFragment(activity));

        ((TextView) activity.findViewById(R.id.txtMonitorScanTime)).setText("");
        activity.findViewById(R.id.btnSaveSettings).performClick();
        assertEquals("Provide the monitor interval in minutes", text(R.id.tvMonitorScanTimeError));
        assertTrue(activity.findViewById(R.id.tvMonitorScanTimeError).isShown());
        // The empty entry must not overwrite the stored interval, so it still reads "2" after the
        // refused save.
        assertEquals("2", main.settingsHelper.useAppSettings.GetMonitorScanTime());

        ((TextView) activity.findViewById(R.id.txtMonitorScanTime)).setText("5");
        activity.findViewById(R.id.btnSaveSettings).performClick();
        assertEquals("5", main.settingsHelper.useAppSettings.GetMonitorScanTime());
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
    }
}
