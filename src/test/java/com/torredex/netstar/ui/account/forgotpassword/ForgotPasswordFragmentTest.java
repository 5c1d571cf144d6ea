/*
 * Checks the Forgot password screen reached from Login. A request by email or by phone shows the
 * server's message as a toast and returns to Login, and an unknown identity shows the server's
 * popup and leaves the form usable. Each test goes through toForgotPassword and waits with showing
 * or follow, because replies arrive asynchronously. One test taps back right after posting, to
 * check that a late reply shows only its message.
 */
package com.torredex.netstar.ui.account.forgotpassword;

import static com.torredex.netstar.ui.account.Screens.back;
import static com.torredex.netstar.ui.account.Screens.click;
import static com.torredex.netstar.ui.account.Screens.phone;
import static com.torredex.netstar.ui.account.Screens.popup;
import static com.torredex.netstar.ui.account.Screens.showing;
import static com.torredex.netstar.ui.account.Screens.toLogin;
import static com.torredex.netstar.ui.account.Screens.type;
import static com.torredex.netstar.ui.account.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torredex.netstar.AppHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.account.WithServer;
import com.torredex.netstar.ui.account.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgot password from Login, by email (the tab shown first) or phone: the server's message, back to Login. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordFragmentTest extends WithServer {

    /**
     * Waits until ForgotPasswordFragment is actually shown before returning, so the next view
     * lookups find its views.
     */
    private Activity toForgotPassword() {
        Activity a = toLogin();
        click(a, R.id.tvForgotPasswordLink);
        return showing(a, ForgotPasswordFragment.class);
    }

    @Test
    public void recoversByEmail() {
        Activity a = toForgotPassword();
        type(a, R.id.txtEmail, "ayanda@example.com");
        click(a, R.id.btnForgotPasswordPost);
        // Waits for the reply, which moves the app back to Login.
        showing(a, LoginFragment.class);
        assertTrue(AppHost.shownFragment(a) instanceof LoginFragment);
        assertEquals("A password reset code was sent to ayanda@example.com.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoversByPhone() {
        Activity a = toForgotPassword();
        // The phone number belongs to the same account, so the toast names that account's email.
        phone(a, "ZA", "821272712");
        click(a, R.id.btnForgotPasswordPost);
        showing(a, LoginFragment.class);
        assertTrue(AppHost.shownFragment(a) instanceof LoginFragment);
        assertEquals("A password reset code was sent to ayanda@example.com.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyAfterTheUserWentBackOnlyShowsItsMessage() {
        Activity a = toForgotPassword();
        type(a, R.id.txtEmail, "ayanda@example.com");
        click(a, R.id.btnForgotPasswordPost);
        // Back returns to Login at once, before the reply is handled.
        back(a);
        // The reply still arrives, and its toast is the only sign that it was handled.
        AppHost.follow(a, () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("A password reset code was sent to ayanda@example.com.", ShadowToast.getTextOfLatestToast());
        // The late reply must not change the shown screen.
        assertTrue(AppHost.shownFragment(a) instanceof LoginFragment);
    }

    @Test
    public void anUnknownIdentityShowsTheServersPopup() {
        Activity a = toForgotPassword();
        type(a, R.id.txtEmail, "nobody@example.com");
        click(a, R.id.btnForgotPasswordPost);
        // Waits for the popup because the refusal arrives asynchronously.
        AppHost.follow(a, () -> popup() != null, 10000);
        assertEquals("No account was found for nobody@example.com.", popup());
        assertTrue(AppHost.shownFragment(a) instanceof ForgotPasswordFragment);
        // The post button is enabled again after the refusal, so the user can retry.
        assertTrue(view(a, R.id.btnForgotPasswordPost).isEnabled());
    }
}
