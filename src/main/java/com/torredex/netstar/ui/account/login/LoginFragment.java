/*
 * Runs the sign-in screen inside the account activity. It builds the form, checks the email or
 * phone identity and the password when a field loses focus, while it is typed and again on submit,
 * then sends an encrypted login request. On success it stores the returned user details and opens
 * the main activity. onActivityCreated sets up the view models and layout manager, then
 * InitUiViews wires every listener. The submit handler validates on the UI thread, builds the
 * request on a background thread through AsyncTask.execute, and hands it to attemptLoginPost,
 * which enqueues the Retrofit call. identitySelectedType, the failed-attempt counter and the
 * reCAPTCHA flag are shared across these paths, and each failed request ends in
 * attemptLoginPost_Error, which makes the form usable again.
 */
package com.torredex.netstar.ui.account.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.account.Login.APILoginAction;
import com.torredex.netstar.api.APIServicesObjects.account.Login.APILoginResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.ClientAPIServices;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.services.Firebase.FirebaseService;
import com.torredex.netstar.ui.account.AccountActivity;
import com.torredex.netstar.ui.account.AccountActivity_SharedViewModel;
import com.torredex.netstar.ui.main.MainActivity;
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

public class LoginFragment extends Fragment {

    /**
     * Tag passed to every Logger.Log call in this fragment.
     */
    private final String TAG = "Login";
    /**
     * Host activity, set in onActivityCreated. It supplies validationHelper, encryptionUtils,
     * identityHelper, settingsHelper, popupHelper, apiRequestHeaders and apiResponseNotSuccess, so
     * every listener below depends on it being set first.
     */
    public AccountActivity mContext;
    /**
     * Obtained from the activity scope, so the account activity's other fragments share this
     * instance; this fragment only records itself as the previous fragment in it.
     */
    private AccountActivity_SharedViewModel accountActivitySharedViewModel;
    private LoginFragment_ViewModel loginFragmentViewModel;

    /**
     * Switches the screen between its content, error and reload states. It is built with
     * getView(), so it can only be created once the view exists.
     */
    public LayoutManager layoutManager;

    private Button btnLoginPost;
    private Button btnBackButton;
    private EditText txtEmail;
    private EditText txtPhone;
    private EditText txtPassword;
    private Button bgEmail;
    private Button bgPhone;
    private LinearLayout lvCountry_picker;
    private LinearLayout lLEmail;
    private CheckBox chkRecaptcha;
    private TextView tvGoToPrivacyPolicyLink;
    private TextView tvForgotPasswordLink;
    private TextView tvRegisterLink;
    private TextView tvPasswordError;
    private TextView tvEmailError;
    private TextView tvPhoneError;
    private LinearLayout llRecaptcha;
    private TextView tvRecaptchaError;
    private ProgressBar loaderLoginPost;

    private CountryCodePicker ccp;

    /**
     * loginFailedCounter grows by one per failed attempt in attemptLoginPost_Error and is not
     * reset here. At 3 or more, reCAPTCHA becomes mandatory. loginIsValidToExecute is written by
     * the reCAPTCHA callbacks and cleared by attemptLoginPost_Error from the third failure on.
     */
    private int loginFailedCounter = 0;
    private boolean loginIsValidToExecute = false;

    /**
     * Holds exactly "Email" or "PhoneNumber". The bgEmail and bgPhone clicks set it, and the
     * submit handler compares it with equals to choose which identity field to validate and send.
     */
    private String identitySelectedType = "Email";

