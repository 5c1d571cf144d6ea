/*
 * A forgot-password screen that takes either an email address or a phone number, checks it,
 * encrypts it and posts it through a Retrofit service, then shows the server's message and goes
 * back on success. onActivityCreated sets up the view models and a LayoutManager and then calls
 * InitUiViews, which looks up every view and attaches the listeners. The Recover button validates
 * the selected identity, builds an APIForgotPasswordAction and hands it to
 * attemptForgotPasswordPost. Each failed or rejected request runs attemptForgotPasswordPost_Error,
 * which counts failures and, from the third one on, requires a fresh reCAPTCHA token before the
 * next request. The fields identitySelectedType, forgotPasswordFailedCounter and
 * forgotPasswordIsValidToExecute are shared by these handlers, and setUsableElementsStatus locks
 * the inputs while a check or request is pending.
 */
package com.torredex.netstar.ui.account.forgotpassword;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.account.ForgotPassword.APIForgotPasswordAction;
import com.torredex.netstar.api.APIServicesObjects.account.ForgotPassword.APIForgotPasswordResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.ClientAPIServices;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.ui.account.AccountActivity;
import com.torredex.netstar.ui.account.AccountActivity_SharedCustomModel;
import com.torredex.netstar.ui.account.AccountActivity_SharedViewModel;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.hbb20.CountryCodePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment hosted by AccountActivity; it reads that activity's validation, encryption, popup and
 * request-header helpers through mContext.
 */
public class ForgotPasswordFragment extends Fragment {

    //region Variables

    public AccountActivity mContext;
    /**
     * Passed as the tag to every Logger.Log call in this class.
     */
    private final String TAG = "Register";
    /**
     * Activity-scoped view model; here it is used only to record which fragment was shown last.
     */
    private AccountActivity_SharedViewModel accountActivitySharedViewModel;
    private ForgotPasswordFragment_ViewModel forgotPasswordViewModel;
    /**
     * Built from the activity and this fragment's root view, it switches between the content and
     * error layouts and runs the reload action.
     */
    public LayoutManager layoutManager;

    /**
     * Only incremented, never reset, so it keeps counting for the life of this fragment instance;
     * at 3 or more the reCAPTCHA gate applies on submit.
     */
    private int forgotPasswordFailedCounter  = 0;
    /**
     * Becomes true only when reCAPTCHA returns a non-empty token, and the submit handler reads it
     * only once the failure count is at least 3.
     */
    private boolean forgotPasswordIsValidToExecute = false;
    private Button btnBackButton;
    private LinearLayout lLEmail, lLIdNumber;
    private TextView tvEmailError, tvPhoneError, tvRecaptchaError, tvSignInLink, tvResetPasswordLink;
    private EditText txtEmail, txtPhone;
    private LinearLayout llRecaptcha;
    private CheckBox chkRecaptcha;
    private ProgressBar loaderForgotPasswordPost;
    /**
     * bgEmail and bgPhone act as the two tabs that choose which identity field is shown and sent.
     */
    private Button btnForgotPasswordPost, bgEmail, bgPhone;

    //PhoneNumber
    private RelativeLayout lvCountry_picker;
    /**
     * This takes the value "Email" or "PhoneNumber"; it starts as "Email", the tab shown first.
     */
    private String identitySelectedType = "Email";
    /**
     * Bound to txtPhone below; it supplies the dial code, the country name code and the full
     * number used to build the phone request.
     */
    private CountryCodePicker ccp;

    //endregion

    //region Class Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account_forgot_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup is done here because both the host activity and getView() are available at this
        // point; getView() returns the layout inflated in onCreateView.
        super.onActivityCreated(savedInstanceState);

