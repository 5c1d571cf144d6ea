/*
 * Runs a device firmware and resource upgrade screen over Bluetooth LE, inside the main activity's
 * navigation graph. When the activity is created, it binds the views, registers a Bluetooth on/off
 * receiver and picks the highest-numbered firmware zip from the app assets. The Start button
 * checks that the beacon service is ready, asks the user to confirm, then requests storage and
 * Bluetooth permissions. It copies the bundled firmware to external storage, unpacks the chosen
 * zip and launches the firmware upgrade activity. Events on the RxBus then drive reconnection, the
 * follow-up resource upgrade and the switch to DFU mode. A static finished flag, checked in
 * onResume, sends the user back to the monitor screen.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Scan.APIGetUserAssignedDevicesPostResponse_DeviceDetails;
import com.torredex.netstar.extentions.ui.LayoutManager;
import com.torredex.netstar.extentions.utils.ImageU;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.extentions.utils.ZipUtils;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.MainActivity_SharedViewModel;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.BleData;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.Ota2025Activity;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.OtaActivity;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.RxBus;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble.BleManager;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble.ResUpdate2025Activity;
import com.torredex.netstar.ui.main.device.scan.DeviceScanFragment_ViewModel;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HardwareUpgradeFragment extends Fragment {

    /**
     * Log tag used by both the Android log and the app Logger calls in this fragment.
     */
    private final String TAG = "HardwareUpgrade";

    //region View Elements
    public LinearLayout llFirmwareUpgradeScreen, layoutCheckBluetooth;
    public LayoutManager layoutManager;
    public TextView tvFirmwareUpdateInfo;
    /**
     * Declared for assigned device details; nothing in this fragment reads or fills it.
     */
    public ArrayList<APIGetUserAssignedDevicesPostResponse_DeviceDetails> listOfAssignedDevices;
    //endregion
    public Button btnStartFirmwareUpdate;
    public ProgressBar loaderStartFirmwareUpdatePost;

    private MainActivity mContext;
    private DeviceScanFragment_ViewModel deviceScanViewModel;
    private MainActivity_SharedViewModel mainActivitySharedViewModel;

    /**
     * Registered only between onResume and onPause. When the app broadcasts a BLE disconnect, it
     * leaves this screen by popping the navigation back stack, so an upgrade cannot carry on with
     * no device.
     */
    private BroadcastReceiver ble_connectionchanged_disconnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Navigation.findNavController(getView()).popBackStack();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ble_connectionchanged_disconnected", null);
        }
    };

    /**
     * Set to true on the first descriptor-write event from the BLE bus and never reset here.
     */
    private boolean isConnected;
    /**
     * Highest asset firmware version, with the ".zip" suffix removed, for example "1.1.0". It
     * stays empty when the firmware asset folder has no entries.
     */
    String latestVersion = "";

    public static final String KEY_Path = "KEY_Path";
    /**
     * Folder the resource or firmware archive was unpacked into, or the path of a bare .bin file.
     * An empty value makes later steps fall back to mFileStreamUri.
     */
    private String resPath = "";

    /**
     * Same value as Activity.RESULT_OK (-1).
     */
    public static final int RESULT_OK = -1;
    /**
     * Upgrade kinds passed to the update activities as "Key_FileType". The value 3 is not used,
     * and fileType -1 means no kind has been chosen yet, which startOtaMode rejects.
     */
    static final int FileType_Res = 0;
    static final int FileType_language = 1;
    static final int FileType_MainPage = 2;
    static final int FileType_Firmware = 4;
    int fileType = -1;

    private final int SELECT_FILE_REQ = 1;

    public static final String EXTRA_URI = "uri";
    /**
     * Content URI of a user-picked file. When no file path is known, ZipUtils.getPath resolves a
     * path from it.
     */
    private Uri mFileStreamUri;
    /**
     * Firmware file name inside the unpacked archive. ota2025 appends it to the unpack folder and
     * refuses to start while it is empty.
     */
    private String firmwareName;

    private ProgressDialog progressDialog;
    @BindView(R.id.tv_fileName)
    TextView tvFileName;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    public RelativeLayout rlStartFirmwareUpdate;

    /**
     * These views are static, so every instance shares them. They point at the views of whichever
     * fragment instance last ran InitUiViews.
     */
    public static Button btnLoadOTA;
    public ImageView imgLoading;
    public static ProgressBar loaderLoadOTAPost;
    public static LinearLayout llInfoTest;
    public static RelativeLayout rlLoadOTA;
    /**
     * Static flag read and cleared in onResume. While it is true, the next resume restarts the
     * beacon service and navigates to the monitor screen.
     */
    public static boolean upgradeFinished;

    /**
     * Subscription to the RxBus BleData stream. It is disposed in onDestroy so events stop
     * reaching a destroyed fragment.
     */
    private Disposable subscription;
    private ProgressDialog waitDialog;

    private String otaPath = "";
    /**
     * Set when a resource upgrade had to connect first. The next descriptor-write event then
     * launches the update activity, which clears it again.
     */
    boolean isNeedUpdate;
    /**
     * Set when DFU completes. The next descriptor-write event turns it into a resource upgrade
     * with FileType_Res.
     */
    private boolean isFinishOta = false;
    /**
     * When true, the next GATT disconnect launches the DFU activity, and the flag is then cleared
     * so it happens only once.
     */
    boolean isEnterDfuMode;
    private boolean isManualResUpgrade = false;

    /**
     * Passed to OtaActivity as the "IsDfuAddress" extra; this fragment never changes it from true.
     */
    private boolean isDfuMode = true;

    /**
     * Runs after the user confirms the battery dialog and the permission request ends. On grant,
     * the beacon service is stopped if it is running, so it does not hold the BLE link during the
     * upgrade. On denial, the Start button and spinner are put back.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            if (mContext.mainActivityBeaconBluetooth.beaconService != null && mContext.mainActivityBeaconBluetooth.beaconService.bleReady) {
                mContext.mainActivityBeaconBluetooth.StopBeaconService();
            }
            // Copy the bundled firmware packages to storage and start the upgrade with the newest one
            copyAssetFolder(mContext.getAssets(), "firmware", "/storage/emulated/0/netstar");
            // Unpacks the newest copied zip and sets resPath and firmwareName. Both must be set
            // before startOtaMode, because the firmware path relies on them.
            updateFileInfo("/storage/emulated/0/netstar/" + latestVersion + ".zip", latestVersion + ".zip");
            startOtaMode(FileType_Firmware);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            btnLoadOTA.setText("Start");
            loaderLoadOTAPost.setVisibility(View.GONE);
            btnLoadOTA.setEnabled(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_hardware_upgrade, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = ((MainActivity) getActivity());
        // Locked to portrait, so a rotation cannot recreate the fragment in the middle of an
        // upgrade.
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Get View Model Items
        deviceScanViewModel = ViewModelProviders.of(mContext).get(DeviceScanFragment_ViewModel.class);
        mainActivitySharedViewModel = ViewModelProviders.of(mContext).get(MainActivity_SharedViewModel.class);
        // The shared model may not be set yet. The previous-fragment name is only recorded when it
        // exists.
        if (mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
            mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue().set_prevFragmentName("hardwareupgradefragment");
        }

        layoutManager = new LayoutManager(mContext, getView());
        llFirmwareUpgradeScreen = getView().findViewById(R.id.llFirmwareUpgradeScreen);
        layoutCheckBluetooth = getView().findViewById(R.id.layoutCheckBluetooth);

        // Must run after layoutManager is built and before the version scan, because the scan
        // writes into tvFirmwareUpdateInfo, which this call looks up.
        InitUiViews();

        //region
        BleManager.init(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        receiver = new ListenerReceiver();
        mContext.registerReceiver(receiver, filter);

        // Every asset name in the firmware folder is treated as a dotted version. For example,
        // "1.0.5.zip" and "1.1.0.zip" give "1.0.5" and "1.1.0", and compare then keeps "1.1.0".
        // Every part must parse as an integer.
        try {
            String[] list = mContext.getAssets().list("firmware");

            ArrayList<String> firmwareversionlist = new ArrayList<>();
            for (String file : list) {
                file = file.replace(".zip", "");
                firmwareversionlist.add(file);
            }
            latestVersion = "";
            for (String k : firmwareversionlist) {
                if (latestVersion.equals("")) {
                    latestVersion = k;
                } else if (compare(latestVersion, k) == -1) {
                    latestVersion = k;
                }
            }
            tvFirmwareUpdateInfo.setText("Newest firmware: " + latestVersion);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //endregion
    }

    /**
     * Deletes depth first. A directory's children go before the directory itself, because
     * File.delete only removes empty directories.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
            fileOrDirectory.delete();
        } else {
            fileOrDirectory.delete();
        }
    }

    /**
     * Copies an asset tree recursively. Names that contain a dot are copied as files, and names
     * without one are treated as subfolders. The result is the AND of every copy, so a single
     * failed file gives false, and any exception also returns false.
     */
    private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            boolean res = true;

            // Creates the target folder and its parents first, so FileOutputStream can create
            // files inside it.
            new File(toPath).mkdirs();

            for (String file : files)
                if (file.contains("."))
                    res &= copyAsset(assetManager,
                            fromAssetPath + "/" + file,
                            toPath + "/" + file);
                else
                    res &= copyAssetFolder(assetManager,
                            fromAssetPath + "/" + file,
                            toPath + "/" + file);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies one asset to toPath, overwriting any existing file. Returns false if opening,
     * creating or writing throws.
     */
    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Streams in chunks of up to 1024 bytes until read returns -1. Only the count actually read is
     * written, so the last partial chunk is not padded.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * Compares dotted numeric versions part by part and returns 1, -1 or 0. For example, "1.2.10"
     * against "1.2.9" returns 1 at the third part, because 10 > 9.
     */
    public static int compare(String parameter1, String parameter2) {
        String[] tab1 = parameter1.split("\\.");
        String[] tab2 = parameter2.split("\\.");
        int length_tab1 = tab1.length;
        int length_tab2 = tab2.length;
        int cpteur = 0;

        for (String temp : tab1) {
            // Once the shorter version's parts run out, its counter reaches zero and the remaining
            // parts are skipped. The length check below then decides the result.
            if (length_tab1 > 0 && length_tab2 > 0) {
                if (Integer.parseInt(temp) > Integer.parseInt(tab2[cpteur]))
                    return 1;
                else if (Integer.parseInt(temp) < Integer.parseInt(tab2[cpteur]))
                    return -1;
                else {
                    length_tab1--;
                    length_tab2--;
                    cpteur++;
                }
            }
        }
        // All compared parts were equal, so the version with more parts is greater. For example,
        // "1.2" against "1.2.1" returns -1, and "1.2" against "1.2" returns 0.
        if (tab1.length > tab2.length)
            return 1;
        else if (tab1.length < tab2.length) {
            return -1;
        } else
            return 0;
    }

    /**
     * Looks up the views, wires both buttons and subscribes to the BLE event bus. The content
     * layout is shown last, so the screen only appears once this setup has finished.
     */
    public void InitUiViews() {
        try {
            layoutManager.InitUI();

            // The layout manager's reload action goes back to the previous screen instead of
            // reloading this one.
            Callable<Void> reloadCallableMethod = new Callable<Void>() {
                @Override
                public Void call() {
                    Navigation.findNavController(getView()).popBackStack();
                    return null;
                }
            };

            layoutManager.SetReloadClick(reloadCallableMethod);

            tvFileName = getView().findViewById(R.id.tv_fileName);

            //region Views related to firmware update
            tvFirmwareUpdateInfo = getView().findViewById(R.id.tvFirmwareUpdateInfo);
            rlLoadOTA = getView().findViewById(R.id.rlLoadOTA);
            btnLoadOTA = getView().findViewById(R.id.btnLoadOTA);
            loaderLoadOTAPost = getView().findViewById(R.id.loaderLoadOTAPost);
            // Disables the button and shows its spinner first, so the user cannot tap twice. Every
            // branch that does not go on to the permission check puts the button back.
            btnLoadOTA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        btnLoadOTA.setText("");
                        btnLoadOTA.setEnabled(false);
                        loaderLoadOTAPost.setVisibility(View.VISIBLE);

                        // An upgrade only starts when the beacon service reports BLE ready.
                        // Otherwise the user is told that no device is connected.
                        if (mContext.mainActivityBeaconBluetooth.beaconService != null && mContext.mainActivityBeaconBluetooth.beaconService.bleReady == true) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Check Device Battery Level");
                                builder.setMessage("Please ensure that your device battery level is above 50% before starting");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The permission result arrives asynchronously in
                                        // permissionlistener. That listener does the copy and
                                        // launch, or puts the button back on denial.
                                        TedPermission.create()
                                                .setPermissionListener(permissionlistener)
                                                .setDeniedMessage("If you reject permission, you can not use this service\n\nPermissions Required: Storage\n\nPlease turn on permissions at [Setting] > [Permission]")
                                                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH)
                                                .check();

                                        dialog.cancel();
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        btnLoadOTA.setText("Start");
                                        loaderLoadOTAPost.setVisibility(View.GONE);
                                        btnLoadOTA.setEnabled(true);
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            } else {
                                btnLoadOTA.setText("Start");
                                loaderLoadOTAPost.setVisibility(View.GONE);
                                btnLoadOTA.setEnabled(true);

                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("No Device Connected");
                                builder.setMessage("Please ensure that your device is connected");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                    } catch (Exception ex) {
                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", ex.toString());
                    }
                }
            });

            llInfoTest = getView().findViewById(R.id.llInfoTest);
            imgLoading = getView().findViewById(R.id.imgLoading);
            Glide.with(mContext).load(R.drawable.loading).into(imgLoading);

            rlStartFirmwareUpdate = getView().findViewById(R.id.rlStartFirmwareUpdate);
            btnStartFirmwareUpdate = getView().findViewById(R.id.btnStartFirmwareUpdate);
            loaderStartFirmwareUpdatePost = getView().findViewById(R.id.loaderStartFirmwareUpdatePost);
            // Connects to the saved device MAC address and shows the connecting dialog. The dialog
            // is dismissed when the bus reports a descriptor write.
            btnStartFirmwareUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        btnStartFirmwareUpdate.setText("");
                        loaderStartFirmwareUpdatePost.setVisibility(View.VISIBLE);
                        BleManager.getInstance().connectDevice(mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
                        showConnectDialog();
                    } catch (Exception ex) {
                        Toast.makeText(mContext, "Process to request failed", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Process to request failed.", ex.toString());
                    }
                }
            });
            //endregion

            initDeviceType();

            try {
                PackageManager pm = mContext.getPackageManager();
                pm.getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            waitDialog = new ProgressDialog(mContext);
            waitDialog.setMessage("Waiting");

            // BLE events are observed on the main thread because every branch touches views or
            // starts activities.
            subscription = RxBus.getInstance().toObservable(BleData.class).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BleData>() {
                        @Override
                        public void accept(BleData bleData) throws Exception {
                            String action = bleData.getAction();
                            // A descriptor write is taken to mean the link is usable. If a
                            // resource upgrade is pending or DFU has just finished, the update
                            // activity is launched now.
                            if ("com.jstylelife.ble.service.onDescriptorWrite".equals(action)) {
                                isConnected = true;
                                dismissDialog();
                                if (isNeedUpdate) {
                                    toUpdateActivity();
                                } else {
                                    if (isFinishOta) {
                                        isFinishOta = false;
                                        fileType = FileType_Res;
                                        toUpdateActivity();
                                    }
                                }
                            } else if ("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                                BleManager.getInstance().connectDevice(mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
                                if (isEnterDfuMode) {
                                    toNordicMode();
                                    isEnterDfuMode = false;
                                }
                            } else if ("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
                                resolveData(bleData.getValue());

                            } else if ("Action_Dfu_Complete".equals(action)) {
                                btnLoadOTA.setText("Start");
                                btnLoadOTA.setEnabled(true);
                                loaderLoadOTAPost.setVisibility(View.GONE);
                                rlLoadOTA.setVisibility(View.GONE);
                                llInfoTest.setVisibility(View.VISIBLE);
                                BleManager.getInstance().connectDevice(mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
                                isFinishOta = true;
                            }
                        }
                    });

            layoutManager.ShowContentLayout();
        } catch (Exception ex) {

        }
    }

    /**
     * Only a packet whose first two bytes are 0x90, 0x01 is examined. Its third byte is logged as
     * 0x00 or 0x02, and no state changes. The packet needs at least three bytes, otherwise the
     * indexing throws.
     */
    private void resolveData(byte[] value) {
        // 0x90 is 144, which is out of byte range, so it is cast to its signed byte value of -112
        // before comparing.
        if (value[0] == (byte) 0x90 && value[1] == 0x01) {
            if (value[2] == 0x00) {
                Log.i(TAG, "resolveData: 不需要升级");
            } else if (value[2] == 0x02) {
                Log.i(TAG, "resolveData: 需要先升级固件文件");

            }
        }
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            Log.i(TAG, "unSubscribe: ");
        }
    }

    /**
     * A new dialog is created on every call. Only the latest one can be closed by dismissDialog.
     */
    private void showConnectDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.connectting));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Firmware goes straight to the firmware activity. Other kinds need a live connection first.
     * If not connected, the code connects and sets isNeedUpdate, so the descriptor-write event
     * finishes the launch.
     */
    private void startOtaMode(int type) {
        if (type == -1) {
            showDialogInfo("No upgrade type selected");
            return;
        }

        if (type == FileType_Firmware) {
            ota2025(resPath);
        } else {
            if (!BleManager.getInstance().isConnected()) {
                BleManager.getInstance().connectDevice(mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
                showConnectDialog();
                isNeedUpdate = true;
            } else {
                toUpdateActivity();
            }
        }
    }

    /**
     * Does nothing when neither resPath nor a picked URI is known. Otherwise it resolves the path
     * from the URI if needed, passes the file kind and path to the resource update activity, and
     * clears isNeedUpdate.
     */
    private void toUpdateActivity() {
        String path = resPath;

        if (TextUtils.isEmpty(path) && mFileStreamUri == null) return;
        if (TextUtils.isEmpty(path)) {
            path = ZipUtils.getPath(mContext, mFileStreamUri);
        }
        Log.i(TAG, "toUpdateActivity: " + path);
        Intent intent = new Intent(mContext, ResUpdate2025Activity.class);
        intent.putExtra("Key_FileType", fileType);
        intent.putExtra("Key_FilePath", path);
        startActivity(intent);
        isNeedUpdate = false;
    }

    /**
     * Hands the DFU activity "firmware.zip" under resPath, the picked URI (which may be null), the
     * saved device address and the isDfuMode flag.
     */
    void toNordicMode() {
        Intent intent = new Intent(mContext, OtaActivity.class);
        Log.i(TAG, "startOta: " + resPath + " uri " + mFileStreamUri);
        intent.putExtra("jstyle.dfu.extra.EXTRA_FILE_PATH", resPath + "/" + "firmware" + ".zip");
        intent.putExtra("jstyle.dfu.extra.EXTRA_FILE_URI", mFileStreamUri);
        intent.putExtra("device_address", mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
        intent.putExtra("jstyle.dfu.extra.IsDfuAddress", isDfuMode);
        startActivity(intent);
    }

    /**
     * Needs firmwareName from updateFileInfo. Without it, the button is put back and an error is
     * shown. The launched path is the unpack folder plus that name, for example UPDATEPATH
     * followed by the firmware file name.
     */
    private void ota2025(String path) {
        Intent intent = new Intent(mContext, Ota2025Activity.class);
        if (TextUtils.isEmpty(firmwareName)) {
            btnLoadOTA.setText("Start");
            loaderLoadOTAPost.setVisibility(View.GONE);
            btnLoadOTA.setEnabled(true);
            showDialogInfo("file error，Please reselect the file");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            path = ZipUtils.getPath(mContext, mFileStreamUri);
        }
        intent.putExtra("path", !TextUtils.isEmpty(firmwareName) ? path + firmwareName : path);
        intent.putExtra("address", mContext.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue());
        startActivity(intent);
    }

    /**
     * Maps the current fileType to a MIME type for file picking. Any value outside the four kinds,
     * such as -1, gives an empty string.
     */
    private String getFileType() {
        String type = "";
        switch (fileType) {
            case FileType_Res:
            case FileType_Firmware:
                type = "application/*";
                break;
            case FileType_language:
            case FileType_MainPage:
                type = "application/octet-stream";
                break;
        }
        return type;
    }

    /**
     * Classifies the chosen file by its name. A ".bin" file is used as is. A zip is checked with
     * ZipUtils.needUnZip. A firmware-only archive records otaPath, while archives with resources
     * are unpacked into ImageU.UPDATEPATH, which then becomes resPath.
     */
    private void updateFileInfo(String filePath, String lastPathSegment) {
        String info = "";
        ZipUtils.FileType type = null;
        try {
            String path = filePath;
            if (TextUtils.isEmpty(path)) {
                path = ZipUtils.getPath(mContext, mFileStreamUri);
            }
            if (!TextUtils.isEmpty(path)) {
                if (lastPathSegment.endsWith("zip")) {
                    type = ZipUtils.needUnZip(path);
                } else if (lastPathSegment.endsWith("bin")) {
                    resPath = filePath;
                    tvFileName.setText(TextUtils.isEmpty(filePath) ? lastPathSegment : filePath);
                    return;
                }
                switch (type) {
                    case onlyFirmware:
                        otaPath = path;
                        break;
                    case onlyRes:
                    case resWithFirmware:
                        ZipUtils.upZipFile(path, resPath = ImageU.UPDATEPATH);
                        firmwareName = ZipUtils.getFirmwareName(path);
                        break;
                }
                info = "(" + type.name() + ")";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "updateFileInfo: " + new File(lastPathSegment).length());
        // A zip classified as none produces "(none)" in info and shows the error dialog. Any other
        // result shows the file name with its kind, for example "1.1.0.zip(onlyRes)".
        if (info.contains(ZipUtils.FileType.none.name())) {
            showDialogInfo("file error，Please reselect the file");
        } else
            tvFileName.setText(lastPathSegment + info);
    }

    /**
     * Reuses one dialog and only swaps its message. Repeated errors update the visible dialog
     * instead of stacking new ones.
     */
    protected void showDialogInfo(String str) {
        if (alertDialogInfo == null) {
            alertDialogInfo = new AlertDialog.Builder(mContext).setMessage(str).setPositiveButton("Ok", null).create();
        }
        alertDialogInfo.setMessage(str);
        if (!alertDialogInfo.isShowing()) {
            alertDialogInfo.show();
        }
    }

    AlertDialog alertDialogInfo;

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the unregister in onPause, so the disconnect receiver only
        // acts while this screen is in the foreground.
        getActivity().registerReceiver(ble_connectionchanged_disconnected, new IntentFilter("ble_connectionchanged_disconnected"));

        // The flag is cleared before navigating, so a later resume does not navigate a second
        // time.
        if (upgradeFinished == true) {
            upgradeFinished = false;

            if (mContext.mainActivityBeaconBluetooth.beaconService != null) {
                mContext.mainActivityBeaconBluetooth.StartBeaconService();
            }
            Navigation.findNavController(getView()).navigate(R.id.nav_monitor);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(ble_connectionchanged_disconnected);
    }

    /**
     * Tears down in order: stop bus events, drop the Bluetooth state receiver, close any open BLE
     * link and close the info dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribe();
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
        if (BleManager.getInstance().isConnected())
            BleManager.getInstance().disconnectDevice();
        if (alertDialogInfo != null && alertDialogInfo.isShowing()) {
            alertDialogInfo.dismiss();
        }
    }

    /**
     * Posts to the main looper, so callers on any thread can show a toast.
     */
    private void ShowToast(final String message) {
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Follows the Bluetooth adapter state. Turning it off closes the BLE link fully. Turning it on
     * waits 600 ms before reconnecting, giving the adapter time to become usable.
     */
    class ListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF://蓝牙关闭
                        BleManager.getInstance().disconnectDeviceAndClose();
                        Log.i(TAG, "onReceive: 关闭蓝牙");
                        break;
                    case BluetoothAdapter.STATE_ON://蓝牙打开
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BleManager.getInstance().reConnect();
                            }
                        }, 600);
                        Log.i(TAG, "onReceive: 开启蓝牙");
                        break;
                }
            }
        }
    }

    private ListenerReceiver receiver;

    private void showCorrectLayoutBasedOnBluetoothStatus() {
    }

    /**
     * Empty hook called from InitUiViews.
     */
    void initDeviceType() {
    }

}
