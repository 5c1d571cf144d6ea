/*
 * Shows a form that asks the server to resend an account confirmation email, validating the email
 * field locally before posting it through a Retrofit service. onActivityCreated binds the fragment
 * to its AccountActivity and the activity's shared ViewModel, then InitUiViews wires the views and
 * click handlers. Tapping Resend validates the input, locks the form and calls
 * attemptResendConfirmationEmailPost. Each failed request goes through
 * attemptResendConfirmationEmailPost_Error, which counts the failure and unlocks the form. From
 * the third failure on, a reCAPTCHA checkbox appears, and a successful SafetyNet token becomes a
 * precondition for submitting.
 */
package com.torredex.netstar.ui.account.resendconfirmationemail;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.RsendConfirmationEmail.APIResendConfirmationEmailAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.RsendConfirmationEmail.APIResendConfirmationEmailResponse;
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
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResendConfirmationEmailRequestFragment extends Fragment {
    //region DECLARATIONS
    private ResendConfirmationEmailRequestFragment_ViewModel resendConfirmationEmailRequestFragmentViewModel;
    /**
     * Set in onActivityCreated; submit uses its validationHelper and encryptionUtils, so the
     * fragment must be hosted by an AccountActivity.
     */
    public AccountActivity mContext;
    private AccountActivity_SharedViewModel accountActivitySharedViewModel;
    /**
     * InitUiViews calls ShowContentLayout on it once wiring succeeds and ShowErrorLayout if wiring
     * throws.
     */
    public LayoutManager layoutManager;
    
    private Button btnBackButton;
    private EditText txtEmail;
    private TextView tvEmailError;
    /**
     * Captcha row, made visible by attemptResendConfirmationEmailPost_Error once three requests
     * have failed.
     */
    private LinearLayout llRecaptcha;
    private CheckBox chkRecaptcha;
    private TextView tvRecaptchaError;
    private Button btnResendConfirmationEmailPost;
    private ProgressBar loaderResendConfirmationEmailPost;

    private final String TAG = "ResendConfirmationEmailRequest";
    /**
     * Failed request attempts for this fragment instance. It is never decremented or reset, so
     * once it reaches 3 the captcha stays required until the fragment is recreated.
     */
    private int resendConfirmationEmailRequestFailedCounter = 0;
    /**
     * True only after a SafetyNet call returned a non-empty token. It is cleared when verification
     * fails, and again on each failure that leaves the counter at 3 or more.
     */
    private boolean resendConfirmationEmailRequestIsValidToExecute = false;
    //endregion

    //region ON CREATE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    //endregion
    
    //region ON CREATE VIEW
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_resend_confirmation_email_request, container, false);
    }
    //endregion

    //region ON ACTIVITY CREATED
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity() is cast directly, so hosting this fragment in a different activity throws
        // ClassCastException here.
        mContext = (AccountActivity) getActivity();
        
        //region CHECK LIVE DATA
        accountActivitySharedViewModel = ViewModelProviders.of(mContext).get(AccountActivity_SharedViewModel.class);
        
        // The shared model is scoped to the activity and may hold no value yet; in that case the
        // previous-fragment name is simply not recorded.
        if (accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue() != null) {
            accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue().set_prevFragmentName("resendconfirmationemailrequestfragment");
        }
        //endregion

        //region LOAD RESOURCES
        resendConfirmationEmailRequestFragmentViewModel = ViewModelProviders.of(mContext).get(ResendConfirmationEmailRequestFragment_ViewModel.class);
        //endregion

        //region INIT UI
        layoutManager = new LayoutManager(mContext, getView());
        // Must follow the creation of layoutManager, because InitUiViews uses it both before and
        // after wiring the views.
        InitUiViews();
        //endregion
    }

    public void InitUiViews() {
        // Any exception while finding views or attaching listeners skips ShowContentLayout and
        // shows the error layout instead.
        try {
            //region SHOW LOADER LAYOUT
            layoutManager.InitUI();
            //endregion

            //region INIT LAYOUT MANAGER WITH DETAILS
            Callable<Void> reloadAction = new Callable<Void>() {
                @Override
                public Void call() {
                    // On this screen, reload means leaving it: the action pops the back stack and
                    // fetches nothing.
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };
            layoutManager.SetReloadClick(reloadAction);
            //endregion
            
            //region INIT TOOLBAR
            btnBackButton = getView().findViewById(R.id.btnBackButton);
            btnBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before going back; when no view has focus, a null window
                    // token is passed.
                    imm.hideSoftInputFromWindow(mContext.getCurrentFocus() == null ? null : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    Navigation.findNavController(v).popBackStack();
                }
            });
            //endregion

            //region INIT UI ELEMENTS REQUIRING VALUE INITIALIZATION
            txtEmail = getView().findViewById(R.id.txtEmail);
            tvEmailError = getView().findViewById(R.id.tvEmailError);

            llRecaptcha = getView().findViewById(R.id.llRecaptcha);
            chkRecaptcha = getView().findViewById(R.id.chkReCaptcha);
            tvRecaptchaError = getView().findViewById(R.id.tvReCaptchaError);
            chkRecaptcha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Verification starts only on a click that leaves the box checked; unchecking
                    // starts nothing and leaves the flag unchanged.
                    if (chkRecaptcha.isChecked()) {
                        SafetyNet.getClient(mContext).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                                .addOnSuccessListener(mContext,
                                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                                            @Override
                                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                                // An empty token is ignored: the box stays checked
                                                // but the flag is not set, so once the captcha is
                                                // required, submit still reports it as incomplete.
                                                if (!response.getTokenResult().isEmpty()) {
                                                    Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();
                                                    resendConfirmationEmailRequestIsValidToExecute = true;
                                                }
                                            }
                                        })
                                .addOnFailureListener(mContext, new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // ApiException and other errors are handled alike: the box
                                        // is unchecked so the user can retry, and the flag is
                                        // cleared after the branch.
                                        if (e instanceof ApiException) {
                                            chkRecaptcha.setChecked(false);
                                            Toast.makeText(mContext, "ReCaptcha failed, please try again later...", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, "ReCaptcha failed, please try again later...", Toast.LENGTH_SHORT).show();
                                            chkRecaptcha.setChecked(false);
                                        }

                                        resendConfirmationEmailRequestIsValidToExecute = false;
                                    }
                                });
                    }
                }
            });

            btnResendConfirmationEmailPost = getView().findViewById(R.id.btnResendConfirmationEmailPost);
            loaderResendConfirmationEmailPost = getView().findViewById(R.id.loaderResendConfirmationEmailPost);
            btnResendConfirmationEmailPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //region DECLARATIONS
                        List<String> dataValidationErrors = new ArrayList<>();
                        // Every check runs, with no stop at the first failure, so email and
                        // captcha errors can be shown together.
                        boolean validForm = true;
                        //endregion

                        //region SET VIEW DEFAULT STATE
                        setUsableElementsStatus(false);
                        btnResendConfirmationEmailPost.setText("");
                        loaderResendConfirmationEmailPost.setVisibility(View.VISIBLE);
                        //endregion

                        //region VALIDATE FORM DATA BEFORE EXECUTION
                        //region TXT EMAIL
                        if (txtEmail.getText().length() <= 0) {
                            mContext.validationHelper.isNotValid(tvEmailError, "Provide your email value");
                            dataValidationErrors.add("Email value is not valid.");
                            validForm = false;
                        } else {
                            if (mContext.validationHelper.isValidEmail(txtEmail.getText())) {
                                mContext.validationHelper.isValid(tvEmailError, null, false);
                            } else {
                                mContext.validationHelper.isNotValid(tvEmailError, "Invalid email format, example someone@email.com");
                                dataValidationErrors.add("Email value is not a valid email format.");
                                validForm = false;
                            }
                        }
                        //endregion

                        //region CAPTCHA
                        if (resendConfirmationEmailRequestFailedCounter >= 3) {
                            if (!resendConfirmationEmailRequestIsValidToExecute) {
                                mContext.validationHelper.isNotValid(tvRecaptchaError, "You have to complete the reCaptcha.");
                                dataValidationErrors.add("reCaptcha has to be completed.");
                                validForm = false;
                            } else {
                                mContext.validationHelper.isValid(tvRecaptchaError, null, false);
                            }
                        }
                        //endregion
                        //endregion

                        //region EXECUTE POST OR SHOW VALIDATION ERRORS
                        if (!validForm) {
                            setUsableElementsStatus(true);
                            btnResendConfirmationEmailPost.setText("Resend");
                            loaderResendConfirmationEmailPost.setVisibility(View.GONE);
                        } else {
                            //region VALIDATION SUCCESS
                            //region INIT API OBJECT
                            APIResendConfirmationEmailAction apiAction = new APIResendConfirmationEmailAction();
                            // The email goes through the activity's Layer1EncryptWithChar before
                            // it is put in the request; SK carries APISecurityValues built from
                            // the activity.
                            apiAction.setEmail(mContext.encryptionUtils.Layer1EncryptWithChar(txtEmail.getText().toString()));
                            apiAction.setSK(new APISecurityValues(mContext));
                            //endregion

                            //region EXECUTE POST
                            attemptResendConfirmationEmailPost(apiAction);
                            //endregion
                            //endregion
                        }
                        //endregion
                    } catch (Exception ex) {
                        // Restores the form like the invalid branch does, but does not count as a
                        // failed attempt, so the captcha threshold is unchanged.
                        setUsableElementsStatus(true);
                        btnResendConfirmationEmailPost.setText("Resend");
                        loaderResendConfirmationEmailPost.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", ex.toString());
                    }
                }
            });
            //endregion

            //region SHOW CONTENT LAYOUT
            layoutManager.ShowContentLayout();
            //endregion
        } catch (Exception ex) {
            layoutManager.ShowErrorLayout();
        }
    }

    //region API REQUESTS
    //region REQUEST CREATION
    public void attemptResendConfirmationEmailPost(APIResendConfirmationEmailAction dto) {
        // Builds the service on each call and enqueues the request; the method returns before any
        // response, and the outcome arrives later in onResponse or onFailure.
        try {
            //region INIT API SERVICE
            APIServices_Methods service = ClientAPIServices.createService(
                    APIServices_Methods.class,
                    "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=",
                    mContext);
            //endregion

            //region MAKE REQUEST
            Call<APIResendConfirmationEmailResponse> resendConfirmationEmailRequestRequest = service.account_SendAccountEmailReconfirmationPost(dto);
            resendConfirmationEmailRequestRequest.enqueue(new Callback<APIResendConfirmationEmailResponse>() {
                // Status 200 through 300 inclusive counts as success: the server message is shown
                // and the screen pops. Status 400 and above is parsed as an error body, and 301 to
                // 399 fall to the generic branch. Both non-success branches count a failed
                // attempt.
                @Override
                public void onResponse(Call<APIResendConfirmationEmailResponse> call, Response<APIResendConfirmationEmailResponse> resendConfirmationEmailResponse) {
                    //region DECLARATIONS
                    APIResendConfirmationEmailResponse apiResendConfirmationEmailResponse;
                    System_MethodResponseGeneralDetailsObject errorDetails;
                    //endregion

                    //region HANDLE RESPONSE DATA
                    //region VALIDATE SUCCESSFUL RESPONSE
                    if (resendConfirmationEmailResponse.code() >= 200 && resendConfirmationEmailResponse.code() <= 300) {
                        //region GET API RESPONSE
                        apiResendConfirmationEmailResponse = resendConfirmationEmailResponse.body();
                        //endregion

                        //region PROCESS SUCCESSFUL RESPONSE
                        Toast.makeText(mContext, apiResendConfirmationEmailResponse.Message, Toast.LENGTH_LONG).show();
                        // Nothing to pop when the user has already left the screen.
                        if (getView() != null) {
                            // This path never re-enables the form, because the user leaves the
                            // screen.
                            Navigation.findNavController(getView()).popBackStack();
                        }
                        //endregion
                    }
                    //endregion

                    //region HANDLE RESPONSE FAILURE
                    else if (resendConfirmationEmailResponse.code() >= 400) {
                        // Reading errorBody().string() can throw IOException, which gets the same
                        // generic message as an unparsable body.
                        try {
                            //region GET API ERROR RESPONSE
                            errorDetails = APIHelper.ProcessAPIErrorResponse(mContext, resendConfirmationEmailResponse.errorBody().string());

                            // A null result from ProcessAPIErrorResponse means no usable details,
                            // so a generic message replaces errorDetails.Message.
                            if (errorDetails == null) {
                                Toast.makeText(mContext, "Something went wrong while trying to resend confirmation email.", Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to resend confirmation email.", null);
                            } else {
                                Toast.makeText(mContext, errorDetails.Message, Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errorDetails.Message, null);
                            }
                            //endregion
                        } catch (IOException ex) {
                            Toast.makeText(mContext, "Something went wrong while trying to resend confirmation email.", Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to resend confirmation email." + " (Error)", ex.toString());
                        }

                        //region INCREMENT FAILED ATTEMPT COUNTER
                        attemptResendConfirmationEmailPost_Error();
                        //endregion
                    }
                    //endregion
                    else {
                        //region UNKNOWN ERROR RESPONSE HANDLING
                        Toast.makeText(mContext, "Something went wrong while trying to resend confirmation email.", Toast.LENGTH_SHORT).show();
                        // Reached for non-success codes below 400, which this screen does not
                        // interpret.
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to resend confirmation email." + " (Error)", null);
                        //endregion

                        //region INCREMENT FAILED ATTEMPT COUNTER
                        attemptResendConfirmationEmailPost_Error();
                        //endregion
                    }
                    //endregion
                }

                // Called when no HTTP response was obtained, for example on a network error; the
                // call is cancelled, reported and counted as a failed attempt.
                @Override
                public void onFailure(Call<APIResendConfirmationEmailResponse> call, Throwable t) {
                    //region DECLARE TASK CANCEL INFORMATION
                    call.cancel();
                    Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                    //endregion

                    //region DEBUGGING ENABLED VALIDATIONS
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", t.toString());
                    //endregion

                    //region INCREMENT FAILED ATTEMPT COUNTER
                    attemptResendConfirmationEmailPost_Error();
                    //endregion
                }
            });
            //endregion
        } catch (Exception ex) {
            //region DECLARE TASK CANCEL INFORMATION
            Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
            //endregion

            //region DEBUGGING ENABLED VALIDATIONS
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", ex.toString());
            //endregion

            //region INCREMENT FAILED ATTEMPT COUNTER
            attemptResendConfirmationEmailPost_Error();
            //endregion
        }
    }
    //endregion

    //region ATTEMPT FAILED
    public void attemptResendConfirmationEmailPost_Error() {
        //region INCREMENT FAILED ATTEMPT COUNTER
        resendConfirmationEmailRequestFailedCounter++;

        //region SHOW CAPTCHA
        if (resendConfirmationEmailRequestFailedCounter >= 3) {
            // Example: the third failure moves the counter from 2 to 3, shows the captcha row and
            // discards any earlier token. Each later failure discards the token again, so every
            // retry after that needs a fresh verification.
            llRecaptcha.setVisibility(View.VISIBLE);
            chkRecaptcha.setChecked(false);
            resendConfirmationEmailRequestIsValidToExecute = false;
        }
        //endregion
        //endregion

        //region SET VIEW DEFAULT STATE
        setUsableElementsStatus(true);
        // Restores the state the submit click locked; after a failed request, this is where the
        // loader is hidden and the button label returns.
        btnResendConfirmationEmailPost.setText("Resend");
        loaderResendConfirmationEmailPost.setVisibility(View.GONE);
        //endregion
    }
    //endregion
    //endregion

    //region VALIDATION METHODS AND ACTIONS
    //region SET UI ELEMENTS STATE
    public void setUsableElementsStatus(boolean enabled) {
        // Only the email field and the submit button are toggled; the back button and the captcha
        // checkbox stay usable while a request is in flight.
        txtEmail.setEnabled(enabled);

        btnResendConfirmationEmailPost.setEnabled(enabled);
    }
    //endregion
    //endregion
    //endregion
}
