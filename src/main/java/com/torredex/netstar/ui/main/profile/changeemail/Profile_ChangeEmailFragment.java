/*
 * Screen that sends a request to change the user's email address. Setup records the screen in the
 * activity's shared model, builds a LayoutManager, and wires a live text watcher plus a submit
 * button. A click disables the field and the button and validates the entry; if it passes, a
 * background thread builds the action with the encrypted email and security values and enqueues
 * the Retrofit call in attemptRequestUserEmailChangePost. A 2xx reply shows the server message and
 * pops back. A non-2xx reply, a network failure or an exception before enqueueing reports the
 * problem and calls attemptRequestUserEmailChangePost_Error to restore the controls.
 */
package com.torredex.netstar.ui.main.profile.changeemail;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangeEmail.APIRequestUserEmailChangePostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangeEmail.APIRequestUserEmailChangePostResponse;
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
import com.torredex.netstar.ui.main.profile.ProfileFragment_ViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Profile_ChangeEmailFragment extends Fragment {

    public LayoutManager layoutManager;

    public MainActivity mContext;

    private MainActivity_SharedViewModel mainActivitySharedViewModel;
    private ProfileFragment_ViewModel profileFragmentViewModel;
    /**
     * Activity-scoped, so this instance is shared with the other fragments hosted by MainActivity.
     */
    private Profile_ChangeEmailFragment_ViewModel profileChangeEmailFragmentViewModel;

    private final static String TAG = "Profile_ChangeEmailFragment";

    private EditText txtNewEmail;

    private Button btnChangeEmailPost;
    private ProgressBar loaderChangeEmailPost;

    private TextView tvNewEmailError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_main_profile_change_email, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be MainActivity; the field, validation, encryption,
        // identity and popup helpers used below are all reached through mContext.
        mContext = (MainActivity) getActivity();

        mainActivitySharedViewModel = ViewModelProviders.of(mContext).get(MainActivity_SharedViewModel.class);

        // The name is recorded only when the shared model already holds a value.
        if (mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
            MainActivity_SharedCustomModel customModel = mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue();
            customModel.set_prevFragmentName("profilechangeemailfragment");
        }

        profileChangeEmailFragmentViewModel = ViewModelProviders.of(mContext).get(Profile_ChangeEmailFragment_ViewModel.class);

        // Must come after onCreateView, since both LayoutManager and InitUiViews read getView().
        layoutManager = new LayoutManager(mContext, getView());
        InitUiViews();

        mContext.popupHelper.Close();
    }

    /**
     * Binds the views, the reload action, the submit handler and the text watcher, then shows the
     * content layout; an exception at any step shows the error layout and leaves the later steps
     * undone.
     */
    public void InitUiViews() {
        try
        {
            layoutManager.InitUI();

            Callable<Void> reloadCallable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The reload action offered by LayoutManager pops this screen off the back
                    // stack.
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };

            layoutManager.SetReloadClick(reloadCallable);

            txtNewEmail = (EditText) getView().findViewById(R.id.txtNewEmail);
            tvNewEmailError = (TextView) getView().findViewById(R.id.tvNewEmailError);

            btnChangeEmailPost = (Button) getView().findViewById(R.id.btnChangeEmailPost);
            loaderChangeEmailPost = (ProgressBar) getView().findViewById(R.id.loaderChangeEmailPost);
            // Raises the progress bar above its siblings in the same parent, so it is drawn over
            // the button while the button's text is cleared during loading.
            loaderChangeEmailPost.bringToFront();

            btnChangeEmailPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        boolean valid = true;

                        ArrayList<String> validationErrors = new ArrayList<>();

                        // The field and button are disabled before validating so that a second tap
                        // cannot start another request; the failure paths re-enable them, while a
                        // 2xx reply pops the screen instead.
                        setUsableElementsStatus(false);

                        btnChangeEmailPost.setText("");
                        loaderChangeEmailPost.setVisibility(View.VISIBLE);

                        // An empty field gets the provide-value message, while non-empty text such
                        // as "someone" goes on to the format check in
                        // validationHelper.isValidEmail.
                        if (txtNewEmail.getText().length() <= 0) {
                            mContext.validationHelper.isNotValid(tvNewEmailError, "Provide your email value");
                            valid = false;
                            validationErrors.add("Email value is not valid.");
                        }
                        else {
                            if (mContext.validationHelper.isValidEmail(txtNewEmail.getText())) {
                                mContext.validationHelper.isValid(tvNewEmailError, null, false);
                            }
                            else {
                                mContext.validationHelper.isNotValid(tvNewEmailError, "Invalid email format, example someone@email.com");
                                valid = false;
                                validationErrors.add("Email value is not a valid email format.");
                            }
                        }

                        // On failed validation the controls are restored here and no request is
                        // sent.
                        if (valid == false) {
                            setUsableElementsStatus(true);
                            btnChangeEmailPost.setText("Change Email");
                            loaderChangeEmailPost.setVisibility(View.GONE);
                        }
                        else {
                            // The action is built and the call enqueued on a background thread,
                            // which also reads the field's text.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    APIRequestUserEmailChangePostAction action = new APIRequestUserEmailChangePostAction();

                                    // The server receives the email as returned by
                                    // Layer1EncryptWithChar, not the typed text.
                                    action.setNewEmail(mContext.encryptionUtils.Layer1EncryptWithChar(txtNewEmail.getText().toString()));

                                    // The SKA security values are built from the activity and its
                                    // encryptionUtils for this request.
                                    action.setSKA(new APISecurityValues_Authorized(mContext, mContext.encryptionUtils));
                                    attemptRequestUserEmailChangePost(action);
                                }
                            });
                        }
                    }
                    catch (Exception exception)
                    {
                        // Any exception while validating or starting the task undoes the loading
                        // state before the failure is reported.
                        setUsableElementsStatus(true);
                        btnChangeEmailPost.setText("Change Email");
                        loaderChangeEmailPost.setVisibility(View.GONE);

                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", exception.toString());
                    }
                }
            });

            // Attached after the click handler, the watcher checks the text on every edit and
            // shows or clears tvNewEmailError without disabling anything.
            txtNewEmail.addTextChangedListener(changeEmailTextWatcher);

            layoutManager.ShowContentLayout();
        }
        catch (Exception ex)
        {
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * Created with the fragment instance, before any view exists, so it touches txtNewEmail and
     * tvNewEmailError only inside callbacks, after InitUiViews has bound them. sBackup holds the
     * last text that passed the email check.
     */
    private TextWatcher changeEmailTextWatcher = new TextWatcher(){
        String sBackup;

        @Override
        public void beforeTextChanged (CharSequence s,int start, int count, int after){

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try
            {
                // Only react to changes of the new email field
                if (txtNewEmail.getText().hashCode() != s.hashCode()) {
                    return;
                }
                else {
                    // Three outcomes: non-empty but badly formatted text shows the format message;
                    // a valid address is saved to sBackup and the error is hidden; empty text
                    // shows the provide-value message in red and makes it visible.
                    if (!s.toString().equals("")) {
                        if (!mContext.validationHelper.isValidEmail(txtNewEmail.getText())) {
                            mContext.validationHelper.isNotValid(tvNewEmailError, "Invalid email format, example someone@email.com");
                            tvNewEmailError.setText("Invalid email format, example someone@email.com");
                        }
                        else {
                            sBackup = s.toString();

                            tvNewEmailError.setText("");
                            tvNewEmailError.setVisibility(View.GONE);
                        }
                    }
                    else {
                        tvNewEmailError.setText("Provide your email value");
                        tvNewEmailError.setTextColor(Color.parseColor("#e74c3c"));
                        tvNewEmailError.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e)
            {
                // If handling the edit throws, the field falls back to the last valid text and the
                // cursor moves to its end.
                txtNewEmail.setText(sBackup);
                txtNewEmail.setSelection(txtNewEmail.getText().toString().length());
            }
        }
    };

    /**
     * Objects.requireNonNull throws when the activity has no request headers, before any service
     * is built. The service takes the user keys from identityHelper, and enqueue returns at once,
     * so the outcome arrives only in the callback.
     */
    public void attemptRequestUserEmailChangePost(APIRequestUserEmailChangePostAction action) {
        try
        {
            Objects.requireNonNull(mContext.apiRequestHeaders);
            ClientAPIServices.createService(APIServices_Methods.class, "YOUR_API_KEY", mContext.identityHelper.GetUserKey(), mContext.identityHelper.GetUserKeyR(), mContext)
                    .account_RequestUserEmailChangePost(action).enqueue(new Callback<APIRequestUserEmailChangePostResponse>() {
                @Override
                public void onResponse(Call<APIRequestUserEmailChangePostResponse> call, Response<APIRequestUserEmailChangePostResponse> response) {
                    // Retrofit on Android delivers these callbacks on the main thread, so views
                    // and navigation are used directly; any status from 200 to 299 counts as
                    // success.
                    if (response.code() >= 200 && response.code() < 300) {
                        APIRequestUserEmailChangePostResponse responseObject = response.body();

                        // On success the server's message, when it sent a body (a 204 has none),
                        // is shown and the user goes back one screen.
                        layoutManager.ShowLoadingLayout();
                        if (responseObject != null) {
                            Toast.makeText(mContext, responseObject.Response.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        Navigation.findNavController(getView()).popBackStack();
                    }
                    else if (response.code() >= 400) {
                        // For status 400 and above, APIHelper parses the error body. A null result
                        // gets the generic popup; otherwise apiResponseNotSuccess handles the
                        // object and its Message is shown. Reading the body can throw IOException,
                        // which is handled below, and the controls are restored afterwards in both
                        // cases.
                        try
                        {
                            System_MethodResponseGeneralDetailsObject responseObject = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());

                            if (responseObject == null) {
                                mContext.popupHelper.ShowError("Error", "Something went wrong while trying to request email change, please try again later...");
                                Toast.makeText(mContext, "Something went wrong while trying to request email change, please try again later...", Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to request email change, please try again later...", null);
                            }
                            else {
                                mContext.apiResponseNotSuccess.NotSuccess(responseObject);

                                Toast.makeText(mContext, responseObject.Message, Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, responseObject.Message, null);
                            }
                        }
                        catch (IOException ex)
                        {
                            mContext.popupHelper.ShowError("Error", "Something went wrong while trying to request email change, please try again later...");
                            Toast.makeText(mContext, "Something went wrong while trying to request email change, please try again later...", Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to request email change, please try again later..." + " (Error)", ex.toString());
                        }

                        attemptRequestUserEmailChangePost_Error();
                    }
                    else {
                        // Statuses below 400 that fall outside 200 to 299, such as 304, end here
                        // with only a toast and a log entry before the controls are restored.
                        Toast.makeText(mContext, "Something went wrong while trying to request email change, please try again later...", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to request email change, please try again later..." + " (Error)", null);

                        attemptRequestUserEmailChangePost_Error();
                    }
                }

                @Override
                public void onFailure(Call<APIRequestUserEmailChangePostResponse> call, Throwable t) {
                    // Cancels the call, posts the toast through runOnUiThread, logs the throwable,
                    // then restores the controls.
                    call.cancel();

                    mContext.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                        }
                    });

                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", t.toString());

                    attemptRequestUserEmailChangePost_Error();
                }
            });
        }
        catch (Exception ex)
        {
            // Reached for exceptions thrown before the request is enqueued, such as missing
            // headers. This runs on the click's background thread, so the controls are restored
            // on the UI thread.
            mContext.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();

                    attemptRequestUserEmailChangePost_Error();
                }
            });

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", ex.toString());
        }
    }

    /**
     * Undoes the loading state set by the click by re-enabling the inputs, resetting the label and
     * hiding the loader; it touches views, so it runs on the UI thread in each caller shown.
     */
    public void attemptRequestUserEmailChangePost_Error() {
        setUsableElementsStatus(true);

        btnChangeEmailPost.setText("Change Email");
        loaderChangeEmailPost.setVisibility(View.GONE);
    }

    public void setUsableElementsStatus (boolean usableStatus) {
        // Toggles the email field and the button together, so the address cannot be edited while a
        // request is in flight.
        txtNewEmail.setEnabled(usableStatus);

        btnChangeEmailPost.setEnabled(usableStatus);
    }
}
