/*
 * Checks the Resend confirmation email screen opened from Login. A request for an unconfirmed
 * account shows the server's message as a toast and returns to Login. If the user taps back before
 * the reply arrives, the reply still shows its toast and leaves Login in place. toResendFor does
 * the navigation and typing, and each test waits with showing or follow because the reply is
 * asynchronous.
 */
package com.torredex.netstar.ui.account.resendconfirmationemail;

import static com.torredex.netstar.ui.account.Screens.back;
import static com.torredex.netstar.ui.account.Screens.click;
import static com.torredex.netstar.ui.account.Screens.showing;
import static com.torredex.netstar.ui.account.Screens.toLogin;
import static com.torredex.netstar.ui.account.Screens.type;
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

/** Resend confirmation email, reached by the link beside "Forgot password?": the server's message, back to Login. */
@RunWith(RobolectricTestRunner.class)
public class ResendConfirmationEmailRequestFragmentTest extends WithServer {

    /** Login → Resend confirmation email, with the email typed. */
    private Activity toResendFor(String email) {
        // Starts signed out on Login, then follows the resend link and waits until its fragment
        // shows before typing.
        Activity a = toLogin();
        click(a, R.id.tvGoToResendConfirmationEmailLink);
        showing(a, ResendConfirmationEmailRequestFragment.class);
        type(a, R.id.txtEmail, email);
        return a;
    }

    @Test
    public void resendsTheConfirmationEmail() {
        Activity a = toResendFor("pieter@example.com");
        click(a, R.id.btnResendConfirmationEmailPost);
        // Waits for the reply, which leads back to Login.
        showing(a, LoginFragment.class);
        assertTrue(AppHost.shownFragment(a) instanceof LoginFragment);
        assertEquals("A confirmation email was sent to pieter@example.com.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyAfterTheUserWentBackOnlyShowsItsMessage() {
        Activity a = toResendFor("pieter@example.com");
        click(a, R.id.btnResendConfirmationEmailPost);
        // Back leaves the screen at once, before the reply.
        back(a);
        // Polls until the late reply shows its toast.
        AppHost.follow(a, () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("A confirmation email was sent to pieter@example.com.", ShadowToast.getTextOfLatestToast());
        // The late reply does not move the app away from Login.
        assertTrue(AppHost.shownFragment(a) instanceof LoginFragment);
    }
}
