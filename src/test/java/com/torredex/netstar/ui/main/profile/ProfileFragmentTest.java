package com.torredex.netstar.ui.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.navigation.NavigationView;
import com.torredex.netstar.AppHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.MainActivity_SharedViewModel;
import com.torredex.netstar.ui.main.home.HomeFragment;
import com.torredex.netstar.ui.main.profile.changeemail.Profile_ChangeEmailFragment;
import com.torredex.netstar.ui.main.profile.changepassword.Profile_ChangePasswordFragment;
import com.torredex.netstar.ui.main.profile.manageid.Profile_ManageIDFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubs.server.NetstarServer;

/** Profile and its three sub-screens, signed in as lerato (ID number 9001010089083) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private NetstarServer server;
    /**
     * Reassigned from follow's return value in setup and to a newly built activity in the restore
     * test; every helper reads whichever instance is current.
     */
    private Activity activity;

    @Before
    public void openProfile() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn("lerato@example.com", "Lerato#77");
        activity = AppHost.launch();
        // The activity returned by follow is the one the rest of the test works with.
        activity = AppHost.follow(activity, () -> AppHost.shownFragment(activity) instanceof HomeFragment, 5000);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        awaitProfile();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A Profile whose content layout is still hidden does not count; the wait needs both the
     * fragment and the visible content, for up to five seconds.
     */
    private void awaitProfile() {
        AppHost.follow(activity, () -> AppHost.shownFragment(activity) instanceof ProfileFragment
                && activity.findViewById(R.id.layout_pagecontent).getVisibility() == View.VISIBLE, 5000);
        assertTrue(AppHost.describe(activity), AppHost.shownFragment(activity) instanceof ProfileFragment);
    }

    /**
     * Waits up to three seconds for an instance of the given fragment class, then asserts it, so a
     * timeout fails with the screen description.
     */
    private void open(int button, Class<? extends Fragment> screen) {
        tap(button);
        AppHost.follow(activity, () -> screen.isInstance(AppHost.shownFragment(activity)), 3000);
        assertTrue(AppHost.describe(activity), screen.isInstance(AppHost.shownFragment(activity)));
    }

    /**
     * setText sets the field the way typing would, and the password-length test reads the
     * indicator that follows it.
     */
    private void type(int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    /**
     * After each click the loop runs for 300 ms with a condition that never holds, giving click
     * handlers and posted work time to run.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        AppHost.follow(activity, () -> false, 300);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the profile model through the activity-scoped shared view model; each getValue in the
     * chain must already hold a value.
     */
    private ProfileFragment_CustomModel sharedProfile() {
        return ViewModelProviders.of((MainActivity) activity).get(MainActivity_SharedViewModel.class)
                .get_profileFragmentViewModel().getValue().get_profileFragmentCustomModel().getValue();
    }

    @Test
    public void showsTheDetailsAndSharesThem() {
        assertEquals("Lerato", text(R.id.tvProfileName));
        assertEquals("Mokoena", text(R.id.tvProfileSurname));
        assertEquals("lerato@example.com", text(R.id.tvProfileEmail));
        // The fixture account has no phone number, so the label is empty.
        assertEquals("", text(R.id.tvProfilePhoneNumber));
        assertEquals("9001010089083", text(R.id.tvProfileIDNumber));
        // The profile view model taken from the activity must be the very instance the shared view
        // model holds, so both places see one model.
        assertSame(ViewModelProviders.of((MainActivity) activity).get(ProfileFragment_ViewModel.class),
                ViewModelProviders.of((MainActivity) activity).get(MainActivity_SharedViewModel.class).get_profileFragmentViewModel().getValue());
    }

    @Test
    public void changesTheEmailAndRefusesOneOfTheWrongForm() {
        open(R.id.btnProfileChangeEmail, Profile_ChangeEmailFragment.class);
        type(R.id.txtNewEmail, "lerato.at.example.com");
        tap(R.id.btnChangeEmailPost);
        // A malformed address keeps the user on the change-email screen and shows the format
        // error.
        assertEquals("Invalid email format, example someone@email.com", text(R.id.tvNewEmailError));
        assertTrue(AppHost.shownFragment(activity) instanceof Profile_ChangeEmailFragment);

        type(R.id.txtNewEmail, "lerato.m@example.com");
        tap(R.id.btnChangeEmailPost);
        awaitProfile();
        // A valid address returns to Profile with a toast, and the shared model marks a pending
        // email change rather than showing the new address at once.
        assertEquals("A confirmation link was sent to lerato.m@example.com, your email changes once it is confirmed.", ShadowToast.getTextOfLatestToast());
        assertTrue(sharedProfile().getUserProfileDetails().AccountDetails.getPendingEmailChangeRequest());
    }

    @Test
    public void changesThePasswordAndRefusesAWrongCurrentOne() throws Exception {
        open(R.id.btnProfileChangePassword, Profile_ChangePasswordFragment.class);
        type(R.id.txtOldPassword, "Wrong#77");
        type(R.id.txtNewPassword, "Lerato#78");
        type(R.id.txtConfirmNewPassword, "Lerato#78");
        tap(R.id.btnChangePasswordPost);
        // The button is enabled again once the rejected request has finished, so the toast is
        // ready to read.
        AppHost.follow(activity, () -> activity.findViewById(R.id.btnChangePasswordPost).isEnabled(), 3000);
        assertEquals("The current password is not correct.", ShadowToast.getTextOfLatestToast());
        // After the failure the button shows its normal label again.
        assertEquals("Change Password", text(R.id.btnChangePasswordPost));
        assertTrue(AppHost.shownFragment(activity) instanceof Profile_ChangePasswordFragment);

        type(R.id.txtOldPassword, "Lerato#77");
        tap(R.id.btnChangePasswordPost);
        awaitProfile();
        assertEquals("The password of lerato@example.com has been changed.", ShadowToast.getTextOfLatestToast());
        // Signing in with the new password at the end shows that the change reached the server.
        AppHost.signIn("lerato@example.com", "Lerato#78");
    }

    @Test
    public void countsEveryCharacterOfTheNewPasswordTowardsItsLength() {
        open(R.id.btnProfileChangePassword, Profile_ChangePasswordFragment.class);
        // This seven-character password contains a symbol, and the test expects the length row's
        // indicator to show the check icon for it.
        type(R.id.txtNewPassword, "Ab1#cd2");
        Drawable mark = ((TextView) activity.findViewById(R.id.tvHasRequiredLength)).getCompoundDrawables()[0];
        // Compares the resource the left compound drawable was created from with the check icon.
        assertEquals(R.drawable.ic_check_black_24dp, shadowOf(mark).getCreatedFromResId());
    }

    @Test
    public void setsAValidIdNumberAndRefusesAnInvalidOne() {
        open(R.id.btnProfileManageID, Profile_ManageIDFragment.class);
        // The field starts with the account's current ID number.
        assertEquals("9001010089083", text(R.id.txtIDNumber));
        type(R.id.txtIDNumber, "9001010089084");
        tap(R.id.btnSetIDNumberPost);
        // A wrong check digit is reported and the button stays enabled for another attempt.
        assertEquals("ID number not authentic - check digit is not valid.", text(R.id.tvIDNumberError));
        assertTrue(activity.findViewById(R.id.btnSetIDNumberPost).isEnabled());
        type(R.id.txtIDNumber, "9013010089088");   // month 13, right check digit
        tap(R.id.btnSetIDNumberPost);
        assertEquals("ID number not authentic - date part not valid.", text(R.id.tvIDNumberError));

        // A valid number returns to Profile with a toast, and Profile then shows the new number.
        type(R.id.txtIDNumber, "8506155123084");
        tap(R.id.btnSetIDNumberPost);
        awaitProfile();
        assertEquals("The ID number 8506155123084 was set on your account.", ShadowToast.getTextOfLatestToast());
        assertEquals("8506155123084", text(R.id.tvProfileIDNumber));
    }

    @Test
    public void removesTheIdNumber() {
        open(R.id.btnProfileManageID, Profile_ManageIDFragment.class);
        // Removing returns to Profile with the number empty; on reopening, the input is blank and
        // the remove button is hidden.
        tap(R.id.btnRemoveIDNumberPost);
        awaitProfile();
        assertEquals("The ID number was removed from your account.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.tvProfileIDNumber));

        open(R.id.btnProfileManageID, Profile_ManageIDFragment.class);
        assertEquals("", text(R.id.txtIDNumber));
        assertFalse(activity.findViewById(R.id.btnRemoveIDNumberPost).isShown());
    }

    /** Taps the button while the services setting is no URL, so the request cannot be built: the button comes back. */
    private void tapWithoutAService(int button, String label) {
        // The old value is put back before any assertion runs, so a failing assertion cannot leave
        // the bad URL in place for later tests.
        String url = System.getProperty("netstar.services.url");
        System.setProperty("netstar.services.url", "no services url");
        tap(button);
        // Waits until the button shows its label again, which happens after the failed attempt.
        AppHost.follow(activity, () -> label.equals(text(button)), 3000);
        System.setProperty("netstar.services.url", url);
        assertEquals("Failed to execute", ShadowToast.getTextOfLatestToast());
        assertEquals(label, text(button));
        assertTrue(activity.findViewById(button).isEnabled());
    }

    @Test
    public void aRequestThatCannotBeBuiltGivesTheButtonBack() {
        open(R.id.btnProfileChangeEmail, Profile_ChangeEmailFragment.class);
        type(R.id.txtNewEmail, "lerato.m@example.com");
        // Each of the four buttons on the three sub-screens is tried in turn, and back leaves each
        // sub-screen before the next one opens.
        tapWithoutAService(R.id.btnChangeEmailPost, "Change Email");
        activity.onBackPressed();
        awaitProfile();

        open(R.id.btnProfileChangePassword, Profile_ChangePasswordFragment.class);
        type(R.id.txtOldPassword, "Lerato#77");
        type(R.id.txtNewPassword, "Lerato#78");
        type(R.id.txtConfirmNewPassword, "Lerato#78");
        tapWithoutAService(R.id.btnChangePasswordPost, "Change Password");
        activity.onBackPressed();
        awaitProfile();

        open(R.id.btnProfileManageID, Profile_ManageIDFragment.class);
        tapWithoutAService(R.id.btnSetIDNumberPost, "Set ID Number");
        tapWithoutAService(R.id.btnRemoveIDNumberPost, "Remove ID Number");
    }

    @Test
    public void aPasswordChangeAnsweredWithoutABodyDoesNotCrash() throws Exception {
        open(R.id.btnProfileChangePassword, Profile_ChangePasswordFragment.class);
        // A one-element array lets the handler lambda read the code the test changes later.
        int[] code = {300};
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer bodiless = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bodiless.createContext("/", exchange -> {
            // A length of -1 sends the headers with no body; only the change-password path gets
            // the chosen code, and every other path gets 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("ChangePasswordPost") ? code[0] : 404, -1);
            exchange.close();
        });
        bodiless.start();
        // From here on, requests go to this local server.
        System.setProperty("netstar.services.url", "http://127.0.0.1:" + bodiless.getAddress().getPort() + "/");
        try {
            type(R.id.txtOldPassword, "Lerato#77");
            type(R.id.txtNewPassword, "Lerato#78");
            type(R.id.txtConfirmNewPassword, "Lerato#78");
            tap(R.id.btnChangePasswordPost);
            AppHost.follow(activity, () -> activity.findViewById(R.id.btnChangePasswordPost).isEnabled(), 3000);
            // A 300 answer with no body gives the generic failure toast and leaves the
            // change-password screen open.
            assertEquals("Something went wrong while trying to request password change, please try again later...", ShadowToast.getTextOfLatestToast());
            assertTrue(AppHost.shownFragment(activity) instanceof Profile_ChangePasswordFragment);

            // With a 204 answer and no body, the same tap must succeed and return to Profile.
            code[0] = 204;
            tap(R.id.btnChangePasswordPost);
            AppHost.follow(activity, () -> AppHost.shownFragment(activity) instanceof ProfileFragment, 3000);
            assertTrue(AppHost.describe(activity), AppHost.shownFragment(activity) instanceof ProfileFragment);
        } finally {
            // Stopped in finally so the server shuts down even when an assertion fails.
            bodiless.stop(0);
        }
    }

    @Test
    public void manageIdRestoredWithoutTheProfileShowsTheErrorPage() {
        open(R.id.btnProfileManageID, Profile_ManageIDFragment.class);
        Bundle state = new Bundle();
        // Saves the manage-ID screen's state the way the system does before ending a background
        // process.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        // The process was ended in the background: a new activity, with no view models yet, restores the screen.
        activity = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup(state).get();
        AppHost.follow(activity, () -> false, 300);
        // The rebuilt activity restores the manage-ID fragment from saved state, and that fragment
        // must show its error layout while the content layout stays hidden.
        assertTrue(AppHost.describe(activity), AppHost.shownFragment(activity) instanceof Profile_ManageIDFragment);
        assertTrue(activity.findViewById(R.id.layout_pageerror).isShown());
        assertFalse(activity.findViewById(R.id.layout_pagecontent).isShown());
    }
}
