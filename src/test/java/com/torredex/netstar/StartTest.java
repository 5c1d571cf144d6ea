package com.torredex.netstar;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torredex.netstar.ui.account.AccountActivity;
import com.torredex.netstar.ui.account.welcome.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the host launches SplashActivity; with no stored sign-in the app lands on Welcome. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheWelcomeScreen() {
        Activity landed = AppHost.launch();
        System.out.println(AppHost.describe(landed));
        assertTrue(landed instanceof AccountActivity);
        assertTrue(AppHost.shownFragment(landed) instanceof WelcomeFragment);
    }
}
