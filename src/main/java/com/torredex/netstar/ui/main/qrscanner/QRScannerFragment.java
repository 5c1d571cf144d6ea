/*
 * Scanned QR text is sent, encrypted, to a server check, and a found device is stored before the
 * user moves on. The camera view is built in onActivityCreated, started in onResume with this
 * fragment as result handler and stopped in onPause, so those later steps rely on
 * onActivityCreated having set mScannerView. A decode reaches handleResult, which locks the cancel
 * button, stops the camera and passes a request to attemptCheckDeviceExist. On a success status,
 * its Retrofit callback stores the device name, MA value and a UTC last-seen time on a background
 * thread. It then returns to the UI thread to navigate with a bundle holding the name and MA.
 */
package com.torredex.netstar.ui.main.qrscanner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.main.Device.QRScanner.APICheckDeviceExistPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.QRScanner.APICheckDeviceExistPostResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.ClientAPIServices;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.MainActivity_SharedViewModel;
import com.google.zxing.Result;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Scans a QR code and asks the server whether the scanned device exists. On success it saves the
 * device details, starts the beacon service and moves to the monitor screen.
 */
public class QRScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {
    /**
     * Tag passed to Logger.Log for every message this fragment logs.
     */
    private static final String TAG = "QRScannerFragment";
    /**
     * Host activity, set by the cast in onActivityCreated; later steps reach the encryption,
     * identity, settings, popup and beacon helpers through it, and a host of another type makes
     * that cast throw into the catch there.
     */
    private MainActivity mContext;
    /**
     * Root view cached from getView so the success path can navigate from it inside a posted
     * UI-thread runnable.
     */
    public View view;
    public MainActivity_SharedViewModel mainActivitySharedViewModel;

    /**
     * Container looked up in the activity layout; it only hosts mScannerView.
     */
    private ZXingScannerView zxscan;
    /**
     * Camera scanner created in code and added into zxscan; the lifecycle methods and handleResult
     * all act on this one instance.
     */
    private ZXingScannerView mScannerView;
    /**
     * Spinner shown in place of the cancel button's text while a back-stack pop or a device check
     * is pending.
     */
    ProgressBar loaderCancelQRScanPost;
    private Button btnCancelQrScan;
    /**
     * Filled on the background thread after a successful check and read by the navigation
     * runnable, which is posted only after the bundle is assigned.
     */
    Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main_qr_scanner, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            mContext = (MainActivity) getActivity();
            // Both the up arrow and the title assume the host has a support action bar; without
            // one getSupportActionBar returns null and the catch shows the generic toast.
            mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().setTitle("QRScanner");
            view = getView();

            mScannerView = new ZXingScannerView(mContext);

            // Lookups go through the activity, so these IDs must be unique in the whole activity
            // hierarchy, not just in this fragment's layout.
            zxscan = (ZXingScannerView) mContext.findViewById(R.id.zxscan);
            zxscan.addView(mScannerView);

            btnCancelQrScan = (Button) mContext.findViewById(R.id.btnCancelQrScan);
            loaderCancelQRScanPost = (ProgressBar) mContext.findViewById(R.id.loaderCancelQRScanPost);

            // Cancel swaps the label for the spinner and disables the button before popping, so
            // repeated taps during the pop do nothing further.
            btnCancelQrScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnCancelQrScan.setText("");
                    loaderCancelQRScanPost.setVisibility(ProgressBar.VISIBLE);
                    btnCancelQrScan.setEnabled(false);

