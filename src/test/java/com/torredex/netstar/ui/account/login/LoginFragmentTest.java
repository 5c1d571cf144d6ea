/*
 * Checks signing in from Welcome through Login with an email or a phone number.
 * assertSignedInAsAyanda checks the result: MainActivity shown, the three keys from IdentityHelper
 * non-empty, and the account's name and email in the drawer header. Other tests cover the server's
 * refusals, a request that cannot be built because the activity's request headers are null, and
 * field validation, each leaving the form usable. Every test starts from Screens.toLogin against a
 * fresh server.
 */
package com.torredex.netstar.ui.account.login;

import static com.torredex.netstar.ui.account.Screens.click;
import static com.torredex.netstar.ui.account.Screens.landOn;
import static com.torredex.netstar.ui.account.Screens.phone;
import static com.torredex.netstar.ui.account.Screens.popup;
import static com.torredex.netstar.ui.account.Screens.text;
import static com.torredex.netstar.ui.account.Screens.toLogin;
import static com.torredex.netstar.ui.account.Screens.type;
import static com.torredex.netstar.ui.account.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.torredex.netstar.AppHost;
import com.torredex.netstar.R;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.ui.account.AccountActivity;
import com.torredex.netstar.ui.account.WithServer;
import com.torredex.netstar.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in from Welcome → Login with an email or a phone number, and the refusals the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends WithServer {

    /** The app is on MainActivity with the keys stored and the user in the drawer header. */
    private void assertSignedInAsAyanda(Activity a) {
        // Sign-in ends on a different activity, so the returned one replaces a.
        a = landOn(a, MainActivity.class);
        // describe gives the failure message if the app did not reach MainActivity.
        assertTrue(AppHost.describe(a), a instanceof MainActivity);
        IdentityHelper identity = new IdentityHelper(RuntimeEnvironment.getApplication());
        assertFalse(identity.GetUserKey().isEmpty());
        assertFalse(identity.GetUserKeyR().isEmpty());
        assertFalse(identity.GetUserSecret().isEmpty());
        // The header is the first header view of the drawer's NavigationView.
        View header = ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ayanda Khumalo", ((TextView) header.findViewById(R.id.tvNavUserName)).getText().toString());
        assertEquals("ayanda@example.com", ((TextView) header.findViewById(R.id.tvNavUserEmail)).getText().toString());
    }

    @Test
    public void signsInWithAnEmail() {
        Activity a = toLogin();
        // Typed with a capital first letter while the header later shows it in lowercase, so the
        // letter case must not block sign-in.
        type(a, R.id.txtEmail, "Ayanda@example.com");
        type(a, R.id.txtPassword, "Band#2025");
        click(a, R.id.btnLoginPost);
        assertSignedInAsAyanda(a);
    }

    /** +27 82 127 2712: the dial code "27" is also inside the number, which must reach the server whole. */
    @Test
    public void signsInWithAPhoneNumber() {
        Activity a = toLogin();
        // Picks the ZA country and types the national number.
        phone(a, "ZA", "821272712");
        type(a, R.id.txtPassword, "Band#2025");
        click(a, R.id.btnLoginPost);
        assertSignedInAsAyanda(a);
    }

    @Test
    public void showsTheServersRefusalAndStaysUsable() {
        Activity a = toLogin();
        type(a, R.id.txtEmail, "ayanda@example.com");
        type(a, R.id.txtPassword, "wrong");
        click(a, R.id.btnLoginPost);
        // Waits because the refusal comes back asynchronously.
        AppHost.follow(a, () -> popup() != null, 10000);
        assertEquals("The password is not correct.", popup());
        // After a refusal the button is re-enabled and its label goes back to "Sign In".
        assertTrue(view(a, R.id.btnLoginPost).isEnabled());
        assertEquals("Sign In", text(a, R.id.btnLoginPost));

        // A second account whose email is unconfirmed, tried on the same screen.
        type(a, R.id.txtEmail, "pieter@example.com");
        type(a, R.id.txtPassword, "Unconfirmed#1");
        click(a, R.id.btnLoginPost);
        // Waits for this exact text, because the popup from the first refusal can still be the
        // latest one.
        AppHost.follow(a, () -> "The email address has not been verified yet.".equals(popup()), 10000);
        assertEquals("The email address has not been verified yet.", popup());
        // Neither refusal stored a user key.
        assertTrue(new IdentityHelper(RuntimeEnvironment.getApplication()).GetUserKey().isEmpty());
    }

    /** A request that cannot be set up (no request headers) is counted as a failed attempt; the form is usable again. */
    @Test
    public void aRequestThatCannotBeSetUpLeavesTheFormUsable() {
        Activity a = toLogin();
        ((AccountActivity) a).apiRequestHeaders = null;
        type(a, R.id.txtEmail, "ayanda@example.com");
        type(a, R.id.txtPassword, "Band#2025");
        click(a, R.id.btnLoginPost);
        // The "Failed to execute" toast marks the failed attempt.
        AppHost.follow(a, () -> "Failed to execute".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Runs a little longer so that re-enabling the button, which may follow the toast, has
        // happened.
        AppHost.follow(a, () -> false, 300);
        assertTrue(view(a, R.id.btnLoginPost).isEnabled());
        assertEquals("Sign In", text(a, R.id.btnLoginPost));
    }

    @Test
    public void anEmptyFieldShowsItsErrorText() {
        Activity a = toLogin();
        // A partial email shows its format error while typing, before any post.
        type(a, R.id.txtEmail, "ayanda@");
        assertEquals("Invalid email format, example someone@email.com", text(a, R.id.tvEmailError));
        type(a, R.id.txtEmail, "ayanda@example.com");
        // Posting with the password left empty.
        click(a, R.id.btnLoginPost);
        // Runs the app for 300 ms so the validation result is shown.
        AppHost.follow(a, () -> false, 300);
        assertEquals(View.VISIBLE, view(a, R.id.tvPasswordError).getVisibility());
        assertEquals("Provide your password value", text(a, R.id.tvPasswordError));
        // The email error goes away once the email is valid, leaving only the password error.
        assertEquals(View.GONE, view(a, R.id.tvEmailError).getVisibility());
        assertTrue(view(a, R.id.btnLoginPost).isEnabled());
        assertTrue(AppHost.shownFragment(a) instanceof LoginFragment);
    }
}
