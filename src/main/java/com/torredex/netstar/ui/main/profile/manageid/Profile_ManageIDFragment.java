/*
 * Shows a screen where the user types an ID number and sets it, or removes the one already stored,
 * then sends that choice to the server and returns to the previous screen on success. After the
 * host activity exists, onActivityCreated gets the shared view models, builds the layout manager
 * and calls InitUiViews. InitUiViews wires the two buttons, the text watcher and the field's
 * starting value. A click checks input on the UI thread, locks the controls with
 * setUsableElementsStatus, and passes a request object to attemptSetAccountIDNumberPost or
 * attemptRemoveUserCurrentIDNumberSetPost on a background thread. Each attempt method enqueues a
 * Retrofit call, and the set path also writes the new value into the shared profile model. Every
 * failure path calls the matching _Error method, which unlocks the controls and restores both
 * button labels.
 */
package com.torredex.netstar.ui.main.profile.manageid;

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
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID.APIRemoveUserCurrentIDNumberSetPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID.APIRemoveUserCurrentIDNumberSetPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID.APISetAccountIDNumberPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID.APISetAccountIDNumberPostResponse;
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
import com.torredex.netstar.ui.main.profile.ProfileFragment_CustomModel;
import com.torredex.netstar.ui.main.profile.ProfileFragment_ViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds references to the activity, the view models and the views, all filled in onActivityCreated
 * and InitUiViews, so the click handlers and network callbacks assume those have already run.
 */
public class Profile_ManageIDFragment extends Fragment {

    private static final String TAG = "Profile_ManageIDFragment";

    /**
     * Cast from getActivity in onActivityCreated, so the fragment must be hosted by MainActivity
     * or that cast throws. Every helper used here is reached through this field: validation,
     * encryption, identity, popups and request headers.
     */
    public MainActivity mContext;

    private MainActivity_SharedViewModel mainActivitySharedViewModel;
    /**
     * Reset to null on each onActivityCreated and filled only when the shared view model has
     * published a profile view model; InitUiViews reads the shared view model directly rather than
     * this field.
     */
    private ProfileFragment_ViewModel profileFragmentViewModel;
    private Profile_ManageIDFragment_ViewModel profileManageIDFragmentViewModel;

    /**
     * Switches this screen between its content, loading and error layouts. It is built from
     * getView(), so it can only be created once the view exists.
     */
    public LayoutManager layoutManager;

    private EditText txtIDNumber;
    private TextView tvIDNumberError;
    /**
     * Each button has a paired progress bar. While a request runs, the button's text is cleared
     * and its spinner is shown in its place.
     */
    private Button btnSetIDNumberPost;
    private ProgressBar loaderSetIDNumberPost;
    private Button btnRemoveIDNumberPost;
    private ProgressBar loaderRemoveIDNumberPost;

