package com.torredex.netstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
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
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the host does: starts SplashActivity and each activity the app then starts, and
 * creates, binds, starts and stops the app's services when the app asks for them.
 */
public final class AppHost {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final java.util.Set<ServiceController<? extends Service>> created = new java.util.HashSet<>();

    static {
        // On a phone Retrofit delivers enqueue callbacks on the main thread; it picks that platform
        // from java.vm.name when its Platform class initialises, so the name is the phone's then.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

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
        for (Class<? extends Service> type : java.util.List.of(SyncData.class, BeaconService.class, MainActivity_ForegroundService.class)) {
            ServiceController<? extends Service> controller = Robolectric.buildService(type);
            services.put(type.getName(), controller);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(RuntimeEnvironment.getApplication(), type),
                    new ComponentName(RuntimeEnvironment.getApplication(), type), controller.get().onBind(null));
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return follow(activity, () -> false, 3000);
    }

    /** Runs the main looper until the condition holds or the time is up, starting what the app starts. */
    public static Activity follow(Activity current, BooleanSupplier until, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                end = System.currentTimeMillis() + millis;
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
            ServiceController<? extends Service> controller = services.get(started.getComponent().getClassName());
            if (controller != null) {
                if (!created.contains(controller)) {
                    controller.create();
                    created.add(controller);
                }
                controller.withIntent(started).startCommand(0, 1);
            }
        }
        Intent stopped;
        while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.get(stopped.getComponent().getClassName());
            if (controller != null && created.remove(controller)) {
                controller.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fragment on screen: a NavHostFragment's current destination, or the first fragment. */
    public static Fragment shownFragment(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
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