                    Navigation.findNavController(getView()).popBackStack();
                }
            });
        }
        catch (Exception e) {
            // Any setup failure, such as the cast or a missing view, ends here; if it happens
            // before mScannerView is created, onResume's own catch handles the resulting null.
            Toast.makeText(mContext,"Something went wrong.",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The handler is set before the camera starts so the first decoded frame already
            // reaches handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
        catch (Exception e) {
            Toast.makeText(mContext,"Something went wrong.",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Runs for a decoded code; it locks the cancel button the same way a cancel tap does, so the
     * user cannot pop while the request is pending.
     */
    @Override
    public void handleResult(Result result) {
        try {
            btnCancelQrScan.setText("");
            loaderCancelQRScanPost.setVisibility(ProgressBar.VISIBLE);
            btnCancelQrScan.setEnabled(false);

            // resumeCameraPreview re-arms this fragment as the handler, then stopCamera shuts the
            // camera, so scanning halts until the next onResume starts it again.
            mScannerView.resumeCameraPreview(this);
            mScannerView.stopCamera();

            APICheckDeviceExistPostAction apiCheckDeviceExistPostAction = new APICheckDeviceExistPostAction();
            // The scanned text is not sent as-is; only the Layer1EncryptWithChar output goes into
            // MA, and SKA carries authorized security values built from the activity and its
            // encryption utilities.
            apiCheckDeviceExistPostAction.setMA(mContext.encryptionUtils.Layer1EncryptWithChar(result.getText()));
            apiCheckDeviceExistPostAction.setSKA(new APISecurityValues_Authorized(mContext, mContext.encryptionUtils));
            attemptCheckDeviceExist(apiCheckDeviceExistPostAction);
        }
        catch (Exception e) {
            Toast.makeText(mContext,"Something went wrong.",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Releases the camera whenever the fragment leaves the foreground; onResume restarts
            // it.
            mScannerView.stopCamera();
        }
        catch (Exception e) {
            Toast.makeText(mContext,"Something went wrong.",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Sends the action asynchronously with the two stored user keys passed to createService;
     * Retrofit on Android invokes the callback on the main thread, which is why it can show toasts
     * directly.
     */
    public void attemptCheckDeviceExist(APICheckDeviceExistPostAction action) {
        try {
            // A null apiRequestHeaders throws NullPointerException here; the outer catch turns it
            // into a toast and log, and no call is made.
            Objects.requireNonNull(mContext.apiRequestHeaders);
            ClientAPIServices.createService(
                    APIServices_Methods.class, "YOUR_API_SECURITY_KEY",
                    mContext.identityHelper.GetUserKey(), mContext.identityHelper.GetUserKeyR(), mContext)
                    .hardware_checkDeviceExistPost(action)
                    .enqueue(new Callback<APICheckDeviceExistPostResponse>() {
                        @Override
                        public void onResponse(Call<APICheckDeviceExistPostResponse> call, Response<APICheckDeviceExistPostResponse> response) {
                            // Codes 200 to 300 inclusive take the success path; 400 and above go
                            // to error parsing, and anything else, such as 304, gets only a
                            // generic toast and log.
                            if (response.code() >= 200 && response.code() <= 300) {
                                APICheckDeviceExistPostResponse apiCheckDeviceExistPostResponse = response.body();

                                // Status is compared after lowercasing, so "Success" or "SUCCESS"
                                // pass, while any other text shows the not-found toast and stops
                                // here.
                                if (!(apiCheckDeviceExistPostResponse.Response.Status.toLowerCase().equals("success"))) {
                                    Toast.makeText(mContext,"Device was not found.",Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Date formatting, the settings writes and starting the beacon
                                // service run on AsyncTask's shared serial executor, off the main
                                // thread that the callback runs on.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Time is formatted in UTC with a two-digit day, a short
                                        // month name in the device locale, a four-digit year and a
                                        // 24-hour clock, and is saved as the last-seen value.
                                        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());// Initializing Formatter with current format
                                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        String formattedDate = df.format(new Date());

                                        // The same name and MA values go both into this bundle for
                                        // the monitor screen and into the device connect settings
                                        // below.
                                        bundle = new Bundle();
                                        bundle.putString("qrcodedatadevicename", apiCheckDeviceExistPostResponse.getName());
                                        bundle.putString("qrcodedatadevicema", apiCheckDeviceExistPostResponse.getMA());

                                        mContext.settingsHelper.useDeviceConnectSettings.UpdateDeviceConnectNameValue(apiCheckDeviceExistPostResponse.getName());
                                        mContext.settingsHelper.useDeviceConnectSettings.UpdateDeviceConnectMACAddressValue(apiCheckDeviceExistPostResponse.getMA());
                                        mContext.settingsHelper.useDeviceConnectSettings.UpdateDeviceConnectLastSeenDateValue(formattedDate);

                                        mContext.mainActivityBeaconBluetooth.StartBeaconService();
                                        // Navigation has to run on the UI thread, so it is posted
                                        // back through runOnUiThread and uses the cached view.
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Navigation.findNavController(view).navigate(R.id.nav_monitor, bundle);
                                            }
                                        });
                                    }
                                });
                            }
                            else if (response.code() >= 400) {
                                try {
                                    // string() consumes the error body, so it is read once here; a
                                    // null parse result gets a generic popup, toast and log,
                                    // otherwise apiResponseNotSuccess handles the object and its
                                    // Message is shown and logged.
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
                                    // Reached when reading the error body fails; it is reported
                                    // like a null error object, but the log also carries the
                                    // exception text.
                                    mContext.popupHelper.ShowError("Error","Something went wrong while trying to get your information, please try again later...");
                                    Toast.makeText(mContext,"Something went wrong while trying to get your information, please try again later...",Toast.LENGTH_SHORT).show();
                                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to get your information, please try again later..." + " (Error)", ioEx.toString());
                                }
                            }
                            else {
                                Toast.makeText(mContext,"Something went wrong while trying to get your information, please try again later...",Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong while trying to get your information, please try again later..." + " (Error)", null);
                            }
                        }

                        @Override
                        public void onFailure(Call<APICheckDeviceExistPostResponse> call, Throwable t) {
                            // Network failures and exceptions while building the request or
                            // reading the response land here; the call is cancelled before the
                            // toast and log.
                            call.cancel();
                            Toast.makeText(mContext,"Failed to execute",Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", t.toString());
                        }
                    })
            ;
        } catch (Exception e) {
            // Catches failures that happen before the call is queued, such as the headers check or
            // createService throwing.
            Toast.makeText(mContext,"Failed to execute",Toast.LENGTH_SHORT).show();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", e.toString());
        }
    }
}
