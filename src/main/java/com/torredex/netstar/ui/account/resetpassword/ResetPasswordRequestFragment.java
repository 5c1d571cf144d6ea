/*
 * Collects an email address or phone number, checks it, and posts a password-reset code request
 * whose fields are each encrypted, then passes the returned code and the plain identity to the
 * reset screen through an activity-scoped view model. onActivityCreated sets up the activity, view
 * models and LayoutManager before InitUiViews binds views and listeners, so no view is touched
 * before the layout exists. The _identitySelectedType field, switched by the two tab buttons,
 * decides which input is checked and how both the request and the stored identity are built. Each
 * failed post raises a counter, and from the third failure on a reCAPTCHA checkbox must succeed
 * before the next post passes validation.
 */
package com.torredex.netstar.ui.account.resetpassword;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.account.ResetPassword.APIResetPasswordGetCodeAction;
import com.torredex.netstar.api.APIServicesObjects.account.ResetPassword.APIResetPasswordGetCodeResponse;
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
import com.hbb20.CountryCodePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on the host being AccountActivity, because the cast in onActivityCreated and every
 * validationHelper and encryptionUtils call go through that activity's fields.
 */
public class ResetPasswordRequestFragment extends Fragment {

    private AccountActivity_SharedViewModel accountActivitySharedViewModel;
    private ResetPasswordFragment_ViewModel resetPasswordViewModel;
    private ResetPasswordRequestFragment_ViewModel resetPasswordRequestViewModel;
    /**
     * Host activity, used as the Context for toasts and system services, as the scope for the view
     * models and as the lifecycle owner for the reCAPTCHA listeners.
     */
    public AccountActivity mContext;
    public LayoutManager layoutManager;

    private final String TAG = "ResetPasswordRequest";

    private Button btnBackButton;

    private LinearLayout lLEmail;
    private LinearLayout lLIdNumber;

    private EditText txtEmail;

    private TextView tvEmailError;

    private RelativeLayout lvCountry_picker;
    private Button bgPhone;
    private EditText txtPhone;
    private CountryCodePicker ccp;
    private TextView tvPhoneError;

    private Button bgEmail;

    private LinearLayout llRecaptcha;
    private CheckBox chkRecaptcha;
    private TextView tvRecaptchaError;
    /**
     * Counts failed posts; only attemptResetPasswordGetCodePost_Error raises it and nothing shown
     * lowers it, so once it reaches 3 every later post needs a reCAPTCHA.
     */
    private int resetPasswordRequestFailedCounter = 0;
    /**
     * Set true only by a reCAPTCHA success with a non-empty token, and set false when reCAPTCHA
     * fails or when a post fails at or beyond the threshold; it is read only once the counter is
     * at least 3.
     */
    private boolean resetPasswordRequestIsValidToExecute = false;

    private Button btnResetPasswordRequestPost;

    private ProgressBar loaderResetPasswordRequestPost;
    private TextView tvGoBackLink;

    /**
     * Holds "Email" or "PhoneNumber" and starts as "Email" to match the form shown first; the post
     * and response code compare it with equals, so any other value would skip both identity
     * branches.
     */
    private String _identitySelectedType = "Email";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the container to the fragment
        // system.
        return inflater.inflate(R.layout.fragment_account_reset_password_request, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity is non-null by this callback, but the cast throws ClassCastException if
        // another activity hosts this fragment.
        mContext = (AccountActivity) getActivity();
        // Scoping to the activity gives every fragment of that activity the same instance; this
        // screen's name is recorded as the previous fragment only when the shared model already
        // holds a value.
        accountActivitySharedViewModel = ViewModelProviders.of(mContext).get(AccountActivity_SharedViewModel.class);
        if (accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue() != null) {
            accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue().set_prevFragmentName("resetpasswordrequestfragment");
        }
        // Activity scope lets the next reset screen read this same view model instance after
        // navigation.
        resetPasswordViewModel = ViewModelProviders.of(mContext).get(ResetPasswordFragment_ViewModel.class);
        resetPasswordRequestViewModel = ViewModelProviders.of(mContext).get(ResetPasswordRequestFragment_ViewModel.class);
        // getView is non-null here because onCreateView has already returned the inflated layout.
        layoutManager = new LayoutManager(mContext, getView());
        InitUiViews();
    }

