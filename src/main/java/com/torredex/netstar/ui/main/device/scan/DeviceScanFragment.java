/*
 * Lists Bluetooth LE readers that are assigned to the signed-in user and saves the one the user
 * picks as the device to connect to. When the activity is ready, the fragment loads the user's
 * assigned devices from the API. If that list is not empty,
 * showCorrectLayoutBasedOnBluetoothStatus checks permissions and the Bluetooth adapter, then
 * starts a ten-second LE scan. The scan callback matches each advertised MAC address against the
 * assigned list and adds matches to the list view. Connect stores the selected name, address and a
 * UTC timestamp in settings, sets a capture flag on the activity-scoped view model, starts the
 * activity's beacon service and navigates to the monitor screen. onPause stops the scan and clears
 * the list, and a broadcast receiver re-runs the Bluetooth check when a disconnect is broadcast.
 */
package com.torredex.netstar.ui.main.device.scan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Scan.APIGetUserAssignedDevicesPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Scan.APIGetUserAssignedDevicesPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Scan.APIGetUserAssignedDevicesPostResponse_DeviceDetails;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.ClientAPIServices;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.helpers.ListViewHelper;
import com.torredex.netstar.extentions.security.EncryptionUtils;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.MainActivity_SharedViewModel;
import com.torredex.netstar.ui.main.device.components.Adapter_Devices_Bluetooth_ReaderList;
import com.torredex.netstar.ui.main.device.scan.dataobjects.AssignedBluetoothDeviceDiscoveredDetails;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment keeps all scan state in its fields and has no other saved state. onPause clears the
 * list and stops the scan, so the user must scan again after coming back.
 */
public class DeviceScanFragment extends Fragment {
    /**
     * Tag passed to every Logger.Log call in this class.
     */
    private final String TAG = "DeviceScan";

    /**
     * Variables
     */
    private boolean isStillSearching = false;
    /**
     * Counts unique matching addresses seen in the current scan. It is zeroed by
     * scanLeDevice(true) and startBluetoothScan, and the counter labels show it.
     */
    private int totalDevicesDiscovered = 0;
    /**
     * Counts rows added to the list, meaning discovered devices whose address appears in
     * listOfAssignedDevices. It is reset together with totalDevicesDiscovered.
     */
    private int totalDevicesInAssignedListDiscovered = 0;
    /**
     * Backing list given to bluetoothReaderListAdapter. The adapter reads this same list, so every
     * add or clear here must be followed by notifyDataSetChanged to refresh the view.
     */
    ArrayList<Adapter_Devices_Bluetooth_ReaderList.Devices_Bluetooth_ReaderList_Adapter_Object> listOfBluetoothReaderItemObjects = new ArrayList<>();
    /**
     * The row the user last tapped. It is null until a tap, and it is set back to null when the
     * Bluetooth check fails. Connect refuses to proceed while it is null.
     */
    Adapter_Devices_Bluetooth_ReaderList.Devices_Bluetooth_ReaderList_Adapter_Object selectedBluetoothListItem = null;
    /**
     * MAC addresses already counted in totalDevicesDiscovered. The list is replaced with a new one
     * in the Scan button handler and when a scan starts.
     */
    ArrayList<String> listOfDiscoveredDevices = new ArrayList<>();
    /**
     * Assigned devices from the last successful API call. It is null when the API returned an
     * empty list, and in that case the address lookup matches nothing.
     */
    public ArrayList<APIGetUserAssignedDevicesPostResponse_DeviceDetails> listOfAssignedDevices;

    //Location variables
    boolean gps_enabled=false;
    /**
     * Set once in onActivityCreated from the activity's location manager. Each stays false if its
     * provider query throws.
     */
    boolean network_enabled=false;

    /**
     * Layouts
     */
    private RelativeLayout layoutScanDevices;
    private LinearLayout layoutNoDevicesFound;
    private TextView tvNoDevicesFound;
    private LinearLayout layoutCheckBluetooth;
    private Button btnGetAssignedDevicesAgain;
    private ProgressBar loaderGetAssignedDevicesAgain;
    private LinearLayout layoutLoading;
    private TextView txtLoadingIndicator;
    private ImageView imageView;
    private TextView tvDeviceReaderDisc;

    /**
     * Bluetooth Variables
     */
    // Stops scanning after 10 seconds.
    private static final long SCAN_PERIOD = 10000;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from startLeScan until the scan is stopped. The delayed stop runnable checks it, so a
     * scan already stopped elsewhere is not stopped twice.
     */
    private boolean mScanning;
    /**
     * Handler created on the main thread in onActivityCreated. Its delayed scan stop therefore
     * runs on the UI thread and may touch the buttons directly.
     */
    private Handler mHandler;