    public Profile_ManageIDFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main_profile_manage_id, container, false);
    }

    /**
     * Runs after onCreateView, so getView() is non-null when LayoutManager and InitUiViews need
     * it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = (MainActivity) getActivity();

        mainActivitySharedViewModel = ViewModelProviders.of(mContext).get(MainActivity_SharedViewModel.class);

        // Records this screen's name as the previous fragment in the activity-wide shared model.
        // This is skipped when that LiveData holds no value yet, because getValue() would return
        // null.
        if (mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
            mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue().set_prevFragmentName("profilemanageidfragment");
        }

        // Scoped to the activity, so the same instance is returned each time this screen is shown.
        profileManageIDFragmentViewModel = ViewModelProviders.of(mContext).get(Profile_ManageIDFragment_ViewModel.class);

        profileFragmentViewModel = null;

        // Must come before InitUiViews, which calls layoutManager.InitUI and SetReloadClick.
        layoutManager = new LayoutManager(mContext, getView());

        InitUiViews();

        // Closes any popup the activity still has open before this screen is shown.
        mContext.popupHelper.Close();

        // The content layout appears only when the profile screen's view model was published to
        // the shared model. Without it there is no profile data to edit, so the error layout is
        // shown instead.
        if (mainActivitySharedViewModel.get_profileFragmentViewModel().getValue() != null) {
            profileFragmentViewModel = mainActivitySharedViewModel.get_profileFragmentViewModel().getValue();

            layoutManager.ShowContentLayout();
        }
        else {
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * Wires every control in order: layout, reload action, set button, text watcher, remove
     * button, then the starting value. Any exception, including a missing shared profile model
     * when the starting value is read, lands in the catch and shows the error layout.
     */
    public void InitUiViews() {
        try {
            layoutManager.InitUI();

            // The error layout's reload action does not reload anything. It pops the back stack,
            // returning the user to the previous screen.
            Callable<Void> reloadAction = new Callable<Void>() {
                @Override
                public Void call() {
                    NavController navController = Navigation.findNavController(getView());

                    navController.popBackStack();

                    return null;
                }
            };
            layoutManager.SetReloadClick(reloadAction);

            // Looked up through getView(), which is valid here because InitUiViews is only called
            // from onActivityCreated.
            txtIDNumber = getView().findViewById(R.id.txtIDNumber);
            tvIDNumberError = getView().findViewById(R.id.tvIDNumberError);
            btnSetIDNumberPost = getView().findViewById(R.id.btnSetIDNumberPost);
            loaderSetIDNumberPost = getView().findViewById(R.id.loaderSetIDNumberPost);

            btnSetIDNumberPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArrayList<String> errors = new ArrayList<>();

                        boolean vIDNumber = false;

                        // Locks input and both buttons and swaps each label for its spinner before
                        // validating. The invalid branch and the catch below both undo this, so
                        // the screen is never left locked.
                        setUsableElementsStatus(false);

                        btnSetIDNumberPost.setText("");
                        loaderSetIDNumberPost.setVisibility(View.VISIBLE);
                        btnRemoveIDNumberPost.setText("");
                        loaderRemoveIDNumberPost.setVisibility(View.VISIBLE);

                        // Three cases are handled: empty text, fewer than 13 characters, or 13 and
                        // more, which goes to the helper check. For example, "12345" has length 5,
                        // so it gets the 13-digit message and the helper is never called.
                        if (txtIDNumber.getText().length() > 0) {
                            if (txtIDNumber.getText().length() >= 13) {
                                // The helper returns null for a valid number and otherwise an
                                // error message, which is shown under the field.
                                String vIDNumberValidation = mContext.validationHelper.isValidSAIDNumber(txtIDNumber.getText().toString());

                                if (vIDNumberValidation == null) {
                                    vIDNumber = true;

                                    mContext.validationHelper.isValid(tvIDNumberError, null, false);
                                }
                                else {
                                    mContext.validationHelper.isNotValid(tvIDNumberError, vIDNumberValidation);

                                    errors.add(vIDNumberValidation);

                                    vIDNumber = false;
                                }
                            }
                            else {
                                // The label shown under the field and the text added to the errors
                                // list differ here; only the label is visible to the user.
                                mContext.validationHelper.isNotValid(tvIDNumberError, "ID number must be 13 digits long.");

                                errors.add("ID Number value is not valid.");

                                vIDNumber = false;
                            }
                        }
                        else {
                            mContext.validationHelper.isNotValid(tvIDNumberError, "Provide your ID Number value");

                            errors.add("ID Number value is not valid.");

                            vIDNumber = false;
                        }

                        // Only a valid number leads to a request. Encryption and the network call
                        // run off the UI thread via AsyncTask.execute.
                        if (vIDNumber == true) {
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    APISetAccountIDNumberPostAction input = new APISetAccountIDNumberPostAction();
                                    // The raw field text is encrypted with the activity's
                                    // encryption utility before it is put in the request, so the
                                    // server receives the encrypted form rather than the typed
                                    // digits.
                                    input.setNewIdNumber(mContext.encryptionUtils.Layer1EncryptWithChar(txtIDNumber.getText().toString()));
                                    // Security values built from the activity and its encryption
                                    // utility are attached to the request; the remove path
                                    // attaches them the same way.
                                    input.setSKA(new APISecurityValues_Authorized(mContext, mContext.encryptionUtils));

                                    attemptSetAccountIDNumberPost(input);
                                }
                            });
                        }
                        else {
                            // Validation failed, so the lock from above is undone and both buttons
                            // get their labels back, leaving the error message visible.
                            setUsableElementsStatus(true);

                            btnSetIDNumberPost.setText("Set ID Number");
                            loaderSetIDNumberPost.setVisibility(View.GONE);
                            btnRemoveIDNumberPost.setText("Remove ID Number");
                            loaderRemoveIDNumberPost.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception ex) {
                        // Any exception during validation or dispatch restores the controls and
                        // labels, then reports the failure with a toast and a log entry.
                        setUsableElementsStatus(true);

                        btnSetIDNumberPost.setText("Set ID Number");
                        loaderSetIDNumberPost.setVisibility(View.GONE);
                        btnRemoveIDNumberPost.setText("Remove ID Number");
                        loaderRemoveIDNumberPost.setVisibility(View.GONE);

                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();

                        Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Process to request failed.", ex.toString());
                    }
                }
            });
            // The watcher only changes the error label; it does not block input or run the
            // 13-digit check.
            txtIDNumber.addTextChangedListener(setIDNumberTextWatcher);

            // The set click handler refers to these two fields, but it only runs on a click, and
            // by then they have been assigned here.
            btnRemoveIDNumberPost = getView().findViewById(R.id.btnRemoveIDNumberPost);
            loaderRemoveIDNumberPost = getView().findViewById(R.id.loaderRemoveIDNumberPost);

            btnRemoveIDNumberPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Removal needs no input check, so the controls lock and the request
                        // starts at once.
                        setUsableElementsStatus(false);

                        btnSetIDNumberPost.setText("");
                        loaderSetIDNumberPost.setVisibility(View.VISIBLE);
                        btnRemoveIDNumberPost.setText("");
                        loaderRemoveIDNumberPost.setVisibility(View.VISIBLE);

                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                APIRemoveUserCurrentIDNumberSetPostAction input = new APIRemoveUserCurrentIDNumberSetPostAction();
                                // The remove request carries only the security values and no ID
                                // number.
                                input.setSKA(new APISecurityValues_Authorized(mContext, mContext.encryptionUtils));

                                attemptRemoveUserCurrentIDNumberSetPost(input);
                            }
                        });
                    }
                    catch (Exception ex) {
                        setUsableElementsStatus(true);

                        btnSetIDNumberPost.setText("Set ID Number");
                        loaderSetIDNumberPost.setVisibility(View.GONE);
                        btnRemoveIDNumberPost.setText("Remove ID Number");
                        loaderRemoveIDNumberPost.setVisibility(View.GONE);

                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();

                        Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Process to request failed.", ex.toString());
                    }
                }
            });

            if (mainActivitySharedViewModel.profileFragmentViewModel.getValue().profileFragmentCustomModel.getValue().userProfileDetails.PersonalDetails.getI() != null) {
                if (mainActivitySharedViewModel.profileFragmentViewModel.getValue().profileFragmentCustomModel.getValue().userProfileDetails.PersonalDetails.getI().getIIDValueForDisplay() != null) {
                    if (!mainActivitySharedViewModel.profileFragmentViewModel.getValue().profileFragmentCustomModel.getValue().userProfileDetails.PersonalDetails.getI().getIIDValueForDisplay().equals("")) {
                        // Setting the text here fires afterTextChanged on the watcher registered
                        // above. Because the text is non-empty, the watcher stores it as the
                        // backup and hides the error label.
                        txtIDNumber.setText(mainActivitySharedViewModel.profileFragmentViewModel.getValue().profileFragmentCustomModel.getValue().userProfileDetails.PersonalDetails.getI().getIIDValueForDisplay());

                        btnRemoveIDNumberPost.setVisibility(View.VISIBLE);
                    }
                    else {
                        btnRemoveIDNumberPost.setVisibility(View.GONE);
                    }
                }
                else {
                    btnRemoveIDNumberPost.setVisibility(View.GONE);
                }
            }
            else {
                btnRemoveIDNumberPost.setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * Reacts after each edit. Non-empty text is saved as a backup and clears the error label,
     * while empty text shows the "Provide your ID Number value" message in red. If handling
     * throws, the field is put back to the last backup and a toast is shown.
     */
    private TextWatcher setIDNumberTextWatcher = new TextWatcher() {
        // Last non-empty text seen, which the catch restores. It stays null until the first
        // non-empty edit.
        String sBackup;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            try {
                // Compares the hash codes of the field's current Editable and the edited one, so
                // the body runs only when they match.
                if (txtIDNumber.getText().hashCode() == s.hashCode()) {
                    if (!s.toString().equals("")) {
                        sBackup = s.toString();

                        tvIDNumberError.setText("");
                        tvIDNumberError.setVisibility(View.GONE);
                    }
                    else {
                        tvIDNumberError.setText("Provide your ID Number value");
                        tvIDNumberError.setTextColor(Color.parseColor("#e74c3c"));
                        tvIDNumberError.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception ex) {
                txtIDNumber.setText(sBackup);
                // Moves the cursor to the end of the restored text. For example, restoring
                // "8001015" places it at index 7.
                txtIDNumber.setSelection(txtIDNumber.getText().toString().length());

                Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /*API SetAccountIDNumberPost Attempt*/
    public void attemptSetAccountIDNumberPost(final APISetAccountIDNumberPostAction SetAccountIDNumberPostInput) {
        try {
            // Fails fast with a NullPointerException when the activity has no request headers yet.
            // The catch below then shows a toast and unlocks the controls.
            Objects.requireNonNull(mContext.apiRequestHeaders);
            // A new service is built for each request from the user key pair held by the
            // activity's identity helper, plus the fixed string argument.
            APIServices_Methods apiServices = ClientAPIServices.createService(
                    APIServices_Methods.class,
                    "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=",
                    mContext.identityHelper.GetUserKey(),
                    mContext.identityHelper.GetUserKeyR(),
                    mContext);
            Call<APISetAccountIDNumberPostResponse> call = apiServices.account_requestUserIDNumberChangePost(SetAccountIDNumberPostInput);

            // enqueue runs the call asynchronously. With Retrofit on Android, the callbacks are
            // delivered on the main thread, which is why they can update views directly.
            call.enqueue(new Callback<APISetAccountIDNumberPostResponse>() {
                @Override
                public void onResponse(Call<APISetAccountIDNumberPostResponse> call, Response<APISetAccountIDNumberPostResponse> response) {
                    // Codes 200 to 299 count as success. Codes 300 to 399 fall through to the
                    // unknown-error branch, and 400 and above are parsed as an API error.
                    if (response.code() >= 200 && response.code() < 300) /* Successful Response */ {
                        APISetAccountIDNumberPostResponse SetAccountIDNumberPostResponse = response.body();

                        if (mainActivitySharedViewModel.get_profileFragmentViewModel() != null && mainActivitySharedViewModel.get_profileFragmentViewModel().getValue().get_profileFragmentCustomModel().getValue().userProfileDetails.PersonalDetails.getI() != null) {
                            mainActivitySharedViewModel.get_profileFragmentViewModel().getValue().get_profileFragmentCustomModel().getValue().userProfileDetails.PersonalDetails.getI().setIIDValueForDisplay(txtIDNumber.getText().toString());
                        }

                        // The form is replaced by the loading layout before the back stack pops,
                        // so the controls, which are still locked, are not shown again.
                        layoutManager.ShowLoadingLayout();

                        // A success without a body, such as 204, has no message to show.
                        if (SetAccountIDNumberPostResponse != null) {
                            Toast.makeText(mContext, SetAccountIDNumberPostResponse.Response.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        NavController navController = Navigation.findNavController(getView());

                        navController.popBackStack();
                    }
                    else {
                        // Codes 400 and up carry an error body that the helper parses. A null
                        // result, or an IOException while reading the body, falls back to a
                        // generic popup, toast and log entry.
                        if (response.code() >= 400) /* APIError Response */ {
                            try {
                                System_MethodResponseGeneralDetailsObject APIError = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());

                                if (APIError != null) {
                                    // A parsed error goes to the activity's not-success handler
                                    // before its message is shown as a toast.
                                    mContext.apiResponseNotSuccess.NotSuccess(APIError);

                                    Toast.makeText(mContext, APIError.Message, Toast.LENGTH_SHORT).show();

                                    Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", APIError.Message, null);
                                }
                                else {
                                    mContext.popupHelper.ShowError("Error", "Something went wrong while trying to save your ID number, please try again...");

                                    Toast.makeText(mContext, "Something went wrong while trying to save your ID number, please try again...", Toast.LENGTH_SHORT).show();

                                    Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Something went wrong while trying to save your ID number, please try again...", null);
                                }
                            } catch (IOException ex) {
                                mContext.popupHelper.ShowError("Error", "Something went wrong while trying to save your ID number, please try again...");

                                Toast.makeText(mContext, "Something went wrong while trying to save your ID number, please try again...", Toast.LENGTH_SHORT).show();

                                Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Something went wrong while trying to save your ID number, please try again..." + " (Error)", ex.toString());
                            }

                            // Each error branch ends by unlocking the controls, whether or not the
                            // body could be parsed.
                            attemptSetAccountIDNumberPost_Error();
                        }
                        else /* Unknown Error Response */ {
                            Toast.makeText(mContext, "Something went wrong while trying to save your ID number, please try again...", Toast.LENGTH_SHORT).show();

                            Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Something went wrong while trying to save your ID number, please try again..." + " (Error)", null);

                            attemptSetAccountIDNumberPost_Error();
                        }
                    }
                }

                @Override
                public void onFailure(Call<APISetAccountIDNumberPostResponse> call, Throwable t) {
                    // Cancels the failed call before reporting the failure to the user.
                    call.cancel();

                    // Posts the toast through runOnUiThread so it shows on the UI thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                        }
                    });

                    Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Failed to execute.", t.toString());

                    // Restores the controls so the user can retry after a network failure.
                    attemptSetAccountIDNumberPost_Error();
                }
            });
        }
        catch(final Exception ex) {
            // Runs on the click's background thread, so the controls are restored on the UI
            // thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();

                    attemptSetAccountIDNumberPost_Error();
                }
            });

            Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Failed to execute.", ex.toString());
        }
    }

    /**
     * Undoes what a click did before the request: it re-enables the field and both buttons,
     * restores both labels and hides both spinners. It touches views, so callers run it on the UI
     * thread.
     */
    public void attemptSetAccountIDNumberPost_Error() {
        setUsableElementsStatus(true);

        btnSetIDNumberPost.setText("Set ID Number");
        loaderSetIDNumberPost.setVisibility(View.GONE);
        btnRemoveIDNumberPost.setText("Remove ID Number");
        loaderRemoveIDNumberPost.setVisibility(View.GONE);
    }

    /*API RemoveUserCurrentIDNumberSetPost Attempt*/
    public void attemptRemoveUserCurrentIDNumberSetPost(final APIRemoveUserCurrentIDNumberSetPostAction RemoveUserCurrentIDNumberSetPostInput) {
        try {
            Objects.requireNonNull(mContext.apiRequestHeaders);
            APIServices_Methods apiServices = ClientAPIServices.createService(
                    APIServices_Methods.class,
                    "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=",
                    mContext.identityHelper.GetUserKey(),
                    mContext.identityHelper.GetUserKeyR(),
                    mContext);
            // Same service setup as the set path; only the endpoint and the request type differ.
            Call<APIRemoveUserCurrentIDNumberSetPostResponse> call = apiServices.account_removeUserCurrentIDNumberPost(RemoveUserCurrentIDNumberSetPostInput);

            call.enqueue(new Callback<APIRemoveUserCurrentIDNumberSetPostResponse>() {
                @Override
                public void onResponse(Call<APIRemoveUserCurrentIDNumberSetPostResponse> call, Response<APIRemoveUserCurrentIDNumberSetPostResponse> response) {
                    // Same success range as the set path: 200 to 299.
                    if (response.code() >= 200 && response.code() < 300) /* Successful Response */ {
                        APIRemoveUserCurrentIDNumberSetPostResponse RemoveUserCurrentIDNumberSetPostResponse = response.body();

                        // Unlike the set path, removal leaves the shared profile model unchanged
                        // before leaving the screen.
                        layoutManager.ShowLoadingLayout();

                        if (RemoveUserCurrentIDNumberSetPostResponse != null) {
                            Toast.makeText(mContext, RemoveUserCurrentIDNumberSetPostResponse.Response.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // Returns to the previous screen; the toast above shows the server's
                        // message only when a body was returned.
                        NavController navController = Navigation.findNavController(getView());

                        navController.popBackStack();
                    }
                    else {
                        if (response.code() >= 400) /* APIError Response */ {
                            try {
                                // Error parsing and fallback work as in the set path, with
                                // messages that mention removal.
                                System_MethodResponseGeneralDetailsObject APIError = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());

                                if (APIError != null) {
                                    mContext.apiResponseNotSuccess.NotSuccess(APIError);

                                    Toast.makeText(mContext, APIError.Message, Toast.LENGTH_SHORT).show();

                                    Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", APIError.Message, null);
                                }
                                else {
                                    mContext.popupHelper.ShowError("Error", "Something went wrong while trying to remove your ID number, please try again...");

                                    Toast.makeText(mContext, "Something went wrong while trying to remove your ID number, please try again...", Toast.LENGTH_SHORT).show();

                                    Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Something went wrong while trying to remove your ID number, please try again...", null);
                                }
                            } catch (IOException ex) {
                                mContext.popupHelper.ShowError("Error", "Something went wrong while trying to remove your ID number, please try again...");

                                Toast.makeText(mContext, "Something went wrong while trying to remove your ID number, please try again...", Toast.LENGTH_SHORT).show();

                                Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Something went wrong while trying to remove your ID number, please try again..." + " (Error)", ex.toString());
                            }

                            // Unlocks the controls after any 400-or-higher response, whether or
                            // not parsing succeeded.
                            attemptRemoveUserCurrentIDNumberSetPost_Error();
                        }
                        else /* Unknown Error Response */ {
                            Toast.makeText(mContext, "Something went wrong while trying to remove your ID number, please try again...", Toast.LENGTH_SHORT).show();

                            Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Something went wrong while trying to remove your ID number, please try again..." + " (Error)", null);

                            attemptRemoveUserCurrentIDNumberSetPost_Error();
                        }
                    }
                }

                @Override
                public void onFailure(Call<APIRemoveUserCurrentIDNumberSetPostResponse> call, Throwable t) {
                    // Cancels the failed call before reporting the failure to the user.
                    call.cancel();

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                        }
                    });

                    Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Failed to execute.", t.toString());

                    // Restores the controls so the user can retry the removal.
                    attemptRemoveUserCurrentIDNumberSetPost_Error();
                }
            });
        }
        catch(final Exception ex) {
            // Runs on the click's background thread, so the controls are restored on the UI
            // thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();

                    attemptRemoveUserCurrentIDNumberSetPost_Error();
                }
            });

            Logger.Log(mContext, Logger.LoggerTypes.d, "Profile_ManageIDFragment", "Failed to execute.", ex.toString());
        }
    }

    /**
     * Performs the same restoration as attemptSetAccountIDNumberPost_Error, used for failures of
     * the remove request.
     */
    public void attemptRemoveUserCurrentIDNumberSetPost_Error() {
        setUsableElementsStatus(true);

        btnSetIDNumberPost.setText("Set ID Number");
        loaderSetIDNumberPost.setVisibility(View.GONE);
        btnRemoveIDNumberPost.setText("Remove ID Number");
        loaderRemoveIDNumberPost.setVisibility(View.GONE);
    }

    /**
     * Toggles the text field and both buttons, so neither request can start while one runs.
     */
    public void setUsableElementsStatus(boolean status) {
        // Labels and spinners are not changed here; each caller updates them alongside this call.
        txtIDNumber.setEnabled(status);

        btnSetIDNumberPost.setEnabled(status);
        btnRemoveIDNumberPost.setEnabled(status);
    }
}
