/*
 * Signs in through AppHost, launches the app and checks which screen the splash step lands on. In
 * one case the server keeps running; in the other it is replaced before launch. The refused case
 * also reads the stored identity back to show the sign-in was cleared.
 */
package com.torredex.netstar.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torredex.netstar.AppHost;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.ui.account.AccountActivity;
import com.torredex.netstar.ui.account.WithServer;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash decision on a stored sign-in: the server accepts it → MainActivity; refuses it → signed out, AccountActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends WithServer {

    @Test
    public void anAcceptedSignInOpensMain() throws Exception {
        AppHost.signIn("ayanda@example.com", "Band#2025");
        Activity landed = AppHost.launch();
        assertTrue(AppHost.describe(landed), landed instanceof MainActivity);
        assertTrue(AppHost.shownFragment(landed) instanceof HomeFragment);
    }

    @Test
    public void aRefusedSignInSignsOut() throws Exception {
        AppHost.signIn("ayanda@example.com", "Band#2025");
        server.stop();
        // The replacement happens after signIn, so the app holds a key the running server never
        // issued.
        server = AppHost.startServer();  // a new server knows none of the old keys
        Activity landed = AppHost.launch();
        assertTrue(AppHost.describe(landed), landed instanceof AccountActivity);
        // A new IdentityHelper reads the persisted values, so the empty strings show the stored
        // key and name were cleared, not just hidden from the screen.
        IdentityHelper identity = new IdentityHelper(RuntimeEnvironment.getApplication());
        assertEquals("", identity.GetUserKey());
        assertEquals("", identity.GetUserName());
    }
}
