/*
 * Loads and shows the signed-in account's profile. onActivityCreated resolves the MainActivity
 * host and the activity-scoped view models, records this screen's name in the shared model, builds
 * the LayoutManager and calls InitUiViews. InitUiViews binds the views and navigation buttons,
 * shows the loading layout, and starts the request from a background thread. The Retrofit callback
 * either stores the response in ProfileFragment_ViewModel and then calls ShowUserProfileDetails,
 * which reads it back from there, or shows a toast, logs and switches to the error layout. Because
 * ShowUserProfileDetails reads the view model, the store must come before the display.
 */
package com.torredex.netstar.ui.main.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails.APIGetUserAccountProfileDetailsPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails.APIGetUserAccountProfileDetailsPostResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.ClientAPIServices;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.MainActivity_SharedCustomModel;
import com.torredex.netstar.ui.main.MainActivity_SharedViewModel;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile screen: loads the account details each time its view is made, keeps them in its view
 * model (handed to the shared view model for the sub-screens) and shows them, with buttons to the
 * change email, change password and manage ID screens.
 */
public class ProfileFragment extends Fragment {

    /**
     * Switches the screen between its loading, content and error layouts; created in
     * onActivityCreated because it needs the inflated view.
     */
    public LayoutManager layoutManager;

    /**
     * Set in onActivityCreated; supplies the popup, identity, request headers, encryption and
     * response handlers that the request path uses.
     */
    public MainActivity mContext;

    private MainActivity_SharedViewModel mainActivitySharedViewModel;
    private ProfileFragment_ViewModel profileFragmentViewModel;

    private final static String TAG = "ProfileFragment";

    private TextView tvProfileName;
    private TextView tvProfileSurname;
    private TextView tvProfileEmail;
    private TextView tvProfilePhoneNumber;
    private TextView tvProfileIDNumber;

    private Button btnProfileChangeEmail;
    private Button btnProfileChangePassword;
    private Button btnProfileManageID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_main_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        mContext = (MainActivity) getActivity();

        // Activity scope gives every fragment of MainActivity the same shared view model instance.
        mainActivitySharedViewModel = ViewModelProviders.of(mContext).get(MainActivity_SharedViewModel.class);

        // With no shared custom model yet, the previous screen name is simply not recorded.
        if (mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
            MainActivity_SharedCustomModel customModel = mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue();
            customModel.set_prevFragmentName("profilefragment");
        }

        // Scoped to the activity and handed to the shared view model, where Profile_ManageIDFragment
        // reads the loaded details.
        profileFragmentViewModel = ViewModelProviders.of(mContext).get(ProfileFragment_ViewModel.class);
        mainActivitySharedViewModel.set_profileFragmentViewModel(profileFragmentViewModel);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        layoutManager = new LayoutManager(mContext, getView());
        InitUiViews();