    /**
     * All binding runs inside one try, so any exception while finding or wiring a view shows the
     * error layout; ShowContentLayout is the last step and runs only if everything before it
     * succeeded.
     */
    public void InitUiViews() {
        try {
            layoutManager.InitUI();

            // Reload link returns to the previous screen
            Callable<Void> _tryAgainCallable = new Callable<Void>() {
                public Void call() {
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };
            layoutManager.SetReloadClick(_tryAgainCallable);


            btnBackButton = (Button) getView().findViewById(R.id.btnBackButton);
            btnBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before leaving so it does not stay open over the
                    // previous screen; a null token is passed when nothing has focus.
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow((mContext.getCurrentFocus() == null)
                                    ? null :
                                    mContext.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    Navigation.findNavController(v).popBackStack();
                }
            });

            lLEmail = (LinearLayout) getView().findViewById(R.id.email);
            bgEmail = (Button) getView().findViewById(R.id.bgEmail);
            txtEmail = (EditText) getView().findViewById(R.id.txtEmail);
            tvEmailError = (TextView) getView().findViewById(R.id.tvEmailError);

            // The email tab starts clean: error hidden, mail icon on the left and no icon on the
            // right.
            tvEmailError.setVisibility(View.GONE);
            txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, 0, 0);
            txtEmail.setBackgroundResource(R.drawable.custom_border_editbox);
            txtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Runs only when the field loses focus; trimming means whitespace-only input
                    // counts as empty, so "   " has length 0 and shows the error with a cancel
                    // icon in the right drawable slot.
                    if (!hasFocus && (txtEmail.getText().toString().trim().length() <= 0)) {
                        tvEmailError.setText("Provide your email value");
                        txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, R.drawable.ic_cancel_black_24dp, 0);
                        tvEmailError.setVisibility(View.VISIBLE);
                    }
                }
            });

            lvCountry_picker = (RelativeLayout) getView().findViewById(R.id.country_picker);
            bgPhone = (Button) getView().findViewById(R.id.bgPhone);
            txtPhone = (EditText) getView().findViewById(R.id.editText_carrierNumber);
            ccp = (CountryCodePicker) getView().findViewById(R.id.ccp);
            // Registering the edit text with the picker makes ccp.getFullNumber combine the
            // selected dial code with the typed digits, which the request builder depends on.
            ccp.registerCarrierNumberEditText(txtPhone);
            tvPhoneError = (TextView) getView().findViewById(R.id.tvPhoneNumberError);

            txtPhone.setBackgroundResource(R.drawable.custom_border_editbox);
            txtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Same blank-on-blur rule as the email field, but only the text is shown, with
                    // no icon change.
                    if (!hasFocus && (txtPhone.getText().toString().trim().length() <= 0)) {
                        tvPhoneError.setText("Provide your phone number value");
                        tvPhoneError.setVisibility(View.VISIBLE);
                    }
                }
            });

            bgPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The tab that already has focus is the active one, so tapping it again
                        // does nothing; moving focus to bgPhone below makes it the marker that
                        // this guard checks next time.
                        if (!bgPhone.isFocused()) {
                            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow((mContext.getCurrentFocus() == null)
                                            ? null :
                                            mContext.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                            bgEmail.clearFocus();

                            bgPhone.requestFocus();
                            // Accent background with white text marks the active tab, and silver
                            // with black text marks the inactive one.
                            bgPhone.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                            bgPhone.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            bgEmail.setBackgroundColor(ContextCompat.getColor(mContext, R.color.flat_silver));
                            bgEmail.setTextColor(ContextCompat.getColor(mContext, R.color.app_accent_black));

                            // The id number layout is never bound, so it may be absent
                            if (lLIdNumber != null) {
                                lLIdNumber.setVisibility(View.GONE);
                            }
                            lLEmail.setVisibility(View.GONE);
                            lvCountry_picker.setVisibility(View.VISIBLE);

                            // The abandoned email is cleared with its error, so switching back
                            // starts with a blank field and no old error.
                            txtEmail.setText("");
                            tvEmailError.setVisibility(View.GONE);

                            // From here both the post validation and the request builder take the
                            // phone branch.
                            _identitySelectedType = "PhoneNumber";
                        }
                    } catch (Exception ex) {
                        // A failure only shows a toast and logs; the tab state may be left half
                        // switched.
                        Toast.makeText(mContext, "Process to phone number failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to phone number failed.", ex.toString());
                    }
                }
            });

            bgEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Mirror of the phone tab handler: the focus guard stops repeat taps and
                        // the email layout replaces the country picker.
                        if (!bgEmail.isFocused()) {
                            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow((mContext.getCurrentFocus() == null)
                                            ? null :
                                            mContext.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                            bgPhone.clearFocus();

                            bgEmail.requestFocus();
                            bgEmail.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                            bgEmail.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            bgPhone.setBackgroundColor(ContextCompat.getColor(mContext, R.color.flat_silver));
                            bgPhone.setTextColor(ContextCompat.getColor(mContext, R.color.app_accent_black));

                            // The id number layout is never bound, so it may be absent
                            if (lLIdNumber != null) {
                                lLIdNumber.setVisibility(View.GONE);
                            }
                            lvCountry_picker.setVisibility(View.GONE);
                            lLEmail.setVisibility(View.VISIBLE);

                            // The abandoned phone number is cleared so a later switch to phone
                            // does not reuse it.
                            txtPhone.setText("");
                            tvPhoneError.setVisibility(View.GONE);

                            _identitySelectedType = "Email";
                        }
                    } catch (Exception ex) {
                        Toast.makeText(mContext, "Process to email failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to email failed.", ex.toString());
                    }
                }
            });

            llRecaptcha = (LinearLayout) getView().findViewById(R.id.llRecaptcha);
            chkRecaptcha = (CheckBox) getView().findViewById(R.id.chkReCaptcha);
            tvRecaptchaError = (TextView) getView().findViewById(R.id.tvReCaptchaError);

            // Inputs are disabled while verification runs; the listeners are registered with the
            // activity, so the Tasks API drops them when that activity stops.
            chkRecaptcha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setUsableElementsStatus(false);
                    if (chkRecaptcha.isChecked()) {
                        SafetyNet.getClient(mContext).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                                .addOnSuccessListener(mContext,
                                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                                            @Override
                                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                                // Indicates communication with reCAPTCHA service was
                                                // successful.
                                                String userResponseToken = response.getTokenResult();
                                                // Only a non-empty token counts as a pass; it
                                                // re-enables the inputs and sets the flag that the
                                                // post validation checks.
                                                if (!userResponseToken.isEmpty()) {

                                                    Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();
                                                    setUsableElementsStatus(true);
                                                    resetPasswordRequestIsValidToExecute = true;
                                                }
                                            }
                                        })
                                .addOnFailureListener(mContext, new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Both branches have the same effect: the box is unchecked
                                        // and a toast is shown, followed by the shared reset
                                        // below.
                                        if (e instanceof ApiException) {
                                            // An error occurred when communicating with the
                                            // reCAPTCHA service.
                                            chkRecaptcha.setChecked(false);
                                            Toast.makeText(mContext, "ReCaptcha failed, please try again later...", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A different, unknown type of error occurred.
                                            Toast.makeText(mContext, "ReCaptcha failed, please try again later...", Toast.LENGTH_SHORT).show();
                                            chkRecaptcha.setChecked(false);
                                        }
                                        // Clearing the flag means a failed verification cannot
                                        // count as a pass from an earlier success.
                                        resetPasswordRequestIsValidToExecute = false;
                                        setUsableElementsStatus(true);
                                    }
                                });
                    } else {
                        // Unchecking the box only re-enables the inputs and leaves
                        // resetPasswordRequestIsValidToExecute as it was.
                        setUsableElementsStatus(true);
                    }
                }
            });

            btnResetPasswordRequestPost = (Button) getView().findViewById(R.id.btnResetPasswordRequestPost);
            loaderResetPasswordRequestPost = (ProgressBar) getView().findViewById(R.id.loaderResetPasswordRequestPost);

            btnResetPasswordRequestPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        List<String> reportedErrors = new ArrayList<String>();
                        boolean validationPassed = true;

                        // Inputs are locked for the whole validation and request, and re-enabled
                        // on every early return or failure below.
                        setUsableElementsStatus(false);

                        //Depending On Selected Type ...
                        if (_identitySelectedType.equals("PhoneNumber")) {
                            //region Phone Number

                            if (txtPhone.getText().length() <= 0) {
                                validationPassed = false;

                                // An empty carrier number marks the phone error through the
                                // activity's validationHelper and blocks the post; a non-empty one
                                // clears that error.
                                mContext.validationHelper.isNotValid(tvPhoneError, "Provide your phone number value");

                                reportedErrors.add("Phone number value is not valid.");
                            } else {
                                mContext.validationHelper.isValid(tvPhoneError, null, false);
                            }
                            //endregion
                        }

                        //region reCaptcha
                        if (resetPasswordRequestFailedCounter >= 3) {
                            // The reCAPTCHA gate applies only at or beyond three failures: with
                            // the counter at 2 an unchecked box is ignored, and at 3 the flag must
                            // be true.
                            if (!resetPasswordRequestIsValidToExecute) {
                                validationPassed = false;

                                mContext.validationHelper.isNotValid(tvRecaptchaError, "You have to complete the reCaptcha.");

                                reportedErrors.add("reCaptcha has to be completed.");
                            } else {
                                mContext.validationHelper.isValid(tvRecaptchaError, null, false);
                            }
                        }
                        //endregion

                        if (!validationPassed) {
                            // Failed validation returns before the loader is shown, so the button
                            // keeps its text.
                            setUsableElementsStatus(true);
                            return;
                        } else {
                            setUsableElementsStatus(false);
                        }

                        // The spinner replaces the button text while the call runs;
                        // attemptResetPasswordGetCodePost_Error puts "Request" back.
                        btnResetPasswordRequestPost.setText("");
                        loaderResetPasswordRequestPost.setVisibility(View.VISIBLE);

                        //Process To Request ...
                        APIResetPasswordGetCodeAction requestData = new APIResetPasswordGetCodeAction();
                        // Read once and used both for the dial-code field and to strip that many
                        // leading characters from the full number.
                        String userPhoneNumberCountryDialCode = ccp.getSelectedCountryCode();
                        //Depending On Selected Type ...
                        if (_identitySelectedType.equals("Email")) {
                            // The email is lower-cased before encryption, so input that differs
                            // only in case gives the same identity; the phone-only fields are sent
                            // empty.
                            requestData.setIdentity(mContext.encryptionUtils.Layer1EncryptWithChar(txtEmail.getText().toString().toLowerCase()));
                            requestData.setIdentityType(mContext.encryptionUtils.Layer1EncryptWithChar("email"));
                            requestData.setPhoneNumberCountryCode("");
                            requestData.setPhoneNumberCountryDialCode("");
                        } else if (_identitySelectedType.equals("PhoneNumber")) {
                            requestData.setPhoneNumberCountryCode(mContext.encryptionUtils.Layer1EncryptWithChar(ccp.getSelectedCountryNameCode()));
                            // The "+" is removed from the dial code; for dial code "44" and full
                            // number "447911123456", substring(2) leaves "7911123456" as the
                            // identity.
                            requestData.setPhoneNumberCountryDialCode(mContext.encryptionUtils.Layer1EncryptWithChar(userPhoneNumberCountryDialCode.replace("+", "")));
                            requestData.setIdentity(mContext.encryptionUtils.Layer1EncryptWithChar(ccp.getFullNumber().substring(userPhoneNumberCountryDialCode.length())));
                            requestData.setIdentityType(mContext.encryptionUtils.Layer1EncryptWithChar("phonenumber"));
                        }

                        // setSK attaches the security values built from the host activity to the
                        // request.
                        requestData.setSK(new APISecurityValues(mContext));

                        // The call is asynchronous; re-enabling or navigating happens later in its
                        // callbacks.
                        attemptResetPasswordGetCodePost(requestData);
                    } catch (Exception ex) {
                        // Any exception while building the request unlocks the inputs without
                        // calling the error handler, so the failure counter does not change.
                        setUsableElementsStatus(true);
                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", ex.toString());
                    }
                }
            });

            tvGoBackLink = (TextView) getView().findViewById(R.id.tvGoBackLink);
            tvGoBackLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigation.findNavController(v).popBackStack();
                }
            });

            layoutManager.ShowContentLayout();
        } catch (Exception ex) {
            layoutManager.ShowErrorLayout();
        }
    }

    //region API Calls

    public void attemptResetPasswordGetCodePost(APIResetPasswordGetCodeAction postObject) {
        try {
            // A new service instance is created for each post, using the given string argument and
            // the activity context.
            APIServices_Methods restClientResetPasswordGetCodePost =
                    ClientAPIServices.createService(APIServices_Methods.class, "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=", mContext);
            Call<APIResetPasswordGetCodeResponse> apiRequest = restClientResetPasswordGetCodePost.account_resetPasswordGetCodePost(postObject);
            apiRequest.enqueue(new Callback<APIResetPasswordGetCodeResponse>() {
                @Override
                public void onResponse(Call<APIResetPasswordGetCodeResponse> call, Response<APIResetPasswordGetCodeResponse> response) {
                    // Status codes 200 through 300 inclusive are treated as success, and the
                    // body's Code is stored for the next screen.
                    if (response.code() >= 200 && response.code() <= 300) {
                        APIResetPasswordGetCodeResponse objResponse = response.body();
                        //Store Which Type Of Identification Method Used And Identity
                        resetPasswordViewModel.set_resetPasswordFragmentCustomModel(new ResetPasswordFragment_CustomModel());
                        resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().set_resetPasswordCode(objResponse.Code);
                        // The stored identity is plain text, built the same way as the encrypted
                        // request: lower-cased email, or the number without its dial code and the
                        // dial code without "+".
                        if (_identitySelectedType.equals("Email")) {
                            resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().set_userIdentity(txtEmail.getText().toString().toLowerCase());
                            resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().set_userIdentityType("email");
                        }
                        else if (_identitySelectedType.equals("PhoneNumber")) {
                            String userPhoneNumberCountryDialCode = ccp.getSelectedCountryCode();
                            resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().set_userPhoneNumberCountryCode(ccp.getSelectedCountryNameCode());
                            resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().set_userPhoneNumberCountryDialCode(userPhoneNumberCountryDialCode.replace("+", ""));
                            resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().set_userIdentity(ccp.getFullNumber().substring(userPhoneNumberCountryDialCode.length()));
                            resetPasswordViewModel.get_resetPasswordFragmentCustomModel().getValue().set_userIdentityType("phonenumber");
                        }
                        // The filled view model is placed on the shared activity model so later
                        // account screens can reach it.
                        accountActivitySharedViewModel.set_resetPasswordFragmentViewModel(resetPasswordViewModel);
                        // Nothing to navigate from when the user has already left the screen.
                        if (getView() != null) {
                            Navigation.findNavController(getView()).navigate(R.id.nav_resetpassword);
                        }
                    } else if (response.code() >= 400) {
                        try {
                            // errorBody().string() reads the body and can throw IOException, which
                            // is caught below.
                            String errorResponse = response.errorBody().string();
                            System_MethodResponseGeneralDetailsObject errorDetails = APIHelper.ProcessAPIErrorResponse(mContext, errorResponse);
                            // A null result from ProcessAPIErrorResponse means no details were
                            // parsed, so a generic message is shown instead of the server's.
                            if (errorDetails == null) {
                                Toast.makeText(mContext, "Something went wrong while trying to send password reset request.", Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to send password reset request.", null);
                            } else {
                                Toast.makeText(mContext, errorDetails.Message, Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errorDetails.Message, null);
                            }
                        } catch (IOException ex) {
                            Toast.makeText(mContext, "Something went wrong while trying to send password reset request.", Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to send password reset request." + " (Error)", ex.toString());
                        }
                        // Runs after either message path, so each error response raises the
                        // counter and unlocks the form.
                        attemptResetPasswordGetCodePost_Error();
                    } else {
                        Toast.makeText(mContext, "Something went wrong while trying to send password reset request.", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to send password reset request." + " (Error)", null);
                        attemptResetPasswordGetCodePost_Error();
                    }
                }

                @Override
                public void onFailure(Call<APIResetPasswordGetCodeResponse> call, Throwable t) {
                    // onFailure covers transport errors where no HTTP response arrived.
                    call.cancel();
                    Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", t.toString());
                    attemptResetPasswordGetCodePost_Error();
                }
            });
        } catch (Exception ex) {
            // Exceptions while creating or enqueueing the call take the same failure path as a
            // network error.
            Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", ex.toString());
            attemptResetPasswordGetCodePost_Error();
        }
    }

    /**
     * Shared end of every failed post: it raises the counter, may show the reCAPTCHA, and restores
     * the form.
     */
    public void attemptResetPasswordGetCodePost_Error() {
        //Handle reCaptcha ...
        resetPasswordRequestFailedCounter++;
        // Once the counter reaches 3 the box is shown, unchecked and its flag cleared, so from
        // then on each post needs a fresh verification; the third failure leaves the counter at 3,
        // and the fourth attempt is gated.
        if (resetPasswordRequestFailedCounter >= 3) {
            llRecaptcha.setVisibility(View.VISIBLE);
            chkRecaptcha.setChecked(false);
            resetPasswordRequestIsValidToExecute = false;
        }
        // Undoes the loading state set before the call: inputs enabled, spinner hidden, button
        // text restored.
        setUsableElementsStatus(true);
        loaderResetPasswordRequestPost.setVisibility(View.GONE);
        btnResetPasswordRequestPost.setText("Request");
    }

    /**
     * Only the two text fields and the post button change; the tab buttons, checkbox and back
     * controls stay enabled.
     */
    public void setUsableElementsStatus(boolean status) {
        //Disable / Enable Elements
        txtEmail.setEnabled(status);
        txtPhone.setEnabled(status);
        btnResetPasswordRequestPost.setEnabled(status);
    }

    //endregion
}
