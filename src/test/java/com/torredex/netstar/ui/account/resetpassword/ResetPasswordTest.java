/*
 * Checks the reset password flow: Login, Forgot password, then the reset request by email or
 * phone. The reply opens the reset screen, where the new password is typed twice, and then returns
 * to Login with a toast. toRequest and resetTo do the navigation, and resetTo first waits for the
 * reset screen that the request's reply opens. Other tests tap back before a reply, exercise the
 * captcha shown after three refusals, and enter new passwords that differ. The reply to a code
 * request stores it in AccountActivity_SharedViewModel, which one test reads to know the reply has
 * arrived.
 */
package com.torredex.netstar.ui.account.resetpassword;

import static com.torredex.netstar.ui.account.Screens.back;
import static com.torredex.netstar.ui.account.Screens.click;
import static com.torredex.netstar.ui.account.Screens.landOn;
import static com.torredex.netstar.ui.account.Screens.phone;
import static com.torredex.netstar.ui.account.Screens.showing;
import static com.torredex.netstar.ui.account.Screens.text;
import static com.torredex.netstar.ui.account.Screens.toLogin;
import static com.torredex.netstar.ui.account.Screens.type;
import static com.torredex.netstar.ui.account.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.torredex.netstar.AppHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.account.AccountActivity;
import com.torredex.netstar.ui.account.AccountActivity_SharedViewModel;
import com.torredex.netstar.ui.account.WithServer;
import com.torredex.netstar.ui.account.forgotpassword.ForgotPasswordFragment;
import com.torredex.netstar.ui.account.login.LoginFragment;
import com.torredex.netstar.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reset password: request a code by email or phone, type the new password twice, back on Login. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends WithServer {

    /** Login → Forgot password → Reset password request. */
    private Activity toRequest() {
        // Waits for each fragment in turn, so every click lands on the screen it was meant for.
        Activity a = toLogin();
        click(a, R.id.tvForgotPasswordLink);
        showing(a, ForgotPasswordFragment.class);
        click(a, R.id.tvResetPasswordLink);
        return showing(a, ResetPasswordRequestFragment.class);
    }

    /**
     * Waits for ResetPasswordFragment, which the request's reply opens, before typing the two
     * passwords.
     */
    private void resetTo(Activity a, String password, String confirmation) {
        showing(a, ResetPasswordFragment.class);
        type(a, R.id.txtNewPassword, password);
        type(a, R.id.txtNewPasswordConfirm, confirmation);
        click(a, R.id.btnResetPasswordPost);
    }

    @Test
    public void resetsByEmailAndTheNewPasswordSignsIn() {
        Activity a = toRequest();
        type(a, R.id.txtEmail, "ayanda@example.com");
        click(a, R.id.btnResetPasswordRequestPost);
        // The same password twice, so the reset is accepted.
        resetTo(a, "Fresh#2026", "Fresh#2026");
        showing(a, LoginFragment.class);
        assertEquals("The password of ayanda@example.com has been reset, you can sign in now.", ShadowToast.getTextOfLatestToast());

        // Signing in with the new password shows it replaced the old one on the server.
        type(a, R.id.txtEmail, "ayanda@example.com");
        type(a, R.id.txtPassword, "Fresh#2026");
        click(a, R.id.btnLoginPost);
        // The drawer activity replaces a once sign-in succeeds.
        a = landOn(a, MainActivity.class);
        assertTrue(AppHost.describe(a), a instanceof MainActivity);
    }

    @Test
    public void resetsByPhone() {
        Activity a = toRequest();
        phone(a, "ZA", "821272712");
        click(a, R.id.btnResetPasswordRequestPost);
        resetTo(a, "Fresh#2026", "Fresh#2026");
        showing(a, LoginFragment.class);
        assertTrue(AppHost.shownFragment(a) instanceof LoginFragment);
        assertEquals("The password of ayanda@example.com has been reset, you can sign in now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeAfterTheUserWentBackLeavesForgotPasswordShown() {
        Activity a = toRequest();
        type(a, R.id.txtEmail, "ayanda@example.com");
        click(a, R.id.btnResetPasswordRequestPost);
        // Back goes to Forgot password before the code reply comes in.
        back(a);
        // The reply stores the code for the reset screen, then would open it.
        AccountActivity_SharedViewModel shared = ViewModelProviders.of((AccountActivity) a).get(AccountActivity_SharedViewModel.class);
        // The shared view model's reset value becomes non-null when the reply stores the code,
        // which is the signal that the reply was handled.
        AppHost.follow(a, () -> shared.get_resetPasswordFragmentViewModel().getValue() != null, 10000);
        assertTrue(shared.get_resetPasswordFragmentViewModel().getValue() != null);
        // After going back, the reply must not open the reset screen over Forgot password.
        assertTrue(AppHost.describe(a), AppHost.shownFragment(a) instanceof ForgotPasswordFragment);
    }

    @Test
    public void aResetAfterTheUserWentBackOnlyShowsItsMessage() {
        Activity a = toRequest();
        type(a, R.id.txtEmail, "ayanda@example.com");
        click(a, R.id.btnResetPasswordRequestPost);
        resetTo(a, "Fresh#2026", "Fresh#2026");
        // Back from the reset screen lands on the request screen, before the reset reply arrives.
        back(a);
        AppHost.follow(a, () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("The password of ayanda@example.com has been reset, you can sign in now.", ShadowToast.getTextOfLatestToast());
        // The late reply only shows its toast and leaves the request screen shown.
        assertTrue(AppHost.shownFragment(a) instanceof ResetPasswordRequestFragment);
    }

    /** After three refusals the captcha box shows; ticking it and then unticking it leaves the form usable. */
    @Test
    public void untickingTheCaptchaLeavesTheFormUsable() {
        Activity a = toRequest();
        // Three refused requests for an unknown email make the captcha box appear.
        for (int i = 0; i < 3; i++) {
            type(a, R.id.txtEmail, "nobody@example.com");
            click(a, R.id.btnResetPasswordRequestPost);
            // Waits until the button is enabled again, so each refusal is handled before the next
            // request.
            AppHost.follow(a, () -> view(a, R.id.btnResetPasswordRequestPost).isEnabled(), 10000);
        }
        // Ticking the captcha disables the post button.
        click(a, R.id.chkReCaptcha);
        assertFalse(view(a, R.id.btnResetPasswordRequestPost).isEnabled());
        // Unticking re-enables both the button and the email field.
        click(a, R.id.chkReCaptcha);
        assertTrue(view(a, R.id.btnResetPasswordRequestPost).isEnabled());
        assertTrue(view(a, R.id.txtEmail).isEnabled());
    }

    @Test
    public void newPasswordsThatDifferAreRefused() {
        Activity a = toRequest();
        type(a, R.id.txtEmail, "lerato@example.com");
        click(a, R.id.btnResetPasswordRequestPost);
        // The confirmation differs from the new password, so the reset is refused on the screen
        // itself.
        resetTo(a, "Fresh#2026", "Fresh#2062");
        // Runs for 300 ms so the validation has run.
        AppHost.follow(a, () -> false, 300);
        assertTrue(AppHost.shownFragment(a) instanceof ResetPasswordFragment);
        assertEquals(View.VISIBLE, view(a, R.id.tvNewPasswordConfirmError).getVisibility());
        assertEquals("New Password and Confirm new Password does not match, please make sure that they are both correct",
                text(a, R.id.tvNewPasswordConfirmError));
        // The button stays enabled so the user can correct the confirmation.
        assertTrue(view(a, R.id.btnResetPasswordPost).isEnabled());
    }
}
