/*
 * Shows a change-password form inside the main activity, checks the three password fields on the
 * device, and sends the change to the backend through Retrofit. When the activity is created, the
 * fragment finds its views in the inflated layout and wires focus listeners, a shared text watcher
 * and a submit handler onto them, so every view field stays null until then. Submitting disables
 * the inputs and shows a loader, then builds the request on a background thread and enqueues it.
 * Every failed or non-2xx request ends in attemptRequestUserPasswordChangePost_Error to restore
 * the form, while a 2xx response pops back to the previous screen.
 */
package com.torredex.netstar.ui.main.profile.changepassword;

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
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangePassword.APIRequestUserPasswordChangePostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangePassword.APIRequestUserPasswordChangePostResponse;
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
import java.util.ArrayList;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment holding references to its form views; they are assigned in InitUiViews, which runs
 * from onActivityCreated.
 */
public class Profile_ChangePasswordFragment extends Fragment {

    /**
     * Log tag passed to every Logger.Log call in this fragment.
     */
    private static final String TAG = "Profile_ChangePasswordFragment";
    /**
     * Host activity, cast in onActivityCreated and null before it; the validation, encryption,
     * identity, popup and error-response helpers are all reached through it.
     */
    public MainActivity mContext;

    private MainActivity_SharedViewModel mainActivitySharedViewModel;
    private Profile_ChangePasswordFragment_ViewModel profileChangePasswordFragmentViewModel;
    /**
     * Built from the fragment's root view; it switches the screen between content, loading and
     * error layouts.
     */
    public LayoutManager layoutManager;

    private EditText txtOldPassword;
    private TextView tvOldPasswordError;
    private EditText txtNewPassword;
    private TextView tvNewPasswordError;
    private TextView tvHasLowerCaseCharacter;
    private TextView tvHasUpperCaseCharacter;
    private TextView tvHasNumericCharacter;
    private TextView tvHasSpecialCharacter;
    private TextView tvHasRequiredLength;
    private EditText txtConfirmPassword;
    private TextView tvConfirmNewPasswordError;

