/*
 * Home screen of the main activity, with a single continue button. On activity creation it records
 * itself as the previous fragment in the activity-scoped shared model, builds a LayoutManager over
 * its view and wires the button. A click disables the button, shows the loading state and, on a
 * background thread, reads the stored user activity state from the activity's settings. It then
 * navigates on the UI thread to the activity state screen when that value is null or empty, and to
 * the monitor screen otherwise. On SDK levels up to Lollipop an error layout replaces the content.
 */
package com.torredex.netstar.ui.main.home;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.MainActivity_SharedCustomModel;
import com.torredex.netstar.ui.main.MainActivity_SharedViewModel;

import java.util.concurrent.Callable;

public class HomeFragment extends Fragment {

    public LayoutManager layoutManager;

    public MainActivity mContext;

    /**
     * Tag passed to Logger so that log entries from this screen can be told apart.
     */
    private final String TAG = "Home";

    private MainActivity_SharedViewModel mainActivitySharedViewModel;
    private HomeFragment_ViewModel homeFragmentViewModel;

    private Button btnContinuePost;
    private ProgressBar loaderContinuePost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_main_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be MainActivity, and any other host throws
        // ClassCastException here; mContext is read later from the click handler and its
        // background task.
        mContext = (MainActivity) getActivity();
        // Scoped to the activity, so the same instance is shared with the other fragments it hosts
        // and outlives this fragment's view.
        mainActivitySharedViewModel = ViewModelProviders.of(mContext).get(MainActivity_SharedViewModel.class);

        // The name is recorded only when the shared model already holds a value; with none set,
        // nothing is written.
        if (mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
            MainActivity_SharedCustomModel customModel = mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue();
            customModel.set_prevFragmentName("homefragment");
        }

        homeFragmentViewModel = ViewModelProviders.of(mContext).get(HomeFragment_ViewModel.class);

        // Runs after onCreateView has inflated the layout, so getView() is non-null here;
        // InitUiViews relies on the LayoutManager built on this line.
        layoutManager = new LayoutManager(mContext, getView());
        InitUiViews();

        mContext.popupHelper.Close();

        // Checked after InitUiViews has already shown the content layout, so on API 21 and below
        // the error layout is what stays visible.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            layoutManager.SetErrorTextMessage("Devices are not supported by your device. ");
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * Wires the reload action and the continue button, then shows the content layout; an exception
     * anywhere during setup shows the error layout instead and skips the remaining steps.
     */
    public void InitUiViews() {
        try
        {
            layoutManager.InitUI();

            Callable<Void> reloadCallable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The reload action offered by LayoutManager pops this screen off the
                    // navigation back stack instead of rebuilding it.
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };

            layoutManager.SetReloadClick(reloadCallable);

            btnContinuePost = (Button) getView().findViewById(R.id.btnContinuePost);
            loaderContinuePost = (ProgressBar) getView().findViewById(R.id.loaderContinuePost);

            btnContinuePost.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    try
                    {
                        layoutManager.ShowLoadingLayout();
                        btnContinuePost.setText("");
                        loaderContinuePost.setVisibility(View.VISIBLE);

                        // Disabled before the background work starts, so further taps cannot start
                        // another lookup and navigation.
                        setUsableElementsStatus(false);

                        // Go to the activity state screen until a state has been stored, otherwise to the monitor
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a background thread, and each branch posts its
                                // navigation to the UI thread with runOnUiThread, using the
                                // clicked view to find the controller. Example: a stored value of
                                // "" goes to nav_user_activity_state, while a non-empty value such
                                // as "x" goes to nav_monitor.
                                if (mContext.settingsHelper.useAppSettings.GetUserActivityStateValue() == null) {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Navigation.findNavController(v).navigate(R.id.nav_user_activity_state);
                                        }
                                    });
                                }
                                else if (mContext.settingsHelper.useAppSettings.GetUserActivityStateValue().equals("")) {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Navigation.findNavController(v).navigate(R.id.nav_user_activity_state);
                                        }
                                    });
                                }
                                else {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Navigation.findNavController(v).navigate(R.id.nav_monitor);
                                        }
                                    });
                                }
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", ex.toString());
                    }
                }
            });

            layoutManager.ShowContentLayout();
        }
        catch (Exception ex)
        {
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * Enables or disables the continue button, the one control this screen toggles.
     */
    public void setUsableElementsStatus (boolean usableStatus) {
        btnContinuePost.setEnabled(usableStatus);
    }
}
