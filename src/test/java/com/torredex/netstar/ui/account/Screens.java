package com.torredex.netstar.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hbb20.CountryCodePicker;
import com.torredex.netstar.AppHost;
import com.torredex.netstar.R;
import com.torredex.netstar.ui.account.login.LoginFragment;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: drives the account screens as a user does, through their views. */
public final class Screens {

    private Screens() {
    }

    /** Starts the app signed out and taps "Sign In" on Welcome; returns the activity on Login. */
    public static Activity toLogin() {
        Activity a = AppHost.launch();
        click(a, R.id.tvSignInLink);
        return showing(a, LoginFragment.class);
    }

    public static View view(Activity a, int id) {
        return AppHost.shownFragment(a).getView().findViewById(id);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /** Taps the Phone tab, picks the country and types the number into the field the picker reads. */
    public static void phone(Activity a, String country, String number) {
        click(a, R.id.bgPhone);
        ((CountryCodePicker) view(a, R.id.ccp)).setCountryForNameCode(country);
        type(a, R.id.editText_carrierNumber, number);
    }

    public static void click(Activity a, int id) {
        view(a, id).performClick();
    }

    /** Taps the screen's back button; the screen is gone at once, before any reply the app awaits is handled. */
    public static void back(Activity a) {
        Fragment shown = AppHost.shownFragment(a);
        click(a, R.id.btnBackButton);
        shown.getParentFragmentManager().executePendingTransactions();
    }

    public static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Runs the app until the fragment shown is of the given type. */
    public static Activity showing(Activity a, Class<? extends Fragment> type) {
        return AppHost.follow(a, () -> type.isInstance(AppHost.shownFragment(a)), 10000);
    }

    /** Runs the app until it is on an activity of the given type. */
    public static Activity landOn(Activity a, Class<? extends Activity> type) {
        long end = System.currentTimeMillis() + 10000;
        while (!type.isInstance(a) && System.currentTimeMillis() < end) {
            a = AppHost.follow(a, () -> false, 200);
        }
        return a;
    }

    /** The message of the popup shown last, or null when none is showing. */
    public static String popup() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tvFeedbackMessage)).getText().toString();
    }
}
