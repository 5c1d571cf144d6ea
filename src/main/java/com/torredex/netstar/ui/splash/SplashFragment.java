/*
 * Decides, after a short delay, whether the saved login leads to the main screen or to the account
 * screen. onActivityCreated posts a 100 ms runnable on the main thread: if either stored user key
 * has characters it calls CheckIfUserLoginValid, otherwise it finishes the host and opens
 * AccountActivity. CheckIfUserLoginValid posts an authorized check. Only a success-range reply
 * with IsValid set opens MainActivity, and every other result signs the user out and opens
 * AccountActivity. Each outcome finishes the host SplashActivity before starting the next
 * activity.
 */
package com.torredex.netstar.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.account.accountauth.APICheckIfLoginValidAction;
import com.torredex.netstar.api.APIServicesObjects.account.accountauth.APICheckIfLoginValidResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.ClientAPIServices;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.ui.account.AccountActivity;
import com.torredex.netstar.ui.main.MainActivity;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashFragment extends Fragment {
    private final String TAG = "SplashFragment";
    /**
     * Delay in milliseconds before the key check runs; at 100 the splash layout stays up for at
     * least that long.
     */
    private int splashTimeOutInMilliseconds = 100;
    /**
     * Host activity, cast in onActivityCreated; every helper used here comes from its public
     * fields, so a host of another type makes the cast throw into the outer catch.
     */
    public SplashActivity mContext;
    public LayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            mContext = (SplashActivity) getActivity();
            layoutManager = new LayoutManager(mContext, getView());

            // A Handler built without a looper binds to the current thread, here the main thread,
            // so the runnable runs there and may start activities.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The outer test passes if either key is non-null, the inner one if either
                        // has characters; for example, a user key of length 0 with an R key "ab"
                        // reaches the server check, while two keys of length 0 go to the account
                        // screen.
                        if (mContext.identityHelper.GetUserKey() != null || mContext.identityHelper.GetUserKeyR() != null) {

                            if (mContext.identityHelper.GetUserKey().length() > 0 || mContext.identityHelper.GetUserKeyR().length() > 0) {
                                CheckIfUserLoginValid();
                            }
                            else {
                                mContext.finish();
                                Intent intent = new Intent(mContext, AccountActivity.class);
                                startActivity(intent);
                            }
                        }
                        else {
                            mContext.finish();
                            Intent intent = new Intent(mContext, AccountActivity.class);
                            startActivity(intent);
                        }
                    }
                    catch (Exception e) {
                        // Any exception during the key checks or the call setup is handled by
                        // signing the user out before opening the account screen.
                        mContext.identityHelper.SignUserOut();

                        mContext.finish();
                        Intent intent = new Intent(mContext, AccountActivity.class);
                        startActivity(intent);
                    }
                }
            }, splashTimeOutInMilliseconds);
        }
        catch (Exception e) {
            // Only setup failures reach here, such as the cast or the LayoutManager constructor
            // throwing; the delayed runnable has its own catch, and no navigation happens on this
            // path.
            Toast.makeText(mContext,"Netstar splash process failed to continue.",Toast.LENGTH_SHORT).show();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Splash failed to process and continue.", e.toString());
        }
    }

    /**
     * The action carries only the SKA security values; the two stored keys travel through
     * createService, and the server reply decides the next screen.
     */
    public void CheckIfUserLoginValid() {
        try {
            APICheckIfLoginValidAction apiCheckIfLoginValidAction = new APICheckIfLoginValidAction();
            apiCheckIfLoginValidAction.setSKA(new APISecurityValues_Authorized(mContext, mContext.encryptionUtils));

            // A null apiRequestHeaders throws here, and the final catch treats that like a
            // rejected login: sign out and go to the account screen.
            Objects.requireNonNull(mContext.apiRequestHeaders);
            ClientAPIServices.createService(APIServices_Methods.class, "YOUR_API_SECURITY_KEY",
                    mContext.identityHelper.GetUserKey(), mContext.identityHelper.GetUserKeyR(), mContext)
                    .splash_CheckIfValidLoginPost(apiCheckIfLoginValidAction).enqueue(new Callback<APICheckIfLoginValidResponse>() {
                @Override
                public void onResponse(Call<APICheckIfLoginValidResponse> call, Response<APICheckIfLoginValidResponse> response) {
                    // Codes 200 to 300 inclusive are read as a reply carrying IsValid; one without a
                    // body counts as not valid.
                    if (response.code() >= 200 && response.code() <= 300) {
                        APICheckIfLoginValidResponse apiCheckIfLoginValidResponse = response.body();

                        if(apiCheckIfLoginValidResponse != null && apiCheckIfLoginValidResponse.IsValid) {
                            mContext.finish();
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                        }
                        else {
                            mContext.identityHelper.SignUserOut();

                            mContext.finish();
                            Intent intent = new Intent(mContext, AccountActivity.class);
                            startActivity(intent);
                        }
                    }
                    else if (response.code() >= 400) {
                        // The error body is parsed with APIHelper and reported either by popup,
                        // toast and log or through apiResponseNotSuccess; whatever the outcome,
                        // the sign-out and redirect below still run.
                        try {
                            System_MethodResponseGeneralDetailsObject errorObject = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());
                            if (errorObject == null) {
                                mContext.popupHelper.ShowError("Error", "Something went wrong while trying to get your information, please try again later...");
                                Toast.makeText(mContext,"Something went wrong while trying to get your information, please try again later...",Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to get your information, please try again later...", null);
                            } else {
                                mContext.apiResponseNotSuccess.NotSuccess(errorObject);
                                Toast.makeText(mContext, errorObject.Message, Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errorObject.Message, null);
                            }
                        }
                        catch (IOException ioEx){
                            mContext.popupHelper.ShowError("Error","Something went wrong while trying to get your information, please try again later...");
                            Toast.makeText(mContext,"Something went wrong while trying to get your information, please try again later...",Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to get your information, please try again later..." + " (Error)", ioEx.toString());
                        }

                        // Runs after either error-report branch and after an IOException, since
                        // neither the branches nor the catch above return.
                        mContext.identityHelper.SignUserOut();

                        mContext.finish();
                        Intent intent = new Intent(mContext, AccountActivity.class);
                        startActivity(intent);
                    }
                    else {
                        // Codes below 200 or from 301 to 399 end here; unlike the same branch in
                        // QRScannerFragment, this path also signs the user out.
                        Toast.makeText(mContext,"Something went wrong while trying to get your information, please try again later...",Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to get your information, please try again later..." + " (Error)", null);

                        mContext.identityHelper.SignUserOut();

                        mContext.finish();
                        Intent intent = new Intent(mContext, AccountActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(Call<APICheckIfLoginValidResponse> call, Throwable t) {
                    // Network failures and exceptions while building the request or reading the
                    // response end here and are treated like a rejected login.
                    call.cancel();
                    Toast.makeText(mContext,"Failed to execute",Toast.LENGTH_SHORT).show();
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", t.toString());

                    mContext.identityHelper.SignUserOut();

                    mContext.finish();
                    Intent intent = new Intent(mContext, AccountActivity.class);
                    startActivity(intent);
                }
            });
        }
        catch (Exception e) {
            // The sign-out and redirect come before the toast here, so the toast is raised against
            // an activity that is already finishing.
            mContext.identityHelper.SignUserOut();

            mContext.finish();
            Intent intent = new Intent(mContext, AccountActivity.class);
            startActivity(intent);

            Toast.makeText(mContext,"Failed to execute",Toast.LENGTH_SHORT).show();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", e.toString());
        }
    }
}