        mContext.popupHelper.Close();
    }

    public void InitUiViews() {
        try
        {
            layoutManager.InitUI();

            // The reload action goes back to the previous screen instead of repeating the request.
            Callable<Void> reloadCallable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };

            layoutManager.SetReloadClick(reloadCallable);

            // A missing view id leaves a null field, whose setOnClickListener call below throws
            // into the catch, which shows the error layout.
            tvProfileName = (TextView) getView().findViewById(R.id.tvProfileName);
            tvProfileSurname = (TextView) getView().findViewById(R.id.tvProfileSurname);
            tvProfileEmail = (TextView) getView().findViewById(R.id.tvProfileEmail);
            tvProfilePhoneNumber = (TextView) getView().findViewById(R.id.tvProfilePhoneNumber);
            tvProfileIDNumber = (TextView) getView().findViewById(R.id.tvProfileIDNumber);

            btnProfileChangeEmail = (Button) getView().findViewById(R.id.btnProfileChangeEmail);
            btnProfileChangePassword = (Button) getView().findViewById(R.id.btnProfileChangePassword);
            btnProfileManageID = (Button) getView().findViewById(R.id.btnProfileManageID);

            btnProfileChangeEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigation.findNavController(v).navigate(R.id.nav_profile_change_email);
                }
            });
            btnProfileChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigation.findNavController(v).navigate(R.id.nav_profile_change_password);
                }
            });
            btnProfileManageID.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigation.findNavController(v).navigate(R.id.nav_profile_manage_id);
                }
            });

            // The content is shown once the details have loaded.
            layoutManager.ShowLoadingLayout();

            // The security values are built and the request started off the main thread; the call
            // enqueues and returns, and the result comes through the Retrofit callback.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    APIGetUserAccountProfileDetailsPostAction action = new APIGetUserAccountProfileDetailsPostAction();
                    action.setSKA(new APISecurityValues_Authorized(mContext, mContext.encryptionUtils));
                    attemptGetUserAccountProfileDetailsPost(action);
                }
            });
        }
        catch (Exception ex)
        {
            // Any setup failure before the request starts leaves the error layout showing instead
            // of the loading layout.
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * Shows the details held by the view model; a missing value shows as empty.
     */
    public void ShowUserProfileDetails() {
        // Reads back the model that onResponse stored just before calling this; it is the only
        // caller in this class.
        APIGetUserAccountProfileDetailsPostResponse details = profileFragmentViewModel.get_profileFragmentCustomModel().getValue().getUserProfileDetails();

        tvProfileName.setText(details.PersonalDetails.getName());
        tvProfileSurname.setText(details.PersonalDetails.getSurname());
        tvProfileEmail.setText(details.AccountDetails.getEmail());
        tvProfilePhoneNumber.setText(details.AccountDetails.getPhoneNumberValue());
        // A profile without the ID object shows an empty ID field instead of throwing.
        tvProfileIDNumber.setText(details.PersonalDetails.getI() == null ? null : details.PersonalDetails.getI().getIIDValueForDisplay());
    }

    public void attemptGetUserAccountProfileDetailsPost(APIGetUserAccountProfileDetailsPostAction action) {
        try
        {
            // Throws NullPointerException when the activity has no request headers, which the
            // outer catch turns into a toast, a log entry and the error layout.
            Objects.requireNonNull(mContext.apiRequestHeaders);
            // The service is built for the current user from the identity helper's two user values
            // and the activity.
            ClientAPIServices.createService(APIServices_Methods.class, "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=", mContext.identityHelper.GetUserKey(), mContext.identityHelper.GetUserKeyR(), mContext)
                    .account_GetUserAccountProfileDetailsPost(action).enqueue(new Callback<APIGetUserAccountProfileDetailsPostResponse>() {
                @Override
                public void onResponse(Call<APIGetUserAccountProfileDetailsPostResponse> call, Response<APIGetUserAccountProfileDetailsPostResponse> response) {
                    // Any 2xx code counts as success, for example 200 or 204; the body is stored
                    // as it arrives.
                    if (response.code() >= 200 && response.code() < 300) {
                        ProfileFragment_CustomModel model = new ProfileFragment_CustomModel();
                        model.setUserProfileDetails(response.body());
                        profileFragmentViewModel.set_profileFragmentCustomModel(model);

                        ShowUserProfileDetails();
                        layoutManager.ShowContentLayout();
                    }
                    else if (response.code() >= 400) {
                        try
                        {
                            // Reading the error body can throw IOException, handled by the catch
                            // below with the same generic message as an unparsed body.
                            System_MethodResponseGeneralDetailsObject responseObject = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());

                            // A null result means the error body could not be read as a response
                            // object, so the generic popup, toast and log entry are shown.
                            if (responseObject == null) {
                                mContext.popupHelper.ShowError("Error", "Something went wrong while trying to get your profile details, please try again later...");
                                Toast.makeText(mContext, "Something went wrong while trying to get your profile details, please try again later...", Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to get your profile details, please try again later...", null);
                            }
                            else {
                                // The activity handles the server's response details first, then
                                // its message is toasted and logged.
                                mContext.apiResponseNotSuccess.NotSuccess(responseObject);

                                Toast.makeText(mContext, responseObject.Message, Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, responseObject.Message, null);
                            }
                        }
                        catch (IOException ex)
                        {
                            mContext.popupHelper.ShowError("Error", "Something went wrong while trying to get your profile details, please try again later...");
                            Toast.makeText(mContext, "Something went wrong while trying to get your profile details, please try again later...", Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to get your profile details, please try again later..." + " (Error)", ex.toString());
                        }

                        // Every 4xx/5xx path, parsed or not, ends on the error layout.
                        layoutManager.ShowErrorLayout();
                    }
                    else {
                        // Codes outside 2xx and at or above 400, such as 1xx or 304, end here with
                        // only a toast and a log entry and no popup.
                        Toast.makeText(mContext, "Something went wrong while trying to get your profile details, please try again later...", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to get your profile details, please try again later..." + " (Error)", null);

                        layoutManager.ShowErrorLayout();
                    }
                }

                @Override
                public void onFailure(Call<APIGetUserAccountProfileDetailsPostResponse> call, Throwable t) {
                    // Cancels the failed call before reporting it.
                    call.cancel();

                    mContext.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // The toast is posted to the UI thread through runOnUiThread.
                            Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                        }
                    });

                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", t.toString());

                    // Any network or conversion failure leaves the error layout showing instead of
                    // the loading layout.
                    layoutManager.ShowErrorLayout();
                }
            });
        }
        catch (Exception ex)
        {
            // This catch covers failures before the request is queued, including the
            // missing-headers check; they happen on the background thread, so the toast is posted
            // to the UI thread.
            mContext.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                }
            });

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", ex.toString());

            layoutManager.ShowErrorLayout();
        }
    }
}