    /**
     * Activity/Fragment Variables
     */
    private MainActivity mContext;
    private DeviceScanFragment_ViewModel deviceScanViewModel;
    private MainActivity_SharedViewModel mainActivitySharedViewModel;

    /**
     * UI Variables
     */
    public LayoutManager layoutManager;

    ListView lvBluetoothDevices;
    Adapter_Devices_Bluetooth_ReaderList bluetoothReaderListAdapter;
    private Button btnDeviceScan;
    private Button btnDeviceConnect;
    private Button btnCheckBluetoothConnection;
    ProgressBar loaderDeviceScanPost;
    ProgressBar loaderDeviceConnectPost;
    ProgressBar loaderCheckBluetoothConnection;
    TextView tvTotalItemsDiscovered;
    TextView tvTotalItemsAssignedDiscovered;
    TextView tvAlreadyConnectedDeviceDetails;

    /**
     * Required Methods
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_device_scan, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs the setup in order. The views are wired before getUserAssignedDevices, because that
        // method and its callbacks write to those views at once.
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the host is MainActivity. mContext is used for permissions, settings,
        // identity and the API headers.
        mContext                    = (MainActivity)getActivity();
        // Locks this screen to portrait.
        mContext.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both view models are scoped to the activity, not the fragment. A flag set here, such as
        // set_hasBluetoothDeviceForCapture, is seen by other fragments of the same activity.
        deviceScanViewModel          = ViewModelProviders.of(mContext).get(DeviceScanFragment_ViewModel.class);
        mainActivitySharedViewModel = ViewModelProviders.of(mContext).get(MainActivity_SharedViewModel.class);

        // The shared model's LiveData may not hold a value yet. The previous-fragment name is
        // recorded only when a value exists.
        if (mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
            mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue().set_prevFragmentName("devicescanfragment");
        }

        // Initializes Bluetooth adapter.
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null on hardware without Bluetooth. Each later use checks for null
        // before calling the adapter.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mHandler = new Handler();

        /** Layout Manager */
        layoutManager = new LayoutManager(mContext,getView());

        // InitUiViews finishes by showing the loading layout. The content layout appears later,
        // from the API callback or the Bluetooth check.
        InitUiViews();

        // The request is sent before the version and permission checks below, so it goes out even
        // when those checks stop the rest of this method.
        getUserAssignedDevices();

        //confirm if location services is enabled
        try {
            // A failing provider query is swallowed and leaves the flag false.
            gps_enabled = mContext.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = mContext.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        // API level 21 or lower is not supported
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            // Shows the error layout and returns before the permission check below, so no
            // disclaimer appears on these versions.
            layoutManager.SetErrorTextMessage("Devices are not supported by your device. ");
            layoutManager.ShowErrorLayout();
            return;
        }

