package com.torredex.netstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.torredex.netstar.api.APIServicesObjects.account.Login.APILoginAction;
import com.torredex.netstar.api.APIServicesObjects.account.Login.APILoginResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.ClientAPIServices;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.extentions.security.EncryptionUtils;
import com.torredex.netstar.services.Bluetooth.BeaconService;
import com.torredex.netstar.services.DataSync.SyncData;
import com.torredex.netstar.services.Foreground.MainActivity_ForegroundService;
import com.torredex.netstar.ui.splash.SplashActivity;

import stubs.server.NetstarServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the host does: starts SplashActivity and each activity the app then starts (a CLEAR_TOP with
 * SINGLE_TOP one reaches the running activity of its class), destroys those that finish, and creates, binds,
 * starts and stops the app's services when the app asks for them.
 */
public final class AppHost {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final java.util.Set<ServiceController<? extends Service>> created = new java.util.HashSet<>();
    /** The activities started, bottom first, until they are destroyed. */
    private static final java.util.List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Robolectric queues each bound intent among the started ones: the places in that queue that are binds. */
    private static final java.util.Set<Integer> binds = new java.util.HashSet<>();
    private static int taken;

    private AppHost() {
    }

    /** Starts the server stand-in on a free port with the tests' seed and points the app's server setting at it. */
    public static NetstarServer startServer() throws IOException {
        NetstarServer server = NetstarServer.start(0, Paths.get("src/test/resources/seed.json"));
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        for (String host : new String[] {"services", "hits", "content"}) {
            System.setProperty("netstar." + host + ".url", url);
        }
        return server;
    }

    /** Signs in with keys the server stand-in issues, stored as the app's sign-in stores them. */
    public static void signIn(String email, String password) throws IOException {
        EncryptionUtils encryptionUtils = new EncryptionUtils(RuntimeEnvironment.getApplication());
        APILoginAction action = new APILoginAction();
        action.setIdentity(encryptionUtils.Layer1EncryptWithChar(email));
        action.setIdentityType(encryptionUtils.Layer1EncryptWithChar("email"));
        action.setPassword(encryptionUtils.Layer1EncryptWithChar(password));
        action.setFCMToken(encryptionUtils.Layer1EncryptWithChar("empty"));
        action.setSK(new APISecurityValues(RuntimeEnvironment.getApplication()));
        APILoginResponse login = ClientAPIServices.createService(APIServices_Methods.class, "test", RuntimeEnvironment.getApplication())
                .account_LoginUserPost(action).execute().body();
        IdentityHelper identityHelper = new IdentityHelper(RuntimeEnvironment.getApplication());
        identityHelper.UpdateUserNameValue(login.getUser().getName());
        identityHelper.UpdateUserSurnameValue(login.getUser().getSurname());
        identityHelper.UpdateUserGender(login.getUser().getGender());
        identityHelper.UpdateUserAvatar256Value(login.getUser().getAvatar256());
        identityHelper.UpdateUserAvatar512Value(login.getUser().getAvatar512());
        identityHelper.UpdateUserEmailValue(login.getUser().getEmail());
        identityHelper.UpdateUserSecretValue(login.getUserSecret());
        identityHelper.UpdateUserKeyValue(login.getUserKey());
        identityHelper.UpdateUserKeyRValue(login.getUserKeyR());
    }

    /** Starts the app and follows it until it settles; returns the activity it lands on. */
    public static Activity launch() {
        services.clear();
        created.clear();
        stack.clear();
        binds.clear();
        taken = 0;
        // bindService adds the connection just before it queues the intent: note the place that intent takes.
        ReflectionHelpers.setField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "boundServiceConnections",
                new ArrayList<ServiceConnection>() {
                    @Override
                    public boolean add(ServiceConnection connection) {
                        binds.add(taken + shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size());
                        return super.add(connection);
                    }
                });
        for (Class<? extends Service> type : java.util.List.of(SyncData.class, BeaconService.class, MainActivity_ForegroundService.class)) {
            prepare(type);
        }
        return follow(start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)), () -> false, 3000);
    }

    /** Runs the main looper until the condition holds or the time is up, starting what the app starts and destroying what finishes. */
    public static Activity follow(Activity current, BooleanSupplier until, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                end = System.currentTimeMillis() + millis;
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing()) {
                    destroy(controller);
                }
            }
            runServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return current;
    }

    private static void runServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            boolean bind = binds.remove(taken++);
            ServiceController<? extends Service> controller = services.get(started.getComponent().getClassName());
            // A bind only creates the service (its binder is set up in prepare); a start also runs onStartCommand.
            if (controller != null) {
                if (!created.contains(controller)) {
                    controller.create();
                    created.add(controller);
                }
                if (!bind) {
                    controller.withIntent(started).startCommand(0, 1);
                }
            }
        }
        Intent stopped;
        while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.get(stopped.getComponent().getClassName());
            if (controller != null && created.remove(controller)) {
                controller.destroy();
                prepare(controller.get().getClass());
            }
        }
    }

    /** The service's next instance, which binds hand its binder to: a destroyed service is created anew. */
    private static void prepare(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = Robolectric.buildService(type);
        services.put(type.getName(), controller);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), type),
                new ComponentName(RuntimeEnvironment.getApplication(), type), controller.get().onBind(null));
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        int clearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        for (int i = stack.size() - 1; i >= 0 && (intent.getFlags() & clearTop) == clearTop; i--) {
            ActivityController<? extends Activity> running = stack.get(i);
            if (running.get().getClass().getName().equals(intent.getComponent().getClassName()) && !running.get().isFinishing()) {
                // The activities above it finish (follow destroys them); it gets the intent and comes back to the front.
                for (ActivityController<? extends Activity> above : stack.subList(i + 1, stack.size())) {
                    above.get().finish();
                }
                String state = state(running);
                if (state.equals("RESUMED")) {
                    running.pause();
                }
                running.newIntent(intent);
                if (state.equals("STOPPED")) {
                    running.restart();
                }
                return running.resume().get();
            }
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
            return stack.get(stack.size() - 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes a finished activity on from where it is (tests may pause and stop one by hand) to destroyed. */
    private static void destroy(ActivityController<? extends Activity> controller) {
        String state = state(controller);
        if (state.equals("RESUMED")) {
            controller.pause();
        }
        if (!state.equals("STOPPED")) {
            controller.stop();
        }
        controller.destroy();
        stack.remove(controller);
    }

    /** The lifecycle state the controller last moved the activity to (RESUMED, PAUSED, STOPPED, ...). */
    private static String state(ActivityController<? extends Activity> controller) {
        return String.valueOf((Object) ReflectionHelpers.getField(controller, "currentState"));
    }

    /** The fragment on screen: a NavHostFragment's current destination, or the first fragment; none once destroyed. */
    public static Fragment shownFragment(Activity activity) {
        if (!(activity instanceof FragmentActivity) || activity.isDestroyed()) {
            return null;
        }
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NavHostFragment) {
                return fragment.getChildFragmentManager().getPrimaryNavigationFragment();
            }
            return fragment;
        }
        return null;
    }

    /** The activity, the fragment shown and the visible texts, one per line. */
    public static String describe(Activity activity) {
        Fragment fragment = shownFragment(activity);
        StringBuilder out = new StringBuilder("Activity: " + activity.getClass().getSimpleName() + "\nFragment: "
                + (fragment == null ? "none" : fragment.getClass().getSimpleName()) + "\n");
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
