/*
 * Collects a new password and its confirmation, checks them on the device, and posts them to the
 * backend reset-password endpoint together with the identity and reset code held in a shared view
 * model. onActivityCreated gets the activity-scoped view models and a LayoutManager, wires every
 * view in InitUiViews, and then pops back when the shared model holds no reset-password state. The
 * submit click validates the fields, builds an APIResetPasswordPostAction with each value passed
 * through the activity's encryptionUtils, and hands it to attemptResetPasswordPost, which enqueues
 * the Retrofit call. On success the shared state is cleared and the app navigates to login; every
 * failure path goes through attemptResetPasswordPost_Error, which counts failures and shows the
 * reCAPTCHA row. From then on a submit also needs resetPasswordIsValidToExecute, which only a
 * successful SafetyNet check from the checkbox sets, and setUsableElementsStatus locks the inputs
 * while a check or request is running.
 */
package com.torredex.netstar.ui.account.resetpassword;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.account.ResetPassword.APIResetPasswordPostAction;
import com.torredex.netstar.api.APIServicesObjects.account.ResetPassword.APIResetPasswordPostResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.ClientAPIServices;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.ui.account.AccountActivity;
import com.torredex.netstar.ui.account.AccountActivity_SharedViewModel;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** ResetPasswordFragment handles the UI part that is responsible on handling the required part of data in order to send a request to the attached endpoint in attemptResetPasswordPost to the backend API of the system, in terms of providing the new password.
 */
public class ResetPasswordFragment extends Fragment {
    /* Define the target activity */
    public AccountActivity mContext;
    /* Define the current tag to track it at log exceptions */
    private final String TAG = "ResetPassword";
    /* Define the target SharedViewModel */
    private AccountActivity_SharedViewModel accountActivitySharedViewModel;
    /* Define the target SharedViewModel for the current fragment */
    private ResetPasswordFragment_ViewModel resetPasswordViewModel;
    //Page setup
    /* Define the target LayoutManager to handle different actions at screen pages e.g.: load, error, data, evnets handling, etc. */
    public LayoutManager layoutManager;                 //Responsible on  handling layout page behavior
    private LinearLayout layout_pageloader;             //Loader layout
    private LinearLayout layout_pageerror;              //Error layout
    private ScrollView layout_pagecontent;              //Data layout
    private Button layout_pageerror_btnReloadPage;      //Reload button in case that an error occurs
    //Page content elements
    private EditText txtNewPassword;
    /**
     * Error label for the new password; both the focus-loss check and the submit validation write
     * to it.
     */
    private TextView tvNewPasswordError;
    private EditText txtNewPasswordConfirm;
    private TextView tvNewPasswordConfirmError;
    private Button btnBackButton;
    /**
     * Row holding the reCAPTCHA checkbox; attemptResetPasswordPost_Error makes it visible after a
     * failed request.
     */
    private LinearLayout llRecaptcha;
    /**
     * Checking this box starts a SafetyNet reCAPTCHA check; each failed check or failed request
     * unchecks it again.
     */
    private CheckBox chkRecaptcha;
    private TextView tvRecaptchaError;
    /**
     * During a submit its text is blanked so the loader beside it shows, and the text is put back
     * on every path that re-enables the form.
     */
    private Button btnResetPasswordPost;
    private ProgressBar loaderResetPasswordPost;
    private TextView tvGoBackLink;

    /***
     * Define counter for the failed reset attempt, in order to decide to enable or not reCaptcha
     */
    private int resetPasswordFailedCounter = 0;
    /**
     * Set true only by a non-empty reCAPTCHA token and false on any reCAPTCHA failure or failed
     * request. It is read at submit only once resetPasswordFailedCounter is at least 1.
     */
    private boolean resetPasswordIsValidToExecute = false;

