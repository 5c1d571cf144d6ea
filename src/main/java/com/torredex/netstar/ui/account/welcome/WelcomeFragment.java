/*
 * Shows the welcome screen of the account flow. The view is inflated from its layout; once the
 * activity exists, the fragment fetches activity-scoped view models, records itself as the
 * previous fragment in the shared model and builds the LayoutManager that switches between
 * loading, content and error layouts. InitUiViews then wires the sign-in link, which shows the
 * loading layout and navigates to the login destination. Any exception during setup falls back to
 * the error layout.
 */
package com.torredex.netstar.ui.account.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.ui.account.AccountActivity;
import com.torredex.netstar.ui.account.AccountActivity_SharedViewModel;

import java.util.concurrent.Callable;

public class WelcomeFragment extends Fragment {

    private final String TAG = "Welcome";
    private AccountActivity_SharedViewModel accountActivitySharedViewModel;
    private WelcomeFragment_ViewModel welcomeFragmentViewModel;
    public LayoutManager layoutManager;

    public AccountActivity mContext;

    ImageView imgWelcomeLogo;
    Button btnGoToRegister;
    TextView tvSignInLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_welcome, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be an AccountActivity; any other host throws
        // ClassCastException here.
        mContext = (AccountActivity) getActivity();

        // Scoped to the activity, so every fragment asking the same activity's provider receives
        // this same instance and its state.
        accountActivitySharedViewModel = ViewModelProviders.of(mContext).get(AccountActivity_SharedViewModel.class);
        // The shared model value may still be null if nothing has set it, so the fragment name is
        // recorded only when a value exists.
        if(accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue() != null) {
            accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue().set_prevFragmentName("welcomefragment");
        }

        welcomeFragmentViewModel = ViewModelProviders.of(mContext).get(WelcomeFragment_ViewModel.class);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        layoutManager = new LayoutManager(mContext, getView());

        InitUiViews();
    }

    public void InitUiViews() {
        try {
            //Initializes the layout manager
            layoutManager.InitUI();

            // The reload action does nothing and returns null, so it has no effect when triggered.
            Callable reloadClickCallable = new Callable<Void>() {
                public Void call() throws Exception {
                    return null;
                }
            };
            layoutManager.SetReloadClick(reloadClickCallable);

            //region Init Objects

            imgWelcomeLogo = (ImageView) getView().findViewById(R.id.imgWelcomeLogo);

            tvSignInLink = (TextView) getView().findViewById(R.id.tvSignInLink);

            tvSignInLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutManager.ShowLoadingLayout();
                    Navigation.findNavController(view).navigate(R.id.nav_login);
                }
            });

            //endregion

            layoutManager.ShowContentLayout();

        } catch (Exception ex) {
            // A failure during setup, such as a missing view id making findViewById return null
            // and setOnClickListener throw, lands here and shows the error layout instead of
            // crashing.
            layoutManager.ShowErrorLayout();
        }
    }

}
