/*
 * Checks how FirebaseService handles new tokens and incoming messages. The tests call onNewToken
 * and onMessageReceived directly on a service built by Robolectric. Token tests read the server's
 * state for EMAIL, where a posted token shows as "fcm <token>" and none as "fcm null". Message
 * tests inspect what the shadow NotificationManager received. A fresh server is started before
 * each test, but signing in is left to the tests that need it.
 */
package com.torredex.netstar.services.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.torredex.netstar.AppHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.account.Screens;
import com.torredex.netstar.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.NetstarServer;

/** Firebase's token refreshes and messages, delivered to FirebaseService as the host delivers them. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    /**
     * The account whose server state shows the posted FCM token.
     */
    private static final String EMAIL = "ayanda@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private NetstarServer server;

    /**
     * Only starts the server. Each token test chooses for itself whether a user is signed in.
     */
    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new token is stored and, with a user signed in, posted with UpdateFCMTokenPost. */
    @Test
    public void newTokenIsStoredAndPostedWhenSignedIn() throws Exception {
        AppHost.signIn(EMAIL, "Band#2025");
        // create() runs the service's onCreate before the token arrives, as the platform would.
        Robolectric.buildService(FirebaseService.class).create().get().onNewToken("fcm-token-2025");
        assertEquals("fcm-token-2025", FirebaseService.getStoredToken(app));
        // The post happens in the background, so the test polls the server state for up to ten
        // seconds.
        AppHost.follow(null, () -> server.state(EMAIL).contains("fcm fcm-token-2025"), 10000);
        // Passing the state as the message prints it if the assertion fails.
        assertTrue(server.state(EMAIL), server.state(EMAIL).contains("fcm fcm-token-2025"));
    }

    /** A token that arrives signed out is only stored; signing in on the Login screen sends it. */
    @Test
    public void signInSendsTheStoredToken() {
        Robolectric.buildService(FirebaseService.class).create().get().onNewToken("fcm-token-signed-out");
        // Runs the app for a second so a post, if one were made, would have reached the server.
        AppHost.follow(null, () -> false, 1000);
        // "fcm null" shows that no token has been sent for this account yet.
        assertTrue(server.state(EMAIL).contains("fcm null"));
        Activity login = Screens.toLogin();
        Screens.type(login, R.id.txtEmail, EMAIL);
        Screens.type(login, R.id.txtPassword, "Band#2025");
        Screens.click(login, R.id.btnLoginPost);
        // landOn polls for up to ten seconds until MainActivity shows.
        assertTrue(Screens.landOn(login, MainActivity.class) instanceof MainActivity);
        // Sign-in has to read the stored token and send it, since onNewToken sent nothing.
        assertTrue(server.state(EMAIL), server.state(EMAIL).contains("fcm fcm-token-signed-out"));
    }

    /** An incoming notification message shows a notification on the channel FirebaseService creates. */
    @Test
    public void incomingMessageShowsNotification() {
        // The gcm.n data keys give the built RemoteMessage a notification payload carrying this
        // title and body.
        RemoteMessage message = new RemoteMessage.Builder("netstar@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Risk level").addData("gcm.n.body", "Your risk level is low.").build();
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(message);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The service posts its notification with id 0, which is where the shadow looks it up.
        Notification shown = shadowOf(manager).getNotification(0);
        // The channel has to exist for the notification to show on current Android versions.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertEquals("Risk level", shadowOf(shown).getContentTitle().toString());
        assertEquals("Your risk level is low.", shadowOf(shown).getContentText().toString());
    }

    /** A data-only message (no notification payload) is taken without showing anything. */
    @Test
    public void dataOnlyMessageShowsNothing() {
        // Only a custom data key, with no gcm.n keys, so the message has no notification payload.
        RemoteMessage message = new RemoteMessage.Builder("netstar@fcm.googleapis.com").addData("risk", "low").build();
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(message);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
