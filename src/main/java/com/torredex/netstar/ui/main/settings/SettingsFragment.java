/*
 * Reads and saves the monitor interval setting. onActivityCreated resolves the MainActivity host
 * and the activity-scoped view models, records this screen's name in the shared model, builds the
 * LayoutManager and calls InitUiViews. InitUiViews binds the views, fills the field with the
 * interval currently stored in settingsHelper, wires the save button and shows the content at
 * once. The stored value is read synchronously, so there is no loading step. Saving goes straight
 * through settingsHelper on the main thread.
 */
package com.torredex.netstar.ui.main.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * Settings screen: shows the monitor interval in minutes, which BeaconService reads, and saves a
 * changed value.
 */
public class SettingsFragment extends Fragment {

    /**
     * Switches between the content and error layouts; created in onActivityCreated once getView()
     * is available.
     */
    public LayoutManager layoutManager;

    /**
     * Set in onActivityCreated; supplies settingsHelper, validationHelper and popupHelper.
     */
    public MainActivity mContext;

    private MainActivity_SharedViewModel mainActivitySharedViewModel;
    private SettingsFragment_ViewModel settingsFragmentViewModel;

    private final static String TAG = "SettingsFragment";

    private EditText txtMonitorScanTime;
    private TextView tvMonitorScanTimeError;
    private Button btnSaveSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_main_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException if the host is any activity other than MainActivity.
        mContext = (MainActivity) getActivity();

        mainActivitySharedViewModel = ViewModelProviders.of(mContext).get(MainActivity_SharedViewModel.class);

        // MainActivity compares this name before opening settings again.
        if (mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
            MainActivity_SharedCustomModel customModel = mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue();
            customModel.set_prevFragmentName("settingsfragment");
        }

        // Activity scope, so the same instance lives across visits to this screen while
        // MainActivity lives.
        settingsFragmentViewModel = ViewModelProviders.of(mContext).get(SettingsFragment_ViewModel.class);

        layoutManager = new LayoutManager(mContext, getView());
        InitUiViews();

        mContext.popupHelper.Close();
    }

    public void InitUiViews() {
        try
        {
            layoutManager.InitUI();

            Callable<Void> reloadCallable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The reload action goes back to the previous screen instead of rebuilding
                    // this one.
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };

            layoutManager.SetReloadClick(reloadCallable);

            txtMonitorScanTime = (EditText) getView().findViewById(R.id.txtMonitorScanTime);
            tvMonitorScanTimeError = (TextView) getView().findViewById(R.id.tvMonitorScanTimeError);
            btnSaveSettings = (Button) getView().findViewById(R.id.btnSaveSettings);

            // Shows the stored interval text as the settings helper returns it.
            txtMonitorScanTime.setText(mContext.settingsHelper.useAppSettings.GetMonitorScanTime());

            btnSaveSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // Only an empty field is rejected here; any non-empty text, for example
                        // "5", is passed on to be saved.
                        if (txtMonitorScanTime.getText().length() <= 0) {
                            mContext.validationHelper.isNotValid(tvMonitorScanTimeError, "Provide the monitor interval in minutes");
                        }
                        else {
                            // Clears the error shown for an earlier empty attempt before the value
                            // is saved.
                            mContext.validationHelper.isValid(tvMonitorScanTimeError, null, true);
                            // The text is handed over as a string; whatever the settings helper
                            // does with it decides what a value such as "abc" leads to.
                            mContext.settingsHelper.useAppSettings.UpdateMonitorScanTimeValue(txtMonitorScanTime.getText().toString());

                            Toast.makeText(mContext, "Settings saved", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failure in validation or saving only toasts and logs; the entered text
                        // stays in the field to be saved again.
                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", ex.toString());
                    }
                }
            });

            // Shown right away because the current value was read synchronously above.
            layoutManager.ShowContentLayout();
        }
        catch (Exception ex)
        {
            // A failure while binding views or reading the stored value shows the error layout
            // instead of the form.
            layoutManager.ShowErrorLayout();
        }
    }
}