        // A disclaimer is shown if either location permission is missing. The Bluetooth permission
        // is checked later, in showCorrectLayoutBasedOnBluetoothStatus.
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ShowDisclaimer();
        }
    }

    /**
     * Events/EventHandlers
     */

    public void ShowDisclaimer() {
        //Show disclaimer for app to explain why it needs the location service
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog's only button is OK. It passes the dialog to requestLocationPermission, which
        // dismisses it in one of its callbacks.
        builder
                .setMessage(R.string.disclaimer)
                .setTitle("Location Disclaimer")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestLocationPermission(dialog);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void InitUiViews(){
        try {
            // Sets up the layout manager's loading, content and error views before any other view
            // lookup in this method.
            layoutManager.InitUI();

            //get buttons
            Callable<Void> myAction = new Callable<Void>() {
                @Override
                public Void call() {
                    NavController navController = Navigation.findNavController(getView());
                    navController.popBackStack();
                    return null;
                }
            };
            layoutManager.SetReloadClick(myAction);

            layoutScanDevices               = getView().findViewById(R.id.layoutScanDevices);
            layoutNoDevicesFound            = getView().findViewById(R.id.layoutNoDevicesFound);
            tvNoDevicesFound                = getView().findViewById(R.id.tvNoDevicesFound);
            layoutCheckBluetooth            = getView().findViewById(R.id.layoutCheckBluetooth);
            btnGetAssignedDevicesAgain      = getView().findViewById(R.id.btnGetAssignedDevicesAgain);
            loaderGetAssignedDevicesAgain   = getView().findViewById(R.id.loaderGetAssignedDevicesAgain);
            // Retry for the assigned-devices request. getUserAssignedDevices resets this button to
            // "Try Again", enabled and without a spinner as its first step, and then shows the
            // loading panel.
            btnGetAssignedDevicesAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            btnGetAssignedDevicesAgain.setText("");
                            loaderGetAssignedDevicesAgain.setVisibility(View.VISIBLE);
                            btnGetAssignedDevicesAgain.setEnabled(false);

                            getUserAssignedDevices();
                        }
                    });
                }
            });

            layoutLoading           = getView().findViewById(R.id.layoutLoading);
            txtLoadingIndicator     = getView().findViewById(R.id.txtLoadingIndicator);

            // Specify the image to display with Glide
            imageView                   = getView().findViewById(R.id.imageView_bluetooth);
            // Glide loads the Bluetooth illustration into the image view, tied to this fragment's
            // lifecycle.
            Glide.with(this).load(R.drawable.devicecapture_3).into(imageView);

            tvDeviceReaderDisc              = getView().findViewById(R.id.tvDeviceReaderDisc);
            tvTotalItemsDiscovered          = getView().findViewById(R.id.tvTotalItemsDiscovered);
            tvTotalItemsAssignedDiscovered  = getView().findViewById(R.id.tvTotalItemsAssignedDiscovered);
            tvAlreadyConnectedDeviceDetails = getView().findViewById(R.id.tvAlreadyConnectedDeviceDetails);

            //check if user already has device connection details
            if (!mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().equals("")) {
                tvAlreadyConnectedDeviceDetails.setText("Currently connected device: " + mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectNameValue() + " (" + mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue() + ")");
                tvAlreadyConnectedDeviceDetails.setVisibility(View.VISIBLE);
            } else {
                tvAlreadyConnectedDeviceDetails.setText("");
                tvAlreadyConnectedDeviceDetails.setVisibility(View.GONE);
            }

            // Counter labels start at zero. Later values come from
            // updateDiscoveredDevicesUIIndicators.
            tvTotalItemsDiscovered.setText("Discovered: 0");
            tvTotalItemsAssignedDiscovered.setText("Assigned Discovered: 0");

            bluetoothReaderListAdapter = new Adapter_Devices_Bluetooth_ReaderList(mContext, listOfBluetoothReaderItemObjects);
            lvBluetoothDevices = getView().findViewById(R.id.lvBluetoothDevices);
            lvBluetoothDevices.setAdapter(bluetoothReaderListAdapter);
            lvBluetoothDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only one row is selected at a time. All selected flags are cleared, then the
                    // tapped row is marked and the adapter refreshed to redraw the highlight.
                    selectedBluetoothListItem = (Adapter_Devices_Bluetooth_ReaderList.Devices_Bluetooth_ReaderList_Adapter_Object)parent.getItemAtPosition(position);
                    for (int i = 0; i < listOfBluetoothReaderItemObjects.size(); i++)
                    {
                        listOfBluetoothReaderItemObjects.get(i).setSelected(false);
                    }
                    // The tap position indexes the backing list directly.
                    listOfBluetoothReaderItemObjects.get(position).setSelected(true);
                    bluetoothReaderListAdapter.notifyDataSetChanged();
                }
            });

            //add the list view buttons as a footer of the listview
            LinearLayout listviewButtons = (LinearLayout) getLayoutInflater().inflate(R.layout.list_view_buttons, null);
            //check if screen size is normal/small, and only then show the button
            int screenSize = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE)
                lvBluetoothDevices.addFooterView(listviewButtons);

            btnDeviceScan = getView().findViewById(R.id.btnBluetoothScan);
            loaderDeviceScanPost = getView().findViewById(R.id.loaderScanPost);
            // Scan handler. It starts a fresh address list, asks the system to turn Bluetooth on
            // when it is off (request code 1, handled in onActivityResult), empties the visible
            // list, and then either runs the Bluetooth check or shows the disclaimer.
            btnDeviceScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listOfDiscoveredDevices = new ArrayList<>();

                    if (mBluetoothAdapter == null) {
                        Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // The handler returns here, and the scan starts only if onActivityResult
                        // receives RESULT_OK.
                        startActivityForResult(enableBtIntent, 1);
                        return;
                    }

                    listOfBluetoothReaderItemObjects.clear();
                    bluetoothReaderListAdapter.notifyDataSetChanged();

                    if (mContext.checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED && mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // All three permissions are checked again inside this call before any scan
                        // starts.
                        showCorrectLayoutBasedOnBluetoothStatus();
                    } else {
                        ShowDisclaimer();
                    }
                }
            });
            btnDeviceConnect = getView().findViewById(R.id.btnBluetoothConnect);
            loaderDeviceConnectPost = getView().findViewById(R.id.loaderConnectPost);
            btnDeviceConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            //disable button and change state
                            if (selectedBluetoothListItem == null) {
                                Toast.makeText(mContext, "Select an item for connection", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (mBluetoothAdapter == null) {
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth not initialized", null);
                                showCorrectLayoutBasedOnBluetoothStatus();
                                return;
                            } else if (!mBluetoothAdapter.isEnabled()) {
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not enabled", null);
                                showCorrectLayoutBasedOnBluetoothStatus();
                                return;
                            }

                            // Both buttons are disabled with spinners while the connect thread
                            // runs, which blocks a second scan or connect. onPause restores them
                            // when navigation leaves this fragment.
                            btnDeviceScan.setText("");
                            loaderDeviceScanPost.setVisibility(View.VISIBLE);
                            btnDeviceScan.setEnabled(false);
                            btnDeviceConnect.setText("");
                            loaderDeviceConnectPost.setVisibility(View.VISIBLE);
                            btnDeviceConnect.setEnabled(false);

                            // Connect work runs on a plain background thread so the two-second
                            // sleep does not block the UI. Navigation is posted back to the UI
                            // thread at the end.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // Last-seen time uses day, short month name, four-digit year
                                    // and 24-hour time in UTC. The month name follows the device
                                    // locale.
                                    SimpleDateFormat sdf        = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());
                                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    String lastSeenDate         = sdf.format(new Date());

                                    // The name, address and last-seen time are saved before the
                                    // flag and beacon start, so later readers of the settings see
                                    // the new device.
                                    mContext.settingsHelper.useDeviceConnectSettings.UpdateDeviceConnectNameValue(selectedBluetoothListItem.getDeviceName());
                                    mContext.settingsHelper.useDeviceConnectSettings.UpdateDeviceConnectMACAddressValue(selectedBluetoothListItem.getDeviceAddress());
                                    mContext.settingsHelper.useDeviceConnectSettings.UpdateDeviceConnectLastSeenDateValue(lastSeenDate);

                                    //wait 2 sec and continue on
                                    try {
                                        // Pause before the capture flag is set and the beacon
                                        // service starts. An interrupt is logged and the steps
                                        // continue anyway.
                                        Thread.sleep(2000);
                                    } catch(InterruptedException ex){
                                        Logger.Log(mContext, Logger.LoggerTypes.e, TAG, "BluetoothDeviceConnectDelay", ex.toString());
                                    }

                                    //enable collection and list details
                                    deviceScanViewModel.set_hasBluetoothDeviceForCapture(true);
                                    //start beacon service
                                    mContext.mainActivityBeaconBluetooth.StartBeaconService();

                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Navigation must run on the UI thread, hence the
                                            // post. It uses the Connect button's view to find the
                                            // nav controller.
                                            Navigation.findNavController(v).navigate(R.id.nav_monitor);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
            });
            btnCheckBluetoothConnection = getView().findViewById(R.id.btnCheckBluetoothConnection);
            loaderCheckBluetoothConnection = getView().findViewById(R.id.loaderCheckBluetoothConnection);
            // Handler for the "Try Again" button on the check-Bluetooth panel. Like Scan, it asks
            // to enable Bluetooth when it is off. Otherwise it shows a spinner and re-runs the
            // check, which hides the spinner if Bluetooth is still unavailable.
            btnCheckBluetoothConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            //disable button and change state
                            if (mBluetoothAdapter == null) {
                                Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (!mBluetoothAdapter.isEnabled()) {

                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, 1);
                                return;
                            }

                            btnCheckBluetoothConnection.setText("");
                            loaderCheckBluetoothConnection.setVisibility(View.VISIBLE);
                            btnCheckBluetoothConnection.setEnabled(false);

                            if (mContext.checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED && mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                showCorrectLayoutBasedOnBluetoothStatus();
                            } else {
                                ShowDisclaimer();
                            }
                        }
                    });

                }
            });

            // Use this check to determine whether BLE is supported on the device.
            if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                return;
            }

            ListViewHelper.updateListViewHeight(lvBluetoothDevices);
            // The loading layout stays until ShowContentLayout is called from the Bluetooth check
            // or from userDoesNotHaveAssignedDevicesFound.
            layoutManager.ShowLoadingLayout();
        } catch (Exception ex) {
            // Any exception while wiring views shows the error layout, whose reload action pops
            // back.
            layoutManager.ShowErrorLayout();
        }
    }

    /**
     * Central gate called after the API load, the Scan and Try Again buttons, enabling Bluetooth,
     * permission callbacks and the disconnect broadcast. Missing permissions show the disclaimer.
     * A missing or disabled adapter shows the check panel. Otherwise it starts the scan and shows
     * the scan panel.
     */
    public void showCorrectLayoutBasedOnBluetoothStatus(){
        if (mContext.checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED && mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //continue
        } else {
            ShowDisclaimer();
            return;
        }

        // Initializes a Bluetooth adapter through BluetoothManager.
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is fetched again on each call, so a change since onActivityCreated is picked
        // up.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth not initialized", null);

            // The selection is dropped whenever Bluetooth is unavailable, so Connect needs a fresh
            // tap after recovery.
            selectedBluetoothListItem = null;

            layoutScanDevices.setVisibility(View.GONE);
            layoutCheckBluetooth.setVisibility(View.VISIBLE);

            layoutManager.ShowContentLayout();

            loaderCheckBluetoothConnection.setVisibility(View.GONE);
            // The check panel's button is restored here, which undoes the spinner set by its own
            // click handler.
            btnCheckBluetoothConnection.setText("Try Again");
            btnCheckBluetoothConnection.setEnabled(true);

            return;
        } else if (!mBluetoothAdapter.isEnabled()) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not enabled", null);

            selectedBluetoothListItem = null;

            layoutScanDevices.setVisibility(View.GONE);
            layoutCheckBluetooth.setVisibility(View.VISIBLE);

            layoutManager.ShowContentLayout();

            loaderCheckBluetoothConnection.setVisibility(View.GONE);
            btnCheckBluetoothConnection.setText("Try Again");
            btnCheckBluetoothConnection.setEnabled(true);

            return;
        }

        // The scan starts before the scan panel becomes visible. startBluetoothScan only toasts if
        // a scan is already running.
        startBluetoothScan();

        layoutScanDevices.setVisibility(View.VISIBLE);
        layoutCheckBluetooth.setVisibility(View.GONE);

        layoutManager.ShowContentLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User enabled Bluetooth
        if (requestCode == 1 && resultCode != Activity.RESULT_CANCELED) {
            // Request code 1 comes from both enable-Bluetooth requests. RESULT_CANCELED is
            // excluded first and only RESULT_OK re-runs the check, so any other result code does
            // nothing.
            if (resultCode == Activity.RESULT_OK){
                showCorrectLayoutBasedOnBluetoothStatus();
            }
        }
    }

    public void getUserAssignedDevices(){
        // Retry button is reset to its idle state at the start of every request, including the
        // retry click itself.
        loaderGetAssignedDevicesAgain.setVisibility(View.GONE);
        btnGetAssignedDevicesAgain.setText("Try Again");
        btnGetAssignedDevicesAgain.setEnabled(true);
        btnGetAssignedDevicesAgain.setVisibility(View.VISIBLE);

        // Both result panels are hidden while loading. The callbacks choose which one to show.
        layoutScanDevices.setVisibility(View.GONE);
        layoutNoDevicesFound.setVisibility(View.GONE);

        txtLoadingIndicator.setText("Loading your assigned devices...");
        layoutLoading.setVisibility(View.VISIBLE);

        //Call the API to retrieve the user's assigned devices

        //setup the request object
        APIGetUserAssignedDevicesPostAction apiDeviceScan    = new APIGetUserAssignedDevicesPostAction();
        // The request body carries security values built from the activity and an EncryptionUtils
        // instance.
        apiDeviceScan.setSKA(new APISecurityValues_Authorized(mContext, new EncryptionUtils(mContext)));

        //setup api request objects
        Objects.requireNonNull(mContext.apiRequestHeaders);
        String apiKeyToUse                          = "TdTBaxMWsK9r0icIKGMcJ6dhCyKBs2rT+OIyuKeJv68=";
        String userKey                              = mContext.identityHelper.GetUserKey();
        String userKeyR                             = mContext.identityHelper.GetUserKeyR();

        //setup the call object and send the request
        APIServices_Methods service                 = ClientAPIServices.createService(APIServices_Methods.class, apiKeyToUse, userKey, userKeyR, mContext);
        try {
            Call<APIGetUserAssignedDevicesPostResponse> getUserAssignedDevicesResponseCall        = service.hardware_getUserAssignedDevicesPost(apiDeviceScan);
            // enqueue sends the request asynchronously, and Retrofit on Android delivers
            // onResponse and onFailure on the main thread, so the callbacks update views directly.
            getUserAssignedDevicesResponseCall.enqueue(new Callback<APIGetUserAssignedDevicesPostResponse>() {
                @Override
                public void onResponse(Call<APIGetUserAssignedDevicesPostResponse> call, Response<APIGetUserAssignedDevicesPostResponse> response) {
                    // handle the response for success and error
                    if (response.code() >= 200 && response.code() <= 300) {
                        APIGetUserAssignedDevicesPostResponse responseObjData   = response.body();

                        // A non-empty list stores the devices, shows the scan panel and moves
                        // straight to the Bluetooth check, which may start scanning.
                        if (responseObjData.getListOfDevices().size() > 0){
                            listOfAssignedDevices = responseObjData.getListOfDevices();
                            userHasAssignedDevicesFound();
                            showCorrectLayoutBasedOnBluetoothStatus();
                        } else {
                            // An empty list clears any earlier assignments, so later scan results
                            // match nothing.
                            listOfAssignedDevices = null;
                            userDoesNotHaveAssignedDevicesFound(false);
                        }
                    } else if (response.code() >= 400) {
                        String responseObjDataRaw   = null;

                        try {
                            // The error body is read as a string and passed to APIHelper. A null
                            // result means it could not be turned into a message, and a generic
                            // toast is shown.
                            responseObjDataRaw  = response.errorBody().string();

                            System_MethodResponseGeneralDetailsObject deviceScanAPICallResponseObjectError  = APIHelper.ProcessAPIErrorResponse(mContext, responseObjDataRaw);

                            if (deviceScanAPICallResponseObjectError == null) {
                                Toast.makeText(mContext, "Something went wrong trying to load assigned devices."  , Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong trying to load assigned devices." , null);
                            } else {
                                Toast.makeText(mContext, deviceScanAPICallResponseObjectError.Message  , Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, deviceScanAPICallResponseObjectError.Message, null);
                            }
                        } catch (IOException ex) {
                            Toast.makeText(mContext, "Something went wrong trying to load assigned devices."  , Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong trying to load assigned devices." + " (Error)", ex.toString());
                        }

                        // Every 4xx or 5xx path ends on the no-devices panel without the error
                        // suffix, even after showing the server's message.
                        userDoesNotHaveAssignedDevicesFound(false);
                    } else {
                        Toast.makeText(mContext, "Something went wrong trying to load assigned devices."  , Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong trying to load assigned devices." + " (Error)", null);

                        userDoesNotHaveAssignedDevicesFound(false);
                    }
                }

                @Override
                public void onFailure(Call<APIGetUserAssignedDevicesPostResponse> call, Throwable t) {
                    call.cancel();

                    Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute." , t.toString());

                    // Network or conversion failures show the no-devices text with the "(ERROR)"
                    // suffix.
                    userDoesNotHaveAssignedDevicesFound(true);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while creating or enqueueing the call. It reports them the
            // same way as onFailure.
            Toast.makeText(mContext, "Failed to execute", Toast.LENGTH_SHORT).show();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute." , e.toString());
            userDoesNotHaveAssignedDevicesFound(true);
        }
        //End API Call
    }

    /**
     * Switches from the loading panel to the scan panel. ShowContentLayout is left to the
     * Bluetooth check that the success path runs next.
     */
    public void userHasAssignedDevicesFound(){
        //Show layout of device scanner with list of devices
        layoutNoDevicesFound.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        layoutScanDevices.setVisibility(View.VISIBLE);

    }

    /**
     * Final state when there is nothing to scan for. The flag only changes the message text. Both
     * paths also hide loading and show content.
     */
    public void userDoesNotHaveAssignedDevicesFound(boolean forcedDueToError){
        //Hide the scan layout and show message that user does not have any devices assigned
        layoutLoading.setVisibility(View.GONE);
        layoutScanDevices.setVisibility(View.GONE);

        if (forcedDueToError)
            tvNoDevicesFound.setText("You have no devices assigned to your account (ERROR).");
        else
            tvNoDevicesFound.setText("You have no devices assigned to your account.");

        layoutNoDevicesFound.setVisibility(View.VISIBLE);

        layoutManager.ShowContentLayout();
    }

    /**
     * Bluetooth Methods
     */
    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty name becomes a placeholder. The placeholder never
                            // contains the filter text, so unnamed devices are always skipped.
                            String deviceName = device.getName();
                            if (deviceName == null)
                                deviceName = "Unknown device name";
                            if (deviceName.length() <= 0)
                                deviceName = "Unknown device name";

                            //if scanned device does not contain this name then skip item
                            if (!deviceName.contains("J2025")) return;

                            // Each address is counted once per scan, whether or not it is
                            // assigned. For example, three adverts from one reader raise the count
                            // by only one.
                            if (!listOfDiscoveredDevices.contains(device.getAddress())) {
                                listOfDiscoveredDevices.add(device.getAddress());
                                totalDevicesDiscovered++;
                                updateDiscoveredDevicesUIIndicators();
                            }

                            //check if device is in assigned list, then update the assigned discovered label
                            AssignedBluetoothDeviceDiscoveredDetails result = checkIfDiscoveredBluetoothDevicesIsInAssignedDevicesList(device.getAddress());
                            if (result.isFound()) {
                                //add this device to list of discovered devices
                                String deviceNameToAdd = result.getFoundName() + " (" + deviceName + ")";

                                // check if this item already exist in list, if not then add it and update count values
                                int listItemFound = checkIfItemAlreadyExistInListOfBluetoothDevicesDiscovered(deviceNameToAdd, device.getAddress());
                                if (listItemFound == -1){
                                    totalDevicesInAssignedListDiscovered++;
                                    updateDiscoveredDevicesUIIndicators();

                                    //add item and update list
                                    Adapter_Devices_Bluetooth_ReaderList.Devices_Bluetooth_ReaderList_Adapter_Object itemObject = new Adapter_Devices_Bluetooth_ReaderList.Devices_Bluetooth_ReaderList_Adapter_Object();
                                    itemObject.setDeviceName(deviceNameToAdd);
                                    itemObject.setDeviceAddress(device.getAddress());
                                    listOfBluetoothReaderItemObjects.add(itemObject);
                                    bluetoothReaderListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Linear search of the backing list. It returns the first index whose name and address both
     * match, or -1 when none do.
     */
    public int checkIfItemAlreadyExistInListOfBluetoothDevicesDiscovered(String searchForName, String searchForMACAddress){
        int result = -1;
        for (int i = 0; i < listOfBluetoothReaderItemObjects.size(); i++) {
            Adapter_Devices_Bluetooth_ReaderList.Devices_Bluetooth_ReaderList_Adapter_Object item = listOfBluetoothReaderItemObjects.get(i);
            if (searchForName.equals(item.getDeviceName()) && searchForMACAddress.equals(item.getDeviceAddress())){
                return i;
            }
        }
        return result;
    }

    /**
     * Searches the assigned list for an exact MA match and copies its name into the result. The
     * first match wins. When the list is null or has no match, the new result is returned without
     * setFound being called.
     */
    public AssignedBluetoothDeviceDiscoveredDetails checkIfDiscoveredBluetoothDevicesIsInAssignedDevicesList(String searchParameter){
        AssignedBluetoothDeviceDiscoveredDetails result = new AssignedBluetoothDeviceDiscoveredDetails();

        if (listOfAssignedDevices == null) return result;

        for (int i = 0; i < listOfAssignedDevices.size(); i++) {
            APIGetUserAssignedDevicesPostResponse_DeviceDetails item = listOfAssignedDevices.get(i);
            if (searchParameter.equals(item.getMA())){
                result.setFound(true);
                result.setFoundName(item.getName());
                return result;
            }
        }
        return result;
    }

    /**
     * Starts or stops one LE scan. Starting resets counters, disables Scan and schedules an
     * automatic stop after SCAN_PERIOD. Stopping happens only while mScanning is true.
     */
    private synchronized void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScanning) {
                        btnDeviceScan.setEnabled(true);
                        btnDeviceConnect.setEnabled(true);

                        isStillSearching = false;
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);

                        btnDeviceScan.setText("Scan");
                        loaderDeviceScanPost.setVisibility(View.GONE);
                    }
                }
            }, SCAN_PERIOD);

            // Counters restart at zero for each scan, and so does the address list used for
            // counting.
            listOfDiscoveredDevices             = new ArrayList<>();
            totalDevicesDiscovered              = 0;
            totalDevicesInAssignedListDiscovered = 0;
            updateDiscoveredDevicesUIIndicators();

            btnDeviceScan.setEnabled(false);
            btnDeviceScan.setText("");
            loaderDeviceScanPost.setVisibility(View.VISIBLE);

            // Both flags are set before startLeScan, so a repeat start request sees
            // isStillSearching and does not start a second scan.
            isStillSearching = true;
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // Stopping when no scan is running leaves the buttons as they are.
            if (mScanning) {
                btnDeviceScan.setEnabled(true);

                btnDeviceScan.setText("Scan");
                loaderDeviceScanPost.setVisibility(View.GONE);

                isStillSearching = false;
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * Scan is disabled first and only re-enabled on the failure paths or by the scan's timed stop.
     * When a scan is already running it shows "Still busy discovering...", keeps the spinner and
     * leaves the current scan to finish.
     */
    private void startBluetoothScan() {
        btnDeviceScan.setEnabled(false);

        if (mBluetoothAdapter == null) {
            Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            btnDeviceScan.setEnabled(true);
            btnDeviceScan.setText("SCAN");
            loaderDeviceScanPost.setVisibility(View.GONE);
        } else if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            btnDeviceScan.setEnabled(true);
            btnDeviceScan.setText("SCAN");
            loaderDeviceScanPost.setVisibility(View.GONE);
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                btnDeviceScan.setText("");
                loaderDeviceScanPost.setVisibility(View.VISIBLE);

                if (isStillSearching){
                    Toast.makeText(mContext, "Still busy discovering..." , Toast.LENGTH_SHORT).show();
                } else {
                    // Counters are zeroed here and again in scanLeDevice, so the labels read zero
                    // before the first result arrives.
                    totalDevicesDiscovered              = 0;
                    totalDevicesInAssignedListDiscovered = 0;
                    updateDiscoveredDevicesUIIndicators();

                    scanLeDevice(true);
                }
            } else {
                Toast.makeText(mContext, "Unknown bluetooth error", Toast.LENGTH_SHORT).show();
                btnDeviceScan.setEnabled(true);
                btnDeviceScan.setText("SCAN");
                loaderDeviceScanPost.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts to the UI thread so it is safe to call from anywhere. The counters are read when the
     * runnable runs, not when it is posted.
     */
    public void updateDiscoveredDevicesUIIndicators(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTotalItemsDiscovered.setText("Discovered: " + totalDevicesDiscovered);
                tvTotalItemsAssignedDiscovered.setText("Assigned Discovered: " + totalDevicesInAssignedListDiscovered);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered in onResume and unregistered in onPause, so the two calls stay balanced
        // across each resume and pause.
        getActivity().registerReceiver(ble_connectionchanged_disconnected, new IntentFilter("ble_connectionchanged_disconnected"));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Resets both buttons, drops the pending timed stop, stops the scan and empties the list.
        // Returning to this screen therefore starts from a clean, idle state.
        getActivity().unregisterReceiver(ble_connectionchanged_disconnected);

        //reset the scan and connect buttons
        btnDeviceScan.setEnabled(true);
        btnDeviceScan.setText("Scan");
        loaderDeviceScanPost.setVisibility(View.GONE);

        btnDeviceConnect.setEnabled(true);
        btnDeviceConnect.setText("Connect");
        loaderDeviceConnectPost.setVisibility(View.GONE);

        // The pending delayed stop is removed, so it cannot stop a scan started after resuming.
        mHandler.removeCallbacksAndMessages(null);
        isStillSearching                = false;
        //stop scanning
        mScanning                       = false;
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        listOfBluetoothReaderItemObjects.clear();
        bluetoothReaderListAdapter.notifyDataSetChanged();
    }

    /**
     * Listens for the "ble_connectionchanged_disconnected" action. It stops any running LE scan
     * and re-runs the Bluetooth check, which shows the check panel or starts scanning again.
     */
    private BroadcastReceiver ble_connectionchanged_disconnected = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            showCorrectLayoutBasedOnBluetoothStatus ();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ble_connectionchanged_disconnected", null);
        }
    };

    /**
     * Runtime permission helpers
     */

    private void requestLocationPermission(final DialogInterface dialog) {
        Callable<Void> closeDialog = new Callable<Void>() {
            @Override
            public Void call() {
                dialog.dismiss();
                showCorrectLayoutBasedOnBluetoothStatus ();
                return null;
            }
        };
        Callable<Void> requestPermissionAgain = new Callable<Void>() {
            @Override
            public Void call() {
                showCorrectLayoutBasedOnBluetoothStatus ();
                return null;
            }
        };

        mContext.permissionsManager.requestLocationPermission(closeDialog, requestPermissionAgain);
    }
}
