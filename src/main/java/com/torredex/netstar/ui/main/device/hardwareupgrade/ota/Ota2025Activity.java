/*
 * Runs a firmware update over Bluetooth LE for one device. It reads a target address and a file
 * path from the intent, then initializes the GATT DFU adapter with a callback that drives the
 * rest. When the adapter reports state 258, the screen connects to the given address, or it scans
 * for a device whose name contains "beetgt" if no address was given. On state 527 it starts the
 * OTA procedure with the file path. Progress and errors are shown through the UI thread, and the
 * first report of 100 percent posts a completion event on RxBus and closes the screen.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade.ota;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torredex.netstar.R;
import com.torredex.netstar.extentions.helpers.DfuHelperImpl;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.utils.ConnectParams;
import com.realsil.sdk.dfu.utils.DfuAdapter;
import com.realsil.sdk.dfu.utils.GattDfuAdapter;

public class Ota2025Activity extends Activity {

    /**
     * Target device address from the intent; if it is empty or null, the device is found by
     * scanning instead.
     */
    String address;
    boolean isConnected = false;

    @BindView(R.id.textviewProgress)
    TextView tv_progress;

    @BindView(R.id.progressbar_file)
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    Toast toast;
    private static final String TAG = "Ota2025Activity";
    /**
     * Set by the first matching scan result, so later matches don't start a second connection.
     */
    private boolean isStart;
    private BluetoothAdapter mAdapter;
    /**
     * Main-thread handler whose only queued work is the scan timeout, which startScan(false)
     * clears.
     */
    private Handler handler = new Handler();

    public static final String  Action_Dfu_Complete = "Action_Dfu_Complete";

    /**
     * Posts an event with an action and a payload on the bus and closes the screen; unlike the
     * one-argument form, it does not set isSend.
     */
    private void sendDfuAction(String action,String data)
    {
        RxBus rxBus = RxBus.getInstance();
        BleData bleData = new BleData();
        bleData.setData(data);
        bleData.setAction(action);
        rxBus.post(bleData);
        finish();

    }

    /**
     * Marks completion as sent, posts an event that carries only the action, and closes the
     * screen.
     */
    private void sendDfuAction(String action)
    {
        isSend = true;
        RxBus rxBus = RxBus.getInstance();
        BleData bleData = new BleData();
        bleData.setAction(action);
        rxBus.post(bleData);
        finish();

    }

    private void dismissProgressDialog() {
        if (isDestroyed()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showToast(final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One Toast is reused, so a new message replaces the one on screen instead of
                // stacking.
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                }
                toast.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The screen stays on for the whole transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ota);
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        mAdapter =  ((BluetoothManager)getSystemService(BLUETOOTH_SERVICE)).getAdapter();

        address = getIntent().getStringExtra("address");
        // path is the firmware file that startEnterOta hands to the DFU config.
        path = getIntent().getStringExtra("path");
        Log.i(TAG, "onCreate: "+path);
        initView();
    }

    GattDfuAdapter mDfuAdapter;

    /**
     * Leaving the screen stops its scan and the scan's timeout. The adapter goes on, so a transfer under way
     * still posts its completion to the upgrade screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        startScan(false);
    }

    private void initView() {
        // initialize registers the callback that drives connecting and the transfer; the dialog
        // stays up until a connect or disconnect state dismisses it.
        mDfuAdapter = GattDfuAdapter.getInstance(this);
        mDfuAdapter.initialize(callback);
        showProgressDialog("Connecting : " + address);

    }

    public void showProgressDialog(String message) {
        if (isDestroyed()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        // A dialog that is already showing keeps its old message.
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    DfuAdapter.DfuHelperCallback callback = new DfuAdapter.DfuHelperCallback() {
        @Override
        public void onStateChanged(int newState) {
            Log.e("onStateChanged", "State:" + newState);
            // State 258 starts discovery: a scan when no address was passed, otherwise a direct
            // connect.
            if (newState == 258) {
                if (TextUtils.isEmpty(address)) {
                    startScan(true);

                } else {

                    connectRemoteDevice(address);

                }
            }
            // On 527 the device is treated as connected and the OTA procedure starts at once.
            if (newState == 527) {
                isConnected = true;
                dismissProgressDialog();
                showToast("Connected!");
                startEnterOta();
            } else if (newState == 4097 || newState == 4098) {
                dismissProgressDialog();
                showToast("Disconnected!");
                isConnected = false;
            } else if (newState == 2063) {
                dismissProgressDialog();
                showToast("BACK_CONNECT SUCCESSFUL!");
                isConnected = true;
            } else if (newState == 1025) {
                showToast("OTA Prepared!");
            }

        }

        @Override
        public void onTargetInfoChanged(OtaDeviceInfo info) {

        }

        @Override
        public void onProcessStateChanged(int processState, Throughput throughput) {
            Log.e("onProcessStateChanged", "State:" + processState);
            // The views are only touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 517 and 521 show the same text; 521 also switches the bar to determinate so
                    // the progress values appear.
                    if (processState == 517) {
                        tv_progress.setText("Preparing for Firmware update");
                    } else if (processState == 521) {
                        tv_progress.setText("Preparing for Firmware update");
                        progressBar.setIndeterminate(false);
                    }
                }
            });
        }

        @Override
        public void onProgressChanged(DfuProgressInfo info) {

            // The progress value is shown as a percentage, e.g. 42 becomes "42%", on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_progress.setText(String.format("%d%%", info.getProgress()));
                    progressBar.setProgress(info.getProgress());
                }
            });
            // Only the first report of 100 posts the completion, since isSend is set before
            // posting.
            if (info.getProgress() == 100 && !isSend){
                isSend = true;
                finish();
                sendDfuAction(Action_Dfu_Complete);
                }
        }

        @Override
        public void onError(int errorType, int errorCode) {
            // The SDK helper turns the error type and code into a readable message, which is shown
            // in red in place of the progress text.
            String message = DfuHelperImpl.parseError(Ota2025Activity.this.getApplicationContext(), errorType, errorCode);

            Log.e("OnError", message);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_progress.setText(message);
                    tv_progress.setTextColor(Color.RED);
                }
            });
        }
    };

    /**
     * Set once completion has been posted; guards against a second post.
     */
    boolean isSend;
    String path = "";

    void startEnterOta()
    {
        // Builds the transfer config from the intent's address and file path, with the work mode
        // taken from the adapter's priority list for 16. The result of starting is only logged.
        DfuConfig dfuConfig = new DfuConfig();
        dfuConfig.setChannelType(0);
        dfuConfig.setAddress(address);
        dfuConfig.setFilePath(path);
        Log.e("2025OTA:",path);
        dfuConfig.setOtaWorkMode(mDfuAdapter.getPriorityWorkMode(16).getWorkmode());
        dfuConfig.setVersionCheckEnabled(false);
        boolean result = mDfuAdapter.startOtaProcedure(dfuConfig, mDfuAdapter.getOtaDeviceInfo(), true);
        Log.e("2025OTA", String.format("call startOtaProcedure() return  %s", result + ""));
    }
    public void connectRemoteDevice(String address) {

        // The connection is requested with 3 reconnect attempts; its outcome arrives through
        // onStateChanged.
        ConnectParams.Builder builder = new ConnectParams.Builder()
                .address(address)
                .reconnectTimes(3);

        mDfuAdapter.connectDevice(builder.build());

    }

    /**
     * Starting a scan posts a 20-second timeout that stops it. Stopping cancels the scan and every
     * pending callback on handler, including that timeout.
     */
    protected void startScan(boolean enable) {
        if (enable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.stopLeScan(scanCallback);
                    Log.i(TAG, "startScan: stop\u8d85\u65f6");
                }
            },20000);
            Log.i(TAG, "startScan: start");
            mAdapter.startLeScan(scanCallback);
        } else {
            Log.i(TAG, "startScan: stop");
            mAdapter.stopLeScan(scanCallback);
            handler.removeCallbacksAndMessages(null);
        }
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Ota2025Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String name = device.getName();
                    // This local address shadows the field and is the one passed to
                    // connectRemoteDevice.
                    final String address = device.getAddress();
                    Log.i(TAG, "run: "+address);
                    // Names are matched case-insensitively; for example, "BeetGT-01" lowercases to
                    // "beetgt-01" and matches.
                    if (name != null && (name.toLowerCase().contains( "beetgt"))){


                        // The first match stops the scan and connects 2 seconds later. That delay
                        // runs on a new Handler, so startScan(false) and onDestroy do not cancel
                        // it.
                        if (!isStart) {
                            isStart = true;
                            startScan(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connectRemoteDevice(address);
                                }

                            }, 2000);

                        }
                    }
                }
            });
        }
    };
}