    private Button btnChangePasswordPost;
    private ProgressBar loaderChangePasswordPost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main_profile_change_password, container, false);
    }

    //This event will fire after the onCreateView
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mContext = (MainActivity) getActivity();
        // Scoped to the activity, so every fragment of the same activity gets the same shared view
        // model instance.
        mainActivitySharedViewModel = ViewModelProviders.of(mContext).get(MainActivity_SharedViewModel.class);
        //Check model if it has value
        if(mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null){
            //Get the custom model in the viewmodel
            MainActivity_SharedCustomModel model = mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue();
            // Records this screen as the previous fragment, but only when the shared model already
            // holds a value; if it is null, nothing is recorded.
            model.set_prevFragmentName("profilechangepasswordfragment");
        }

        // Also scoped to the activity, so it outlives this fragment and is reused on each return
        // to the screen.
        profileChangePasswordFragmentViewModel = ViewModelProviders.of(mContext).get(Profile_ChangePasswordFragment_ViewModel.class);
        ///sets the layout manager
        layoutManager = new LayoutManager(mContext, getView());

        //Initialize the following fragment objects
        InitUiViews();

        // Closes any popup the activity left open while navigating to this screen.
        mContext.popupHelper.Close();

    }

    /**
     * Any exception during setup, such as a missing view id, is caught below and shows the error
     * layout instead of the form.
     */
    public void InitUiViews() {
        try {

            /** SET LAYOUT MANAGER ELEMENTS */
            layoutManager.InitUI();
            // The layout manager's reload action pops the back stack, so it leaves this screen
            // rather than rebuilding it.
            Callable<Void> reloadClickFunction = new Callable<Void>() {
                @Override
                public Void call() {
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };
            layoutManager.SetReloadClick(reloadClickFunction);
            /** END SET LAYOUT MANAGER ELEMENTS */

            /** Set UI Elements Properties */
            //Old password related
            txtOldPassword = getView().findViewById(R.id.txtOldPassword);
            tvOldPasswordError = getView().findViewById(R.id.tvOldPasswordError);
            // Runs only when the field loses focus; the trimmed length means a value of only
            // spaces counts as empty, and hiding the error also resets its text to a placeholder.
            txtOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        //Validate old password
                        if (txtOldPassword.getText().toString().trim().length() <= 0) {
                            tvOldPasswordError.setText("Provide your old password value");
                            tvOldPasswordError.setVisibility(View.VISIBLE);
                        } else {
                            tvOldPasswordError.setVisibility(View.GONE);
                            tvOldPasswordError.setText("waiting for validation");
                        }
                    }
                }
            });

            //New password related
            txtNewPassword = getView().findViewById(R.id.txtNewPassword);
            tvNewPasswordError = getView().findViewById(R.id.tvNewPasswordError);
            tvHasLowerCaseCharacter = getView().findViewById(R.id.tvHasLowerCaseCharacter);
            tvHasUpperCaseCharacter = getView().findViewById(R.id.tvHasUpperCaseCharacter);
            tvHasNumericCharacter = getView().findViewById(R.id.tvHasNumericCharacter);
            tvHasSpecialCharacter = getView().findViewById(R.id.tvHasSpecialCharacter);
            tvHasRequiredLength = getView().findViewById(R.id.tvHasRequiredLength);
            // On blur, an empty new password shows its own error; otherwise, if the confirm field
            // has text, the two untrimmed strings are compared and only the confirm error is
            // updated. This listener reads txtConfirmPassword, which is assigned further down;
            // that works because it runs only on a later focus change, after setup has finished.
            txtNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        //Validate new password
                        if (txtNewPassword.getText().toString().trim().length() <= 0) {
                            tvNewPasswordError.setText("Provide your new password value");
                            tvNewPasswordError.setVisibility(View.VISIBLE);
                        } else if(txtConfirmPassword.getText().toString().trim().length() > 0){
                            // Exact comparison with equals, so "abc" and "abc " count as
                            // different.
                            if(!txtNewPassword.getText().toString().equals(txtConfirmPassword.getText().toString())){
                                tvConfirmNewPasswordError.setVisibility(View.VISIBLE);
                                tvConfirmNewPasswordError.setText("New Password and Confirm new Password does not match, please make sure that they are both correct");
                            } else {
                                tvConfirmNewPasswordError.setVisibility(View.GONE);
                                tvConfirmNewPasswordError.setText("waiting for validation...");
                            }
                        }
                    }
                }
            });

            //Confirm new password related
            txtConfirmPassword = getView().findViewById(R.id.txtConfirmNewPassword);
            tvConfirmNewPasswordError = getView().findViewById(R.id.tvConfirmNewPasswordError);
            // Same rules as above from the confirm side: empty shows a prompt, a mismatch with the
            // new password shows the match error, and a match hides it.
            txtConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        //Validate confirm new password
                        if (txtConfirmPassword.getText().toString().trim().length() <= 0) {
                            tvConfirmNewPasswordError.setText("Provide your confirm new password value");
                            tvConfirmNewPasswordError.setVisibility(View.VISIBLE);
                        } else if(!txtNewPassword.getText().toString().equals(txtConfirmPassword.getText().toString())){
                            tvConfirmNewPasswordError.setVisibility(View.VISIBLE);
                            tvConfirmNewPasswordError.setText("New Password and Confirm new Password does not match, please make sure that they are both correct");
                        } else {
                            tvConfirmNewPasswordError.setVisibility(View.GONE);
                            tvConfirmNewPasswordError.setText("waiting for validation");
                        }
                    }
                }
            });

            //Button change password related
            btnChangePasswordPost = getView().findViewById(R.id.btnChangePasswordPost);
            loaderChangePasswordPost = getView().findViewById(R.id.loaderChangePasswordPost);
            btnChangePasswordPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Collects one message per empty field; all three checks run so that each
                        // empty field gets its own inline message instead of stopping at the
                        // first.
                        ArrayList<String> validateChangePasswordErrors = new ArrayList<>();
                        boolean isValidationSuccess = true;

                        //Disable Elements
                        setUsableElementsStatus(false);
                        //start loader
                        btnChangePasswordPost.setText("");
                        loaderChangePasswordPost.setVisibility(View.VISIBLE);

                        //Check old password
                        if (txtOldPassword.getText().length() <= 0) {
                            txtOldPassword.setTextColor(Color.parseColor("#e74c3c"));
                            mContext.validationHelper.isNotValid(tvOldPasswordError,"Provide your old password value");
                            validateChangePasswordErrors.add("Old password value is not valid.");
                            isValidationSuccess = false;
                        } else {
                            mContext.validationHelper.isValid(tvOldPasswordError, null, true);
                        }

                        //Check new password
                        if (txtNewPassword.getText().length() <= 0) {
                            txtNewPassword.setTextColor(Color.parseColor("#e74c3c"));
                            mContext.validationHelper.isNotValid(tvNewPasswordError,"Provide your new password value");
                            validateChangePasswordErrors.add("New password value is not valid.");
                            isValidationSuccess = false;
                        } else {
                            mContext.validationHelper.isValid(tvNewPasswordError, null, true);
                        }

                        //Check confirm new password
                        if (txtConfirmPassword.getText().length() <= 0) {
                            txtConfirmPassword.setTextColor(Color.parseColor("#e74c3c"));
                            mContext.validationHelper.isNotValid(tvConfirmNewPasswordError,"Confirm your new password value");
                            validateChangePasswordErrors.add("Confirm new password value is not valid.");
                            isValidationSuccess = false;
                        } else {
                            mContext.validationHelper.isValid(tvConfirmNewPasswordError, null, true);
                        }

                        // On failure, the controls are restored right away and no request is
                        // built.
                        if (!isValidationSuccess) {
                            //Enable elements
                            setUsableElementsStatus(true);
                            //stop loader
                            btnChangePasswordPost.setText("Change Password");
                            loaderChangePasswordPost.setVisibility(View.GONE);
                        } else {

                            //Validation Valid
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    //Attempt request change password
                                    APIRequestUserPasswordChangePostAction action = new APIRequestUserPasswordChangePostAction();
                                    // Each untrimmed field value goes through
                                    // Layer1EncryptWithChar before it is set on the action; the
                                    // same call is made for all three passwords.
                                    action.setCurrentPassword(mContext.encryptionUtils.Layer1EncryptWithChar(txtOldPassword.getText().toString()));
                                    action.setNewPassword(mContext.encryptionUtils.Layer1EncryptWithChar(txtNewPassword.getText().toString()));
                                    action.setConfirmPassword(mContext.encryptionUtils.Layer1EncryptWithChar(txtConfirmPassword.getText().toString()));
                                    // The security values object is built from the activity and
                                    // its encryptionUtils and travels with the request.
                                    action.setSKA(new APISecurityValues_Authorized(mContext, mContext.encryptionUtils));
                                    attemptRequestUserPasswordChangePost(action);

                                }
                            });
                        }
                    } catch (Exception ex) {
                        setUsableElementsStatus(true);
                        btnChangePasswordPost.setText("Change Password");
                        loaderChangePasswordPost.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", ex.toString());
                    }

                }
            });

            // One watcher instance is shared by both fields; it tells them apart inside
            // afterTextChanged.
            txtNewPassword.addTextChangedListener(changePasswordTextWatcher);
            txtConfirmPassword.addTextChangedListener(changePasswordTextWatcher);

            // Reached only if every lookup and listener above succeeded; otherwise the catch shows
            // the error layout.
            layoutManager.ShowContentLayout();
            /** END Set UI ELEMENTS PROPERTIES */
        } catch (Exception ex) {
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * Live checklist for the new password: after each edit it redraws the five requirement rows
     * with a check or cancel icon and sets the field border.
     */
    private TextWatcher changePasswordTextWatcher = new TextWatcher() {

        // Last non-empty value of the new password seen by this watcher; null until the first such
        // edit.
        String sBackup = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            try {

                // Compares hash codes to act only on edits to the new password field; edits in the
                // confirm field, which shares this watcher, fall through and change nothing when
                // the hashes differ.
                if (txtNewPassword.getText().hashCode() == s.hashCode()) {
                    if (!s.toString().equals("")) {

                        // Stored before any check runs, so the catch below has the latest
                        // non-empty value to put back.
                        sBackup = s.toString();
                        //Reset warning
                        tvNewPasswordError.setText("");
                        tvNewPasswordError.setVisibility(View.GONE);

                        //check for lower case characters
                        //Print if error
                        if (!mContext.validationHelper.passwordHasLowerCase(txtNewPassword.getText().toString())) {
                            tvHasLowerCaseCharacter.setText(" Has a lower case letter.");
                            tvHasLowerCaseCharacter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_black_24dp, 0, 0, 0);
                            tvHasLowerCaseCharacter.setVisibility(View.VISIBLE);
                            // Each branch sets the field border, so the order of these checks
                            // matters: the border left after the last check is the one that shows.
                            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox_error);
                        } else {
                            tvHasLowerCaseCharacter.setText(" Has a lower case letter.");
                            tvHasLowerCaseCharacter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_black_24dp, 0, 0, 0);
                            tvHasLowerCaseCharacter.setVisibility(View.VISIBLE);
                            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox);
                        }

                        //check for upper case characters
                        //Print if error
                        if (!mContext.validationHelper.passwordHasUpperCase(txtNewPassword.getText().toString())) {
                            tvHasUpperCaseCharacter.setText(" Has an upper case letter.");
                            tvHasUpperCaseCharacter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_black_24dp, 0, 0, 0);
                            tvHasUpperCaseCharacter.setVisibility(View.VISIBLE);
                            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox_error);
                        } else {
                            tvHasUpperCaseCharacter.setText(" Has an upper case letter.");
                            tvHasUpperCaseCharacter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_black_24dp, 0, 0, 0);
                            tvHasUpperCaseCharacter.setVisibility(View.VISIBLE);
                            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox);
                        }

                        //check for numeric characters
                        //Print if error
                        if (!mContext.validationHelper.passwordHasNumericCharacter(txtNewPassword.getText().toString())) {
                            tvHasNumericCharacter.setText(" Has a numeric character.");
                            tvHasNumericCharacter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_black_24dp, 0, 0, 0);
                            tvHasNumericCharacter.setVisibility(View.VISIBLE);
                            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox_error);
                        } else {
                            tvHasNumericCharacter.setText(" Has a numeric character.");
                            tvHasNumericCharacter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_black_24dp, 0, 0, 0);
                            tvHasNumericCharacter.setVisibility(View.VISIBLE);
                            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox);
                        }

                        //check for special characters
                        //Print if error
                        if (!mContext.validationHelper.passwordHasSpecialCharacter(txtNewPassword.getText().toString())) {
                            tvHasSpecialCharacter.setText(" Has a special character.");
                            tvHasSpecialCharacter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_black_24dp, 0, 0, 0);
                            tvHasSpecialCharacter.setVisibility(View.VISIBLE);
                            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox_error);
                        } else {
                            tvHasSpecialCharacter.setText(" Has a special character.");
                            tvHasSpecialCharacter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_black_24dp, 0, 0, 0);
                            tvHasSpecialCharacter.setVisibility(View.VISIBLE);
                            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox);
                        }

                        //check for minimum required length
                        //Print if error
                        if (!mContext.validationHelper.passwordHasRequiredLength(txtNewPassword.getText().toString())) {
                            // The label text is fixed; the actual length rule is decided by
                            // passwordHasRequiredLength.
                            tvHasRequiredLength.setText(" Has a length of 6.");
                            tvHasRequiredLength.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_black_24dp, 0, 0, 0);
                            tvHasRequiredLength.setVisibility(View.VISIBLE);
                            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox_error);
                        } else {
                            tvHasRequiredLength.setText(" Has a length of 6.");
                            tvHasRequiredLength.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_black_24dp, 0, 0, 0);
                            tvHasRequiredLength.setVisibility(View.VISIBLE);
                            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox);
                        }

                    } else {
                        // Clearing the field hides all five requirement rows and shows the prompt
                        // in red, so the checklist appears again only after the next non-empty
                        // edit.
                        tvNewPasswordError.setText("Provide your new password value");
                        tvNewPasswordError.setTextColor(Color.parseColor("#e74c3c"));
                        tvHasLowerCaseCharacter.setVisibility(View.GONE);
                        tvHasUpperCaseCharacter.setVisibility(View.GONE);
                        tvHasNumericCharacter.setVisibility(View.GONE);
                        tvHasSpecialCharacter.setVisibility(View.GONE);
                        tvHasRequiredLength.setVisibility(View.GONE);
                        tvNewPasswordError.setVisibility(View.VISIBLE);
                        txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox_error);
                    }
                }
            } catch (Exception ex) {
                // Writes sBackup back into the fields; setText fires this watcher again for the
                // new password field. setSelection with the text length then moves each cursor
                // past the last character.
                txtOldPassword.setText(sBackup);
                txtNewPassword.setText(sBackup);
                txtNewPassword.setSelection(txtNewPassword.getText().toString().length());
                txtOldPassword.setSelection(txtOldPassword.getText().toString().length());
            }
        }
    };

    /**
     * Called from the background runnable started by the submit button; it only builds and
     * enqueues the call, and the result arrives later in the callback.
     */
    public void attemptRequestUserPasswordChangePost(final APIRequestUserPasswordChangePostAction action) {
        try {

            //Create the API service
            APIServices_Methods svc = ClientAPIServices.createService(APIServices_Methods.class, "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=", mContext.identityHelper.GetUserKey(), mContext.identityHelper.GetUserKeyR(), mContext);

            Call<APIRequestUserPasswordChangePostResponse> call = svc.account_RequestUserPasswordChangePost(action);
            // With Retrofit on Android, enqueue runs the request off the main thread and delivers
            // these callbacks on the main thread, so the views are updated here directly.
            call.enqueue(new Callback<APIRequestUserPasswordChangePostResponse>() {
                @Override
                public void onResponse (Call<APIRequestUserPasswordChangePostResponse> call, Response<APIRequestUserPasswordChangePostResponse> response){
                    // Codes 200 through 299 count as success. For example, 204 is handled here,
                    // with no body, while 300 and 302 go to the final else branch.
                    if(response.code() >= 200 && response.code() < 300){

                        // A 2xx response can still have a null body, so the body is checked before
                        // its message is read.
                        APIRequestUserPasswordChangePostResponse responseObj = response.body();

                        // Switches to the loading layout before leaving; the controls stay
                        // disabled because the screen is popped right after.
                        layoutManager.ShowLoadingLayout();
                        //Display
                        if(responseObj != null){
                            // Shows the server's message from the response wrapper for the long
                            // toast duration.
                            Toast.makeText(mContext, responseObj.Response.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        Navigation.findNavController(getView()).popBackStack();

                    } else if(response.code() >= 400) {

                        try {

                            //ERROR response
                            System_MethodResponseGeneralDetailsObject errObj = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());
                            // A null result means the body could not be turned into an error
                            // object, so a generic popup, toast and log entry are used instead.
                            if(errObj == null){
                                mContext.popupHelper.ShowError("Error", "Something went wrong while trying to request password change, please try again later...");
                                Toast.makeText(mContext, "Something went wrong while trying to request password change, please try again later...", Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to request password change, please try again later...", null);
                            } else {
                                // Hands the parsed error to the activity's shared handler, then
                                // shows and logs the server's message.
                                mContext.apiResponseNotSuccess.NotSuccess(errObj);
                                Toast.makeText(mContext, errObj.Message, Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errObj.Message, null);
                            }

                        } catch (IOException ioe){
                            mContext.popupHelper.ShowError("Error", "Something went wrong while trying to request password change, please try again later...");
                            Toast.makeText(mContext, "Something went wrong while trying to request password change, please try again later...", Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to request password change, please try again later..." + " (Error)", ioe.toString());
                        }

                        // Runs after both the parsed and unparsed paths so the form is usable
                        // again for a retry.
                        attemptRequestUserPasswordChangePost_Error();

                    } else {
                        // Reached for codes below 400 that are not 2xx, such as redirects; the
                        // user sees a generic message and the form is restored.
                        Toast.makeText(mContext, "Something went wrong while trying to request password change, please try again later...", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to request password change, please try again later..." + " (Error)", null);
                        attemptRequestUserPasswordChangePost_Error();
                    }
                }

                @Override
                public void onFailure (Call<APIRequestUserPasswordChangePostResponse> call, Throwable t){
                    // Cancels the call that just failed before the user is told and the form is
                    // restored.
                    call.cancel();
                    // Posts the toast to the UI thread with runOnUiThread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", t.toString());
                    // Re-enables the fields and button and hides the loader after a network or
                    // conversion failure.
                    attemptRequestUserPasswordChangePost_Error();
                }
            });

        } catch (Exception ex) {
            // This method can be called from the background thread started in the click handler,
            // so the toast and the restore of the controls are posted to the UI thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                    attemptRequestUserPasswordChangePost_Error();
                }
            });
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", ex.toString());
        }
    }

    /**
     * Shared cleanup for every failed request path: re-enables input, puts the button label back
     * and hides the loader.
     */
    public void attemptRequestUserPasswordChangePost_Error() {
        //stop loader
        setUsableElementsStatus(true);
        btnChangePasswordPost.setText("Change Password");
        loaderChangePasswordPost.setVisibility(View.GONE);
    }

    /**
     * Toggles the three password fields and the submit button together; the loader and button text
     * are handled separately by each caller.
     */
    public void setUsableElementsStatus(boolean status){
        txtOldPassword.setEnabled(status);
        txtNewPassword.setEnabled(status);
        txtConfirmPassword.setEnabled(status);
        btnChangePasswordPost.setEnabled(status);
    }

}