    /**
     * Only forwards to the superclass; all setup waits until onActivityCreated, when the host
     * activity and the view both exist.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account_login, container, false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the host is AccountActivity; any other host throws ClassCastException
        // here, before any view is set up.
        mContext = (AccountActivity) getActivity();

        // ViewModelProviders.of(mContext) scopes the model to the activity rather than the
        // fragment, so the instance outlives this fragment's view.
        accountActivitySharedViewModel = ViewModelProviders.of(mContext)
                .get(AccountActivity_SharedViewModel.class);

        // The LiveData may not hold a value yet, so "loginfragment" is recorded as the previous
        // fragment only when a model object is present.
        if(accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue() != null) {
            accountActivitySharedViewModel.get_accountActivitySharedCustomModel().getValue().set_prevFragmentName("loginfragment");
        }

        loginFragmentViewModel = ViewModelProviders.of(mContext).get(LoginFragment_ViewModel.class);

        // Must run before InitUiViews, whose first step calls InitUI on this manager.
        layoutManager = new LayoutManager(mContext, getView());
        InitUiViews();
    }

    /**
     * Finds every view and attaches its listeners. The whole body sits in one try, so any
     * exception, such as a missing view id that gives null, shows the error layout instead of a
     * half-wired form. The content layout is shown only after every listener is attached.
     */
    public void InitUiViews() {

        try{
            layoutManager.InitUI();
            // The reload action on the error layout pops the back stack, so reloading leaves this
            // screen instead of rebuilding it.
            Callable<Void> reloadCallable = new Callable<Void>() {
                @Override
                public Void call() {
                    NavController navController = Navigation.findNavController(getView());
                    navController.popBackStack();
                    return null;
                }
            };
            layoutManager.SetReloadClick(reloadCallable);

            btnBackButton = (Button) getView().findViewById(R.id.btnBackButton);
            btnBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm;
                    imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() is null when no view has focus, so the null check avoids a
                    // NullPointerException. The keyboard is hidden before the pop so it does not
                    // stay open over the previous screen.
                    imm.hideSoftInputFromWindow(mContext.getCurrentFocus() == null ? null : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    NavController navController = Navigation.findNavController(v);
                    navController.popBackStack();
                }
            });

            lLEmail = (LinearLayout) getView().findViewById(R.id.email);
            bgEmail = (Button) getView().findViewById(R.id.bgEmail);