    /***
     * On create, default fragment creation
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /***
     * On create view, it will inflate the basic layout page view
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return The target view of the current fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account_reset_password, container, false);
    }

    /***
     * On activity created, it will load and handle the view model and page data to initialize the page
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Everything below needs the host activity, so the views are wired here and not in
        // onCreateView.
        super.onActivityCreated(savedInstanceState);
        //Init the current context and viewModels
        mContext = (AccountActivity)getActivity();
        // The cast assumes the host is an AccountActivity, and any other host throws
        // ClassCastException. The ViewModel is scoped to the activity, so the other account
        // fragments share the same instance.
        accountActivitySharedViewModel = ViewModelProviders.of(mContext).get(AccountActivity_SharedViewModel.class);

        //--Set Activity base's prevFragmentName
        if (accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue() != null)
        {
            // Records this fragment as the previous one in the shared model, but only when that
            // model already holds a value.
            accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue().set_prevFragmentName("resetpasswordfragment"); //Reset Previous Fragment Name
        }

        // This instance is only a fallback; it is replaced below with the one stored in the shared
        // model when that exists.
        resetPasswordViewModel = ViewModelProviders.of(mContext).get(ResetPasswordFragment_ViewModel.class);

        //Initialize Layout Manager and its events
        layoutManager = new LayoutManager(mContext, getView());

        //Initialize Ui views and Events/Processing
        InitUiViews();

        // Runs after InitUiViews, so the views are wired either way. Without reset-password state
        // there is no identity or code to send, so the fragment leaves the screen.
        if (accountActivitySharedViewModel.get_resetPasswordFragmentViewModel().getValue() == null)
        {
            Navigation.findNavController(getView()).popBackStack();
        }
        else
        {
            // Submit reads the identity, its type, the phone codes and the reset code from this
            // instance.
            resetPasswordViewModel = accountActivitySharedViewModel.get_resetPasswordFragmentViewModel().getValue();
        }
    }

    /***
     * Initialize UI elements and its events, handle the validation and process state of inserted elements as content of the current fragment.
     */
    public void InitUiViews() {
        // Any exception while the views are wired shows the error layout instead of the content
        // layout.
        try {
            //Attach on  Layout Manager
            layoutManager.InitUI();

            //Set Reload button
            Callable<Void> action = new Callable<Void>() {
                // The error layout's reload button goes back a screen instead of rebuilding this
                // one.
                @Override
                public Void call() {
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };
            // LayoutManager invokes the Callable when reload is tapped; call returns null because
            // Void has no value.
            layoutManager.SetReloadClick(action);

            //Set UI Content Elements
            //btnBackButton
            btnBackButton = getView().findViewById(R.id.btnBackButton);
            btnBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Click Action
                    //Hide the soft keyboard
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // A null window token is passed when nothing has focus.
                    inputManager.hideSoftInputFromWindow((mContext.getCurrentFocus() == null) ? null : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    //Navigate back
                    Navigation.findNavController(view).popBackStack();
                }
            });

            //txtNewPassword and tvNewPasswordError
            txtNewPassword = getView().findViewById(R.id.txtNewPassword);
            tvNewPasswordError = getView().findViewById(R.id.tvNewPasswordError);
            // Both password boxes get the same bordered background.
            txtNewPassword.setBackgroundResource(R.drawable.custom_border_editbox);

            // The check runs only when focus leaves the box. The text is trimmed, so "   " counts
            // as empty here, although the submit check does not trim.
            txtNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        if (txtNewPassword.getText().toString().trim().length() <= 0)
                        {
                            // Only sets the label; it does not count as a submit error.
                            tvNewPasswordError.setText("Provide your new password value");
                            tvNewPasswordError.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            tvNewPasswordError.setVisibility(View.GONE);
                        }
                    }
                }
            });

            //txtNewPasswordConfirm and tvNewPasswordConfirmError
            txtNewPasswordConfirm = getView().findViewById(R.id.txtNewPasswordConfirm);
            tvNewPasswordConfirmError = getView().findViewById(R.id.tvNewPasswordConfirmError);
            txtNewPasswordConfirm.setBackgroundResource(R.drawable.custom_border_editbox);

            // Same focus-loss rule as the first box, with its own label and message.
            txtNewPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        if (txtNewPasswordConfirm.getText().toString().trim().length() <= 0)
                        {
                            tvNewPasswordConfirmError.setText("Provide your confirm new password value");
                            tvNewPasswordConfirmError.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            tvNewPasswordConfirmError.setVisibility(View.GONE);
                        }
                    }
                }
            });

            //llRecaptcha and chkRecaptcha
            llRecaptcha = getView().findViewById(R.id.llRecaptcha);
            chkRecaptcha = getView().findViewById(R.id.chkReCaptcha);
            tvRecaptchaError = getView().findViewById(R.id.tvReCaptchaError);
            // Inputs are locked first so no submit can start while the SafetyNet check is pending.
            chkRecaptcha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Click Action
                    setUsableElementsStatus(false);
                    // isChecked already holds the state after this click. Unchecking only
                    // re-enables the inputs and leaves resetPasswordIsValidToExecute as it was.
                    if(chkRecaptcha.isChecked()){
                        // Call reCAPTCHA validate asynchronously.
                        SafetyNet.getClient(mContext)
                                .verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                                .addOnSuccessListener(mContext,
                                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                                            // Listeners registered with the activity are removed
                                            // when it stops, so they do not run after it is gone.
                                            @Override
                                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                                // Indicates communication with reCAPTCHA service was
                                                // successful.
                                                if (!response.getTokenResult().isEmpty()) {
                                                    // Handle the success response
                                                    Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();
                                                    setUsableElementsStatus(true);
                                                    resetPasswordIsValidToExecute = true;
                                                }
                                            }
                                        })
                                .addOnFailureListener(mContext, new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // Both branches uncheck the box and show the same message;
                                        // the split only separates reCAPTCHA service errors from
                                        // other errors.
                                        if (e instanceof ApiException) {
                                            // An error occurred when communicating with the
                                            // reCAPTCHA service.
                                            //Uncheck the chkRecaptcha.
                                            chkRecaptcha.setChecked(false);
                                            Toast.makeText(mContext, "ReCaptcha failed, please try again later...", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A different, unknown type of error occurred.
                                            Toast.makeText(mContext, "ReCaptcha failed, please try again later...", Toast.LENGTH_SHORT).show();
                                            chkRecaptcha.setChecked(false);
                                        }
                                        // A failed check always clears the flag and unlocks the
                                        // inputs, so the user can try again.
                                        resetPasswordIsValidToExecute = false;
                                        setUsableElementsStatus(true);
                                    }
                                });
                    }
                    else
                    {
                        setUsableElementsStatus(true);
                    }
                }
            });

            //btnResetPasswordPost
            btnResetPasswordPost = getView().findViewById(R.id.btnResetPasswordPost);
            //Add event
            loaderResetPasswordPost = getView().findViewById(R.id.loaderResetPasswordPost);
            // Submit handler: it locks the form and shows the loader, validates, and then sends
            // the request or restores the form.
            btnResetPasswordPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Click Action
                    //Validate password inputs and execute PasswordResetPost
                    try
                    {
                        ArrayList<String> validationErrors = new ArrayList<String>();
                        // Each failed check adds one; the request is sent only while this stays 0.
                        int errors = 0;
                        setUsableElementsStatus(false);
                        // The button text is blanked so only the loader shows while the request
                        // runs.
                        btnResetPasswordPost.setText("");
                        loaderResetPasswordPost.setVisibility(View.VISIBLE);

                        //Validate New Password
                        if (txtNewPassword.getText().length() <= 0)
                        {
                            mContext.validationHelper.isNotValid(tvNewPasswordError, "Provide your new password value");
                            errors++;
                            validationErrors.add("New password value is not valid.");
                        }
                        else
                        {
                            // Clears any earlier error shown for this field.
                            mContext.validationHelper.isValid(tvNewPasswordError, null, false);
                        }
                        //Validate New Password Confirm
                        if (txtNewPasswordConfirm.getText().length() <= 0)
                        {
                            mContext.validationHelper.isNotValid(tvNewPasswordConfirmError, "Confirm your new password value");
                            errors++;
                            validationErrors.add("Confirm new password value is not valid.");
                        }
                        else
                        {
                            //Check if similar
                            if (txtNewPassword.getText().toString().equals(txtNewPasswordConfirm.getText().toString()))
                            {
                                mContext.validationHelper.isValid(tvNewPasswordConfirmError, null, false);
                            }
                            else
                            {
                                mContext.validationHelper.isNotValid(tvNewPasswordConfirmError, "New Password and Confirm new Password does not match, please make sure that they are both correct");
                                errors++;
                                validationErrors.add("New Password and Confirm new Password does not match.");
                            }
                        }

                        //Validate reCaptcha
                        if (resetPasswordFailedCounter >= 1) {
                            if (!resetPasswordIsValidToExecute) {
                                mContext.validationHelper.isNotValid(tvRecaptchaError, "You have to complete the reCaptcha.");
                                errors++;
                                validationErrors.add("reCaptcha has to be completed.");
                            } else {
                                // reCaptcha passed
                                mContext.validationHelper.isValid(tvRecaptchaError, null, false);
                            }
                        }

                        // With no errors the action is built and sent, and the form stays locked
                        // until the callback path unlocks it.
                        if (errors == 0)
                        {
                            //attemptResetPasswordPost
                            APIResetPasswordPostAction action = new APIResetPasswordPostAction();
                            // Both passwords go through Layer1EncryptWithChar before they are put
                            // on the request.
                            action.setPassword(mContext.encryptionUtils.Layer1EncryptWithChar(txtNewPassword.getText().toString()));
                            action.setConfirmPassword(mContext.encryptionUtils.Layer1EncryptWithChar(txtNewPasswordConfirm.getText().toString()));

                            // The identity type decides the fields. "idnumber" and "email" send
                            // the identity with empty country and dial codes, "phonenumber" also
                            // sends both codes, and a null or other type leaves the identity
                            // fields unset. If getValue() returns null, the exception goes to the
                            // catch below, which restores the form.
                            if (resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userIdentityType() != null)
                            {
                                if (resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userIdentityType().equals("idnumber"))
                                {
                                    action.setIdentity(mContext.encryptionUtils.Layer1EncryptWithChar(resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userIdentity()));
                                    action.setIdentityType(mContext.encryptionUtils.Layer1EncryptWithChar(resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userIdentityType()));
                                    action.setPhoneNumberCountryCode("");
                                    action.setPhoneNumberCountryDialCode("");
                                }
                                else if (resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userIdentityType().equals("email"))
                                {
                                    action.setIdentity(mContext.encryptionUtils.Layer1EncryptWithChar(resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userIdentity()));
                                    action.setIdentityType(mContext.encryptionUtils.Layer1EncryptWithChar(resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userIdentityType()));
                                    action.setPhoneNumberCountryCode("");
                                    action.setPhoneNumberCountryDialCode("");
                                }
                                else if (resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userIdentityType().equals("phonenumber"))
                                {
                                    action.setIdentity(mContext.encryptionUtils.Layer1EncryptWithChar(resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userIdentity()));
                                    action.setPhoneNumberCountryCode(mContext.encryptionUtils.Layer1EncryptWithChar(resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userPhoneNumberCountryCode()));
                                    action.setPhoneNumberCountryDialCode(mContext.encryptionUtils.Layer1EncryptWithChar(resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userPhoneNumberCountryDialCode()));
                                    action.setIdentityType(mContext.encryptionUtils.Layer1EncryptWithChar(resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_userIdentityType()));
                                }
                            }
                            // The reset code is put on the request only when one was stored.
                            if (resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_resetPasswordCode() != null)
                            {
                                action.setCode(mContext.encryptionUtils.Layer1EncryptWithChar(resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().get_resetPasswordCode()));
                            }
                            // Security values built from the activity go with every request.
                            action.setSK(new APISecurityValues(mContext));

                            // From here on, attemptResetPasswordPost and its error handler control
                            // the form state.
                            attemptResetPasswordPost(action);
                        }
                        else
                        {
                            // A validation failure puts the button label back to "Request" and
                            // hides the loader.
                            setUsableElementsStatus(true);
                            btnResetPasswordPost.setText("Request");
                            loaderResetPasswordPost.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception ex)
                    {
                        // An exception while the action is built restores the form the same way as
                        // a validation failure, then shows and logs the error. It does not count
                        // as a failed request.
                        setUsableElementsStatus(true);
                        btnResetPasswordPost.setText("Request");
                        loaderResetPasswordPost.setVisibility(View.GONE);

                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", ex.toString());
                    }
                }
            });

            //tvGoBackLink
            tvGoBackLink = getView().findViewById(R.id.tvGoBackLink);
            // The text link goes back a screen, like the back button, but does not hide the
            // keyboard.
            tvGoBackLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Go back by child router pop fragment
                    Navigation.findNavController(view).popBackStack();
                }
            });

            // The content layout is shown only after every view has been wired.
            layoutManager.ShowContentLayout();
        }
        catch (Exception ex)
        {
            layoutManager.ShowErrorLayout();
        }
    }

    /***
     * Process the inserted information through the form/fields of this fragment in order to send a reset password request and state, to the API backend service.
     * At the end, will navigate to the login screen.
     * @param postAction
     */
    public void attemptResetPasswordPost(APIResetPasswordPostAction postAction)
    {
        // Exceptions thrown before the call is queued land in the catch at the end, which also
        // counts as a failed attempt.
        try
        {
            //Call module service
            Objects.requireNonNull(mContext.apiRequestHeaders);
            // requireNonNull above throws when the activity has no request headers, so the error
            // path runs before any service is made.
            APIServices_Methods apiServices = ClientAPIServices.createService(APIServices_Methods.class, "YOUR_API_REQUEST_HEADER_KEY", mContext);
            // Builds the request from postAction; nothing is sent until enqueue.
            Call<APIResetPasswordPostResponse> callResult = apiServices.account_resetPasswordPost(postAction);
            //Load and attach on async Callback
            callResult.enqueue(new Callback<APIResetPasswordPostResponse>() {
                @Override
                public void onResponse(Call<APIResetPasswordPostResponse> call, Response<APIResetPasswordPostResponse> response) {
                    // Any status from 200 to 300 inclusive is treated as success and its body
                    // message is shown.
                    if (response.code() >= 200 && response.code() <= 300) {
                        APIResetPasswordPostResponse info = response.body();
                        Toast.makeText(mContext, info.Response.getMessage(), Toast.LENGTH_LONG).show();
                        //Clear accountActivitySharedViewModel.get_resetPasswordFragmentViewModel()
                        accountActivitySharedViewModel.reset_resetPasswordFragmentViewModel();
                        //Navigate to login, unless the user has already left the screen
                        if (getView() != null) {
                            // Navigates only while the fragment still has a view; if the user has
                            // already left, there is no view.
                            Navigation.findNavController(getView()).navigate(R.id.nav_login);
                        }
                    }
                    else if (response.code() >= 400) {
                        // Codes of 400 and up: the error body is parsed by APIHelper, and a null
                        // result falls back to a generic message.
                        try {
                            // string() reads the whole error body and can throw IOException, which
                            // gets the generic message.
                            System_MethodResponseGeneralDetailsObject errInfo = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());

                            if (errInfo == null)
                            {
                                Toast.makeText(mContext, "Something went wrong while trying to reset the password.", Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to reset the password.", null);
                            }
                            else
                            {
                                Toast.makeText(mContext, errInfo.Message, Toast.LENGTH_SHORT).show();
                                //Log details
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errInfo.Message, null);
                            }
                        } catch (IOException err) {
                            Toast.makeText(mContext, "Something went wrong while trying to reset the password.", Toast.LENGTH_SHORT).show();
                            //Log details
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to reset the password." + " (Error)", err.toString());
                        }
                        //Process Reset Fail Events
                        attemptResetPasswordPost_Error();
                    }
                    else {
                        // Codes below 200 and from 301 to 399 land here and also count as a failed
                        // attempt.
                        Toast.makeText(mContext, "Something went wrong while trying to reset the password.", Toast.LENGTH_SHORT).show();
                        //Log details
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to reset the password." + " (Error)", null);
                        //Process Reset Fail Events
                        attemptResetPasswordPost_Error();
                    }
                }

                @Override
                public void onFailure(Call<APIResetPasswordPostResponse> call, Throwable t) {
                    // onFailure covers transport or conversion errors where no usable response
                    // arrived.
                    call.cancel();
                    Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                    //Log details
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", t.toString());
                    //Process Reset Fail Events
                    attemptResetPasswordPost_Error();
                }
            });
        }
        catch (Exception ex)
        {
            // Failure to build or queue the call is handled like a failed request, so it also
            // counts toward the reCAPTCHA rule.
            Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
            //Log details
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", ex.toString());
            //Process Reset Fail Events
            attemptResetPasswordPost_Error();
        }
    }

    /***
     * Handles the fail event when requesting to reset the password
     */
    public void attemptResetPasswordPost_Error()
    {
        // Every failed request adds one, so after the first failure the counter is 1 and the next
        // submit needs a reCAPTCHA check.
        resetPasswordFailedCounter++;
        //If failed at least once make Recaptcha visible
        if (resetPasswordFailedCounter >= 1)
        {
            // Once shown, the row is not hidden again by this code.
            llRecaptcha.setVisibility(View.VISIBLE);
            // The box is unchecked and the flag cleared, so a new reCAPTCHA check is needed.
            chkRecaptcha.setChecked(false);
            resetPasswordIsValidToExecute = false;
        }
        // Unlocks the form, hides the loader and relabels the button "Recover".
        setUsableElementsStatus(true);
        loaderResetPasswordPost.setVisibility(View.GONE);
        // After a failed request the label reads "Recover", not "Request".
        btnResetPasswordPost.setText("Recover");
    }

    /***
     * Enable or disable layouts elements depending on the current status of users interactions.
     * @param status
     */
    public void setUsableElementsStatus(boolean status)
    {
        // Only these three controls change; the checkbox, back button and go-back link stay usable
        // while a request runs.
        txtNewPassword.setEnabled(status);
        txtNewPasswordConfirm.setEnabled(status);
        btnResetPasswordPost.setEnabled(status);
    }
}
