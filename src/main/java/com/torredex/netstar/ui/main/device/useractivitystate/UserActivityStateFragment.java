/*
 * Shows a two-choice screen where the user picks an active or passive activity state, with a
 * description and image that follow the choice. Once the activity exists, onActivityCreated marks
 * this screen as the previous fragment in the shared activity model, gets both activity-scoped
 * view models, builds a LayoutManager over the inflated view and calls InitUiViews. InitUiViews
 * preselects a radio button from the stored setting, and the next button saves the choice on a
 * background thread and navigates to the monitor screen. Any exception during that setup switches
 * to the error layout.
 */
package com.torredex.netstar.ui.main.device.useractivitystate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.MainActivity_SharedCustomModel;
import com.torredex.netstar.ui.main.MainActivity_SharedViewModel;

import java.util.concurrent.Callable;

public class UserActivityStateFragment extends Fragment {
    private final String TAG = "UserActivityState";

    //Local Variables
    private UserActivityStateFragment_ViewModel userActivityStateFragmentViewModel;
    private MainActivity_SharedViewModel mainActivitySharedViewModel;

    //Elements
    private Button btnNextPost;
    private ProgressBar loaderNextPost;
    private RadioGroup rbgUserState;
    private ImageView imgVerifyIDNumber;
    private RadioButton rbUserActiveState;
    private RadioButton rbUserPassiveState;
    private TextView tvUserActivityStateDesc2;

    //Context Variables
    public MainActivity mContext;
    public LayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_user_activity_state, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set the Shared Activity ViewModel going

        mContext = (MainActivity) getActivity();
        // Scoped to the activity, so every fragment of MainActivity gets this same instance and
        // its model.
        mainActivitySharedViewModel = ViewModelProviders.of(mContext).get(MainActivity_SharedViewModel.class);
        // The shared model may have no value yet; only when it does is the previous-screen name
        // set, by changing the object in place without posting a new value, so observers are not
        // notified.
        if (mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
            MainActivity_SharedCustomModel appModel = mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue();
            appModel.set_prevFragmentName("useractivitystatefragment");
        }

        // Activity-scoped like the shared one, so it survives this fragment being recreated on
        // navigation.
        userActivityStateFragmentViewModel = ViewModelProviders.of(mContext).get(UserActivityStateFragment_ViewModel.class);
        // LayoutManager needs the inflated root view; getView() is available here because
        // onCreateView has already returned.
        layoutManager = new LayoutManager(mContext, getView());
        InitUiViews();
    }

    public void InitUiViews() {

        try {
            layoutManager.InitUI();
            // Reload action handed to the layout manager: it pops this screen off the navigation
            // back stack instead of rebuilding it.
            Callable<Void> reloadClick = new Callable<Void>() {
                @Override
                public Void call() {
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };

            layoutManager.SetReloadClick(reloadClick);

//Initializing UI Elements

            imgVerifyIDNumber = (ImageView) getView().findViewById(R.id.imgVerifyIDNumber);
            tvUserActivityStateDesc2 = (TextView) getView().findViewById(R.id.tvUserActivityStateDesc2);

            rbgUserState = (RadioGroup) getView().findViewById(R.id.rbgUserState);
            rbUserActiveState = (RadioButton) getView().findViewById(R.id.rbUserActiveState);
            rbUserPassiveState = (RadioButton) getView().findViewById(R.id.rbUserPassiveState);

            // The listener reads each button's checked state rather than checkedId; it is
            // registered before the preselect below, so setChecked there can also trigger it.
            rbgUserState.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (rbUserActiveState.isChecked()) {
                        tvUserActivityStateDesc2.setText("I will actively be moving.");
                        imgVerifyIDNumber.setBackgroundResource(R.drawable.exercise_alt);
                    } else if (rbUserPassiveState.isChecked()) {
                        tvUserActivityStateDesc2.setText("I will not be moving around a lot.");
                        imgVerifyIDNumber.setBackgroundResource(R.drawable.worker_alt);
                    }
                }
            });


            // Preselects from the stored setting, compared case-insensitively: for example
            // "Passive" lowercases to "passive" and checks the passive button, while null, empty
            // or any other value falls back to active.
            if (mContext.settingsHelper.useAppSettings.GetUserActivityStateValue() != null) {
                if (!mContext.settingsHelper.useAppSettings.GetUserActivityStateValue().equals("")) {
                    if (mContext.settingsHelper.useAppSettings.GetUserActivityStateValue().toLowerCase().equals("active")) {
                        rbUserActiveState.setChecked(true);
                        tvUserActivityStateDesc2.setText("I will actively be moving.");
                        imgVerifyIDNumber.setBackgroundResource(R.drawable.exercise_alt);
                    }else if (mContext.settingsHelper.useAppSettings.GetUserActivityStateValue().toLowerCase().equals("passive")) {
                        rbUserPassiveState.setChecked(true);
                        tvUserActivityStateDesc2.setText("I will not be moving around a lot.");
                        imgVerifyIDNumber.setBackgroundResource(R.drawable.worker_alt);
                    }else{
                            // The description is not set directly here; it comes from the listener
                            // above, which runs only if this call changes the checked state.
                            rbUserActiveState.setChecked(true);
                            imgVerifyIDNumber.setBackgroundResource(R.drawable.exercise_alt);
                    }
                }else{
                    rbUserActiveState.setChecked(true);
                    tvUserActivityStateDesc2.setText("I will actively be moving.");
                    imgVerifyIDNumber.setBackgroundResource(R.drawable.exercise_alt);
                }
            }else{
                rbUserActiveState.setChecked(true);
                tvUserActivityStateDesc2.setText("I will actively be moving.");
                imgVerifyIDNumber.setBackgroundResource(R.drawable.exercise_alt);
            }



            btnNextPost = (Button) getView().findViewById(R.id.btnNextPost);
            loaderNextPost = (ProgressBar) getView().findViewById(R.id.loaderContinuePost);


            btnNextPost.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The loading layout, the spinner replacing the button text, and the disabled
                    // inputs together block repeat taps while saving.
                    layoutManager.ShowLoadingLayout();
                    btnNextPost.setText("");
                    loaderNextPost.setVisibility(View.VISIBLE);

                    setUsableElementsStatus(false);


                    // The setting write runs on the shared AsyncTask executor off the main thread;
                    // navigation below is not delayed by it and may happen before the write
                    // finishes.
                    AsyncTask.execute(new Runnable() {

                        @Override
                        public void run() {

                            // Button state is read on the background thread when the task runs; if
                            // neither button is checked, nothing is saved.
                            if (rbUserActiveState.isChecked()) {
                                mContext.settingsHelper.useAppSettings.UpdateUserActivityStateValue("active");

                            } else if (rbUserPassiveState.isChecked()) {
                                mContext.settingsHelper.useAppSettings.UpdateUserActivityStateValue("passive");
                            }

                        }
                    });

                    // Uses the NavController found from the clicked view to move to the monitor
                    // destination.
                    Navigation.findNavController(view).navigate(R.id.nav_monitor);
                }
            });

            layoutManager.ShowContentLayout();

        } catch (Exception ex) {
            // Only exceptions thrown during setup reach this block; those raised later inside the
            // click, check or background callbacks are not caught here.
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * Sets the group and each button separately because enabling or disabling a ViewGroup does not
     * change its children.
     */
    public void setUsableElementsStatus(boolean status) {
        btnNextPost.setEnabled(status);
        rbgUserState.setEnabled(status);
        rbUserActiveState.setEnabled(status);
        rbUserPassiveState.setEnabled(status);
    }
}