            txtEmail = (EditText) getView().findViewById(R.id.txtEmail);
            tvEmailError = (TextView) getView().findViewById(R.id.tvEmailError);
            tvEmailError.setVisibility(View.GONE);
            txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, 0, 0);
            txtEmail.setBackgroundResource(R.drawable.custom_border_editbox);
            txtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Checks only when focus leaves the field. The value is trimmed, so "   " has
                    // length 0 and shows the error and the cancel icon; any other text restores
                    // the plain icon.
                    if(!hasFocus) {
                        // Validations starts below

                        if (txtEmail.getText().toString().trim().length() <= 0) {
                            mContext.validationHelper.isNotValid(tvEmailError, "Provide your email value");
                            txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, R.drawable.ic_cancel_black_24dp, 0);
                        } else {
                            mContext.validationHelper.isValid(tvEmailError, null, true);
                            txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, 0, 0);
                        }
                    }
                }
            });

            lvCountry_picker = (LinearLayout) getView().findViewById(R.id.country_picker);

            // Switch from email to phone and inverse
            bgPhone = (Button) getView().findViewById(R.id.bgPhone);

            //Phone Number items
            txtPhone = (EditText) getView().findViewById(R.id.editText_carrierNumber);
            ccp = (CountryCodePicker) getView().findViewById(R.id.ccp);
            // Registering the number field lets the picker join the selected dial code and the
            // typed number, which getFullNumber returns at login.
            ccp.registerCarrierNumberEditText(txtPhone);
            // The phone error text is hidden by the tab switch and before each submit, and shown
            // by the focus and submit checks.
            tvPhoneError = (TextView) getView().findViewById(R.id.tvPhoneNumberError);
            txtPhone.setBackgroundResource(R.drawable.custom_border_editbox);
            txtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Same trimmed emptiness check as the email field, but the phone field changes
                    // no icon.
                    if(!hasFocus) {
                        // Validations starts below

                        if (txtPhone.getText().toString().trim().length() <= 0) {
                            mContext.validationHelper.isNotValid(tvPhoneError, "Provide your phone number value");
                        } else {
                            mContext.validationHelper.isValid(tvPhoneError, null, true);
                        }
                    }
                }
            });

            bgPhone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // bgPhone's focus marks phone mode as active, and requestFocus below sets
                        // it, so a repeat click on the active tab does nothing and does not wipe
                        // the email field again.
                        if (!bgPhone.isFocused()) {
                            InputMethodManager imm;
                            imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mContext.getCurrentFocus() == null ? null : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            bgEmail.clearFocus();
                            bgPhone.requestFocus();

                            bgPhone.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                            bgPhone.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            bgEmail.setBackgroundColor(ContextCompat.getColor(mContext, R.color.flat_silver));
                            bgEmail.setTextColor(ContextCompat.getColor(mContext, R.color.app_accent_black));

                            lLEmail.setVisibility(View.GONE);

                            lvCountry_picker.setVisibility(View.VISIBLE);

                            // txtEmail carries loginTextWatcher, so clearing it fires
                            // afterTextChanged with empty text, which shows "Provide your email
                            // value". The error view must therefore be hidden after the clear, not
                            // before.
                            txtEmail.setText("");
                            tvEmailError.setVisibility(View.GONE);

                            // Set last, after the views have switched, so the submit handler reads
                            // phone mode only once the phone field is visible.
                            identitySelectedType = "PhoneNumber";
                        }
                    } catch(Exception ex) {
                        Toast.makeText(mContext, "Process to phone number failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to phone number failed.", ex.toString());
                    }
                }
            });

            bgEmail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Mirror of the phone tab: bgEmail's focus marks email mode, and a repeat
                        // click is ignored.
                        if (!bgEmail.isFocused()) {
                            InputMethodManager imm;
                            imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mContext.getCurrentFocus() == null ? null : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            bgPhone.clearFocus();
                            bgEmail.requestFocus();

                            bgEmail.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                            bgEmail.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            bgPhone.setBackgroundColor(ContextCompat.getColor(mContext, R.color.flat_silver));
                            bgPhone.setTextColor(ContextCompat.getColor(mContext, R.color.app_accent_black));

                            lvCountry_picker.setVisibility(View.GONE);

                            lLEmail.setVisibility(View.VISIBLE);

                            // txtPhone has no text watcher here, so clearing it shows no error;
                            // its error view is hidden anyway, so a later switch back starts
                            // clean.
                            txtPhone.setText("");
                            tvPhoneError.setVisibility(View.GONE);

                            identitySelectedType = "Email";
                        }
                    } catch(Exception ex) {
                        Toast.makeText(mContext, "Process to email failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to email failed.", ex.toString());
                    }
                }
            });

            txtPassword = (EditText) getView().findViewById(R.id.txtPassword);
            tvPasswordError = (TextView) getView().findViewById(R.id.tvPasswordError);
            tvPasswordError.setVisibility(View.GONE);
            txtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vpn_key_black_24dp, 0, 0, 0);
            txtPassword.setBackgroundResource(R.drawable.custom_border_editbox);
            txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        // Validations starts below

                        if (txtPassword.getText().toString().trim().length() <= 0) {
                            mContext.validationHelper.isNotValid(tvPasswordError, "Provide your password value");
                            txtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vpn_key_black_24dp, 0, R.drawable.ic_cancel_black_24dp, 0);
                        } else {
                            mContext.validationHelper.isValid(tvPasswordError, null, true);
                            txtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vpn_key_black_24dp, 0, 0, 0);
                        }
                    }
                }
            });
            // Only email and password get live checks while typing; the phone field is checked on
            // focus loss and on submit.
            txtEmail.addTextChangedListener(loginTextWatcher);
            txtPassword.addTextChangedListener(loginTextWatcher);


            tvForgotPasswordLink = (TextView) getView().findViewById(R.id.tvForgotPasswordLink);
            tvForgotPasswordLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    NavController navController = Navigation.findNavController(v);
                    // Leaves the form through the navigation graph; the entered values are not
                    // passed along.
                    navController.navigate(R.id.nav_forgotpassword);

                }
            });

            getView().findViewById(R.id.tvGoToResendConfirmationEmailLink).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigation.findNavController(v).navigate(R.id.nav_resendconfirmationemail);
                }
            });

            tvGoToPrivacyPolicyLink = (TextView) getView().findViewById(R.id.tvGoToPrivacyPolicyLink);
            // LinkMovementMethod makes links in the TextView's text respond to taps.
            tvGoToPrivacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());

            // The row stays as the layout defines it until attemptLoginPost_Error makes it visible
            // on the third failure.
            llRecaptcha = (LinearLayout) getView().findViewById(R.id.llRecaptcha);

            chkRecaptcha = (CheckBox) getView().findViewById(R.id.chkReCaptcha);
            tvRecaptchaError = (TextView) getView().findViewById(R.id.tvReCaptchaError);
            chkRecaptcha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only checking the box starts a verification. Unchecking runs no code here,
                    // so loginIsValidToExecute keeps whatever value it had.
                    if (chkRecaptcha.isChecked()) {

                        // Listeners registered with the activity are detached when the activity
                        // stops, so a result that arrives after the screen is left does not reach
                        // these callbacks.
                        SafetyNet.getClient(mContext)
                                .verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                                .addOnSuccessListener(mContext,
                                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                                            @Override
                                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                                // Only a non-empty token counts as success. An empty
                                                // token leaves the flag unchanged and the box still
                                                // checked.
                                                if (!response.getTokenResult().isEmpty()) {
                                                    Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();

                                                    loginIsValidToExecute = true;
                                                }
                                            }
                                        })
                                .addOnFailureListener(mContext, new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Both kinds of failure uncheck the box and show the same
                                        // message; the flag is then cleared below in either case.
                                        if (e instanceof ApiException) {
                                            chkRecaptcha.setChecked(false);
                                            Toast.makeText(mContext, "ReCaptcha failed, please try again later...", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, "ReCaptcha failed, please try again later...", Toast.LENGTH_SHORT).show();
                                            chkRecaptcha.setChecked(false);
                                        }

                                        loginIsValidToExecute = false;
                                    }
                                });
                    }

                }
            });

            btnLoginPost = (Button) getView().findViewById(R.id.btnLoginPost);
            loaderLoginPost = (ProgressBar) getView().findViewById(R.id.loaderLoginPost);
            // Draws the progress bar above the button, whose text is blanked while a request runs.
            loaderLoginPost.bringToFront();
            btnLoginPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The click already runs on the UI thread, and runOnUiThread then runs the
                        // action at once, so an exception inside it still reaches the catch below.
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                ArrayList<String> errors = new ArrayList<>();

                                // Disables submit and the inputs first so a second tap cannot send
                                // a second request. Each exit re-enables them: the early return,
                                // the outer catch and attemptLoginPost_Error. On success the
                                // activity finishes instead.
                                setUsableElementsStatus(false);

                                btnLoginPost.setText("");
                                loaderLoginPost.setVisibility(View.VISIBLE);

                                tvEmailError.setVisibility(View.GONE);
                                tvPasswordError.setVisibility(View.GONE);
                                tvPhoneError.setVisibility(View.GONE);

                                // Every check runs and clears this flag, so all failing fields
                                // show their errors in one pass instead of stopping at the first.
                                boolean verified = true;

                                if (identitySelectedType.equals("PhoneNumber")) {
                                    // Unlike the focus check, the value is not trimmed here: "   "
                                    // has length 3 and passes.
                                    if (txtPhone.getText().length() <= 0) {
                                        mContext.validationHelper.isNotValid(tvPhoneError, "Provide your phone number value");
                                        verified = false;
                                        errors.add("Phone number value is not valid.");
                                    } else
                                        mContext.validationHelper.isValid(tvPhoneError, null, true);
                                }


                                if (identitySelectedType.equals("Email")) {
                                    if (txtEmail.getText().length() <= 0) {
                                        mContext.validationHelper.isNotValid(tvEmailError, "Provide your email value");
                                        verified = false;
                                        errors.add("Email value is not valid.");
                                    } else
                                        mContext.validationHelper.isValid(tvEmailError, null, true);
                                }


                                // The password is required in both identity modes.
                                if (txtPassword.getText().length() <= 0) {
                                    mContext.validationHelper.isNotValid(tvPasswordError, "Provide your password value");
                                    verified = false;
                                    errors.add("Password value is not valid.");
                                } else
                                    mContext.validationHelper.isValid(tvPasswordError, null, true);


                                // The reCAPTCHA gate applies only once three attempts have failed.
                                // Example: after the third failure loginFailedCounter is 3, so the
                                // fourth submit needs loginIsValidToExecute to be true. The else
                                // belongs to the inner if.
                                if (loginFailedCounter >= 3)
                                    if (!loginIsValidToExecute) {
                                        mContext.validationHelper.isNotValid(tvRecaptchaError, "You have to complete the reCaptcha.");
                                        errors.add("reCaptcha has to be completed.");
                                        verified = false;
                                    } else
                                        mContext.validationHelper.isValid(tvRecaptchaError, null, true);


                                // A failed check restores the button and inputs here itself,
                                // because attemptLoginPost_Error is not reached and the counter
                                // does not grow.
                                if (!verified) {

                                    setUsableElementsStatus(true);

                                    btnLoginPost.setText("Sign In");
                                    loaderLoginPost.setVisibility(View.GONE);

                                    return;
                                } else {
                                    tvEmailError.setVisibility(View.GONE);
                                    tvPasswordError.setVisibility(View.GONE);
                                    tvPhoneError.setVisibility(View.GONE);
                                }

                                // Encryption, the stored-token lookup and the call to
                                // attemptLoginPost run off the UI thread on AsyncTask's default
                                // executor, so attemptLoginPost starts on a background thread.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        APILoginAction model = new APILoginAction();

                                        // getSelectedCountryCode gives the dial code digits of the
                                        // picked country; below it both becomes the dial-code
                                        // field and sets how many leading digits to cut from the
                                        // full number.
                                        String code = ccp.getSelectedCountryCode();
                                        if (identitySelectedType.equals("Email")) {
                                            model.setIdentity(mContext.encryptionUtils.Layer1EncryptWithChar(txtEmail.getText().toString().toLowerCase()));
                                            model.setIdentityType(mContext.encryptionUtils.Layer1EncryptWithChar("email"));
                                        } else if (identitySelectedType.equals("PhoneNumber")) {
                                            model.setPhoneNumberCountryCode(mContext.encryptionUtils.Layer1EncryptWithChar(ccp.getSelectedCountryNameCode()));
                                            model.setPhoneNumberCountryDialCode(mContext.encryptionUtils.Layer1EncryptWithChar(code.replace("+", "")));
                                            // getFullNumber returns the dial code followed by the
                                            // national number with no plus sign, so cutting
                                            // code.length() characters leaves only the national
                                            // part. Example: code "27" and full "27821234567" give
                                            // "821234567".
                                            model.setIdentity(mContext.encryptionUtils.Layer1EncryptWithChar(ccp.getFullNumber().substring(code.length())));
                                            model.setIdentityType(mContext.encryptionUtils.Layer1EncryptWithChar("phonenumber"));
                                        }

                                        // The password is encrypted as typed, with no trim and no
                                        // case change.
                                        model.setPassword(mContext.encryptionUtils.Layer1EncryptWithChar(txtPassword.getText().toString()));
                                        // The push token saved by FirebaseService is sent with the
                                        // login so the server can link it to this session.
                                        model.setFCMToken(mContext.encryptionUtils.Layer1EncryptWithChar(FirebaseService.getStoredToken(mContext)));
                                        // RememberMe is always true; the form has no control for
                                        // it.
                                        model.setRememberMe(true);
                                        model.setSK(new APISecurityValues(mContext));

                                        attemptLoginPost(model);
                                    }
                                });
                            }
                        });
                    } catch (Exception ex) {
                        setUsableElementsStatus(true);

                        btnLoginPost.setText("Sign In");
                        loaderLoginPost.setVisibility(View.GONE);

                        tvEmailError.setVisibility(View.GONE);
                        tvPasswordError.setVisibility(View.GONE);
                        tvPhoneError.setVisibility(View.GONE);

                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", ex.toString());
                    }
                }
            });

            // if we have got to this point and not exceptions along the way we show the content for the user :)
            layoutManager.ShowContentLayout();
        } catch(Exception ex) {
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * Sends the login request asynchronously. It is called from the background task, and Retrofit
     * on Android delivers onResponse and onFailure on the main thread, so those callbacks change
     * views directly. Success finishes the account activity; every failure path calls
     * attemptLoginPost_Error once.
     */
    public void attemptLoginPost(APILoginAction dataModel)
    {
        try {
            // Throws NullPointerException when the request headers are missing. The catch below
            // handles it, so no request is made and the attempt counts as a failure.
            Objects.requireNonNull(mContext.apiRequestHeaders);

            APIServices_Methods service = ClientAPIServices.createService(APIServices_Methods.class, "YOUR_DATA_TRANSMIT_KEY", mContext);
            Call<APILoginResponse> call = service.account_LoginUserPost(dataModel);

            call.enqueue(new Callback<APILoginResponse>() {
                @Override
                public void onResponse(Call<APILoginResponse> call, Response<APILoginResponse> response) {
                    // Codes 200 through 300 inclusive count as success. Codes from 301 to 399 fall
                    // to the last branch. Example: 302 shows the generic toast and counts as a
                    // failure.
                    if(response.code() >= 200 && response.code() <= 300) {
                        APILoginResponse res = response.body();

                        // Saves the returned profile, email, secret and keys through
                        // identityHelper before leaving, so MainActivity finds them stored.
                        mContext.identityHelper.UpdateUserNameValue(res.getUser().getName());
                        mContext.identityHelper.UpdateUserSurnameValue(res.getUser().getSurname());
                        mContext.identityHelper.UpdateUserGender(res.getUser().getGender());
                        mContext.identityHelper.UpdateUserAvatar256Value(res.getUser().getAvatar256());
                        mContext.identityHelper.UpdateUserAvatar512Value(res.getUser().getAvatar512());

                        mContext.identityHelper.UpdateUserEmailValue(res.getUser().getEmail());
                        mContext.identityHelper.UpdateUserSecretValue(res.getUserSecret());

                        mContext.identityHelper.UpdateUserKeyValue(res.getUserKey());
                        mContext.identityHelper.UpdateUserKeyRValue(res.getUserKeyR());

                        // A null or empty monitor scan time is set to "2"; any existing value is
                        // kept.
                        if(mContext.settingsHelper.useAppSettings.GetMonitorScanTime() == null)
                            mContext.settingsHelper.useAppSettings.UpdateMonitorScanTimeValue("2");
                        else if(mContext.settingsHelper.useAppSettings.GetMonitorScanTime().equals(""))
                            mContext.settingsHelper.useAppSettings.UpdateMonitorScanTimeValue("2");

                        // Finishing first removes the account activity from the back stack.
                        // FLAG_ACTIVITY_CLEAR_TOP also clears any activities above an existing
                        // MainActivity in the task.
                        mContext.finish();

                        final Intent iWelcome = new Intent(mContext, MainActivity.class);
                        iWelcome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(iWelcome);
                    } else if(response.code() >= 400) {
                        System_MethodResponseGeneralDetailsObject errorObj = null;

                        try {
                            // errorBody().string() reads the body once and may throw IOException,
                            // handled below. A null result from ProcessAPIErrorResponse means no
                            // detail object was produced, so the generic message is used instead.
                            errorObj = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());
                            if(errorObj == null) {
                                String GenericMessage = "Something went wrong while trying to sign in, please try again later...";

                                mContext.popupHelper.ShowError("Error", GenericMessage);

                                Toast.makeText(mContext, GenericMessage, Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, GenericMessage, null);
                            } else {
                                // A parsed error is handed to the activity's handler and its
                                // Message is also shown as a toast and logged.
                                mContext.apiResponseNotSuccess.NotSuccess(errorObj);

                                Toast.makeText(mContext, errorObj.Message, Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errorObj.Message, null);
                            }

                        } catch (IOException e) {
                            String GenericMessage = "Something went wrong while trying to sign in, please try again later...";
                            String LogMessage = GenericMessage + " (Error)";

                            mContext.popupHelper.ShowError("Error", GenericMessage);

                            Toast.makeText(mContext, GenericMessage, Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, LogMessage, e.toString());
                        }

                        // Runs after either branch, including the IOException path, so each 4xx
                        // response adds exactly one failed attempt.
                        attemptLoginPost_Error();
                    } else {
                        // Reached for 301 to 399 responses; it shows no popup, only a toast and a
                        // log line, and still counts as a failure.
                        String GenericMessage = "Something went wrong while trying to sign in, please try again later...";
                        String LogMessage = GenericMessage + " (Error)";

                        Toast.makeText(mContext, GenericMessage, Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, LogMessage, null);

                        attemptLoginPost_Error();
                    }

                }

                @Override
                public void onFailure(Call<APILoginResponse> call, Throwable t) {
                    // Cancels the failed call before reporting; the attempt counts as a failure
                    // like an error status.
                    call.cancel();

                    String errorMessage = "Failed to execute";
                    // Posting the toast to the UI thread keeps it safe whichever thread runs this
                    // callback.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", t.toString());

                    attemptLoginPost_Error();
                }
            });
        } catch(Exception ex) {
            // This catch runs on the background thread that called attemptLoginPost, so the toast
            // and the failed-attempt handling, which change views, have to be posted to the UI thread.
            String errorMessage = "Failed to execute";
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();

                    attemptLoginPost_Error();
                }
            });
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", ex.toString());
        }
    }

    /**
     * Called on every failed login: an error status, a network failure or an exception. From the
     * third failure on, the reCAPTCHA row is shown, the box unchecked and loginIsValidToExecute
     * cleared, so the next attempt needs a new reCAPTCHA check.
     */
    public void attemptLoginPost_Error() {
        //increase attempts counter
        loginFailedCounter = loginFailedCounter + 1;

        // check if we have to display the google's reCaptcha
        if (loginFailedCounter >= 3) {
            llRecaptcha.setVisibility(View.VISIBLE);

            chkRecaptcha.setChecked(false);
            loginIsValidToExecute = false;
        }
        setUsableElementsStatus(true);
        loaderLoginPost.setVisibility(View.GONE);
        btnLoginPost.setText("Sign In");
    }

    /**
     * Toggles the submit button and the three inputs only. The tab buttons, the reCAPTCHA box and
     * the links stay active while a request runs.
     */
    public void setUsableElementsStatus(boolean value) {
        btnLoginPost.setEnabled(value);

        // set form elements usability status
        txtEmail.setEnabled(value);
        txtPassword.setEnabled(value);
        txtPhone.setEnabled(value);
    }

    /**
     * One watcher serves both the email and password fields. afterTextChanged tells them apart by
     * comparing the hashCode of the changed Editable with each field's current Editable, and
     * sBackup keeps the last accepted text.
     */
    private TextWatcher loginTextWatcher = new TextWatcher() {
        String sBackup;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable e) {
            try {
                // The email branch checks format on every change; an empty value gets the
                // missing-value message and the error border instead.
                if(txtEmail.getText().hashCode() == e.hashCode()) {
                    if(!e.toString().equals("")) {
                        // A malformed email shows the format error and cancel icon but keeps the
                        // border, and sBackup is not updated.
                        if (!mContext.validationHelper.isValidEmail(txtEmail.getText())) {
                            tvEmailError.setText("Invalid email format, example someone@email.com");
                            tvEmailError.setTextColor(Color.parseColor("#e74c3c"));
                            txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, R.drawable.ic_cancel_black_24dp, 0);

                            tvEmailError.setVisibility(View.VISIBLE);
                        } else {
                            // sBackup is updated only with a valid email or a non-empty password,
                            // and the check icon replaces the cancel icon.
                            sBackup = e.toString();
                            tvEmailError.setText("");
                            tvEmailError.setVisibility(View.GONE);
                            txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, R.drawable.ic_check_black_24dp, 0);
                            txtEmail.setBackgroundResource(R.drawable.custom_border_editbox);
                        }
                    } else {
                        tvEmailError.setText("Provide your email value");
                        tvEmailError.setTextColor(Color.parseColor("#e74c3c"));
                        tvEmailError.setVisibility(View.VISIBLE);
                        txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, R.drawable.ic_cancel_black_24dp, 0);
                        txtEmail.setBackgroundResource(R.drawable.custom_border_editbox_error);
                    }
                } else if(txtPassword.getText().hashCode() == e.hashCode()) {
                    // The password needs only to be non-empty, with no format rule; an empty value
                    // shows the message and the error border.
                    if(!e.toString().equals("")) {
                        sBackup = e.toString();
                        tvPasswordError.setText("");
                        tvPasswordError.setVisibility(View.GONE);
                        txtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vpn_key_black_24dp, 0, R.drawable.ic_check_black_24dp, 0);
                        txtPassword.setBackgroundResource(R.drawable.custom_border_editbox);
                    } else {
                        tvPasswordError.setText("Provide your password value");
                        tvPasswordError.setTextColor(Color.parseColor("#e74c3c"));
                        tvPasswordError.setVisibility(View.VISIBLE);
                        txtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vpn_key_black_24dp, 0, R.drawable.ic_cancel_black_24dp, 0);
                        txtPassword.setBackgroundResource(R.drawable.custom_border_editbox_error);
                    }
                }
            } catch(Exception ex) {
                // Any exception restores txtEmail to the last accepted text, even when it came
                // from the password branch, and moves the cursor to the end. This setText fires
                // the watcher again for the email field.
                txtEmail.setText(sBackup);
                txtEmail.setSelection(txtEmail.getText().toString().length());
            }
        }
    };

    /**
     * The lifecycle overrides only forward to the superclass. No state is saved or restored, so
     * the failure counter and reCAPTCHA flag persist only as long as this fragment instance.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
