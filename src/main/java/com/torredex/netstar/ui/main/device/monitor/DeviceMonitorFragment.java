/*
 * Drives the device-monitor screen: it picks which panel to show (Bluetooth missing or off, GPS
 * off, no saved device, connecting, connected) and fills in the health readings, battery level and
 * last post time that arrive as app broadcasts. showCorrectLayoutBasedOnBluetoothStatus checks the
 * adapter and the GPS provider in turn. It then builds and runs a check runnable that reads the
 * saved MAC address and the activity's beaconService, and that re-posts itself every 2000 ms on a
 * main-looper handler until the service reports bleReady or polling is stopped. onActivityCreated
 * must set the context, managers, handler and layout manager before InitUiViews looks up views,
 * and the views must exist before any layout check runs. Receivers are registered in onResume and
 * unregistered in onPause, and they share state with the service through the static
 * isBusyMonitoring flag and BeaconService's static busy flags, data item and last-captured date.
 */
package com.torredex.netstar.ui.main.device.monitor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.torredex.netstar.R;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.extentions.utils.DateUtils;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.services.Bluetooth.BeaconService;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.MainActivity_SharedCustomModel;
import com.torredex.netstar.ui.main.MainActivity_SharedViewModel;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class DeviceMonitorFragment extends Fragment {
    private final String TAG = "DeviceMonitor";
    /**
     * Request code for the enable-Bluetooth intent; onActivityResult matches on the same value, so
     * changing one without the other means the result is ignored.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Obtained from the activity scope in onActivityCreated, so it outlives this fragment's view,
     * but a fresh custom model replaces its contents each time the view is set up.
     */
    public DeviceMonitorFragment_ViewModel deviceMonitorViewModel;
    String lastCapturedDate = "";
    public Button btnMonitorPost, btnAddDevice, btnDisconnectDevice, btnGoToUserActivityStateScreen, btnDisconnectDeviceFromConnecting, btnOutOfRangeDisconnect;
    public ProgressBar loaderMonitorPost, loaderAddDevice, loaderDisconnectDevice, loaderGoToUserActivityStateScreen, loaderDisconnectDeviceFromConnecting, loaderOutOfRangeDisconnect;
    public TextView textViewDisconnectFromDeviceConnecting;
    public LinearLayout layoutDeviceHolder, layoutDeviceConnected, layoutNoDeviceAdded, layoutBluetoothconnectingloader;
    private LinearLayout layoutCheckBluetooth;
    private Button btnCheckBluetoothConnection;
    ProgressBar loaderCheckBluetoothConnection;
    private LinearLayout layoutCheckLocation;
    private Button btnCheckLocationConnection;
    ProgressBar loaderCheckLocationConnection;
    private LocationManager locationManager;

    //set while a monitoring run is in progress
    public static boolean isBusyMonitoring = false;

    public TextView tvCapturedBloodPressure, tvCapturedHeartRate, tvCapturedOxygen, tvCapturedTemperature, tvCurrentConnectedDevice, tvHeartRateCapturedDate, tvBloodPressureCapturedDate, tvOxygenCapturedDate, tvTemperatureCapturedDate, tvLastSuccessfulHitDataPostDate, tvCurrentDeviceBatteryLevel;
    public ImageView ivHeartRate, ivBloodPressure, ivOxygen;
    Bundle bundle;
    String qrCodeDataName, qrCodeDataMA;
    public String selectedBluetoothDevice_DeviceName, selectedBluetoothDevice_DeviceAddress;
    public LayoutManager layoutManager;
    private MainActivity mContext;
    private MainActivity_SharedViewModel mainActivitySharedViewModel;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    public LinearLayout layoutDeviceInRange;
    private boolean bluetoothDeviceDetectedForViewUIUpdate;

    /**
     * Runtime permissions needed from API 31 (S) upward; they are requested with code 2 through
     * ActivityCompat on the activity, so any result is delivered to the activity rather than to
     * this fragment.
     */
    private static final String[] ANDROID_12_BLE_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * Static, so the receivers and onResume always reach the images of whichever fragment instance
     * last ran InitUiViews; each is loaded with the same animated drawable, and only its
     * visibility changes afterwards.
     */
    public static ImageView imgMonitorLoadingHeartRate, imgMonitorLoadingBloodPressure, imgMonitorLoadingOxygen, imgMonitorLoadingTemperature;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in the lifecycle callbacks instead.
     */
    public DeviceMonitorFragment() {
    }

    /**
     * Only inflates the layout without attaching it, because the fragment manager attaches the
     * root; every view lookup waits for onActivityCreated, when getView() is no longer null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_device_monitor, container, false);
    }

    /**
     * Setup order matters here: the host cast, the managers and the handler must exist before
     * InitUiViews, and InitUiViews must run before showCorrectLayoutBasedOnBluetoothStatus because
     * that method writes to the views InitUiViews looks up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host is assumed to be MainActivity; its settingsHelper, mainActivityBeaconBluetooth
        // and permissionsManager are used throughout the fragment.
        mContext = (MainActivity) getActivity();
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //check if user activity state has been chosen, else send user over
        boolean goToScreenForSettingsChange = false;
        // A null or empty stored activity state sends the user to the activity-state screen; any
        // other non-empty value leaves them here.
        if (mContext.settingsHelper.useAppSettings.GetUserActivityStateValue() == null)
            goToScreenForSettingsChange = true;
        else if (mContext.settingsHelper.useAppSettings.GetUserActivityStateValue().equals(""))
            goToScreenForSettingsChange = true;

        // The method does not return after navigating, so the rest of the setup still runs against
        // this fragment's view.
        if (goToScreenForSettingsChange) {
            Navigation.findNavController(getView()).navigate(R.id.nav_user_activity_state);
        }


        // A new custom model is set every time, so nothing kept in the previous one carries over
        // to this view.
        deviceMonitorViewModel = ViewModelProviders.of(mContext).get(DeviceMonitorFragment_ViewModel.class);
        DeviceMonitorFragment_CustomModel customModel = new DeviceMonitorFragment_CustomModel();
        deviceMonitorViewModel.set_deviceMonitorFragmentCustomModel(customModel);

        mainActivitySharedViewModel = ViewModelProviders.of(mContext).get(MainActivity_SharedViewModel.class);
        // The previous-fragment name is only written when the shared model already holds a value;
        // no model is created here when it is null.
        if (mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
            MainActivity_SharedCustomModel mainActivitySharedCustomModel = mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue();
            mainActivitySharedCustomModel.set_prevFragmentName("devicemonitorfragment");
        }

        //check bundle if data is passed here or not
        bundle = getArguments();
        // Arguments passed from the QR scan take precedence over the device saved in settings;
        // without arguments the saved MAC address and name are used for the connected-device
        // label.
        if (bundle != null) {
            qrCodeDataName = bundle.getString("qrcodedatadevicename");
            qrCodeDataMA = bundle.getString("qrcodedatadevicema");
            selectedBluetoothDevice_DeviceName = qrCodeDataName;
            selectedBluetoothDevice_DeviceAddress = qrCodeDataMA;
        } else {
            selectedBluetoothDevice_DeviceAddress = mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue();
            selectedBluetoothDevice_DeviceName = mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectNameValue();
        }

        // Initializes Bluetooth adapter.
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth; that case is handled in
        // showCorrectLayoutBasedOnBluetoothStatus, which fetches the adapter again each time it
        // runs.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        locationManager = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));

        // Created on the main looper so every posted check runs on the UI thread; it must exist
        // before InitUiViews, which may schedule the first delayed check on it.
        handlerCheckForConnectedDevice = new Handler(Looper.getMainLooper());

        // Needs the inflated view, which is why it is built here and not in the constructor or
        // onCreateView.
        layoutManager = new LayoutManager(mContext, getView());
        InitUiViews();

        // First evaluation of the panels; it resets the Monitor button as a side effect, so the
        // busy-state restore below must come after it.
        showCorrectLayoutBasedOnBluetoothStatus();

        //when returning to this fragment, make sure that the monitor button reflects the isBusy property once it was clicked
        if (isBusyMonitoring) {
            // isBusyMonitoring is static, so a run started from an earlier instance of this
            // fragment still shows as busy here; the loading, error, completed, range and
            // finished-scanning receivers are what set and clear it.
            btnMonitorPost.setEnabled(false);
            btnMonitorPost.setText("");
            loaderMonitorPost.setVisibility(View.VISIBLE);
        } else {
            btnMonitorPost.setEnabled(true);
            btnMonitorPost.setText("Monitor");
            loaderMonitorPost.setVisibility(View.GONE);
        }

        // On API 21 and below the error layout is shown; otherwise, if either fine or coarse
        // location permission is missing, the disclaimer dialog leads into the permission request.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            layoutManager.SetErrorTextMessage("Devices are not supported by your device. ");
            layoutManager.ShowErrorLayout();
        } else if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //location access not granted yet, show disclaimer and request
            ShowDisclaimer();
        }

        //check bluetooth permissions for android 12
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Asked on every view creation from API 31 up, whether or not the permissions were
            // already granted.
            ActivityCompat.requestPermissions(mContext, ANDROID_12_BLE_PERMISSIONS, 2);
        }

        //Check bluetooth permissions, ask for permissions
        if (mContext.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            // The user's answer comes back to onActivityResult under REQUEST_ENABLE_BT, where
            // RESULT_OK re-evaluates the panels.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Looks up every view and wires the click handlers; any exception thrown part way through
     * switches to the error layout, and views after the failing lookup stay unassigned.
     */
    public void InitUiViews() {
        try {
            layoutManager.InitUI();

            //init reload click listener
            Callable<Void> reloadCallableMethod = new Callable<Void>() {
                @Override
                public Void call() {
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };
            // Reloading simply pops this screen off the navigation back stack.
            layoutManager.SetReloadClick(reloadCallableMethod);

            // These panels are shown and hidden as a group by the layout checks and receivers;
            // typically exactly one of them is visible at a time.
            layoutDeviceHolder = getView().findViewById(R.id.layout_device_holder);
            layoutDeviceConnected = getView().findViewById(R.id.layout_device_connected);
            layoutNoDeviceAdded = getView().findViewById(R.id.layout_no_device_added);
            layoutBluetoothconnectingloader = getView().findViewById(R.id.layout_bluetoothconnectingloader);
            layoutCheckBluetooth = getView().findViewById(R.id.layoutCheckBluetooth);
            layoutCheckLocation = getView().findViewById(R.id.layoutCheckLocation);

            layoutDeviceInRange = getView().findViewById(R.id.layoutDeviceInRange);

            textViewDisconnectFromDeviceConnecting = getView().findViewById(R.id.textViewDisconnectFromDeviceConnecting);
            // Shown during the connecting state; it becomes visible through loaderHandlerCheck
            // after repeated failed checks.
            btnDisconnectDeviceFromConnecting = getView().findViewById(R.id.btnDisconnectDeviceFromConnecting);
            btnDisconnectDeviceFromConnecting.setEnabled(true);
            loaderDisconnectDeviceFromConnecting = getView().findViewById(R.id.loaderDisconnectDeviceFromConnecting);
            btnDisconnectDeviceFromConnecting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Click handlers already run on the UI thread, so runOnUiThread executes this
                    // block immediately.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnDisconnectDeviceFromConnecting.setText("");
                            btnDisconnectDeviceFromConnecting.setEnabled(false);
                            loaderDisconnectDeviceFromConnecting.setVisibility(View.VISIBLE);

                            // Polling is stopped first so a pending check cannot bring the
                            // connecting loader back after the disconnect; because the handler
                            // field is nulled, polling does not resume until onActivityCreated
                            // runs again.
                            stopHandlerCheck();

                            // AsyncTask.execute runs the runnable on the shared serial executor,
                            // so this disconnect waits behind any other queued background task and
                            // runs off the UI thread.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    //disconnect device; with no beacon service yet, only the saved device is cleared
                                    if (mContext.mainActivityBeaconBluetooth.beaconService != null)
                                        mContext.mainActivityBeaconBluetooth.beaconService.disconnectAndClear();
                                    else
                                        mContext.settingsHelper.useDeviceConnectSettings.ResetDeviceConnected();
                                    // The beacon service is stopped in both branches, after either
                                    // disconnecting through it or clearing the saved device.
                                    mContext.mainActivityBeaconBluetooth.StopBeaconService();

                                    // Views may only be touched on the UI thread, so the panel
                                    // switch is posted back from the background task.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutBluetoothconnectingloader.setVisibility(View.GONE);
                                            layoutDeviceConnected.setVisibility(View.GONE);
                                            layoutNoDeviceAdded.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

            tvCurrentConnectedDevice = getView().findViewById(R.id.tvCurrentConnectedDevice);
            // Built once from the selected name and address; nothing else in this fragment updates
            // this label.
            tvCurrentConnectedDevice.setText("Connected Device: " + selectedBluetoothDevice_DeviceName + " (" + selectedBluetoothDevice_DeviceAddress + ")");
            tvLastSuccessfulHitDataPostDate = getView().findViewById(R.id.tvLastSuccessfulHitDataPostDate);
            tvCurrentDeviceBatteryLevel = getView().findViewById(R.id.tvCurrentDeviceBatteryLevel);
            btnAddDevice = getView().findViewById(R.id.btnAddDevice);
            loaderAddDevice = getView().findViewById(R.id.loaderAddDevice);
            // Shows the loading layout and disables the button before moving to the scan screen;
            // the button's text and loader are restored in RequestCameraPermission when the camera
            // permission is denied.
            btnAddDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutManager.ShowLoadingLayout();
                            btnAddDevice.setText("");
                            btnAddDevice.setEnabled(false);
                            loaderAddDevice.setVisibility(View.VISIBLE);

                            Navigation.findNavController(view).navigate(R.id.nav_scan);
                        }
                    });
                }
            });

            // The QR scanner is only opened after the camera permission is granted.
            getView().findViewById(R.id.btnScanQRCode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestCameraPermission();
                }
            });

            btnDisconnectDevice = getView().findViewById(R.id.btnDisconnectDevice);
            loaderDisconnectDevice = getView().findViewById(R.id.loaderDisconnectDevice);
            // Same sequence as the connecting-state disconnect, but it neither stops the polling
            // handler nor falls back to ResetDeviceConnected, so it calls disconnectAndClear on
            // beaconService directly.
            btnDisconnectDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnDisconnectDevice.setText("");
                            btnDisconnectDevice.setEnabled(false);
                            loaderDisconnectDevice.setVisibility(View.VISIBLE);


                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    //disconnect device
                                    mContext.mainActivityBeaconBluetooth.beaconService.disconnectAndClear();
                                    mContext.mainActivityBeaconBluetooth.StopBeaconService();

                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutBluetoothconnectingloader.setVisibility(View.GONE);
                                            layoutDeviceConnected.setVisibility(View.GONE);

                                            layoutNoDeviceAdded.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

            btnOutOfRangeDisconnect = getView().findViewById(R.id.btnOutOfRangeDisconnect);
            loaderOutOfRangeDisconnect = getView().findViewById(R.id.loaderOutOfRangeDisconnect);
            // Used from the out-of-range state; besides the connected panels it also hides
            // layoutDeviceInRange before showing the no-device panel.
            btnOutOfRangeDisconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnOutOfRangeDisconnect.setText("");
                            btnOutOfRangeDisconnect.setEnabled(false);
                            loaderOutOfRangeDisconnect.setVisibility(View.VISIBLE);


                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    //disconnect device
                                    mContext.mainActivityBeaconBluetooth.beaconService.disconnectAndClear();
                                    mContext.mainActivityBeaconBluetooth.StopBeaconService();

                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutBluetoothconnectingloader.setVisibility(View.GONE);
                                            layoutDeviceConnected.setVisibility(View.GONE);
                                            layoutDeviceInRange.setVisibility(View.GONE);

                                            layoutNoDeviceAdded.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

            //Heartbeat loading gif
            imgMonitorLoadingHeartRate = getView().findViewById(R.id.imgMonitorLoadingHeartRate);
            // Each of the four loading images gets the same animated drawable; which one is
            // visible is decided by the start-scan receivers, the temperature reading and the
            // finished-scanning receiver.
            Glide.with(mContext).load(R.drawable.heartbeat_loading).into(imgMonitorLoadingHeartRate);

            imgMonitorLoadingBloodPressure = getView().findViewById(R.id.imgMonitorLoadingBloodPressure);
            Glide.with(mContext).load(R.drawable.heartbeat_loading).into(imgMonitorLoadingBloodPressure);

            imgMonitorLoadingOxygen = getView().findViewById(R.id.imgMonitorLoadingOxygen);
            Glide.with(mContext).load(R.drawable.heartbeat_loading).into(imgMonitorLoadingOxygen);

            imgMonitorLoadingTemperature = getView().findViewById(R.id.imgMonitorLoadingTemperature);
            Glide.with(mContext).load(R.drawable.heartbeat_loading).into(imgMonitorLoadingTemperature);

            btnMonitorPost = getView().findViewById(R.id.btnMonitorPost);
            loaderMonitorPost = getView().findViewById(R.id.loaderMonitorPost);
            // Starts a monitoring run; the button stays disabled until the error, completed,
            // in-range, out-of-range or finished-scanning receiver re-enables it.
            btnMonitorPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //disable button
                            btnMonitorPost.setEnabled(false);
                            // The text is cleared so the progress bar can take the button's place
                            // while busy.
                            btnMonitorPost.setText("");
                            loaderMonitorPost.setVisibility(View.VISIBLE);

                            // With no beacon service, a toast is shown, the button comes back and
                            // nothing is sent to the device.
                            if (mContext.mainActivityBeaconBluetooth.beaconService == null) {
                                // This is the only path where the click handler itself re-enables
                                // the button.
                                Toast.makeText(mContext, "Bluetooth not available.", Toast.LENGTH_SHORT).show();
                                btnMonitorPost.setEnabled(true);
                                btnMonitorPost.setText("Monitor");
                                loaderMonitorPost.setVisibility(View.GONE);
                            } else {

                                //show loading image heartrate
                                imgMonitorLoadingHeartRate.setVisibility(View.VISIBLE);

                                //hide the other loaders
                                imgMonitorLoadingBloodPressure.setVisibility(View.GONE);
                                imgMonitorLoadingOxygen.setVisibility(View.GONE);
                                imgMonitorLoadingTemperature.setVisibility(View.GONE);

                                // The service's monitor handler is stopped before the heart-rate
                                // write, so the new run starts from heart rate with only its
                                // loading image visible.
                                mContext.mainActivityBeaconBluetooth.beaconService.stopMonitorRunnableHandler();
                                mContext.mainActivityBeaconBluetooth.beaconService.writeCharacteristic_Heartrate();
                            }
                        }
                    });
                }
            });

            btnGoToUserActivityStateScreen = getView().findViewById(R.id.btnGoToUserActivityStateScreen);
            loaderGoToUserActivityStateScreen = getView().findViewById(R.id.loaderGoToUserActivityStateScreen);
            // Unlike the other buttons this one is not disabled, only blanked with a loader, while
            // navigating to the activity-state screen.
            btnGoToUserActivityStateScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnGoToUserActivityStateScreen.setText("");
                    loaderGoToUserActivityStateScreen.setVisibility(View.VISIBLE);

                    Navigation.findNavController(view).navigate(R.id.nav_user_activity_state);
                }
            });

            btnCheckBluetoothConnection = getView().findViewById(R.id.btnCheckBluetoothConnection);
            loaderCheckBluetoothConnection = getView().findViewById(R.id.loaderCheckBluetoothConnection);
            // Re-checks Bluetooth when the user taps try again: no adapter gives a toast, a
            // disabled adapter triggers the permission and enable requests, and an enabled one
            // re-runs the full layout check.
            btnCheckBluetoothConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ensures Bluetooth is available on the device and it is enabled. If not,
                            // displays a dialog requesting user permission to enable Bluetooth.
                            if (mBluetoothAdapter == null) {
                                // Returning here leaves the button's text and enabled state as
                                // they were.
                                Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // For a disabled adapter, the enable intent is launched only when
                                // the legacy BLUETOOTH permission reports granted, and the result
                                // reaches onActivityResult.
                                if (!mBluetoothAdapter.isEnabled()) {
                                    //Check bluetooth permissions, ask for permissions
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        ActivityCompat.requestPermissions(mContext, ANDROID_12_BLE_PERMISSIONS, 2);
                                    }

                                    if (mContext.checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                                    }
                                    // No layout change on this path; the panel updates only if
                                    // onActivityResult later receives RESULT_OK.
                                    return;
                                } else {
                                    //bluetooth not disabled, continue validating location
                                    btnCheckBluetoothConnection.setText("");
                                    loaderCheckBluetoothConnection.setVisibility(View.VISIBLE);
                                    btnCheckBluetoothConnection.setEnabled(false);
                                    // The loader set just above is hidden again only by the
                                    // failure branches of this call, which reset the button to its
                                    // try-again state.
                                    showCorrectLayoutBasedOnBluetoothStatus();
                                }
                            }
                        }
                    });
                }
            });

            btnCheckLocationConnection = getView().findViewById(R.id.btnCheckLocationConnection);
            loaderCheckLocationConnection = getView().findViewById(R.id.loaderCheckLocationConnection);
            // Re-checks location when the user taps try again; fine location, coarse location and
            // network-state permissions are all required before the layout check runs.
            btnCheckLocationConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loader shown here is hidden by
                            // showCorrectLayoutBasedOnBluetoothStatus only if GPS is still off; on
                            // the disclaimer path it stays until the layout check runs again.
                            btnCheckLocationConnection.setText("");
                            loaderCheckLocationConnection.setVisibility(View.VISIBLE);

                            //check if permission already granted or not
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                                //check if they have granted location access or not
                                ShowDisclaimer();
                                // The disclaimer's Ok button leads to requestLocationPermission,
                                // whose success callback re-runs the layout check.
                                return;
                            }

                            // With all three permissions present, the GPS provider and device
                            // checks decide the panel.
                            showCorrectLayoutBasedOnBluetoothStatus();
                        }
                    });
                }
            });

            //Heartrate
            ivHeartRate = getView().findViewById(R.id.imgHeartRate);
            tvCapturedHeartRate = getView().findViewById(R.id.tvCapturedHeartrate);
            tvHeartRateCapturedDate = getView().findViewById(R.id.tvHeartRateCapturedDate);

            //BloodPressure
            ivBloodPressure = getView().findViewById(R.id.imgBloodPressure);
            tvCapturedBloodPressure = getView().findViewById(R.id.tvCapturedBloodPresure);
            tvBloodPressureCapturedDate = getView().findViewById(R.id.tvBloodPressureCapturedDate);

            //Oxygen
            ivOxygen = getView().findViewById(R.id.imgOxygen);
            tvCapturedOxygen = getView().findViewById(R.id.tvCapturedOxygen);
            tvOxygenCapturedDate = getView().findViewById(R.id.tvOxygenCapturedDate);

            //Temperature
            tvCapturedTemperature = getView().findViewById(R.id.tvCapturedTemperature);
            tvTemperatureCapturedDate = getView().findViewById(R.id.tvTemperatureCapturedDate);

            //show content.
            layoutManager.ShowContentLayout();

            // 1 means no ready connection yet. For example, an empty saved MAC address, a null
            // beaconService or bleReady false all keep 1; only a saved MAC address with a service
            // that reports bleReady sets 0.
            int showLoader = 1;
            if (!mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().equals("")) {
                if (mContext.mainActivityBeaconBluetooth.beaconService != null)
                    if (mContext.mainActivityBeaconBluetooth.beaconService.bleReady)
                        showLoader = 0;
            }

            if (showLoader == 1) {
                // Reset so loaderHandlerCheck's threshold of 10 counts the passes of this polling
                // run from zero.
                checkForConnectedDeviceLoopCounter = 0;
                //set handler to check if there is connected device, if it has passed time, show disconnect button
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // postDelayed puts the check on the main-looper handler, so it runs on the
                        // UI thread. The background task only does the scheduling.
                        // The field is read once: stopHandlerCheck may set it to null on the UI
                        // thread meanwhile.
                        Handler handler = handlerCheckForConnectedDevice;
                        if (handler != null)
                            handler.postDelayed(runnableCheckForConnectedDevice, 2000);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure during lookup or wiring replaces the content with the error layout.
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * A single Ok button; the dialog instance is passed on so the permission success path can
     * dismiss it.
     */
    public void ShowDisclaimer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.disclaimer)
                .setTitle("Location Disclaimer")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Starts the location permission request through the activity's
                        // permissions manager.
                        requestLocationPermission(dialog);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Receives readings from the service: the type extra selects which label pair to update, and
     * capturedondate is read once and used by whichever case runs.
     */
    private BroadcastReceiver bgblereceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = "";
            Bundle bundle = intent.getExtras();
            // The value is cast to String, so a non-String type extra would throw a
            // ClassCastException.
            type = (String) bundle.get("type");

            // Broadcasts without a type are ignored; an unknown type falls through the switch with
            // no change.
            if (type == null)
                return;

            // Converted only when the reading itself is not the placeholder, so a placeholder
            // reading never touches this value.
            String DateCaptured = (String) bundle.get("capturedondate");

            switch (type) {
                case "heartrate":
                    String HeartRate = (String) bundle.get("heartrate");
                    if (HeartRate != null) {
                        // A placeholder reading "---" shows "Adjust device..." and a "Captured On:
                        // ---" date; any other value is shown as received.
                        tvCapturedHeartRate.setText(HeartRate.equals("---") ? "Adjust device..." : HeartRate);
                        String formattedDateCapture = "---";
                        if (!HeartRate.equals("---")) {
                            // The same pattern, with two spaces between date and time, is used for
                            // input and output, so only the time zone changes, from UTC to local.
                            formattedDateCapture = DateUtils.ConvertUtcDateToLocalDate(DateCaptured, "dd MMM yyyy  HH:mm:ss", "dd MMM yyyy  HH:mm:ss");
                        }
                        tvHeartRateCapturedDate.setText("Captured On: " + formattedDateCapture);
                    }
                    break;
                case "battery":
                    // Both null and empty battery values leave the label untouched.
                    if (((String) bundle.get("batterylevel")) != null) {
                        if (bundle.get("batterylevel") == null)
                            break;

                        if (bundle.get("batterylevel").equals(""))
                            break;

                        // The value is shown with a percent sign appended; for example "85"
                        // becomes "Device Current Battery Level: 85%".
                        tvCurrentDeviceBatteryLevel.setText("Device Current Battery Level: " + bundle.get("batterylevel") + "%");
                    }
                    break;

                case "bloodpressure":
                    String BloodPressure = (String) bundle.get("bloodpressure");
                    if (BloodPressure != null) {
                        tvCapturedBloodPressure.setText(BloodPressure.equals("---") ? "Adjust device..." : BloodPressure);
                        String formattedDateCapture = "---";
                        if (!BloodPressure.equals("---")) {
                            formattedDateCapture = DateUtils.ConvertUtcDateToLocalDate(DateCaptured, "dd MMM yyyy  HH:mm:ss", "dd MMM yyyy  HH:mm:ss");
                        }
                        tvBloodPressureCapturedDate.setText("Captured On: " + formattedDateCapture);
                    }
                    break;

                case "bloodoxygen":
                    String BloodOxygen = (String) bundle.get("bloodoxygen");
                    if (BloodOxygen != null) {
                        tvCapturedOxygen.setText(BloodOxygen.equals("---") ? "Adjust device..." : BloodOxygen);
                        String formattedDateCapture = "---";
                        if (!BloodOxygen.equals("---")) {
                            formattedDateCapture = DateUtils.ConvertUtcDateToLocalDate(DateCaptured, "dd MMM yyyy  HH:mm:ss", "dd MMM yyyy  HH:mm:ss");
                        }
                        tvOxygenCapturedDate.setText("Captured On: " + formattedDateCapture);
                    }
                    break;

                case "temperature_body":
                    String TemperatureBody = (String) bundle.get("temperature_body");
                    if (TemperatureBody != null) {
                        tvCapturedTemperature.setText(TemperatureBody.equals("---") ? "Adjust device..." : TemperatureBody);
                        String formattedDateCapture = "---";
                        if (!TemperatureBody.equals("---")) {
                            formattedDateCapture = DateUtils.ConvertUtcDateToLocalDate(DateCaptured, "dd MMM yyyy  HH:mm:ss", "dd MMM yyyy  HH:mm:ss");
                        }
                        tvTemperatureCapturedDate.setText("Captured On: " + formattedDateCapture);

                        // Temperature is the only reading that clears all four loading images; the
                        // other readings leave that to the start-scan and finished-scanning
                        // receivers.
                        imgMonitorLoadingHeartRate.setVisibility(View.GONE);
                        imgMonitorLoadingBloodPressure.setVisibility(View.GONE);
                        imgMonitorLoadingOxygen.setVisibility(View.GONE);
                        imgMonitorLoadingTemperature.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch the views
     * directly; an error ends the busy state and restores the Monitor button.
     */
    private BroadcastReceiver bgbleerrorreceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            btnMonitorPost.setEnabled(true);
            btnMonitorPost.setText("Monitor");
            loaderMonitorPost.setVisibility(View.GONE);

            //set bool value
            isBusyMonitoring = false;

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "bgbleerrorreceiver", null);
        }
    };

    /**
     * Completion is handled the same way as an error: the button comes back and the static busy
     * flag is cleared.
     */
    private BroadcastReceiver bgblecompletedreceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            btnMonitorPost.setEnabled(true);
            btnMonitorPost.setText("Monitor");
            loaderMonitorPost.setVisibility(View.GONE);

            //set bool value
            isBusyMonitoring = false;

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "bgblecompletedreceiver", null);
        }
    };

    private BroadcastReceiver bgblebroadcasthealthstatvalue_completed_postedtoserver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stamped with the local time at which the post notice arrives; storing it on
            // BeaconService lets onResume show it again after the fragment is recreated.
            BeaconService.LastCapturedDate = DateUtils.ConvertUtcDateToLocalDate(new Date(), "dd MMM yyyy  HH:mm:ss");
            tvLastSuccessfulHitDataPostDate.setText("Last Data Captured: " + BeaconService.LastCapturedDate);
        }
    };


    /**
     * The only receiver that sets isBusyMonitoring to true; the Monitor button stays disabled
     * until a clearing receiver runs.
     */
    private BroadcastReceiver bgbleloadingreceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            btnMonitorPost.setEnabled(false);
            btnMonitorPost.setText("");
            loaderMonitorPost.setVisibility(View.VISIBLE);

            //set bool value
            isBusyMonitoring = true;

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "bgbleloadingreceiver", null);
        }
    };

    /**
     * Back in range, the busy state is cleared and layoutDeviceInRange is hidden.
     */
    private BroadcastReceiver bgbledeviceinrangereceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            btnMonitorPost.setEnabled(true);
            btnMonitorPost.setText("Monitor");
            loaderMonitorPost.setVisibility(View.GONE);

            //set bool value
            isBusyMonitoring = false;

            //hide device out of range info
            layoutDeviceInRange.setVisibility(View.GONE);

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "bgbledeviceinrangereceiver", null);
        }
    };

    private BroadcastReceiver bgbledeviceoutofrangereceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Out of range also ends the busy state, but here layoutDeviceInRange is made visible.
            btnMonitorPost.setEnabled(true);
            btnMonitorPost.setText("Monitor");
            loaderMonitorPost.setVisibility(View.GONE);

            //set bool value
            isBusyMonitoring = false;

            //show device out of range info
            layoutDeviceInRange.setVisibility(View.VISIBLE);

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "bgbledeviceoutofrangereceiver", null);
        }
    };


    /**
     * The service reports the connection as ready: polling stops and the connected panel is shown
     * directly, without waiting for the next 2000 ms check.
     */
    private BroadcastReceiver bgblereadyreceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "bgblereadyreceiver", null);

            // Stopping first removes any pending check, so a late check cannot show the connecting
            // loader over the connected panel.
            stopHandlerCheck();
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );

                    //-1 keeps the default gravity
                    params.gravity = -1;

                    // The holder is stretched to fill its parent in both directions before the
                    // connected panel is shown.
                    layoutDeviceHolder.setLayoutParams(params);
                    layoutDeviceHolder.setVisibility(View.VISIBLE);

                    layoutBluetoothconnectingloader.setVisibility(View.GONE);
                    layoutNoDeviceAdded.setVisibility(View.GONE);
                    layoutDeviceInRange.setVisibility(View.GONE);
                    layoutDeviceConnected.setVisibility(View.VISIBLE);

                }
            });
        }
    };

    /**
     * Redraws the device panels using the same saved-MAC, service and bleReady tests as the check
     * runnable, but without starting the service or touching polling.
     */
    private BroadcastReceiver unsupportedaccountfordatareceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "unsupportedaccountfordatareceiver", null);

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An empty saved MAC address leads to the no-device panel; a missing service
                    // or bleReady false leads to the connecting loader.
                    if (!mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().equals("")) {
                        if (mContext.mainActivityBeaconBluetooth.beaconService != null) {
                            if (mContext.mainActivityBeaconBluetooth.beaconService.bleReady) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                );
                                // Already on the UI thread, so this nested post runs at once and
                                // the params are applied before the visibility changes below.
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        params.gravity = -1;
                                        layoutDeviceHolder.setLayoutParams(params);
                                    }
                                });
                                layoutDeviceHolder.setVisibility(View.VISIBLE);
                                layoutBluetoothconnectingloader.setVisibility(View.GONE);
                                layoutNoDeviceAdded.setVisibility(View.GONE);
                                layoutDeviceInRange.setVisibility(View.GONE);
                                layoutDeviceConnected.setVisibility(View.VISIBLE);
                            } else {
                                // Service present but not ready: the connecting loader is shown,
                                // though no new check is scheduled from here.
                                layoutDeviceHolder.setVisibility(View.VISIBLE);
                                layoutDeviceConnected.setVisibility(View.GONE);
                                layoutNoDeviceAdded.setVisibility(View.GONE);
                                layoutDeviceInRange.setVisibility(View.GONE);
                                layoutBluetoothconnectingloader.setVisibility(View.VISIBLE);
                            }
                        } else {
                            layoutDeviceHolder.setVisibility(View.VISIBLE);
                            layoutDeviceConnected.setVisibility(View.GONE);
                            layoutNoDeviceAdded.setVisibility(View.GONE);
                            layoutDeviceInRange.setVisibility(View.GONE);
                            layoutBluetoothconnectingloader.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No saved device, so the add-device panel is shown.
                        layoutDeviceHolder.setVisibility(View.VISIBLE);
                        layoutDeviceConnected.setVisibility(View.GONE);
                        layoutBluetoothconnectingloader.setVisibility(View.GONE);
                        layoutDeviceInRange.setVisibility(View.GONE);
                        layoutNoDeviceAdded.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    };

    /**
     * A dropped connection re-runs the whole evaluation, from adapter state through GPS to the
     * device checks.
     */
    private BroadcastReceiver ble_connectionchanged_disconnected = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            showCorrectLayoutBasedOnBluetoothStatus();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ble_connectionchanged_disconnected", null);
        }
    };

    /**
     * Shows only the heart-rate loading image and sets the matching BeaconService flag, which
     * onResume reads to restore the same image later.
     */
    private BroadcastReceiver ble_heartrate_startscan = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            imgMonitorLoadingHeartRate.setVisibility(View.VISIBLE);
            imgMonitorLoadingBloodPressure.setVisibility(View.GONE);
            imgMonitorLoadingOxygen.setVisibility(View.GONE);
            imgMonitorLoadingTemperature.setVisibility(View.GONE);

            // Exactly one of the four static flags is set to true by each start-scan receiver, so
            // onResume's if-else chain finds a single active step.
            BeaconService.isBusyScanningHeartRate = true;
            BeaconService.isBusyScanningHRV = false;
            BeaconService.isBusyScanningBloodOxygen = false;
            BeaconService.isBusyGettingTemperature = false;
        }
    };

    private BroadcastReceiver ble_bloodpressure_startscan = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            imgMonitorLoadingHeartRate.setVisibility(View.GONE);
            imgMonitorLoadingBloodPressure.setVisibility(View.VISIBLE);
            imgMonitorLoadingOxygen.setVisibility(View.GONE);
            imgMonitorLoadingTemperature.setVisibility(View.GONE);

            BeaconService.isBusyScanningHeartRate = false;
            // The blood-pressure step is recorded in BeaconService's HRV flag, and onResume maps
            // that flag back to the blood-pressure broadcast.
            BeaconService.isBusyScanningHRV = true;
            BeaconService.isBusyScanningBloodOxygen = false;
            BeaconService.isBusyGettingTemperature = false;
        }
    };

    private BroadcastReceiver ble_oxygen_startscan = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            imgMonitorLoadingHeartRate.setVisibility(View.GONE);
            imgMonitorLoadingBloodPressure.setVisibility(View.GONE);
            imgMonitorLoadingOxygen.setVisibility(View.VISIBLE);
            imgMonitorLoadingTemperature.setVisibility(View.GONE);

            BeaconService.isBusyScanningHeartRate = false;
            BeaconService.isBusyScanningHRV = false;
            BeaconService.isBusyScanningBloodOxygen = true;
            BeaconService.isBusyGettingTemperature = false;
        }
    };

    private BroadcastReceiver ble_temperature_startscan = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            imgMonitorLoadingHeartRate.setVisibility(View.GONE);
            imgMonitorLoadingBloodPressure.setVisibility(View.GONE);
            imgMonitorLoadingOxygen.setVisibility(View.GONE);
            imgMonitorLoadingTemperature.setVisibility(View.VISIBLE);

            BeaconService.isBusyScanningHeartRate = false;
            BeaconService.isBusyScanningHRV = false;
            BeaconService.isBusyScanningBloodOxygen = false;
            BeaconService.isBusyGettingTemperature = true;
        }
    };

    /**
     * End of a scan sequence: all loading images and all four BeaconService flags are cleared, and
     * the Monitor button is restored.
     */
    private BroadcastReceiver ble_finished_scanning = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            imgMonitorLoadingHeartRate.setVisibility(View.GONE);
            imgMonitorLoadingBloodPressure.setVisibility(View.GONE);
            imgMonitorLoadingOxygen.setVisibility(View.GONE);
            imgMonitorLoadingTemperature.setVisibility(View.GONE);

            BeaconService.isBusyScanningHeartRate = false;
            BeaconService.isBusyScanningHRV = false;
            BeaconService.isBusyScanningBloodOxygen = false;
            BeaconService.isBusyGettingTemperature = false;

            // Cleared here as well as in the error and completed receivers, so any of these
            // broadcasts ends the busy display.
            isBusyMonitoring = false;

            btnMonitorPost.setEnabled(true);
            btnMonitorPost.setText("Monitor");
            loaderMonitorPost.setVisibility(View.GONE);
        }
    };

    //Show correct layout
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            // A cancel leaves the current panel as it is.
            return;
        }
        // Only RESULT_OK for this request code re-evaluates the panels; any other request code is
        // ignored.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            showCorrectLayoutBasedOnBluetoothStatus();
        }
    }

    /**
     * Runs a fixed ladder: no adapter, then a disabled adapter, then a disabled GPS provider each
     * show their check panel and return; only when all pass is the device check runnable built and
     * run.
     */
    public void showCorrectLayoutBasedOnBluetoothStatus() {
        // Initializes Bluetooth adapter.
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Fetched again on every call, so a change in adapter state since onActivityCreated is
        // taken into account.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth not initialized", null);

            // The beacon service is stopped whenever Bluetooth is unavailable, so it never keeps
            // running behind the check-Bluetooth panel.
            mContext.mainActivityBeaconBluetooth.StopBeaconService();
            loaderCheckBluetoothConnection.setVisibility(View.GONE);
            btnCheckBluetoothConnection.setText("Try Again");
            btnCheckBluetoothConnection.setEnabled(true);

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            layoutNoDeviceAdded.setVisibility(View.GONE);
            layoutDeviceConnected.setVisibility(View.GONE);
            layoutBluetoothconnectingloader.setVisibility(View.GONE);
            layoutDeviceInRange.setVisibility(View.GONE);
            layoutCheckLocation.setVisibility(View.GONE);

            layoutCheckBluetooth.setVisibility(View.VISIBLE);

            layoutManager.ShowContentLayout();
            return;
        }

        // Checks if Bluetooth is enabled on the device.
        if (!mBluetoothAdapter.isEnabled()) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not enabled", null);

            // Same handling as a missing adapter: the service is stopped and the check-Bluetooth
            // panel is shown with a try-again button.
            mContext.mainActivityBeaconBluetooth.StopBeaconService();

            loaderCheckBluetoothConnection.setVisibility(View.GONE);
            btnCheckBluetoothConnection.setText("Try Again");
            btnCheckBluetoothConnection.setEnabled(true);

            layoutNoDeviceAdded.setVisibility(View.GONE);
            layoutDeviceConnected.setVisibility(View.GONE);
            layoutBluetoothconnectingloader.setVisibility(View.GONE);
            layoutDeviceInRange.setVisibility(View.GONE);

            layoutCheckLocation.setVisibility(View.GONE);

            layoutCheckBluetooth.setVisibility(View.VISIBLE);

            layoutManager.ShowContentLayout();
            return;
        }

        //show check location layout
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Only the GPS provider counts: a device with just network location enabled still gets
            // the check-location panel.
            btnCheckLocationConnection.setText("Try Again");
            loaderCheckLocationConnection.setVisibility(View.GONE);

            layoutNoDeviceAdded.setVisibility(View.GONE);
            layoutDeviceConnected.setVisibility(View.GONE);
            layoutBluetoothconnectingloader.setVisibility(View.GONE);
            layoutDeviceInRange.setVisibility(View.GONE);
            layoutCheckBluetooth.setVisibility(View.GONE);
            layoutCheckLocation.setVisibility(View.VISIBLE);

            layoutManager.ShowContentLayout();
            return;
        }

        // Reached only with Bluetooth and GPS on; the Monitor button is enabled here whatever
        // isBusyMonitoring says.
        btnMonitorPost.setText("Monitor");
        loaderMonitorPost.setVisibility(View.GONE);
        btnMonitorPost.setEnabled(true);

        // A new runnable replaces the field on each call; loaderHandlerCheck and the InitUiViews
        // task post whatever instance the field holds at that moment.
        runnableCheckForConnectedDevice = new Runnable() {
            @Override
            public void run() {

                // Three outcomes: no saved MAC address gives the no-device panel and stops
                // polling; a missing or not-ready service gives the connecting loader and
                // schedules another check; a ready service gives the connected panel and stops
                // polling.
                if (!mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().equals("")) {
                    if (mContext.mainActivityBeaconBluetooth.beaconService != null) {
                        if (mContext.mainActivityBeaconBluetooth.beaconService.bleReady) {

                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutBluetoothconnectingloader.setVisibility(View.GONE);
                                    layoutCheckBluetooth.setVisibility(View.GONE);
                                    layoutCheckLocation.setVisibility(View.GONE);

                                    layoutNoDeviceAdded.setVisibility(View.GONE);
                                    layoutDeviceInRange.setVisibility(View.GONE);
                                    layoutDeviceConnected.setVisibility(View.VISIBLE);

                                    // Started only after the service reports bleReady, with the
                                    // connected panel already visible.
                                    mContext.mainActivityBeaconBluetooth.StartBeaconService();

                                    // Called after the service start so no further checks run once
                                    // connected.
                                    stopHandlerCheck();
                                }
                            });
                        } else {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutCheckBluetooth.setVisibility(View.GONE);
                                    layoutCheckLocation.setVisibility(View.GONE);

                                    layoutNoDeviceAdded.setVisibility(View.GONE);
                                    layoutDeviceConnected.setVisibility(View.GONE);
                                    layoutDeviceInRange.setVisibility(View.GONE);
                                    layoutBluetoothconnectingloader.setVisibility(View.VISIBLE);

                                    // Keeps polling every 2000 ms while the service exists but is
                                    // not ready.
                                    loaderHandlerCheck();
                                }
                            });
                        }
                    } else {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layoutCheckBluetooth.setVisibility(View.GONE);
                                layoutCheckLocation.setVisibility(View.GONE);

                                layoutNoDeviceAdded.setVisibility(View.GONE);
                                layoutDeviceConnected.setVisibility(View.GONE);
                                layoutDeviceInRange.setVisibility(View.GONE);
                                layoutBluetoothconnectingloader.setVisibility(View.VISIBLE);

                                loaderHandlerCheck();
                            }
                        });
                    }
                } else {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutCheckBluetooth.setVisibility(View.GONE);
                            layoutCheckLocation.setVisibility(View.GONE);

                            layoutDeviceConnected.setVisibility(View.GONE);
                            layoutBluetoothconnectingloader.setVisibility(View.GONE);
                            layoutDeviceInRange.setVisibility(View.GONE);
                            layoutNoDeviceAdded.setVisibility(View.VISIBLE);

                            // Nothing to wait for without a saved device, so pending checks are
                            // removed.
                            stopHandlerCheck();
                        }
                    });
                }
            }
        };
        // The first check runs synchronously on the caller's thread; its view work goes through
        // runOnUiThread, so it is handled correctly from the main thread or from a background one.
        runnableCheckForConnectedDevice.run();

        // Makes sure the content layout, not a loading or error layout, is showing once the panel
        // is chosen.
        layoutManager.ShowContentLayout();
    }

    /**
     * Registered for the "gpsReceiver" action; each broadcast re-runs the full panel evaluation.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            showCorrectLayoutBasedOnBluetoothStatus();
        }
    };

    //region "this method will be used to stop all runnable handlers on deinitialization"
    public void stopHandlerCheck() {
        // Removes every pending callback and message, not only the check runnable.
        if (handlerCheckForConnectedDevice != null)
            handlerCheckForConnectedDevice.removeCallbacksAndMessages(null);

        // A null handler is what makes loaderHandlerCheck and the InitUiViews task skip
        // scheduling; it is only created again in onActivityCreated.
        handlerCheckForConnectedDevice = null;
        bluetoothDeviceDetectedForViewUIUpdate = true;
    }
    //endregion

    //region "reschedules the connection check, offering a disconnect after repeated attempts"
    public void loaderHandlerCheck() {
        // Counts connecting-state passes. For example, on the 10th pass, roughly 20 seconds after
        // the first with the 2000 ms spacing, the disconnect button and delay message appear, and
        // they stay for later passes because the count only goes up.
        checkForConnectedDeviceLoopCounter++;
        if (checkForConnectedDeviceLoopCounter >= 10) {
            btnDisconnectDeviceFromConnecting.setVisibility(View.VISIBLE);
            textViewDisconnectFromDeviceConnecting.setText("Bluetooth is experiencing a delay in connection or an error, you can wait a while or disconnect and try to pair again...");
        }

        // Rescheduling needs a live handler, so once stopHandlerCheck has run, this call only
        // updates the counter.
        if (handlerCheckForConnectedDevice != null)
            handlerCheckForConnectedDevice.postDelayed(runnableCheckForConnectedDevice, 2000);
    }
    //endregion

    Handler handlerCheckForConnectedDevice;
    /**
     * Assigned by showCorrectLayoutBasedOnBluetoothStatus and re-posted through the handler while
     * the device is connecting.
     */
    Runnable runnableCheckForConnectedDevice;
    /**
     * Reset in InitUiViews before the first delayed check, and incremented by loaderHandlerCheck.
     */
    private int checkForConnectedDeviceLoopCounter;

    /**
     * Restores the screen from the service's static state: it replays the current scan step as a
     * broadcast, copies the stored readings, last post time and battery level into the labels,
     * then registers the receivers.
     */
    @Override
    public void onResume() {
        super.onResume();
        final SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy  HH:mm:ss");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Checked in the same order the receivers record the steps; with no flag set, the
        // finished-scanning broadcast is sent so every loading image is hidden.
        if (BeaconService.isBusyScanningHeartRate) {
            Intent intent = new Intent("heartrate_startscan");
            mContext.sendBroadcast(intent);
        } else if (BeaconService.isBusyScanningHRV) {
            Intent intent = new Intent("bloodpressure_startscan");
            mContext.sendBroadcast(intent);
        } else if (BeaconService.isBusyScanningBloodOxygen) {
            Intent intent = new Intent("oxygen_startscan");
            mContext.sendBroadcast(intent);
        } else if (BeaconService.isBusyGettingTemperature) {
            Intent intent = new Intent("temperature_startscan");
            mContext.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("ble_finished_scanning");
            mContext.sendBroadcast(intent);
        }

        //every time the view starts, check the beaconservice dataitem and override the local one
        if (BeaconService.dataItemForUIUpdate.HeartrateDetails != null)
            if (!BeaconService.dataItemForUIUpdate.HeartrateDetails.Value.equals("")) {
                // The limit of 2 splits only at the first colon and keeps every later colon in the
                // second piece; for example "x:y:z" gives "y:z".
                String[] dateCapturedArr = BeaconService.dataItemForUIUpdate.HeartrateDetails.CapturedOn.split(":", 2);
                // Index 1 exists only if the stored value contains at least one colon.
                String dateCaptured = dateCapturedArr[1];
                tvCapturedHeartRate.setText(BeaconService.dataItemForUIUpdate.HeartrateDetails.Value);
                tvHeartRateCapturedDate.setText("Captured On: " + dateCaptured);
            }

        if (BeaconService.dataItemForUIUpdate.BloodPressureDetails != null)
            if (!BeaconService.dataItemForUIUpdate.BloodPressureDetails.Value.equals("")) {
                String[] dateCapturedArr = BeaconService.dataItemForUIUpdate.BloodPressureDetails.CapturedOn.split(":", 2);
                String dateCaptured = dateCapturedArr[1];
                tvCapturedBloodPressure.setText(BeaconService.dataItemForUIUpdate.BloodPressureDetails.Value);
                tvBloodPressureCapturedDate.setText("Captured On: " + dateCaptured);
            }
        if (BeaconService.dataItemForUIUpdate.BloodOxygenDetails != null)
            if (!BeaconService.dataItemForUIUpdate.BloodOxygenDetails.Value.equals("")) {
                String[] dateCapturedArr = BeaconService.dataItemForUIUpdate.BloodOxygenDetails.CapturedOn.split(":", 2);
                String dateCaptured = dateCapturedArr[1];
                tvCapturedOxygen.setText(BeaconService.dataItemForUIUpdate.BloodOxygenDetails.Value);
                tvOxygenCapturedDate.setText("Captured On: " + dateCaptured);
            }
        if (BeaconService.dataItemForUIUpdate.TemperatureBodyDetails != null)
            if (!BeaconService.dataItemForUIUpdate.TemperatureBodyDetails.Value.equals("")) {
                String[] dateCapturedArr = BeaconService.dataItemForUIUpdate.TemperatureBodyDetails.CapturedOn.split(":", 2);
                String dateCaptured = dateCapturedArr[1];
                tvCapturedTemperature.setText(BeaconService.dataItemForUIUpdate.TemperatureBodyDetails.Value);
                tvTemperatureCapturedDate.setText("Captured On: " + dateCaptured);
            }

        // The last post time is shown only when BeaconService holds a non-empty value, which the
        // posted-to-server receiver sets.
        if (BeaconService.LastCapturedDate != null)
            if (!BeaconService.LastCapturedDate.equals(""))
                tvLastSuccessfulHitDataPostDate.setText("Last Data Captured: " + BeaconService.LastCapturedDate);

        // Battery is shown with the same "%" format as the battery case of the reading receiver.
        if (BeaconService.dataItemForUIUpdate.BatteryLevel != null)
            if (!BeaconService.dataItemForUIUpdate.BatteryLevel.equals(""))
                tvCurrentDeviceBatteryLevel.setText("Device Current Battery Level: " + BeaconService.dataItemForUIUpdate.BatteryLevel + "%");

        //when returning to this fragment, make sure that the monitor button reflects the isBusy property once it was clicked
        if (isBusyMonitoring == false) {
            // When a run is still busy, the button is left as it is here.
            btnMonitorPost.setEnabled(true);
            btnMonitorPost.setText("Monitor");
            loaderMonitorPost.setVisibility(View.GONE);
        }

        // Each receiver registered here must be unregistered exactly once in onPause;
        // unregistering one that is not registered throws IllegalArgumentException, and
        // registering it twice would deliver broadcasts twice.
        registerAppReceiver(bgblereceiver, "ble_bg_broadcasthealthstatvalue");
        registerAppReceiver(bgbleerrorreceiver, "ble_bg_broadcasthealthstatvalue_error");
        registerAppReceiver(bgblecompletedreceiver, "ble_bg_broadcasthealthstatvalue_completed");
        registerAppReceiver(bgblebroadcasthealthstatvalue_completed_postedtoserver, "ble_bg_broadcasthealthstatvalue_completed_postedtoserver");
        registerAppReceiver(bgbledeviceinrangereceiver, "ble_bg_deviceinrange");
        registerAppReceiver(bgbledeviceoutofrangereceiver, "ble_bg_deviceoutofrange");
        registerAppReceiver(bgbleloadingreceiver, "ble_bg_broadcasthealthstatvalue_loading");
        registerAppReceiver(bgblereadyreceiver, "ble_bg_broadcasthealthstatvalue_ready");
        registerAppReceiver(unsupportedaccountfordatareceiver, "ble_bg_broadcastinvalidaccountfordata");
        registerAppReceiver(ble_connectionchanged_disconnected, "ble_connectionchanged_disconnected");
        registerAppReceiver(gpsReceiver, "gpsReceiver");
        registerAppReceiver(ble_heartrate_startscan, "heartrate_startscan");
        registerAppReceiver(ble_bloodpressure_startscan, "bloodpressure_startscan");
        registerAppReceiver(ble_oxygen_startscan, "oxygen_startscan");
        registerAppReceiver(ble_temperature_startscan, "temperature_startscan");
        registerAppReceiver(ble_finished_scanning, "ble_finished_scanning");
    }

    /**
     * RECEIVER_NOT_EXPORTED means other apps cannot deliver these actions; registration is on the
     * activity context, the same context that onPause unregisters from.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, String action) {
        ContextCompat.registerReceiver(getActivity(), receiver, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Mirrors onResume, so broadcasts that arrive while the fragment is paused update nothing
     * here; onResume then rebuilds the labels from BeaconService.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Uses getActivity(), the same context that registerAppReceiver registered on.
        getActivity().unregisterReceiver(bgblereceiver);
        getActivity().unregisterReceiver(bgbleerrorreceiver);
        getActivity().unregisterReceiver(bgblecompletedreceiver);
        getActivity().unregisterReceiver(bgblebroadcasthealthstatvalue_completed_postedtoserver);
        getActivity().unregisterReceiver(bgbledeviceinrangereceiver);
        getActivity().unregisterReceiver(bgbledeviceoutofrangereceiver);
        getActivity().unregisterReceiver(bgbleloadingreceiver);
        getActivity().unregisterReceiver(bgblereadyreceiver);
        getActivity().unregisterReceiver(unsupportedaccountfordatareceiver);
        getActivity().unregisterReceiver(ble_connectionchanged_disconnected);
        getActivity().unregisterReceiver(gpsReceiver);
        getActivity().unregisterReceiver(ble_heartrate_startscan);
        getActivity().unregisterReceiver(ble_bloodpressure_startscan);
        getActivity().unregisterReceiver(ble_oxygen_startscan);
        getActivity().unregisterReceiver(ble_temperature_startscan);
        getActivity().unregisterReceiver(ble_finished_scanning);
    }

    /**
     * Opens the QR scanner when the camera permission is granted; on denial it restores
     * btnAddDevice's text, enabled state and loader.
     */
    private void RequestCameraPermission() {
        Dexter.withActivity(mContext)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // Navigates from this fragment's view, so it assumes the view still exists
                        // when the permission callback arrives.
                        Navigation.findNavController(getView()).navigate(R.id.nav_qrscanner);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A permanent denial also shows the activity's settings dialog, since the
                        // system would not ask again.
                        if (response.isPermanentlyDenied()) {
                            mContext.permissionsManager.showSettingsDialog();
                            btnAddDevice.setText("Add Device");
                            btnAddDevice.setEnabled(true);
                            loaderAddDevice.setVisibility(View.GONE);
                            return;
                        }
                        btnAddDevice.setText("Add Device");
                        btnAddDevice.setEnabled(true);
                        loaderAddDevice.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // No rationale is shown; the request simply continues to the system
                        // prompt.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Hands two callbacks to the activity's permissions manager: success closes the disclaimer and
     * re-runs the panel evaluation, and error does nothing.
     */
    private void requestLocationPermission(DialogInterface dialog) {
        Callable<Void> successCallableMethod = new Callable<Void>() {
            @Override
            public Void call() {
                // Dismissing before the layout check keeps the dialog from sitting over the newly
                // chosen panel.
                dialog.dismiss();
                showCorrectLayoutBasedOnBluetoothStatus();
                return null;
            }
        };

        // On error nothing changes, so loaders set by the check-location button stay as they were.
        Callable<Void> errorCallableMethod = new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        };

        // The result arrives through the callbacks, not through this method's return value.
        mContext.permissionsManager.requestLocationPermission(successCallableMethod, errorCallableMethod);
    }
}
