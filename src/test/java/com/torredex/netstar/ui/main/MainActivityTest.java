package com.torredex.netstar.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.torredex.netstar.AppHost;
import com.torredex.netstar.DeviceHost;
import com.torredex.netstar.R;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.ui.account.AccountActivity;
import com.torredex.netstar.ui.main.home.HomeFragment;
import com.torredex.netstar.ui.main.profile.ProfileFragment;
import com.torredex.netstar.ui.main.settings.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.NetstarServer;

/** MainActivity's own jobs after a sign-in against the server stand-in: drawer header, drawer and options menu, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private NetstarServer server;
    /**
     * Reassigned from AppHost.follow whenever the app moves to another activity, so helpers always
     * read the one now in front.
     */
    private Activity activity;

    private void launch(String email, String password) throws Exception {
        server = AppHost.startServer();
        AppHost.signIn(email, password);
        activity = AppHost.launch();
        // Waits up to 5000 for HomeFragment, keeping whichever activity follow ends on. The assert
        // then reports AppHost.describe if the home screen never showed.
        activity = AppHost.follow(activity, () -> AppHost.shownFragment(activity) instanceof HomeFragment, 5000);
        assertTrue(AppHost.describe(activity), AppHost.shownFragment(activity) instanceof HomeFragment);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the app last asked Glide to show in the drawer's avatar. */
    private String avatarModel() {
        // Reads the request Glide recorded under its custom view target tag. String.valueOf turns
        // a missing tag into "null", so the contains checks fail with a message instead of
        // throwing.
        return String.valueOf(activity.findViewById(R.id.imgNavUserAvatar).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    /**
     * Runs the menu item's action as a tap on the drawer entry would. Flags 0 asks for no special
     * behaviour.
     */
    private void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private void await(Class<? extends Fragment> screen) {
        // follow's returned activity is ignored here: switching fragments keeps the same activity.
        AppHost.follow(activity, () -> screen.isInstance(AppHost.shownFragment(activity)), 3000);
        assertTrue(AppHost.describe(activity), screen.isInstance(AppHost.shownFragment(activity)));
    }

    @Test
    public void drawerHeaderShowsTheUserWithTheGenderDefaultWhenTheContentHostHasNoAvatar() throws Exception {
        launch("lerato@example.com", "Lerato#77");
        // A condition that is never true lets the looper run for the whole 1000 span, so the
        // header has time to load.
        AppHost.follow(activity, () -> false, 1000);
        assertEquals("Lerato Mokoena", text(R.id.tvNavUserName));
        assertEquals("lerato@example.com", text(R.id.tvNavUserEmail));
        // With no avatar served for this user, the header falls back to the male no-avatar
        // drawable. Its resource id is then the model.
        assertTrue(avatarModel(), avatarModel().contains("[model=" + R.drawable.profile_noavatar_256_male + ","));
    }

    @Test
    public void drawerHeaderShowsTheAvatarTheContentHostServes() throws Exception {
        launch("ayanda@example.com", "Band#2025");
        AppHost.follow(activity, () -> avatarModel().contains("avatars/1/256.png"), 3000);
        assertEquals("Ayanda Khumalo", text(R.id.tvNavUserName));
        assertEquals("ayanda@example.com", text(R.id.tvNavUserEmail));
        assertTrue(avatarModel(), avatarModel().contains("[model=http://127.0.0.1:" + server.getPort() + "/avatars/1/256.png,"));
    }

    @Test
    public void drawerAndOptionsMenuOpenTheirScreens() throws Exception {
        launch("lerato@example.com", "Lerato#77");
        // Alternates drawer items and options-menu items, so each route to Settings, Profile and
        // Home is checked from a different screen.
        drawer(R.id.nav_settings);
        await(SettingsFragment.class);
        shadowOf(activity).clickMenuItem(R.id.action_profile);
        await(ProfileFragment.class);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        await(SettingsFragment.class);
        drawer(R.id.nav_home);
        await(HomeFragment.class);
        drawer(R.id.nav_profile);
        await(ProfileFragment.class);
    }

    @Test
    public void firmwareItemSaysNoDeviceConnectedWhileNoBandIsReady() throws Exception {
        launch("lerato@example.com", "Lerato#77");
        drawer(R.id.nav_firmware_upgrade);
        // Lets the looper run 300 so that the dialog can appear.
        AppHost.follow(activity, () -> false, 300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Device Connected", shadowOf(dialog).getTitle().toString());
        // The dialog must leave the home screen in place rather than navigate.
        assertTrue(AppHost.shownFragment(activity) instanceof HomeFragment);
    }

    @Test
    public void signOutAsksThenSignsOutAndOpensTheAccountScreen() throws Exception {
        launch("lerato@example.com", "Lerato#77");
        drawer(R.id.nav_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to sign out?", shadowOf(dialog).getMessage().toString());
        // A user key must exist before confirming, so the empty key at the end proves sign-out
        // cleared it.
        assertFalse(new IdentityHelper(RuntimeEnvironment.getApplication()).GetUserKey().isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity = AppHost.follow(activity, () -> activity.isFinishing(), 3000);
        // Runs another 500 after the finish so that AccountActivity has started and follow has
        // moved to it.
        activity = AppHost.follow(activity, () -> false, 500);
        assertTrue(AppHost.describe(activity), activity instanceof AccountActivity);
        assertEquals("", new IdentityHelper(RuntimeEnvironment.getApplication()).GetUserKey());
    }

    @Test
    public void anActivityTheUserLeftNoLongerHandlesBroadcasts() throws Exception {
        launch("lerato@example.com", "Lerato#77");
        activity.onBackPressed();
        // Back press finishes the activity; follow waits until it is fully destroyed.
        AppHost.follow(activity, () -> activity.isDestroyed(), 3000);
        assertTrue(AppHost.describe(activity), activity.isDestroyed());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppHost.follow(activity, () -> false, 300);
        // No disconnect broadcast was recorded, so the destroyed activity's receiver no longer
        // acts on Bluetooth state changes.
        assertTrue(DeviceHost.broadcasts("ble_connectionchanged_disconnected").isEmpty());
    }
}