        //Set main context reference
        mContext = (AccountActivity)getActivity();
        //Instantiate shared view model
        accountActivitySharedViewModel = ViewModelProviders.of(mContext).get(AccountActivity_SharedViewModel.class);
        //Set previous fragment
        if(accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue() != null){
            // The name is stored only when the shared LiveData already holds a model; if it is
            // null, nothing is recorded.
            accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue().set_prevFragmentName("forgotpasswordfragment");
        }
        //Instantiate fragment view model
        forgotPasswordViewModel = ViewModelProviders.of(mContext).get(ForgotPasswordFragment_ViewModel.class);
        //Layout manager
        layoutManager = new LayoutManager(mContext, getView());

        // Must run after layoutManager is assigned, because InitUiViews starts by calling
        // layoutManager.InitUI().
        InitUiViews();
    }

    /*
       Initialization of all UI views of the current fragment
     */
    public void InitUiViews(){
        // Any exception while looking up views or attaching listeners ends in the catch below,
        // which shows the error layout instead of the content.
        try{
            /*
                Layout Manager initialization
            */
            layoutManager.InitUI();
            // The reload action pops this fragment off the navigation back stack instead of
            // rebuilding its views.
            Callable reloadCallable = new Callable<Void>()
            {
                public Void call()
                {
                    NavController navController = Navigation.findNavController(getView());
                    navController.popBackStack();
                    return null;
                }
            };
            layoutManager.SetReloadClick(reloadCallable);

            /*
               BACK BUTTON
            */
            btnBackButton = getView().findViewById(R.id.btnBackButton);
            btnBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before leaving, using the focused view's window token, or
                    // null when nothing has focus.
                    inputManager.hideSoftInputFromWindow((null == mContext.getCurrentFocus()) ? null : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    NavController navController = Navigation.findNavController(v);
                    navController.popBackStack();
                }
            });


            /*
              Identity Type Layouts
            */
            //Email
            lLEmail = getView().findViewById(R.id.email);

            bgEmail = getView().findViewById(R.id.bgEmail);

            /*
              EMAIL
            */
            txtEmail = getView().findViewById(R.id.txtEmail);
            tvEmailError = getView().findViewById(R.id.tvEmailError);
            tvEmailError.setVisibility(View.GONE);

            txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, 0, 0);
            txtEmail.setBackgroundResource(R.drawable.custom_border_editbox);

            // On focus loss only an empty value is flagged; the format is checked on submit, and
            // the error text stays visible until the submit check or a tab switch updates it.
            txtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String strEmail = txtEmail.getText().toString().trim();
                        if (strEmail.length() <= 0) {
                            tvEmailError.setText("Provide your email value");
                            // Adds a trailing cancel icon next to the leading email icon to mark
                            // the field as empty.
                            txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, R.drawable.ic_cancel_black_24dp, 0);
                            tvEmailError.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });


            /*
              PHONE NUMBER
            */
            lvCountry_picker = getView().findViewById(R.id.country_picker);
            //PhoneNumber
            bgPhone = getView().findViewById(R.id.bgPhone);

            //Carrier Number
            txtPhone = getView().findViewById(R.id.editText_carrierNumber);
            //ccp
            ccp = getView().findViewById(R.id.ccp);
            // After registration the picker reads the typed digits, so getFullNumber() returns the
            // dial code followed by the carrier number.
            ccp.registerCarrierNumberEditText(txtPhone);
            //TextView errors
            tvPhoneError = getView().findViewById(R.id.tvPhoneNumberError);

            txtPhone.setBackgroundResource(R.drawable.custom_border_editbox);
            // Mirrors the email rule: on focus loss an empty phone field shows its error, and
            // nothing is checked on focus gain.
            txtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        String strPhone = txtPhone.getText().toString().trim();
                        if (strPhone.length() <= 0) {
                            tvPhoneError.setText("Provide your phone number value");
                            tvPhoneError.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });


            /*
               HANDLE IDENTITY TYPE LAYOUTS DISPLAY
            */
            //PhoneNumber
            bgPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The tab's focus state guards this block, so a click on the tab that
                        // already holds focus changes nothing.
                        if (!bgPhone.isFocused()) {
                            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow((null == mContext.getCurrentFocus()) ? null : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            bgEmail.clearFocus();
                            bgPhone.requestFocus();
                            bgPhone.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                            bgPhone.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            bgEmail.setBackgroundColor(ContextCompat.getColor(mContext, R.color.flat_silver));
                            bgEmail.setTextColor(ContextCompat.getColor(mContext, R.color.app_accent_black));
                            //The ID number layout is never looked up in this fragment
                            if (lLIdNumber != null) {
                                lLIdNumber.setVisibility(View.GONE);
                            }
                            lLEmail.setVisibility(View.GONE);
                            lvCountry_picker.setVisibility(View.VISIBLE);
                            // Switching to phone discards the typed email and hides its error, so
                            // the hidden field keeps no old value or message.
                            txtEmail.setText("");
                            tvEmailError.setVisibility(View.GONE);
                            // The submit handler reads this value to decide which field to
                            // validate and which request fields to fill.
                            identitySelectedType = "PhoneNumber";
                        }
                    } catch (Exception ex) {
                        // If a step above throws, the user gets a toast and the log gets the
                        // exception, and any steps already done stay in effect.
                        Toast.makeText(mContext, "Process to phone number failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to phone number failed.", ex.toString());
                    }
                }
            });

            //Email
            bgEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Same toggle as the phone tab, in reverse: the email layout is shown and
                        // the country picker is hidden.
                        if (!bgEmail.isFocused()) {
                            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow((null == mContext.getCurrentFocus()) ? null : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            bgPhone.clearFocus();
                            bgEmail.requestFocus();
                            bgEmail.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                            bgEmail.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            bgPhone.setBackgroundColor(ContextCompat.getColor(mContext, R.color.flat_silver));
                            bgPhone.setTextColor(ContextCompat.getColor(mContext, R.color.app_accent_black));
                            if (lLIdNumber != null) {
                                lLIdNumber.setVisibility(View.GONE);
                            }
                            lvCountry_picker.setVisibility(View.GONE);
                            lLEmail.setVisibility(View.VISIBLE);
                            // Clears the phone digits and hides the phone error when going back to
                            // email.
                            txtPhone.setText("");
                            tvPhoneError.setVisibility(View.GONE);
                            identitySelectedType = "Email";
                        }
                    } catch (Exception ex) {
                        Toast.makeText(mContext, "Process to email failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to email failed.", ex.toString());
                    }
                }
            });



            /*
               ReCaptcha Validation Handling - if user tried multiple times
             */
            llRecaptcha = getView().findViewById(R.id.llRecaptcha);
            chkRecaptcha = getView().findViewById(R.id.chkReCaptcha);
            tvRecaptchaError = getView().findViewById(R.id.tvReCaptchaError);

            // Inputs are disabled while verification runs and re-enabled on failure, when the box
            // is unchecked, or after a non-empty token.
            chkRecaptcha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setUsableElementsStatus(false);
                    if (chkRecaptcha.isChecked()) {
                        // The listeners are registered against the activity, so Play services
                        // removes them when the activity stops.
                        SafetyNet.getClient(mContext).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY").addOnSuccessListener(mContext,
                                new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                                    @Override
                                    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                        // Indicates communication with reCAPTCHA service was
                                        // successful.
                                        String userResponseToken = response.getTokenResult();
                                        // Only a non-empty token unlocks the inputs and sets the
                                        // flag the submit handler checks.
                                        if (!userResponseToken.isEmpty()) {
                                            Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();
                                            setUsableElementsStatus(true);
                                            forgotPasswordIsValidToExecute = true;
                                        }
                                    }
                                })
                                .addOnFailureListener(mContext, new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // Both branches end the same way: the box is unchecked and
                                        // the same toast is shown.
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
                                        // Clearing the flag here means an earlier successful check
                                        // does not carry over a later failure.
                                        forgotPasswordIsValidToExecute = false;
                                        setUsableElementsStatus(true);
                                    }
                                });
                    } else {
                        // Unchecking the box only re-enables the inputs; no verification call is
                        // made.
                        setUsableElementsStatus(true);
                    }
                }
            });


            /*
               POST REQUEST
             */
            btnForgotPasswordPost = getView().findViewById(R.id.btnForgotPasswordPost);
            loaderForgotPasswordPost = getView().findViewById(R.id.loaderForgotPasswordPost);
            // Submit handler: lock the UI, validate, then build the encrypted action and hand it
            // to the asynchronous request.
            btnForgotPasswordPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArrayList<String> invalidRules = new ArrayList();
                        // The inputs are locked and the label is swapped for the spinner before
                        // validation, so each return path below must restore both.
                        setUsableElementsStatus(false);
                        //Display Loader
                        btnForgotPasswordPost.setText("");
                        loaderForgotPasswordPost.setVisibility(View.VISIBLE);

                        // A failed rule sets this to false but checking goes on, so every error
                        // field is updated in one pass.
                        boolean allValid = true;
                        //Identity is valid
                        if(identitySelectedType.equals("Email")) {

                            // An empty email shows the "Provide" message; a non-empty one that
                            // fails isValidEmail shows the format message with an example.
                            if (txtEmail.getText().length() > 0) {
                                if (mContext.validationHelper.isValidEmail(txtEmail.getText())) {
                                    mContext.validationHelper.isValid(tvEmailError, null, false);
                                } else {
                                    allValid = false;
                                    mContext.validationHelper.isNotValid(tvEmailError, "Invalid email format, example someone@email.com");
                                    invalidRules.add("Email value is in an incorrect format.");
                                }
                            }else{
                                allValid = false;
                                mContext.validationHelper.isNotValid(tvEmailError, "Provide your email value");
                                invalidRules.add("Email value is not valid.");
                            }

                        } else if(identitySelectedType.equals("PhoneNumber")){

                            // The phone number is only checked for being non-empty; its digits are
                            // not checked here.
                            if (txtPhone.getText().length() > 0) {
                                mContext.validationHelper.isValid(tvPhoneError, null, false);
                            } else {
                                allValid = false;
                                mContext.validationHelper.isNotValid(tvPhoneError, "Provide your phone number value");
                                invalidRules.add("Phone number value is not valid.");
                            }

                        }


                        //ReCaptchaValidation
                        if(forgotPasswordFailedCounter >= 3) {
                            // This flag is set only by a non-empty reCAPTCHA token and is cleared
                            // by any reCAPTCHA failure and by each failed request from the third on.
                            if(!forgotPasswordIsValidToExecute){
                                // Reached only from the third failed request on; for example, with
                                // the counter at 2 this block is skipped and the request goes out
                                // without a token.
                                allValid = false;
                                mContext.validationHelper.isNotValid(tvRecaptchaError, "You have to complete the reCaptcha.");
                                invalidRules.add("reCaptcha has to be completed.");
                            }else{
                                mContext.validationHelper.isValid(tvRecaptchaError, null, false);
                            }
                        }

                        // A validation failure restores the UI and returns without touching the
                        // failure counter, so only rejected or failed requests count toward the
                        // reCAPTCHA gate.
                        if (!allValid) {
                            setUsableElementsStatus(true);
                            //Hide Loader
                            btnForgotPasswordPost.setText("Recover");
                            loaderForgotPasswordPost.setVisibility(View.GONE);
                            return;
                        }

                        ///Continue
                        APIForgotPasswordAction apiForgotPasswordAction = new APIForgotPasswordAction();

                        // The dial code is read once and used below to strip it from the full
                        // number. For example, full number "27821272712" with dial code "27"
                        // leaves "821272712".
                        String phoneDialCode =  ccp.getSelectedCountryCode();

                        if(identitySelectedType.equals("Email")){
                            // The email is lowercased before encryption, so case variants are sent
                            // as the same identity; the phone-only fields are sent as empty
                            // strings.
                            apiForgotPasswordAction.setIdentity(mContext.encryptionUtils.Layer1EncryptWithChar(txtEmail.getText().toString().toLowerCase()));
                            apiForgotPasswordAction.setIdentityType(mContext.encryptionUtils.Layer1EncryptWithChar("email"));
                            apiForgotPasswordAction.setPhoneNumberCountryCode("");
                            apiForgotPasswordAction.setPhoneNumberCountryDialCode("");
                        }else if(identitySelectedType.equals("PhoneNumber")) {

                            // For a phone number, the country name code, the dial code and the
                            // local digits are each encrypted and sent separately. The
                            // replace("+", "") call leaves only digits whether or not the dial
                            // code carries a plus.
                            apiForgotPasswordAction.setPhoneNumberCountryCode(mContext.encryptionUtils.Layer1EncryptWithChar(ccp.getSelectedCountryNameCode()));
                            apiForgotPasswordAction.setPhoneNumberCountryDialCode(mContext.encryptionUtils.Layer1EncryptWithChar(phoneDialCode.replace("+", "")));
                            apiForgotPasswordAction.setIdentity(mContext.encryptionUtils.Layer1EncryptWithChar(ccp.getFullNumber().substring(phoneDialCode.length())));
                            apiForgotPasswordAction.setIdentityType(mContext.encryptionUtils.Layer1EncryptWithChar("phonenumber"));
                        }
                        // Security values built from the activity are attached to every request,
                        // whichever identity type is used.
                        apiForgotPasswordAction.setSK(new APISecurityValues(mContext));
                        // The request runs asynchronously, and the inputs stay locked until a
                        // callback or the error path restores them.
                        attemptForgotPasswordPost(apiForgotPasswordAction);

                    }catch (Exception ex) {
                        setUsableElementsStatus(true);
                        //Hide Loader
                        btnForgotPasswordPost.setText("Recover");
                        loaderForgotPasswordPost.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", ex.toString());
                    }
                }
            });


            /*
               SIGN IN AND RESET PASSWORD TEXTVIEW LINKS
             */
            tvSignInLink = getView().findViewById(R.id.tvSignInLink);
            tvSignInLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavController navController = Navigation.findNavController(v);
                    navController.popBackStack();
                }
            });

            tvResetPasswordLink = getView().findViewById(R.id.tvResetPasswordLink);
            tvResetPasswordLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigation.findNavController(v).navigate(R.id.nav_resetpassword_request);
                }
            });

             /*
                 Set visible to main content
              */
            layoutManager.ShowContentLayout();

        }catch (Exception ex){
            layoutManager.ShowErrorLayout();
        }
    }


    /*
        Attempt forgot-password API call
    */
    public void attemptForgotPasswordPost(APIForgotPasswordAction apiForgotPasswordAction) {
        // If the activity's request headers are null, requireNonNull throws; the catch below then
        // counts it as a failed attempt.
        try {
            Objects.requireNonNull(mContext.apiRequestHeaders);
            // A service instance is created for each call, using an access token and the activity
            // as context.
            APIServices_Methods services = ClientAPIServices.createService(APIServices_Methods.class,
                    "YOUR_API_ACCESS_TOKEN", mContext);
            Call<APIForgotPasswordResponse> responseCall = services.account_ForgotPasswordPost(apiForgotPasswordAction);
            // Retrofit on Android delivers these callbacks on the main thread, so they may update
            // views and show toasts directly.
            responseCall.enqueue(new Callback<APIForgotPasswordResponse>() {
                @Override
                public void onResponse(Call<APIForgotPasswordResponse> call, Response<APIForgotPasswordResponse> response) {
                    // The server message is shown and the fragment is popped, unless the user has
                    // already left it. The inputs are not re-enabled on this path because the screen
                    // is left.
                    if (response.code() >= 200 && response.code() <= 300) {
                        APIForgotPasswordResponse responseObj = response.body();

                        // Shows the message taken from the response body's Response object.
                        Toast.makeText(mContext, responseObj.Response.getMessage(), Toast.LENGTH_LONG).show();
                        if (getView() != null) {
                            NavController navController = Navigation.findNavController(getView());
                            navController.popBackStack();
                        }
                    }else if(response.code() >= 400) {
                        try {
                            // The error body is read once as a string; an IOException from that
                            // read goes to the catch below with the generic message.
                            System_MethodResponseGeneralDetailsObject errorObject = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());
                            if(errorObject == null) {
                                mContext.popupHelper.ShowError("Error", "Something went wrong while trying send forgot password request, please try again later...");
                                Toast.makeText(mContext, "Something went wrong while trying send forgot password request, please try again later...", Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying send forgot password request, please try again later...", null);
                            }else {
                                // A parsed error is passed to the activity's apiResponseNotSuccess
                                // handler, and its Message is shown and logged.
                                mContext.apiResponseNotSuccess.NotSuccess(errorObject);
                                Toast.makeText(mContext, errorObject.Message, Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errorObject.Message, null);
                            }
                        } catch (IOException ioexception) {
                            mContext.popupHelper.ShowError("Error", "Something went wrong while trying send forgot password request, please try again later...");
                            Toast.makeText(mContext, "Something went wrong while trying send forgot password request, please try again later...", Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying send forgot password request, please try again later..." + " (Error)", ioexception.toString());
                        }
                        // Counts as a failure whether or not the error body could be parsed.
                        attemptForgotPasswordPost_Error();
                    }else {
                        // Codes below 200 and from 301 to 399 fall here; for example, a 302
                        // response is treated as a failed request.
                        Toast.makeText(mContext, "Something went wrong while trying send forgot password request, please try again later...", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying send forgot password request, please try again later..." + " (Error)", null);
                        attemptForgotPasswordPost_Error();
                    }
                }

                @Override
                public void onFailure(Call<APIForgotPasswordResponse> call, Throwable t) {
                    // A transport failure such as no connection ends here and is counted like a
                    // rejected request.
                    call.cancel();
                    Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", t.toString());
                    attemptForgotPasswordPost_Error();
                }
            });
        } catch (Exception ex) {
            // Catches errors raised before or while enqueueing, such as the null-header check, so
            // the UI is still unlocked.
            Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", ex.toString());
            attemptForgotPasswordPost_Error();
        }
    }

    /**
     * Runs after each failed or rejected request. For example, the first and second failures only
     * unlock the UI, while the third and every later one also show the reCAPTCHA row, uncheck the
     * box and clear the token flag, so a fresh verification is needed before each retry.
     */
    public void attemptForgotPasswordPost_Error(){
        forgotPasswordFailedCounter++;

        //Check for ReCaptcha activation
        if(forgotPasswordFailedCounter >= 3){
            llRecaptcha.setVisibility(View.VISIBLE);
            chkRecaptcha.setChecked(false);
            forgotPasswordIsValidToExecute = false;
        }
        // Restores the inputs and the Recover label that the submit handler replaced with the
        // spinner.
        setUsableElementsStatus(true);
        //Hide Loader
        loaderForgotPasswordPost.setVisibility(View.GONE);
        btnForgotPasswordPost.setText("Recover");
    }


    /*
       Handles user interaction elements during API calls and others
     */
    public void setUsableElementsStatus(boolean enabled){
        // Only the two identity inputs and the submit button are toggled; the tabs, back button,
        // links and reCAPTCHA box stay usable throughout.
        txtEmail.setEnabled(enabled);
        txtPhone.setEnabled(enabled);
        btnForgotPasswordPost.setEnabled(enabled);
    }
}

//endregion
