/*
 * Runs a long-lived Android service that holds one BLE GATT connection to the device whose MAC
 * address is stored in settings, and repeatedly measures readings from it. Each reading is
 * requested by writing a BleSDK command to the data characteristic after recording its kind in
 * typeOfSensorDataRequested. onCharacteristicChanged routes the reply by that kind, and each
 * step's handler starts the next one: heart rate, blood pressure, blood oxygen, temperature, then
 * battery. Results are broadcast as intents for the UI, mirrored in plain text in the static
 * dataItemForUIUpdate, and kept encrypted in dataItem, which PostDataItemsToServer sends with the
 * phone's last known position or stores for a later sync. Fallback CountDownTimers supply an empty
 * reading when the device stays silent, and the battery step rearms a main-looper handler so the
 * next cycle starts after the configured scan interval.
 */
package com.torredex.netstar.services.Bluetooth;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.torredex.netstar.api.APIMethodsShared;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIGetBeforeAndAfterTemperatureDatesAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIGetBeforeAndAfterTemperatureDatesResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingPostAction_DataItem;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingPostAction_DataItem_Details;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.Execute_APIHitUserHealthReadingPostAction;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.HitsAPIServices;
import com.torredex.netstar.api.RequestHeaders;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.helpers.Helper;
import com.torredex.netstar.extentions.helpers.NetworkHelper;
import com.torredex.netstar.extentions.helpers.SettingsHelper;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.extentions.permissions.PermissionsManager;
import com.torredex.netstar.extentions.security.EncryptionUtils;
import com.torredex.netstar.extentions.utils.DateUtils;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.ui.main.MainActivity;
import com.jstyle.blesdk2025.Util.BleSDK;
import com.jstyle.blesdk2025.Util.ResolveUtil;
import com.jstyle.blesdk2025.model.MyDeviceTime;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A started and bound service: onCreate opens the GATT connection, onStartCommand registers the
 * receiver that restarts the loop, and LocalBinder hands this instance to in-process clients. Most
 * state lives in instance fields that are read and written both from the main looper (handlers,
 * timers, receiver) and from the Bluetooth callback thread. The order in which the cycle methods
 * call one another is therefore what keeps the flags consistent.
 */
public class BeaconService extends Service
{
    IdentityHelper identityHelper;
    RequestHeaders requestHeaders;
    NetworkHelper networkHelper;
    EncryptionUtils encryptionUtils;
    SettingsHelper settingsHelper;
    /**
     * Application context captured in onCreate and used by every helper, toast, log call and
     * broadcast; it stays null until onCreate has run.
     */
    private Context mContext;
    private MainActivity mainActivity;
    public final String TAG = "BeaconBluetoothService";

    public LocationManager locationManager;
    /**
     * Filled by PostDataItemsToServer from the GPS fix, else the network fix, else 0.0, and kept
     * between posts.
     */
    public Double latitude,longitude;
    /**
     * gps_loc and network_loc are fields, so if getLastKnownLocation throws, the previous cycle's
     * values are reused for the next post.
     */
    public Location gps_loc,network_loc,final_loc;

    /**
     * Read once in onCreate and passed to every online-status post and sync store; they stay null
     * when onCreate leaves early through one of its error paths.
     */
    public String userKey,userKeyR;
    public TimeZone timeZone;

    String[] list;

    Execute_APIHitUserHealthReadingPostAction executeAPIHitUserHealthReadingPostAction;

    /**
     * Name and MAC address of the device to connect to, both read from the stored connect settings
     * in onCreate. The address also identifies the device in online-status posts and
     * health-reading actions.
     */
    public String mDeviceNameToConnectTo;
    public String mDeviceAddressToConnectTo;
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * The single GATT client for the service's life. It is created in onCreate with autoConnect,
     * and it is closed only from the disconnect callback, and only when wantsToDisconnect is set.
     */
    public BluetoothGatt mBluetoothGatt;

    /**
     * Actions sent without extras through broadcastUpdate, so receivers learn that an event
     * happened but get no data with it.
     */
    public final static String ACTION_GATT_CONNECTED = "com.ev.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.ev.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.ev.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.ev.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.ev.bluetooth.le.EXTRA_DATA";

    /**
     * Values for mDeviceConnectionState; the GATT callback writes the connected and disconnected
     * values.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private static final UUID NOTIFY = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Custom service holding both characteristics used here. Commands are written to
     * DATA_Characteristic, and replies arrive as notifications on NOTIFY_Characteristic, which
     * onServicesDiscovered subscribes to.
     */
    private static final UUID SERVICE_DATA = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"); // Sensor service
    private static final UUID DATA_Characteristic = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"); // Data characteristic
    private static final UUID NOTIFY_Characteristic = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb"); // Notify data characteristic

    /**
     * Static so other components can read them without binding; each flag is set when its request
     * is written to the device.
     */
    public static boolean isBusyScanningHeartRate = false;
    public static boolean isBusyScanningBloodOxygen = false;
    public static boolean isBusyScanningHRV = false;
    public static boolean isBusyGettingBatteryLevel = false;
    public static boolean isBusyGettingTemperature = false;
    public static boolean isBusyGettingDeviceVersion = false;
    public static boolean isBusyScanningSteps = false;

    /**
     * Partial wake lock held from onCreate to onDestroy. It keeps the CPU running the handler
     * posts and countdown timers that drive each cycle while the screen is off.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Must be set before a deliberate disconnect so that the STATE_DISCONNECTED callback reports
     * the device offline and closes the GATT instead of broadcasting out-of-range. Each new
     * connection resets it to false.
     */
    public static boolean wantsToDisconnect = false;
    /**
     * Static holder of the latest plain-text readings, labelled "Captured On: ...", for the UI. It
     * is separate from dataItem, whose fields are encrypted for the server, and because it is
     * static it outlives a single service instance.
     */
    public static APIHitUserHealthReadingPostAction_DataItem dataItemForUIUpdate = new APIHitUserHealthReadingPostAction_DataItem();
    public static String LastCapturedDate = "";



    /**
     * Set in onServicesDiscovered. The write requests return early with a toast while it is still
     * null, that is, before service discovery has finished.
     */
    public BluetoothGattService sensorService;
    public BluetoothGattService batteryService;

    /**
     * Written only by the connection-state callback.
     */
    public int mDeviceConnectionState;
    public String lastBatteryLevelStatus = "";
    /**
     * Becomes true once notifications are enabled in onServicesDiscovered, and disconnectReader
     * sets it back to false.
     */
    public Boolean bleReady = false;

    /**
     * Names the reading the last command asked for; onCharacteristicChanged routes every
     * notification by it. It is compared with == against the same string literals it is assigned
     * from, which works because Java interns literals. It must therefore only be set to those
     * literals, or to null, which lets every notification fall through unhandled.
     */
    private String typeOfSensorDataRequested = null;

    int startIdLog =0;

    public PermissionsManager permissionsManager;

    /**
     * Sets up in a fixed order: wake lock, thread policy, helpers, then the permission and
     * location gate, then the Bluetooth adapter checks. Only when all of these pass does it open
     * the GATT connection. Each failure path shows a toast and calls Stop, which calls stopSelf,
     * so the service ends without a connection. Exceptions are only logged.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::BeaconWakelockTag");
        // Acquired without a timeout; the release in onDestroy is the only place it is let go.
        wakeLock.acquire();



        mContext = this.getApplicationContext();

        // Permits everything on this thread, including network access. The synchronous
        // call.execute requests in the temperature-date checks depend on this when they run on the
        // main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        settingsHelper = new SettingsHelper(mContext);
        encryptionUtils = new EncryptionUtils(mContext);
        executeAPIHitUserHealthReadingPostAction = new Execute_APIHitUserHealthReadingPostAction(mContext);
        identityHelper = new IdentityHelper(mContext);
        requestHeaders = new RequestHeaders();
        networkHelper = new NetworkHelper();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try
        {
            // Passes when any one of fine location, coarse location or network state is granted;
            // PostDataItemsToServer repeats the same test before it sends anything.
            if(ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)
            {

                // Location services must also be switched on, because readings are posted together
                // with the phone's last known position.
                if (!isLocationEnabled(this.getApplicationContext()))
                {
                    ShowToast("Please turn on your phone's "+"location");
                    Stop();
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth not initialized", null);
                }
                else
                {
                    // These settings must already hold the chosen device. getRemoteDevice below
                    // throws on a malformed MAC address, and the outer catch only logs that, so no
                    // connection is made.
                    mDeviceNameToConnectTo = settingsHelper.useDeviceConnectSettings.GetDeviceConnectNameValue();
                    mDeviceAddressToConnectTo = settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue();

                    listOfItems = new ArrayList<APIHitUserHealthReadingPostAction_DataItem>();
                    userKey = identityHelper.GetUserKey();
                    userKeyR = identityHelper.GetUserKeyR();
                    timeZone = TimeZone.getDefault();

                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Created successfully.", null);

                    final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = bluetoothManager.getAdapter();

                    if (mBluetoothAdapter == null)
                    {
                        ShowToast("Bluetooth not initialized");
                        Stop();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth not initialized", null);
                    }
                    else if (!mBluetoothAdapter.isEnabled())
                    {
                        ShowToast("Bluetooth is disabled");
                        Stop();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not enabled", null);
                    }
                    else
                    {
                        // With autoConnect true, the stack connects whenever the device becomes
                        // reachable and keeps trying after it drops. All later events arrive in
                        // mGattCallback.
                        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(mDeviceAddressToConnectTo).connectGatt(mContext, true, mGattCallback);
                        mBluetoothGatt.connect();
                        // Clears the stack's cached service table for this device through a hidden
                        // method, so that discovery reads what the device currently exposes.
                        refreshDeviceCache(mBluetoothGatt);
                        ShowToast("Bluetooth services started...");
                    }
                }
            }
            else
            {
                ShowToast("Please turn on your phone's "+"location in settings");
                Stop();
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth not initialized", null);
            }
        }
        catch (Exception e)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "OnCreate", e.toString());
        }

    }

    /**
     * Runs on every start request. The receiver lets other components restart the measurement loop
     * by sending the ble_bg_broadcaststartmonitorhandler broadcast. START_STICKY asks the system
     * to recreate the service after it has been killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startIdLog = startId;
        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Started successfully. Start ID: "+ startIdLog, null);

        registerReceiver(bgblestartmonitorhandlerreceiver, new IntentFilter("ble_bg_broadcaststartmonitorhandler"));

        return START_STICKY;
    }



    /**
     * Returns the LocalBinder, so in-process clients call this instance's public methods, such as
     * disconnectAndClear, directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Releases the wake lock first, then unregisters the receiver if Helper reports the service as
     * running, stops both loops and disconnects the device. Any exception in those later steps is
     * only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        wakeLock.release();
        try
        {
            if(Helper.isServiceRunning(BeaconService.class,mContext))
            {
                unregisterReceiver(bgblestartmonitorhandlerreceiver);
            }
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Destroyed", null);
            Stop();
            disconnectReader();

        }
        catch(Exception e ){
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "onDestroy.", e.toString());
        }
    }

    /**
     * The same teardown as onDestroy apart from the wake lock, but in the order disconnect then
     * Stop. The framework's stopService then does the actual stop.
     */
    @Override
    public boolean stopService(Intent name) {
        try
        {
            if(Helper.isServiceRunning(BeaconService.class,mContext))
            {
                unregisterReceiver(bgblestartmonitorhandlerreceiver);
            }

            disconnectReader();
            Stop();

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Stopped", null);
        }
        catch(Exception e )
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "stopService", e.toString());
        }

        return super.stopService(name);
    }


    /**
     * Requests the service stop and tears down both repeating loops: the monitor handler with its
     * three fallback timers, and the online-status heartbeat. Nulling the runnables and handlers
     * means that a later startMonitorRunnableHandler builds fresh ones. The null bleHandler is
     * also the signal that error paths check before rearming the loop.
     */
    public void Stop() {
        try
        {
            stopSelf();
            stopMonitorRunnableHandler();
            if (notifyServerUserDeviceIsOnlineHandler != null) {
                notifyServerUserDeviceIsOnlineHandler.removeCallbacksAndMessages(null);
            }
            monitorRunnable = null;
            bleHandler = null;
            notifyServerUserDeviceIsOnlineRunnable = null;
            notifyServerUserDeviceIsOnlineHandler = null;

        } catch (Exception e) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "OnActivity Created.", e.toString());
        }
    }

    /**
     * Posts to the main looper because it is called from GATT callback threads and timers, and a
     * Toast must be shown from a thread that has a looper.
     */
    private void ShowToast(final String message)
    {
        new Handler(mContext.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        });

    }



    /**
     * Restarts the cycle when another component asks for it; registered in onStartCommand and
     * unregistered in onDestroy and stopService.
     */
    private BroadcastReceiver bgblestartmonitorhandlerreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            startMonitorRunnableHandler();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "bgblestartmonitorhandlerreceiver", null);

        }
    };


    private Runnable monitorRunnable;
    private Handler bleHandler;
    /**
     * Gates the posted runnable: stopMonitorRunnableHandler clears it, so a runnable that is
     * already queued does nothing when it fires.
     */
    private boolean shouldRun = true;
    /**
     * Arms exactly one cycle. It first syncs the device clock and asks for the firmware version
     * straight away. After the scan interval it posts a runnable that starts the heart rate step.
     * It does not repeat on its own: ExtractBatteryData, the receiver or an error path calls it
     * again once a cycle ends.
     */
    public void startMonitorRunnableHandler() {

        try
        {
            int scanIntervalMillis;

            final String monitorTypeScanTime = settingsHelper.useAppSettings.GetMonitorScanTime();
            if (monitorTypeScanTime != null)
            {
                // The setting is in whole minutes, so "5" becomes 1000 * 60 * 5 = 300000 ms. A
                // non-numeric value throws here, and the catch stops the loop.
                scanIntervalMillis = 1000 * 60 * Integer.parseInt(monitorTypeScanTime);
            }
            else
                {
                // With no setting the default is two minutes, 120000 ms.
                scanIntervalMillis = (1000 * 60 * 2);
            }

            // Both commands go out back to back before the wait. The version request leaves
            // typeOfSensorDataRequested at "version", so any reply that arrives during the wait
            // reaches ExtractData.
            writeCharacteristic_SetWatchTime();
            writeCharacteristic_getDeviceVersion();

            // A fresh handler on the main looper for each cycle; stopMonitorRunnableHandler or
            // Stop nulled the previous one.
            bleHandler = new Handler(Looper.getMainLooper());

            shouldRun = true; // run only when this variable is set

            monitorRunnable = new Runnable(){
                public void run() {
                    if (shouldRun)
                    {
                        // Checks the adapter again when the runnable fires, since Bluetooth may
                        // have been switched off during the wait.
                        if (mBluetoothAdapter == null) {
                            ShowToast("Bluetooth not initialized");
                            Stop();
                        } else if (!mBluetoothAdapter.isEnabled()) {
                            ShowToast("Bluetooth is disabled");
                            Stop();
                        } else {
                            Intent i = new Intent(mContext, MainActivity.MainActivityForegroundServiceListener.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.setAction("MAINACTIVITY_REQUESTPERMISSION_BLUETOOTH");
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), i, PendingIntent.FLAG_IMMUTABLE);

                            // Clears this handler and the fallback timers before measuring, which
                            // leaves bleHandler null for the whole cycle. The restart checks in
                            // onCharacteristicChanged and ExtractData rely on that null.
                            stopMonitorRunnableHandler();
                            writeCharacteristic_Heartrate();
                        }
                    }
                }
            };
            // The first run of this runnable is delayed by the full interval, so a new cycle never
            // starts immediately.
            bleHandler.postDelayed(monitorRunnable, scanIntervalMillis);
        }
        catch(Exception e)
        {
            stopMonitorRunnableHandler();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Loop has broken.", e.toString());
        }


    }

    /**
     * Cancels a pending cycle and all three fallback timers, and nulls the handler so that error
     * paths can tell no cycle is scheduled.
     */
    public void stopMonitorRunnableHandler()
    {
        shouldRun = false;
        if (bleHandler != null) {
            bleHandler.removeCallbacksAndMessages(monitorRunnable);
            // A null token removes every callback and message on this handler, including the
            // posted monitorRunnable.
            bleHandler.removeCallbacksAndMessages(null);
        }

        if (waitTimerBloodPressure != null) {
            waitTimerBloodPressure.cancel();
        }

        if (waitTimerBloodOxygen != null) {
            waitTimerBloodOxygen.cancel();
        }

        if (waitTimerTemperature != null) {
            waitTimerTemperature.cancel();
        }

        bleHandler = null;
    }

    /**
     * Sends an intent that carries only the action, through the application context.
     */
    private void broadcastUpdate(final String action) {

        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "broadcast: "+action, null);

        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Only toggles local delivery of notifications on the GATT client; unlike
     * onServicesDiscovered, it does not write the descriptor on the device. It returns quietly
     * before a connection exists.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {

        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic notification change hit", null);
        if (mBluetoothAdapter == null) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth not initialized properly.", null);
            return;
        }
        if (mBluetoothGatt == null) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth not initialized properly.", null);
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

    }

    /**
     * Lets a bound client in the same process get this service instance.
     */
    public class LocalBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Invokes BluetoothGatt's hidden refresh method by reflection. getMethod throws instead of
     * returning null when the method is absent, so that case, like a failed invoke, is logged and
     * yields false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh", new Class[0]);
            if (refreshMethod != null) {
                return ((Boolean) refreshMethod.invoke(gatt, new Object[0])).booleanValue();
            }
        }
        catch (Exception e) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "An exception occurred while refreshing device", e.toString());
        }
        return false;
    }

    private boolean ping() {
        return true;
    }

    /**
     * With no adapter or GATT it only stops the loops. Otherwise it removes the bond, marks the
     * disconnect as deliberate, disconnects, then stops the loops. The disconnect callback then
     * reports the device offline and closes the GATT.
     */
    public void disconnectReader()
    {
        try
        {
            if (mBluetoothAdapter == null)
            {
                Stop();
                return;
            }
            if (mBluetoothGatt == null)
            {
                Stop();
                return;
            }

            unpairDevice(mBluetoothGatt.getDevice());
            // Must be set before disconnect(). The callback reads it on another thread, and
            // without it the callback would broadcast out-of-range and leave the GATT open.
            wantsToDisconnect = true;
            mBluetoothGatt.disconnect();
            Stop();

            bleReady = false;
        }
        catch (Exception e)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "disconnectReader", e.toString());
        }
    }

    /**
     * Like disconnectReader, but it first tells the server the device is offline and resets the
     * stored connect settings. That happens even when there is no adapter or GATT to disconnect.
     */
    public void disconnectAndClear()
    {
        try
        {
            // The offline post sends false for both status flags, mirroring the true/true sent
            // when the device connects.
            APIMethodsShared.Hardware_SetUserDeviceIsOnlineStatusPost(mContext,userKey, userKeyR,"TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=",mDeviceAddressToConnectTo,false,false);
            settingsHelper.useDeviceConnectSettings.ResetDeviceConnected();

            if (mBluetoothAdapter == null)
            {
                Stop();
                return;
            }
            if (mBluetoothGatt == null)
            {
                Stop();
                return;
            }

            unpairDevice(mBluetoothGatt.getDevice());
            wantsToDisconnect = true;
            mBluetoothGatt.disconnect();
            Stop();
        }
        catch(Exception e )
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "OnActivity Created.", e.toString());
        }
    }


    /**
     * Calls BluetoothDevice's hidden removeBond by reflection. A missing method or a failed call
     * is logged at error level, and the disconnect still goes ahead.
     */
    private void unpairDevice(BluetoothDevice device)
    {
        try
        {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        }
        catch (Exception e)
        {
            Logger.Log(mContext, Logger.LoggerTypes.e, TAG, "Failed to un-pair bluetooth device.", e.toString());
        }
    }

    public double deviceVersion;

    String sDeviceVersion = null;

    /**
     * Counts heart rate frames in a row whose value byte is zero. At 50 such frames the step ends
     * with a zero reading so the cycle can move on.
     */
    private int notWearingCount = 0;
    private int maxNotWearingCount = 50;

    /**
     * Runs on a Bluetooth stack thread, not the main thread, which is why toasts are posted. Its
     * string fields keep the last parsed values between the notifications of one measurement.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        String heartRate = "";
        String diastolicBloodPressure = "";
        String systolicBloodPressure = "";
        String hrv = "";
        String stress = "";
        String bloodOxygen = "0";
        String battery = "";
        int step = 0;
        // Holds the parsed temperature frame from the notification that carries it until the next
        // notification, which ends the temperature step.
        Map<String, Object> mapTempData = null;

        //Connection state changed
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            try
            {
                // On connect it records the state, informs the UI, reports the device online and
                // starts service discovery. On disconnect it resets the flags that the fallback
                // timers check, then either completes a deliberate disconnect or reports the
                // device out of range.
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "onConnectionStateChange: " + newState, null);

                if (newState == android.bluetooth.BluetoothProfile.STATE_CONNECTED)
                {
                    // A new connection starts out as unintended, so a later drop counts as
                    // out-of-range unless disconnectReader or disconnectAndClear sets the flag
                    // again.
                    wantsToDisconnect = false;
                    mDeviceConnectionState = STATE_CONNECTED;

                    broadcastUpdate(ACTION_GATT_CONNECTED);
                    ShowToast("Bluetooth connected to the device!");
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Connected to GATT server.", null);

                    try
                    {
                        Thread.sleep(600);

                        // Tells the UI that scanning for the device is over and that it is in
                        // range, before discovery has run.
                        Intent finishedScanningIntent = new Intent("ble_finished_scanning");
                        sendBroadcast(finishedScanningIntent);

                        Intent deviceInRangeIntent = new Intent("ble_bg_deviceinrange");
                        sendBroadcast(deviceInRangeIntent);

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                            }
                        }, 2000);

                        // Notify the server that the device is online
                        APIMethodsShared.Hardware_SetUserDeviceIsOnlineStatusPost(mContext,userKey, userKeyR,"TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=",mDeviceAddressToConnectTo,true,true);


                        // attempt to discover service
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices(), null);
                    }
                    catch (InterruptedException e)
                    {
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Attempting to start service discovery: error", e.toString());
                    }

                }
                else if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED)
                {
                    // Clears the state while the GATT object itself is kept, unless the drop was
                    // deliberate.
                    mDeviceConnectionState = STATE_DISCONNECTED;

                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Disconnected from GATT server.", null);
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);

                    // Clearing these flags turns any fallback timer that finishes after the drop
                    // into a no-op, and makes the next cycle's requests start from a clean state.
                    isBloodOxygenRunning = false;
                    didGetBloodOxygen = false;

                    didGetBloodPressure = false;
                    isBloodPressureRunning = false;

                    didGetTemperature = false;
                    isTemperatureRunning = false;

                    // A deliberate drop reports the device offline and closes the GATT. Closing it
                    // also stops the autoConnect client from reconnecting by itself.
                    if (wantsToDisconnect)
                    {
                        APIMethodsShared.Hardware_SetUserDeviceIsOnlineStatusPost(mContext,userKey, userKeyR,"TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=",mDeviceAddressToConnectTo,false,false);
                        mBluetoothGatt.close();
                    }
                    else
                    {
                        // An unintended drop keeps the GATT open, so the autoConnect client can
                        // come back, fire STATE_CONNECTED and run discovery again.
                        Intent outOfRangeIntent = new Intent("ble_bg_deviceoutofrange");
                        sendBroadcast(outOfRangeIntent);
                    }


                }
            }
            catch(Exception e)
            {
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "OnActivity Created.", e.toString());
            }
        }


        // Looks up the custom service and its notify characteristic, then enables notifications
        // locally and on each of the characteristic's descriptors. It then marks BLE as ready,
        // asks the main activity's listener to start the foreground service, and arms the first
        // measurement cycle. A missing service or characteristic stops here with a toast, so no
        // cycle starts.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Discovering services...", null);

            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                //send message
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);

                // Find and enable notification for the characteristic that needs it to be enabled
                try
                {
                    sensorService = gatt.getService(SERVICE_DATA);

                    if (sensorService == null)
                    {
                        ShowToast("Bluetooth service on device not available.");
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth service (sensor) on device not available by UUID.", null);
                        return;
                    }
                    else
                    {
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Sensor service discovered!", null);
                    }

                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Battery service discovered!", null);


                    // Replies to every command arrive on this characteristic, so without it
                    // nothing in onCharacteristicChanged would ever run.
                    BluetoothGattCharacteristic notifyCharacteristic = sensorService.getCharacteristic(NOTIFY_Characteristic);

                    if (notifyCharacteristic == null)
                    {
                        ShowToast("Bluetooth service on device not available.");
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth characteristic (sensor) needed not found in service.", null);
                        return;
                    }
                    else
                    {
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Sensor Characteristic discovered!", null);
                    }

                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Battery Characteristic discovered!", null);
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);

                    List<BluetoothGattDescriptor> descriptorList = notifyCharacteristic.getDescriptors();
                    for (BluetoothGattDescriptor descriptor : descriptorList)
                    {
                        // When both notify and indicate are offered, notify is chosen.
                        int properties = notifyCharacteristic.getProperties();

                        if (descriptor != null)
                        {
                            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                            {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            }
                            else if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0)
                            {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            }

                            gatt.writeDescriptor(descriptor);

                            gatt.setCharacteristicNotification(notifyCharacteristic, true);
                        }
                    }

                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Sensor characteristic discovered!", null);
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Battery characteristic discovered!", null);
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "BLE ready for use!", null);

                    // Set only after the descriptors have been written, just before the ready
                    // broadcast.
                    bleReady = true;

                    // Receivers of this broadcast may start sending requests from now on, because
                    // sensorService is set.
                    Intent readyIntent = new Intent("ble_bg_broadcasthealthstatvalue_ready");
                    sendBroadcast(readyIntent);

                    // Explicitly addressed to the activity's listener class, with an action that
                    // asks it to start the foreground service.
                    Intent startForegroundIntent = new Intent(mContext, MainActivity.MainActivityForegroundServiceListener.class);
                    startForegroundIntent.setAction("NETSTAR_BEACON_STARTFOREGROUNDSERVICE_ACTION");
                    sendBroadcast(startForegroundIntent);

                    // The first cycle's wait starts here; later cycles are rearmed at the end of
                    // each battery step.
                    startMonitorRunnableHandler();
                }
                catch (Exception e)
                {
                    ShowToast("Bluetooth service pairing failed, try again...");
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth service pairing failed, try again...", e.toString());
                }

            }
            else
            {
                ShowToast("Bluetooth service pairing failed, try again...");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "onServicesDiscovered received: " + status, null);
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic read hit with status: " + status, null);
        }

        // Only reports failures: a step that is waiting for a reply to a failed write is rescued
        // by its fallback timer where it has one (blood pressure, blood oxygen, temperature).
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic write hit with status: " + status, null);

            if(status != BluetoothGatt.GATT_SUCCESS)
            {
                if (status == BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH)
                {
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "onCharacteristicWrite() A write operation failed due to invalid attribute length", null);
                }
                else
                {
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "onCharacteristicWrite() A write operation failed. Status = " + status, null);
                }
            }

        }



        // Receives every notification and routes it by typeOfSensorDataRequested. Each branch
        // decides whether the frame finishes its step, and if so hands the value to the matching
        // Extract method, which requests the next reading. Any exception, such as a frame shorter
        // than the bytes read, is logged. The loop is then rearmed if no monitor handler exists,
        // so a bad frame does not end monitoring.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic change hit", null);
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic change hit", null);

            try {
                byte[] cData = characteristic.getValue();

                // Each branch reads fixed byte positions, so a short frame throws and lands in the
                // catch below.
                if (typeOfSensorDataRequested == "heartrate") {

                    // Frames whose second byte is 2 only broadcast a live value, and the step
                    // continues. Frames whose second byte is 0 end the step through
                    // ExtractHeartRateData.
                    if(cData[1]==2)
                    {
                        // Masking gives the unsigned value 0-255, so this is true only for a zero
                        // byte.
                        if((cData[2] & 0xFF)<=0)
                        {
                            notWearingCount++;
                            // After 50 zero frames in a row the step ends with "0", which
                            // ExtractHeartRateData records as no reading ("---") before moving on
                            // to blood pressure.
                            if(notWearingCount >= maxNotWearingCount)
                            {
                                notWearingCount =0;
                                ExtractHeartRateData("0");
                            }
                        }
                        else
                            {
                            if (cData[1] == 2)
                            {
                                notWearingCount =0;
                                // Java bytes are signed, so values above 127 arrive negative and
                                // are converted in the next branch.
                                if (cData[2] > 0)
                                {
                                    Intent bg_service_broadcasthealthstatevalue = new Intent("ble_bg_broadcasthealthstatvalue");
                                    bg_service_broadcasthealthstatevalue.putExtra("type", "heartrate");
                                    bg_service_broadcasthealthstatevalue.putExtra("capturedondate", "---");
                                    bg_service_broadcasthealthstatevalue.putExtra("heartrate", String.valueOf(cData[2]));


                                    sendBroadcast(bg_service_broadcasthealthstatevalue);

                                    heartRate = String.valueOf(cData[2]);
                                }
                                else if (cData[2] < 0)
                                {
                                    // Signed-to-unsigned conversion: a byte of 0xAF reads as -81,
                                    // and -81 + 0x100 = 175.
                                    int value = cData[2] + 0x100;

                                    Intent bg_service_broadcasthealthstatevalue = new Intent("ble_bg_broadcasthealthstatvalue");
                                    bg_service_broadcasthealthstatevalue.putExtra("type", "heartrate");
                                    bg_service_broadcasthealthstatevalue.putExtra("capturedondate","---");
                                    bg_service_broadcasthealthstatevalue.putExtra("heartrate", String.valueOf(value));

                                    sendBroadcast(bg_service_broadcasthealthstatevalue);

                                    heartRate = String.valueOf(value);
                                }
                            }
                            else if(cData[1] == 0)
                                {
                                if (cData[2] > 0)
                                {
                                    heartRate = String.valueOf(cData[2]);
                                    ExtractHeartRateData(String.valueOf(cData[2]));
                                }
                                else if (cData[2] < 0)
                                    {
                                    int value = cData[2] + 0x100;
                                    ExtractHeartRateData(String.valueOf(value));
                                }
                                else
                                    {
                                      ExtractHeartRateData("0");
                                }
                            }
                        }
                    } else if(cData[1] == 0)
                    {
                        // The final frame always ends the step, and a zero value is passed on as
                        // "0", which is recorded as no reading.
                        if (cData[2] > 0)
                        {
                            heartRate = String.valueOf(cData[2]);
                            ExtractHeartRateData(String.valueOf(cData[2]));
                        }
                        else if (cData[2] < 0)
                        {
                            int value = cData[2] + 0x100;
                            ExtractHeartRateData(String.valueOf(value));
                        }
                        else
                        {
                             ExtractHeartRateData("0");
                        }
                    }

                } else if (typeOfSensorDataRequested == "bloodoxygen") {

                    // Two frame shapes are matched on the first two bytes. One passes the fourth
                    // byte on only when it is positive. The other always passes it on and cancels
                    // the fallback timer first. Frames that match neither leave the step waiting
                    // for the timer.
                    if (cData[0] == 0x28 && cData[1] == 0x03)
                    {
                        if (cData[3] > 0x00)
                        {
                            bloodOxygen = String.valueOf(cData[3]);
                            ExtractBloodOxygenData(String.valueOf(cData[3]));
                        }
                    } else if (cData[0] == 0x28 && cData[1] == 0x00) {

                        // Read as a signed byte, so a value above 127 would be negative and
                        // recorded as no reading.
                        bloodOxygen = String.valueOf(cData[3]);

                        if (waitTimerBloodOxygen != null) {
                        waitTimerBloodOxygen.cancel();
                        }
                        ExtractBloodOxygenData(bloodOxygen);
                    }

                    // The 60 s fallback starts at the first blood oxygen notification, not when
                    // the request is written. If this frame already finished the step,
                    // ExtractBloodOxygenData has cleared the flag, so a timer starts anyway. Its
                    // onFinish then finds isBloodOxygenRunning false and does nothing.
                    if(!hasStartedBloodOxygenTimer) {
                        hasStartedBloodOxygenTimer = true;
                        waitTimerBloodOxygen.start();
                    }

                } else if (typeOfSensorDataRequested == "bloodpressure") {

                    // A frame whose second byte is 0 ends the step. Bytes 6 and 7, read unsigned,
                    // become diastolic and systolic, so 80 and 120 give "80/120". If either is
                    // zero nothing is recorded, but blood oxygen is still requested.
                    if (cData[1] == 0x00) {
                        if ((cData[6] & 0xFF) > 0x00 && (cData[7] & 0xFF) > 0x00) {
                            diastolicBloodPressure = Integer.toString(cData[6] & 0xFF);
                            systolicBloodPressure = Integer.toString(cData[7] & 0xFF);
                            ExtractBloodPressureData(diastolicBloodPressure, systolicBloodPressure);
                        }

                        if (waitTimerBloodPressure != null) {
                            waitTimerBloodPressure.cancel();
                        }

                        // ExtractBloodPressureData does not request the next step, so the move to
                        // blood oxygen happens here and in the fallback timer.
                        writeCharacteristic_BloodOxygen();
                    }

                    // The 165 s fallback starts at the first blood pressure notification. A timer
                    // started after the step has ended finds isBloodPressureRunning false, and the
                    // next cycle's stopMonitorRunnableHandler cancels it anyway.
                    if(!hasStartedBloodPressureTimer) {
                        hasStartedBloodPressureTimer = true;
                        waitTimerBloodPressure.start();
                    }

                } else if (typeOfSensorDataRequested == "temp") {

                    // Temperature takes two notifications. The first frame whose first byte is
                    // 0x09 is parsed and kept. The next notification of any kind writes stopGo to
                    // end the real-time stream and finishes the step with the kept map. The 5 s
                    // fallback covers a device that never sends such a frame.
                    if(!hasStartedTemperatureTimer) {
                        hasStartedTemperatureTimer = true;
                        waitTimerTemperature.start();
                    }

                    if(!didGetTemp)
                    {
                        // Frames with any other first byte are skipped while the step waits for
                        // the one that carries the temperature.
                        if (cData[0] == 0x09) {
                            mapTempData = ResolveUtil.getActivityData(cData);
                            didGetTemp = true;
                        }
                    } else {

                        // The characteristic variable is reused for the write: the reply came on
                        // the notify characteristic, but commands go to DATA_Characteristic.
                        characteristic = sensorService.getCharacteristic(DATA_Characteristic);
                        characteristic.setValue(BleSDK.stopGo());
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        mBluetoothGatt.writeCharacteristic(characteristic);

                        if (waitTimerTemperature != null) {
                            waitTimerTemperature.cancel();
                        }
                        ExtractTemperatureData(mapTempData);


                    }
                } else if (typeOfSensorDataRequested == "battery") {
                    // Only a frame whose first byte is 0x13 counts; its second byte, taken as a
                    // signed value, becomes the level string.
                    if (cData[0] == 0x13) {
                        battery = Integer.toString(cData[1]);
                        ExtractBatteryData(battery);
                    }
                } else if (typeOfSensorDataRequested == "version") {
                    // Version replies go to ExtractData, which compares the device firmware with
                    // the firmware bundled in the app's assets.
                    ExtractData(characteristic);
                }
            }
            catch(Exception e)
            {
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic change hit error", e.toString());

                // bleHandler is null while a cycle runs, because the monitor runnable cleared it,
                // so a failure in the middle of a cycle rearms the loop. If a handler exists, a
                // cycle is already pending and is left alone.
                if(bleHandler == null) {
                    // Restart the loop
                    startMonitorRunnableHandler();
                }
            }
        }
    };


    /**
     * Repeating heartbeat state. The field initialiser binds the handler to the looper of the
     * thread that constructs the service, and notifyServerUserIsDeviceIsOnline replaces it with a
     * main-looper handler.
     */
    private Runnable notifyServerUserDeviceIsOnlineRunnable = null;
    private Handler notifyServerUserDeviceIsOnlineHandler = new Handler();
    /**
     * Reports the device online at once and then every two minutes (120000 ms) by reposting the
     * same runnable. Stop ends the chain by clearing the handler's queue and nulling both fields.
     */
    public void notifyServerUserIsDeviceIsOnline()
    {

        APIMethodsShared.Hardware_SetUserDeviceIsOnlineStatusPost(mContext,userKey, userKeyR,"TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=",mDeviceAddressToConnectTo,true,true);

        notifyServerUserDeviceIsOnlineHandler = new Handler(Looper.getMainLooper());

        notifyServerUserDeviceIsOnlineRunnable = new Runnable(){
            public void run() {
                APIMethodsShared.Hardware_SetUserDeviceIsOnlineStatusPost(mContext,userKey, userKeyR,"TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=",mDeviceAddressToConnectTo,true,true);

                // Recreates the handler if Stop nulled it, using the looper of the thread running
                // this callback.
                if (notifyServerUserDeviceIsOnlineHandler == null) {
                    notifyServerUserDeviceIsOnlineHandler = new Handler();
                }

                notifyServerUserDeviceIsOnlineHandler.postDelayed(this, 1000 * 60 * 2);
            }
        };

        notifyServerUserDeviceIsOnlineHandler.postDelayed(notifyServerUserDeviceIsOnlineRunnable, 1000 * 60 * 2);

    }

    /**
     * Sends the phone's current local date and time to the device. It sets the type to "time",
     * which no branch of onCharacteristicChanged handles, so notifications are ignored until the
     * next request changes the type.
     */
    public void writeCharacteristic_SetWatchTime() {
        try {
            if (mBluetoothGatt == null) {
                ShowToast("Bluetooth is not connected to the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not connected to the device.", null);
                return;
            }

            if (sensorService == null) {
                ShowToast("Bluetooth is not paired properly with the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth service not found.", null);
                return;
            }

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Requesting value (1) from device", null);
            BluetoothGattCharacteristic charac = sensorService.getCharacteristic(DATA_Characteristic);

            if (charac == null)
            {
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic not found for value (1).", null);
                return;
            }

            typeOfSensorDataRequested = "time";

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (January is 0), so 1 is added before the value goes to
            // MyDeviceTime.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DATE);
            int hour24 = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);

            MyDeviceTime myDeviceTime = new MyDeviceTime();
            myDeviceTime.setYear(year);
            myDeviceTime.setMonth(month);
            myDeviceTime.setDay(day);
            myDeviceTime.setHour(hour24);
            myDeviceTime.setMinute(minute);
            myDeviceTime.setSecond(second);

            // A write without response, so onCharacteristicWrite reports nothing about whether the
            // device accepted the time.
            charac.setValue(BleSDK.SetDeviceTime(myDeviceTime));
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothGatt.writeCharacteristic(charac);

        }
        catch (Exception e)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Request value (1) error.", e.toString());

            Intent errorIntent = new Intent("ble_bg_broadcasthealthstatvalue_error");
            sendBroadcast(errorIntent);
        }
    }

    /**
     * Asks for the firmware version twice, the second time 200 ms later on the main looper, and
     * clears isBusyGettingDeviceVersion after the second write. Replies go through ExtractData,
     * which acts only on the first version it parses.
     */
    public void writeCharacteristic_getDeviceVersion() {

        try {
            if (mBluetoothGatt == null) {
                ShowToast("Bluetooth is not connected to the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not connected to the device.", null);
                return;
            }

            if (sensorService == null) {
                ShowToast("Bluetooth is not paired properly with the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth service not found.", null);
                return;
            }

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Requesting value (1) from device", null);
            BluetoothGattCharacteristic charac = sensorService.getCharacteristic(DATA_Characteristic);

            if (charac == null) {
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic not found for value (1).", null);
                return;
            }

            typeOfSensorDataRequested = "version";
            isBusyGettingDeviceVersion = true;
            charac.setValue(BleSDK.GetDeviceVersion());
            // A write with response, unlike the measurement commands, so onCharacteristicWrite
            // reports its status.
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mBluetoothGatt.writeCharacteristic(charac);

            // charac is effectively final, so the delayed runnable writes the same characteristic
            // object again.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    charac.setValue(BleSDK.GetDeviceVersion());
                    charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    mBluetoothGatt.writeCharacteristic(charac);
                    isBusyGettingDeviceVersion = false;
                }
            }, 200);

        } catch (Exception e) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Request value (1) error.", e.toString());

            Intent errorIntent = new Intent("ble_bg_broadcasthealthstatvalue_error");
            sendBroadcast(errorIntent);
        }
    }


    /**
     * First step of each cycle. It cancels any pending cycle and timers and tells the UI a scan is
     * loading. It then sets the routing type and writes the start-measurement command. If there is
     * no connection or service yet it returns with a toast, and the loop stays stopped until the
     * receiver or another caller rearms it.
     */
    public void writeCharacteristic_Heartrate()
    {
        try
        {
            // Called here as well as in the monitor runnable, so a direct call from a bound client
            // also cancels a pending cycle and its timers.
            stopMonitorRunnableHandler();

            if (mBluetoothGatt == null) {
                ShowToast("Bluetooth is not connected to the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not connected to the device.", null);
                return;
            }

            if (sensorService == null) {
                ShowToast("Bluetooth is not paired properly with the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth service not found.", null);
                return;
            }

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Requesting value (1) from device", null);
            BluetoothGattCharacteristic charac = sensorService.getCharacteristic(DATA_Characteristic);


            if(charac == null)
            {
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic not found for value (1).", null);
                return;
            }

            // The loading and start-scan broadcasts go out before the command, so the UI already
            // shows the scan when the first live value arrives.
            Intent loadingIntent = new Intent("ble_bg_broadcasthealthstatvalue_loading");
            sendBroadcast(loadingIntent);

            Intent heartRateStartScanIntent = new Intent("heartrate_startscan");
            sendBroadcast(heartRateStartScanIntent);

            // Must come before the write, because the first notification can arrive on the
            // callback thread before writeCharacteristic returns.
            typeOfSensorDataRequested = "heartrate";
            isBusyScanningHeartRate = true;

            charac.setValue(BleSDK.StartDeviceMeasurementWithType(2,true));
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothGatt.writeCharacteristic(charac);

            charac.setValue(BleSDK.GetStaticHRWithMode(0));
        }
        catch (Exception e)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Request value (1) error.", e.toString());

            Intent errorIntent = new Intent("ble_bg_broadcasthealthstatvalue_error");
            sendBroadcast(errorIntent);
        }

    }


    /**
     * Third step, reached when blood pressure ends or its timer fires. It resets the oxygen flags
     * so the 60 s fallback applies to this run, then starts the measurement.
     */
    public void writeCharacteristic_BloodOxygen() {
        try {

            if (mBluetoothGatt == null) {
                ShowToast("Bluetooth is not connected to the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not connected to the device.", null);
                return;
            }

            if (sensorService == null) {
                ShowToast("Bluetooth is not paired properly with the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth service not found.", null);
                return;
            }

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Requesting value (2) from device", null);
            BluetoothGattCharacteristic charac = sensorService.getCharacteristic(DATA_Characteristic);

            if (charac == null) {
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic not found for value (2).", null);
                return;
            }

            Intent oxygenStartScanIntent = new Intent("oxygen_startscan");
            sendBroadcast(oxygenStartScanIntent);

            typeOfSensorDataRequested = "bloodoxygen";
            // Together, didGetBloodOxygen false and isBloodOxygenRunning true arm the fallback;
            // its onFinish acts only in that state.
            didGetBloodOxygen = false;
            isBloodOxygenRunning = true;
            isBusyScanningBloodOxygen = true;

            charac.setValue(BleSDK.StartDeviceMeasurementWithType(3, true));
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothGatt.writeCharacteristic(charac);

            charac.setValue(BleSDK.GetBloodOxygen(1));

        } catch (Exception e) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Request value (2) error.", e.toString());

            Intent errorIntent = new Intent("ble_bg_broadcasthealthstatvalue_error");
            sendBroadcast(errorIntent);
        }
    }


    /**
     * Second step, called from ExtractHeartRateData. It sets the fallback state for the 165 s
     * timer before starting the measurement.
     */
    public void writeCharacteristic_Bloodpressure()
    {
        try {
            if (mBluetoothGatt == null) {
                ShowToast("Bluetooth is not connected to the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not connected to the device.", null);
                return;
            }

            if (sensorService == null) {
                ShowToast("Bluetooth is not paired properly with the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth service not found.", null);
                return;
            }

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Requesting value (3) from device", null);
            BluetoothGattCharacteristic charac = sensorService.getCharacteristic(DATA_Characteristic);

            if (charac == null) {
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic not found for value (3).", null);
                return;
            }

            Intent bloodPressureStartScanIntent = new Intent("bloodpressure_startscan");
            sendBroadcast(bloodPressureStartScanIntent);

            typeOfSensorDataRequested = "bloodpressure";
            // The busy flag set for this step is the HRV one; no separate blood pressure busy flag
            // exists.
            isBusyScanningHRV = true;
            isBloodPressureRunning = true;
            didGetBloodPressure = false;

            charac.setValue(BleSDK.StartDeviceMeasurementWithType(1,true));
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothGatt.writeCharacteristic(charac);

            charac.setValue(BleSDK.GetHRVDataWithMode(0));
        }
        catch (Exception e)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Request value (3) error.", e.toString());

            Intent errorIntent = new Intent("ble_bg_broadcasthealthstatvalue_error");
            sendBroadcast(errorIntent);
        }
    }


    /**
     * Fourth step. It clears didGetTemp, which tracks the frame, and didGetTemperature, which the
     * fallback checks, then starts the device's real-time stream with RealTimeStep. The
     * temperature frame is taken from that stream.
     */
    public void writeCharacteristic_Temperature()
    {
        try {
            if (mBluetoothGatt == null) {
                ShowToast("Bluetooth is not connected to the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not connected to the device.", null);
                return;
            }

            if (sensorService == null) {
                ShowToast("Bluetooth is not paired properly with the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth service not found.", null);
                return;
            }

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Requesting value (3) from device", null);
            BluetoothGattCharacteristic charac = sensorService.getCharacteristic(DATA_Characteristic);

            if (charac == null) {
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic not found for value (3).", null);
                return;
            }

            Intent temperatureStartScanIntent = new Intent("temperature_startscan");
            sendBroadcast(temperatureStartScanIntent);

            // Setting the type before the write means the first frame of the stream is already
            // routed to the temperature branch.
            typeOfSensorDataRequested = "temp";
            didGetTemperature = false;
            isTemperatureRunning = true;
            didGetTemp = false;
            isBusyGettingTemperature = true;

            // The stream keeps sending until the temperature branch writes stopGo, which it does
            // once it has the frame.
            charac.setValue(BleSDK.RealTimeStep(true,true));
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothGatt.writeCharacteristic(charac);

        } catch (Exception e) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Request value (3) error.", e.toString());

            Intent errorIntent = new Intent("ble_bg_broadcasthealthstatvalue_error");
            sendBroadcast(errorIntent);
        }
    }



    // Requests the battery level from the device
    public void readCharacteristic_Battery()
    {
        try {
            if (mBluetoothGatt == null) {
                ShowToast("Bluetooth is not connected to the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not connected to the device.", null);
                return;
            }

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Requesting value (4) from device", null);
            BluetoothGattCharacteristic charac = sensorService.getCharacteristic(DATA_Characteristic);

            if (charac == null) {
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic not found for value (3).", null);
                return;
            }

            // Its reply ends the cycle in ExtractBatteryData, which posts the collected readings
            // and rearms the loop.
            typeOfSensorDataRequested = "battery";
            isBusyGettingBatteryLevel = true;
            charac.setValue(BleSDK.GetDeviceBatteryLevel());
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothGatt.writeCharacteristic(charac);
        }
        catch (Exception e)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Request value (4) error.", e.toString());

        }
    }

    /**
     * Requests total activity data with mode 0 on the same data characteristic; no
     * connection-state flags are touched.
     */
    public void readCharacteristic_Steps()
    {
        try {
            if (mBluetoothGatt == null) {
                ShowToast("Bluetooth is not connected to the device.");
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Bluetooth is not connected to the device.", null);
                return;
            }

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Requesting value (4) from device", null);
            BluetoothGattCharacteristic charac = sensorService.getCharacteristic(DATA_Characteristic);

            if (charac == null) {
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Characteristic not found for value (3).", null);
                return;
            }

            // The "steps" type has no branch in onCharacteristicChanged, so its replies are not
            // processed there.
            typeOfSensorDataRequested = "steps";
            isBusyScanningSteps = true;
            charac.setValue(BleSDK.GetTotalActivityDataWithMode(0));
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothGatt.writeCharacteristic(charac);
        }
        catch (Exception e)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Request value (4) error.", e.toString());

        }
    }

    /**
     * Records one heart rate in up to three places: a broadcast for the UI with the local capture
     * time, the encrypted server item through UpdateDataItemHolderObject with the UTC time, and,
     * for positive values only, dataItemForUIUpdate. Zero or less is stored as "---", which marks
     * the whole cycle as having no heart rate. It then starts the blood pressure step, which fixes
     * the order of the cycle.
     */
    public void ExtractHeartRateData(String heartRate) {

        Intent bg_service_broadcasthealthstatevalue = new Intent("ble_bg_broadcasthealthstatvalue");

        // Server timestamps are UTC in yyyy/MM/dd HH:mm:ss, and the broadcast shows the same
        // instant converted to local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String dateAsString = dateFormat.format(date);

        // Every caller passes a decimal string, so parseInt succeeds, and "0" is the no-reading
        // signal.
        int value = Integer.parseInt(heartRate);

        if (value <= 0) {
            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(date,"dd MMM yyyy  HH:mm:ss"));
            bg_service_broadcasthealthstatevalue.putExtra("type", "heartrate");
            bg_service_broadcasthealthstatevalue.putExtra("heartrate", "---");

            // Store data in the object instead to later send to server
            UpdateDataItemHolderObject("heartrate", "---", dateAsString);

        } else {

            bg_service_broadcasthealthstatevalue.putExtra("capturedondate",DateUtils.ConvertUtcDateToLocalDate(date,"dd MMM yyyy  HH:mm:ss"));
            bg_service_broadcasthealthstatevalue.putExtra("type", "heartrate");
            bg_service_broadcasthealthstatevalue.putExtra("heartrate", Integer.toString(value));

            // Store data in the object instead to later send to server
            UpdateDataItemHolderObject("heartrate", Integer.toString(value), dateAsString);

            APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
            details.setCapturedOn("Captured On: "+ DateUtils.ConvertUtcDateToLocalDate(date,"dd MMM yyyy  HH:mm:ss"));
            details.setValue(Integer.toString(value));
            details.setType("heartrate");
            details.setHasReading("true");
            dataItemForUIUpdate.setHeartrateDetails(details);
        }

        sendBroadcast(bg_service_broadcasthealthstatevalue);

        // The cycle moves on to blood pressure even without a heart rate;
        // UpdateDataItemHolderObject then flags every later reading of the cycle as having none.
        writeCharacteristic_Bloodpressure();
    }

    /**
     * Records the pair as "diastolic/systolic" in the same places as the other readings; either
     * value at zero or less yields "---". It then clears the running flags, so the fallback timer
     * becomes a no-op, but leaves the next request to its caller.
     */
    public void ExtractBloodPressureData(String diastolic, String systolic) {

        Intent bg_service_broadcasthealthstatevalue = new Intent("ble_bg_broadcasthealthstatvalue");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String dateAsString = dateFormat.format(date);


        int diastolicValue = Integer.parseInt(diastolic);
        int systolicValue = Integer.parseInt(systolic);

        // The fallback timer passes "0" for both values, which lands here.
        if (diastolicValue <= 0 || systolicValue <= 0) {
            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(date,"dd MMM yyyy  HH:mm:ss"));
            bg_service_broadcasthealthstatevalue.putExtra("type", "bloodpressure");
            bg_service_broadcasthealthstatevalue.putExtra("bloodpressure", "---");

            // Store data in the object instead to later send to server
            UpdateDataItemHolderObject("bloodpressure", "---", dateAsString);

        } else {


            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(date,"dd MMM yyyy  HH:mm:ss"));
            bg_service_broadcasthealthstatevalue.putExtra("type", "bloodpressure");
            bg_service_broadcasthealthstatevalue.putExtra("bloodpressure", Integer.toString(diastolicValue) + "/" + Integer.toString(systolicValue));

            // Store data in the object instead to later send to server
            UpdateDataItemHolderObject("bloodpressure", Integer.toString(diastolicValue) + "/" + Integer.toString(systolicValue), dateAsString);

            APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
            details.setCapturedOn("Captured On: "+DateUtils.ConvertUtcDateToLocalDate(date,"dd MMM yyyy  HH:mm:ss"));
            details.setValue(diastolicValue + "/" + systolicValue);
            details.setType("bloodpressure");
            details.setHasReading("true");
            dataItemForUIUpdate.setBloodPressureDetails(details);

        }

        // Must run on both paths, so that the 165 s timer does nothing once a result, or "---",
        // has been recorded.
        didGetBloodPressure = true;
        isBloodPressureRunning = false;
        hasStartedBloodPressureTimer = false;

        sendBroadcast(bg_service_broadcasthealthstatevalue);
    }

    /**
     * Records blood oxygen in the same way as the other readings; unlike blood pressure, it starts
     * the next step itself by requesting temperature.
     */
    public void ExtractBloodOxygenData(String value) {

        Intent bg_service_broadcasthealthstatevalue = new Intent("ble_bg_broadcasthealthstatvalue");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String dateAsString = dateFormat.format(date);

        int bloodOxygenValue = Integer.parseInt(value);

        if (bloodOxygenValue <= 0) {
            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(date,"dd MMM yyyy  HH:mm:ss"));
            bg_service_broadcasthealthstatevalue.putExtra("type", "bloodoxygen");
            bg_service_broadcasthealthstatevalue.putExtra("bloodoxygen", "---");

            // Store data in the object instead to later send to server
            UpdateDataItemHolderObject("bloodoxygen", "---", dateAsString);

        } else {


            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(date,"dd MMM yyyy  HH:mm:ss"));
            bg_service_broadcasthealthstatevalue.putExtra("type", "bloodoxygen");
            bg_service_broadcasthealthstatevalue.putExtra("bloodoxygen", Integer.toString(bloodOxygenValue));

            // Store data in the object instead to later send to server
            UpdateDataItemHolderObject("bloodoxygen", Integer.toString(bloodOxygenValue), dateAsString);

            APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
            details.setCapturedOn("Captured On: "+DateUtils.ConvertUtcDateToLocalDate(date,"dd MMM yyyy  HH:mm:ss"));
            details.setValue(Integer.toString(bloodOxygenValue));
            details.setType("bloodoxygen");
            details.setHasReading("true");
            dataItemForUIUpdate.setBloodOxygenDetails(details);

        }

        sendBroadcast(bg_service_broadcasthealthstatevalue);

        // Cleared after the broadcast but before the temperature request. That order is what lets
        // the timer started afterwards in onCharacteristicChanged finish without effect.
        didGetBloodOxygen = true;
        isBloodOxygenRunning = false;
        hasStartedBloodOxygenTimer = false;

        // The fallback timer's call also passes through here, so temperature follows blood oxygen
        // whether or not a value arrived.
        writeCharacteristic_Temperature();
    }


    /**
     * Takes the map from ResolveUtil.getActivityData, reads dicData's TempData and records it like
     * the other readings. A null map, which comes from the timer path, becomes "0" and therefore
     * "---". A comma decimal separator is turned into a dot before parsing, so "36,5" becomes
     * "36.5". It ends by requesting the battery level.
     */
    public void ExtractTemperatureData(Map<String, Object> mapTempData)
    {
        Intent bg_service_broadcasthealthstatevalue = new Intent("ble_bg_broadcasthealthstatvalue");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String dateAsString = dateFormat.format(date);

        String stringTemp = "0";
        if(mapTempData != null)
        {
            HashMap<String, Object> dicData = (HashMap) mapTempData.get("dicData");
            // Expects dicData to be a map holding a TempData string. A missing key leaves
            // stringTemp null, the replace below then throws to the caller, and
            // onCharacteristicChanged's catch rearms the loop.
            stringTemp = (String) dicData.get("TempData");
        }

        stringTemp = stringTemp.replace(",",".");

        Float value = Float.parseFloat(stringTemp);
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);


        Date convertedDate = null;
        // Formats and re-parses the UTC string, which gives the current instant truncated to whole
        // seconds for the local-time display.
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            convertedDate = sdf.parse(dateAsString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        bg_service_broadcasthealthstatevalue.putExtra("capturedondate",DateUtils.ConvertUtcDateToLocalDate(convertedDate,"dd MMM yyyy  HH:mm:ss"));

        // The Float is unboxed for the comparison, so "0.0" and negative values both count as no
        // reading.
        if (value <= 0) {
            bg_service_broadcasthealthstatevalue.putExtra("type", "temperature_body");
            bg_service_broadcasthealthstatevalue.putExtra("temperature_body", "---");

            // Store data in the object instead to later send to server
            UpdateDataItemHolderObject("temperature_body", "---", dateAsString);

        } else
            {
            bg_service_broadcasthealthstatevalue.putExtra("type", "temperature_body");
            bg_service_broadcasthealthstatevalue.putExtra("temperature_body", stringTemp);

            // Store data in the object instead to later send to server
            UpdateDataItemHolderObject("temperature_body", stringTemp, dateAsString);

            APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
            details.setCapturedOn("Captured On: " + DateUtils.ConvertUtcDateToLocalDate(convertedDate,"dd MMM yyyy  HH:mm:ss"));
            details.setValue(stringTemp);
            details.setType("temp");
            details.setHasReading("true");
            dataItemForUIUpdate.setTemperatureBodyDetails(details);
        }




        isTemperatureRunning = false;
        didGetTemperature = true;
        hasStartedTemperatureTimer = false;
        sendBroadcast(bg_service_broadcasthealthstatevalue);

        // Last measurement step: the battery reply then closes the cycle in ExtractBatteryData.
        readCharacteristic_Battery();
    }


    /**
     * Ends a cycle. It reports the battery level, stamps the device's last-seen time, posts the
     * cycle's readings, tells the UI scanning has finished and rearms the loop for the next
     * interval.
     */
    public void ExtractBatteryData(String batterylevel) {

        // Cleared first, so stray notifications after the battery reply fall through every branch
        // of onCharacteristicChanged until the next request.
        typeOfSensorDataRequested = null;

        Intent bg_service_broadcasthealthstatevalue = new Intent("ble_bg_broadcasthealthstatvalue");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String dateAsString = dateFormat.format(date);

        lastBatteryLevelStatus = batterylevel;

        bg_service_broadcasthealthstatevalue.putExtra("type", "battery");
        bg_service_broadcasthealthstatevalue.putExtra("batterylevel", lastBatteryLevelStatus);
        dataItemForUIUpdate.setBatteryLevel(lastBatteryLevelStatus);

        sendBroadcast(bg_service_broadcasthealthstatevalue);

        // Stores the last-seen time as a UTC string in the connect settings.
        settingsHelper.useDeviceConnectSettings.UpdateDeviceConnectLastSeenDateValue(dateAsString);


        // lastBatteryLevelStatus was set above, so this post already includes the new level.
        PostDataItemsToServer();

        // Send message back to Main Activity to rescan device
        Intent finishedScanningIntent = new Intent("ble_finished_scanning");
        sendBroadcast(finishedScanningIntent);

        shouldRun = true;
        // Starting the next cycle here means the next heart rate step begins one scan interval
        // after the battery reply, not one interval after the previous start.
        startMonitorRunnableHandler();
    }


    /**
     * Compares dotted version strings numerically, segment by segment, and returns 1, -1 or 0. For
     * example "1.10" vs "1.9" gives 1 because 10 > 9, and "1.2" vs "1.2.0" gives -1 because equal
     * leading segments fall back to the segment count. A non-numeric or empty segment throws
     * NumberFormatException.
     */
    public static int compare(String v1, String v2) {
        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");

        int i = 0;

        int v1Length = vals1.length;
        int v2Length = vals2.length;

        // compare segment by segment as numbers
        for (String segment : vals1) {
            // The countdown guards short-circuit before vals2[i] is read, so a longer v1 never
            // indexes past the end of vals2.
            if (v1Length > 0 && v2Length> 0 && Integer.parseInt(segment) > Integer.parseInt(vals2[i])) {
                return 1;
            }
            else if (v1Length > 0 && v2Length> 0 && Integer.parseInt(segment) < Integer.parseInt(vals2[i])) {
                return -1;
            }
            v1Length--;
            v2Length--;
            i++;
        }

        // Reached only when every shared segment was equal.
        if(vals1.length > vals2.length) {
            return 1;
        } else if (vals1.length < vals2.length) {
            return -1;
        }

        return 0;
    }

    /**
     * Processes a notification by request type after stamping the last-seen time. Its measurement
     * branches treat a record whose device timestamp equals the one already shown as no new
     * reading. Each then either requests the next step or repeats its own request when the device
     * returned no records. The version branch runs once per service instance and tells the UI
     * whether the bundled firmware is newer than the device's.
     */
    private void ExtractData(BluetoothGattCharacteristic c)
    {
        try
        {
            if (dataItem == null)
            {
                dataItemForUIUpdate = new APIHitUserHealthReadingPostAction_DataItem();
            }


            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Extracting data...", null);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateAsString = dateFormat.format(new Date());

            settingsHelper.useDeviceConnectSettings.UpdateDeviceConnectLastSeenDateValue(dateAsString);

            byte[] cData = c.getValue();

            // Only notifications from the notify characteristic are parsed; any other
            // characteristic only updates the last-seen time.
            if (NOTIFY_Characteristic.equals(c.getUuid()))
            {

                Intent bg_service_broadcasthealthstatevalue = new Intent("ble_bg_broadcasthealthstatvalue");

                if(typeOfSensorDataRequested == "bloodoxygen")
                {
                    String parseDateCheckString = "";

                    if(dataItemForUIUpdate.BloodOxygenDetails != null)
                    {
                        if(dataItemForUIUpdate.BloodOxygenDetails.getCapturedOn() != null && !dataItemForUIUpdate.BloodOxygenDetails.getCapturedOn().equals(""))
                        {
                            // Check if captured on date is not same as current date incoming
                            String[] parseDate = dataItemForUIUpdate.BloodOxygenDetails.CapturedOn.split(":", 2);
                            if(parseDate.length > 0)
                            {
                                String datetimePresent = parseDate[1];

                                try
                                {
                                    SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    Date dateCaptured = sdf.parse(datetimePresent);
                                    parseDateCheckString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(dateCaptured);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // ResolveUtil returns a map whose dicData entry is a list of records, and only
                    // the first record is used.
                    Map<String, Object> mapBloodOxygenData = ResolveUtil.getBloodoxygen(cData);
                    ArrayList<HashMap<String, Object>> bloodOxygenItemList = (ArrayList<HashMap<String, Object>>) mapBloodOxygenData.get("dicData");
                    if(bloodOxygenItemList.size() > 0)
                    {
                        HashMap<String, Object> bloodOxygenData = bloodOxygenItemList.get(0);
                        String bloodOxygenValue = (String) bloodOxygenData.get("Blood_oxygen");
                        String capturedDate = (String) bloodOxygenData.get("date");

                        // Device dates use dots, and turning them into slashes lets the yyyy/MM/dd
                        // HH:mm:ss pattern parse them.
                        capturedDate = capturedDate.replace(".","/");

                        Date convertedDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(capturedDate);
                        String convertedDateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(convertedDate);

                        int value = Integer.parseInt(bloodOxygenValue);
                        // A negative value, or a timestamp equal to the one already shown, is
                        // treated as no new reading and recorded as "---".
                        if (value < 0 || convertedDateString.equals(parseDateCheckString))
                        {
                            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(convertedDate,"dd MMM yyyy  HH:mm:ss"));
                            bg_service_broadcasthealthstatevalue.putExtra("type", "bloodoxygen");
                            bg_service_broadcasthealthstatevalue.putExtra("bloodoxygen", "---");

                            // Store data in the object instead to later send to server
                            UpdateDataItemHolderObject("bloodoxygen", "---", dateAsString);

                        } else {


                            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(convertedDate,"dd MMM yyyy  HH:mm:ss"));
                            bg_service_broadcasthealthstatevalue.putExtra("type", "bloodoxygen");
                            bg_service_broadcasthealthstatevalue.putExtra("bloodoxygen", Integer.toString(value));

                            // Store data in the object instead to later send to server
                            UpdateDataItemHolderObject("bloodoxygen", Integer.toString(value), dateAsString);

                            APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
                            details.setCapturedOn("Captured On: "+convertedDateString);
                            details.setValue(Integer.toString(value));
                            details.setValue(Integer.toString(value));
                            details.setType("bloodoxygen");
                            details.setHasReading("true");
                            dataItemForUIUpdate.setBloodOxygenDetails(details);

                        }

                        sendBroadcast(bg_service_broadcasthealthstatevalue);

                        writeCharacteristic_Temperature();
                    }
                    else
                        {
                        // No records yet, so the same request is sent again and this branch runs
                        // once more on its reply.
                        writeCharacteristic_BloodOxygen();
                    }
                }
                else if(typeOfSensorDataRequested == "bloodpressure")
                {
                    String parseDateCheckString = "";

                    if(dataItemForUIUpdate.BloodPressureDetails != null)
                    {
                        if(dataItemForUIUpdate.BloodPressureDetails.getCapturedOn() != null && !dataItemForUIUpdate.BloodPressureDetails.getCapturedOn().equals(""))
                        {
                            String[] parseDate = dataItemForUIUpdate.BloodPressureDetails.CapturedOn.split(":", 2);
                            if(parseDate.length > 0)
                            {
                                String datetimePresent = parseDate[1];

                                try
                                {
                                    SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    Date dateCaptured = sdf.parse(datetimePresent);
                                    parseDateCheckString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(dateCaptured);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Blood pressure records come from the HRV test parser, with highBP and lowBP
                    // fields, and are shown high first.
                    Map<String, Object> mapBloodPressureData = ResolveUtil.getHrvTestData(cData);
                    ArrayList<HashMap<String, Object>> bloodPressureItemList = (ArrayList<HashMap<String, Object>>) mapBloodPressureData.get("dicData");
                    if(bloodPressureItemList.size() > 0)
                    {
                        HashMap<String, Object> bloodPressureData = bloodPressureItemList.get(0);
                        String highBPValue = (String) bloodPressureData.get("highBP");
                        String lowBPValue = (String) bloodPressureData.get("lowBP");
                        String rawCapturedDate = (String) bloodPressureData.get("date");

                        String capturedDate = rawCapturedDate.replace(".","/");

                        Date convertedDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(capturedDate);
                        String convertedDateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(convertedDate);


                        int highBPValue_value = Integer.parseInt(highBPValue);
                        // Besides negative and repeated readings, a record whose raw date equals
                        // the fixed placeholder literal also counts as no reading.
                        if (highBPValue_value < 0 || convertedDateString.equals(parseDateCheckString) || rawCapturedDate.equals("2000.00.00 00:00:00"))
                        {
                            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(convertedDate,"dd MMM yyyy  HH:mm:ss"));
                            bg_service_broadcasthealthstatevalue.putExtra("type", "bloodpressure");
                            bg_service_broadcasthealthstatevalue.putExtra("bloodpressure", "---");

                            // Store data in the object instead to later send to server
                            UpdateDataItemHolderObject("bloodpressure", "---", dateAsString);

                        } else {

                            // lowBP is parsed only on this path, after the no-reading checks on
                            // highBP.
                            int lowBPValue_value = Integer.parseInt(lowBPValue);

                            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(convertedDate,"dd MMM yyyy  HH:mm:ss"));
                            bg_service_broadcasthealthstatevalue.putExtra("type", "bloodpressure");
                            bg_service_broadcasthealthstatevalue.putExtra("bloodpressure", Integer.toString(highBPValue_value) + "/" + Integer.toString(lowBPValue_value));

                            // Store data in the object instead to later send to server
                            UpdateDataItemHolderObject("bloodpressure", Integer.toString(highBPValue_value) + "/" + Integer.toString(lowBPValue_value), dateAsString);

                            APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
                            details.setCapturedOn("Captured On: "+convertedDateString);
                            details.setValue(highBPValue_value + "/" + lowBPValue_value);
                            details.setType("bloodpressure");
                            details.setHasReading("true");
                            dataItemForUIUpdate.setBloodPressureDetails(details);

                        }

                        sendBroadcast(bg_service_broadcasthealthstatevalue);

                        writeCharacteristic_BloodOxygen();
                    }
                    else
                    {
                        writeCharacteristic_Bloodpressure();
                    }
                }
                else if(typeOfSensorDataRequested == "heartrate")
                {

                    String parseDateCheckString = "";

                    if(dataItemForUIUpdate.HeartrateDetails != null)
                    {
                        if(dataItemForUIUpdate.HeartrateDetails.getCapturedOn() != null && !dataItemForUIUpdate.HeartrateDetails.getCapturedOn().equals(""))
                        {
                            String[] parseDate = dataItemForUIUpdate.HeartrateDetails.CapturedOn.split(":", 2);
                            if(parseDate.length > 0)
                            {
                                String datetimePresent = parseDate[1];

                                try
                                {
                                    SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    Date dateCaptured = sdf.parse(datetimePresent);
                                    parseDateCheckString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(dateCaptured);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }



                    Map<String, Object> mapHeartRateData = ResolveUtil.getHeartData(cData);
                    ArrayList<HashMap<String, Object>> heartRateItemList = (ArrayList<HashMap<String, Object>>) mapHeartRateData.get("dicData");
                    if(heartRateItemList.size() > 0)
                    {
                        HashMap<String, Object> heartRateData = heartRateItemList.get(0);
                        String heartRateValue = (String) heartRateData.get("arrayDynamicHR");
                        // arrayDynamicHR is a space-separated series, and only its first value is
                        // used, so "72 75 80" gives 72.
                        heartRateValue = heartRateValue.split(" ")[0];
                        String capturedDate = (String) heartRateData.get("date");

                        capturedDate = capturedDate.replace(".","/");

                        Date convertedDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(capturedDate);
                        String convertedDateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(convertedDate);


                        int value = Integer.parseInt(heartRateValue);

                        if (value < 0 || convertedDateString.equals(parseDateCheckString))
                        {
                            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(convertedDate,"dd MMM yyyy  HH:mm:ss"));
                            bg_service_broadcasthealthstatevalue.putExtra("type", "heartrate");
                            bg_service_broadcasthealthstatevalue.putExtra("heartrate", "---");

                            // Store data in the object instead to later send to server
                            UpdateDataItemHolderObject("heartrate", "---", dateAsString);

                        } else {


                            bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(convertedDate,"dd MMM yyyy  HH:mm:ss"));
                            bg_service_broadcasthealthstatevalue.putExtra("type", "heartrate");
                            bg_service_broadcasthealthstatevalue.putExtra("heartrate", Integer.toString(value));

                            // Store data in the object instead to later send to server
                            UpdateDataItemHolderObject("heartrate", Integer.toString(value), dateAsString);

                            APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
                            details.setCapturedOn("Captured On: "+convertedDateString);
                            details.setValue(Integer.toString(value));
                            details.setType("heartrate");
                            details.setHasReading("true");
                            dataItemForUIUpdate.setHeartrateDetails(details);

                        }

                        sendBroadcast(bg_service_broadcasthealthstatevalue);

                        writeCharacteristic_Bloodpressure();
                    }
                    else
                    {
                        writeCharacteristic_Heartrate();
                    }
                }
                else if(typeOfSensorDataRequested == "temp")
                {
                    // Stop getting data from device
                    c.setValue(BleSDK.stopGo());
                    c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    mBluetoothGatt.writeCharacteristic(c);

                    // Formatted without a time zone, so this label is in the phone's local time,
                    // unlike the UTC strings sent to the server.
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                    Date date2 = new Date();
                    String dateAsString2 = dateFormat2.format(date2);



                    Map<String, Object> mapTempData = ResolveUtil.getActivityData(cData);
                    HashMap<String, Object> dicData = (HashMap) mapTempData.get("dicData");
                    String stringTemp = (String) dicData.get("TempData");

                    stringTemp = stringTemp.replace(",",".");

                    Float value = Float.parseFloat(stringTemp);
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setMaximumFractionDigits(2);

                    bg_service_broadcasthealthstatevalue.putExtra("capturedondate", DateUtils.ConvertUtcDateToLocalDate(date2,"dd MMM yyyy  HH:mm:ss"));

                    if (value <= 0) {
                        bg_service_broadcasthealthstatevalue.putExtra("type", "temperature_body");
                        bg_service_broadcasthealthstatevalue.putExtra("temperature_body", "---");

                        // Store data in the object instead to later send to server
                        UpdateDataItemHolderObject("temperature_body", "---", dateAsString);

                    } else {
                        bg_service_broadcasthealthstatevalue.putExtra("type", "temperature_body");
                        bg_service_broadcasthealthstatevalue.putExtra("temperature_body", stringTemp);

                        // Store data in the object instead to later send to server
                        UpdateDataItemHolderObject("temperature_body", stringTemp, dateAsString);

                        APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
                        details.setCapturedOn("Captured On: "+dateAsString2);
                        details.setValue(stringTemp);
                        details.setType("temp");
                        details.setHasReading("true");
                        dataItemForUIUpdate.setTemperatureBodyDetails(details);
                    }

                    sendBroadcast(bg_service_broadcasthealthstatevalue);

                    readCharacteristic_Battery();
                }
                else if(typeOfSensorDataRequested == "battery")
                {
                    Map<String, Object> mapBatteryData = ResolveUtil.getDeviceBattery(cData);
                    HashMap<String, Object> dicData = (HashMap) mapBatteryData.get("dicData");
                    String batterylevel = (String) dicData.get("batteryLevel");
                    lastBatteryLevelStatus = batterylevel;

                    bg_service_broadcasthealthstatevalue.putExtra("type", "battery");
                    bg_service_broadcasthealthstatevalue.putExtra("batterylevel", lastBatteryLevelStatus);
                    dataItemForUIUpdate.setBatteryLevel(lastBatteryLevelStatus);

                    sendBroadcast(bg_service_broadcasthealthstatevalue);

                    PostDataItemsToServer();

                    // Send message back to Main Activity to rescan device
                    Intent finishedScanningIntent = new Intent("ble_finished_scanning");
                    sendBroadcast(finishedScanningIntent);

                    // Rearms only when no cycle is already pending.
                    if(bleHandler == null) {
                        // Restart the loop
                        startMonitorRunnableHandler();
                    }
                }
                else if(typeOfSensorDataRequested == "version")
                {

                    // sDeviceVersion is set once, so the second reply to the doubled version
                    // request, and every later cycle, skip the firmware check.
                    if(sDeviceVersion == null) {
                        Intent checkFirmwareIntent = new Intent("ble_check_firmware");

                        Map<String, Object> mapVersionData = ResolveUtil.getDeviceVersion(cData);
                        HashMap<String, Object> dicData = (HashMap) mapVersionData.get("dicData");
                        sDeviceVersion = (String) dicData.get("deviceVersion");

                        // Lists the file names in the firmware assets folder; each name is
                        // expected to be a version string with a .zip suffix.
                        String[] list = getAssets().list("firmware");

                        List<String> listOfRegistered = new ArrayList<String>();
                        for (String x : list)
                        {
                            listOfRegistered.add(x.replace(".zip", ""));
                        }

                        // Keeps the highest version: 1.2, 1.10 and 1.9 give 1.10. With no assets
                        // lastItem stays empty, and compare then throws on the empty segment,
                        // which the outer catch logs.
                        String lastItem = "";
                        Iterator<String> iterator = listOfRegistered.iterator();

                        // find the newest firmware version in the assets
                        while (iterator.hasNext()) {
                            String setVersion = iterator.next();
                            if(lastItem.equals("") || compare(lastItem, setVersion) == -1) {
                                lastItem = setVersion;
                            }
                        }

                        // Equal and newer device firmware both count as latest; only an older
                        // device version reports isLatest false.
                        int result_compare = compare(sDeviceVersion, lastItem);
                        if(result_compare == 1) {
                            // device version is above firmware
                            checkFirmwareIntent.putExtra("isLatest", true);
                            sendBroadcast(checkFirmwareIntent);
                            return;
                        } else if(result_compare == -1) {
                            // device version is below firmware
                            checkFirmwareIntent.putExtra("isLatest", false);
                            sendBroadcast(checkFirmwareIntent);
                            return;
                        } else {
                            // device version is same as firmware
                            checkFirmwareIntent.putExtra("isLatest", true);
                            sendBroadcast(checkFirmwareIntent);
                            return;
                        }
                    }
                }
            }

            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Data extracted!", null);
        }
        catch (Exception e)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to extract data.", e.toString());
        }
    }

    private boolean hasStartedBloodPressureTimer = false;
    boolean didGetBloodPressure = false;
    boolean isBloodPressureRunning = false;
    /**
     * 165 s fallback whose ticks every 300 ms do nothing. If blood pressure is still running
     * without a result, it records zeros, which show as "---", and moves on to blood oxygen.
     */
    CountDownTimer waitTimerBloodPressure = new CountDownTimer(165000, 300) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish()
        {
            // Both checks guard against acting after a real result, a disconnect or a restarted
            // measurement has already settled the step.
            if(isBloodPressureRunning) {
                if(!didGetBloodPressure) {
                    ExtractBloodPressureData("0","0");

                    if (waitTimerBloodPressure != null) {
                        waitTimerBloodPressure.cancel();
                    }
                    writeCharacteristic_BloodOxygen();
                }
            }
        }
    };


    private boolean hasStartedBloodOxygenTimer = false;
    boolean didGetBloodOxygen = false;
    boolean isBloodOxygenRunning = false;
    /**
     * 60 s fallback: if oxygen is still running without a result it records "0" as no reading, and
     * ExtractBloodOxygenData itself then requests temperature.
     */
    CountDownTimer waitTimerBloodOxygen = new CountDownTimer(60000, 300) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish()
        {
            if(isBloodOxygenRunning) {
                if(!didGetBloodOxygen) {
                    if (waitTimerBloodOxygen != null) {
                        waitTimerBloodOxygen.cancel();
                    }

                    ExtractBloodOxygenData("0");
                }
            }
        }
    };



    private boolean hasStartedTemperatureTimer = false;
    boolean didGetTemperature = false;
    boolean didGetTemp = false;
    boolean isTemperatureRunning = false;
    /**
     * 5 s fallback for the temperature frame: it records no reading and requests the battery
     * level.
     */
    CountDownTimer waitTimerTemperature = new CountDownTimer(5000, 300) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish()
        {
            if(isTemperatureRunning) {
                if(!didGetTemperature) {
                    if (waitTimerTemperature != null) {
                        waitTimerTemperature.cancel();
                    }

                    ExtractTemperatureData(null);
                    readCharacteristic_Battery();
                }
            }
        }
    };


    // Post Data to Api Server
    String heartRateHasReading = "true";
    /**
     * Counts cycles in a row that produced no heart rate entry at all; from the second one on, a
     * toast asks the user to wear the device.
     */
    private int notWearingDeviceCounter = 0;


    boolean hasHit = false;
    /**
     * Encrypted server payload for the current cycle; PostDataItemsToServer moves it into
     * listOfItems and starts a new one.
     */
    public APIHitUserHealthReadingPostAction_DataItem dataItem = new APIHitUserHealthReadingPostAction_DataItem();
    /**
     * Items waiting for one post; cleared after each send or after being stored for a later sync.
     */
    public ArrayList<APIHitUserHealthReadingPostAction_DataItem> listOfItems = new ArrayList<APIHitUserHealthReadingPostAction_DataItem>();

    /**
     * Bounds returned by the server for the temperature date checks, cached across calls so that
     * IsValidTemperatureReading can often answer without a request.
     */
    private Date beforeDateOfLatestTempDate = null;
    private Date afterDateOfLatestTempDate = null;

    /**
     * Builds an encrypted details entry for the given type and sets it on dataItem, replacing any
     * earlier entry of that type. The capture time, value, type and has-reading flag each pass
     * through Layer1EncryptWithChar. Unknown types and null values change nothing. capturedOn is
     * expected in UTC yyyy/MM/dd HH:mm:ss, as the Extract methods produce it. The heart rate entry
     * must be recorded first in a cycle, because the other entries copy its has-reading state
     * through heartRateHasReading.
     */
    public void UpdateDataItemHolderObject(String type, String value, String capturedOn)
    {
        if (dataItem == null)
        {
            dataItem = new APIHitUserHealthReadingPostAction_DataItem();
        }

        switch (type)
        {
            case "heartrate":
            {
                if (value != null)
                {
                    APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
                    details.setCapturedOn(encryptionUtils.Layer1EncryptWithChar(capturedOn));
                    details.setValue(encryptionUtils.Layer1EncryptWithChar(value));
                    details.setType(encryptionUtils.Layer1EncryptWithChar(type));

                    // Callers pass the literal "---" for a missing reading, and the reference
                    // comparison recognises that literal.
                    if(value == "---")
                    {
                        heartRateHasReading = "false";
                    } else {
                        heartRateHasReading = "true";
                    }

                    // A "---" heart rate is still stored as an entry, flagged false, so
                    // PostDataItemsToServer treats the cycle as having a heart rate entry and
                    // sends it.
                    details.setHasReading((value == "---")?encryptionUtils.Layer1EncryptWithChar("false"):encryptionUtils.Layer1EncryptWithChar("true"));
                    dataItem.setHeartrateDetails(details);
                }

                break;
            }
            case "bloodpressure":
            {
                if (value != null)
                {
                    APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
                    details.setCapturedOn(encryptionUtils.Layer1EncryptWithChar(capturedOn));
                    details.setValue(encryptionUtils.Layer1EncryptWithChar(value));
                    details.setType(encryptionUtils.Layer1EncryptWithChar(type));

                    // Without a heart rate reading the other readings are marked as having none
                    if(heartRateHasReading.equals("true")) {
                        details.setHasReading((value == "---")?encryptionUtils.Layer1EncryptWithChar("false"):encryptionUtils.Layer1EncryptWithChar("true"));
                    } else if(heartRateHasReading.equals("false"))  {
                        details.setHasReading(encryptionUtils.Layer1EncryptWithChar("false"));
                    }


                    dataItem.setBloodPressureDetails(details);
                }
                break;
            }
            case "temperature_body":
            {
                if (value != null)
                {
                    APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
                    details.setCapturedOn(encryptionUtils.Layer1EncryptWithChar(capturedOn));
                    details.setValue(encryptionUtils.Layer1EncryptWithChar(value));
                    details.setType(encryptionUtils.Layer1EncryptWithChar(type));

                    if(heartRateHasReading.equals("true")) {
                        details.setHasReading((value == "---")?encryptionUtils.Layer1EncryptWithChar("false"):encryptionUtils.Layer1EncryptWithChar("true"));
                    } else if(heartRateHasReading.equals("false"))  {
                        details.setHasReading(encryptionUtils.Layer1EncryptWithChar("false"));
                    }
                    dataItem.setTemperatureBodyDetails(details);
                }
                break;
            }
            case "bloodoxygen":
            {
                if (value != null)
                {
                    APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
                    details.setCapturedOn(encryptionUtils.Layer1EncryptWithChar(capturedOn));
                    details.setValue(encryptionUtils.Layer1EncryptWithChar(value));
                    details.setType(encryptionUtils.Layer1EncryptWithChar(type));

                    if(heartRateHasReading.equals("true")) {
                        details.setHasReading((value == "---")?encryptionUtils.Layer1EncryptWithChar("false"):encryptionUtils.Layer1EncryptWithChar("true"));
                    } else if(heartRateHasReading.equals("false"))  {
                        details.setHasReading(encryptionUtils.Layer1EncryptWithChar("false"));
                    }

                    dataItem.setBloodOxygenDetails(details);
                }
                break;
            }
        }
        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Updated object with extracted data...", null);
    }

    /**
     * Sends the cycle's readings or keeps them for later; a cycle with no heart rate entry is
     * discarded outright. Otherwise the item gets the activity state and battery level, joins
     * listOfItems, and a copy of the list goes into an action with the device address. With
     * location off or not permitted, the action is stored for sync. Otherwise it gets a position
     * and is sent when the server is reachable, or stored when it is not.
     */
    public void PostDataItemsToServer() {

        if (dataItem.getHeartrateDetails() == null) {
            notWearingDeviceCounter++;

            dataItem = new APIHitUserHealthReadingPostAction_DataItem();
            // The toast appears from the second discarded cycle in a row; any cycle with a heart
            // rate entry resets the count.
            if (notWearingDeviceCounter >= 2) {
                ShowToast("Please wear your device or adjust the device on your body.");
            }
            return;
        } else {
            notWearingDeviceCounter = 0;
        }

        // The activity state comes from app settings at send time, not from the time of the
        // measurement.
        dataItem.setTypeOfActivity(encryptionUtils.Layer1EncryptWithChar(settingsHelper.useAppSettings.GetUserActivityStateValue()));
        if (lastBatteryLevelStatus != null && !lastBatteryLevelStatus.equals("")) {
            dataItem.setBatteryLevel(encryptionUtils.Layer1EncryptWithChar(lastBatteryLevelStatus));
        }


        listOfItems.add(dataItem);
        dataItem = new APIHitUserHealthReadingPostAction_DataItem();


        // A shallow copy: the clear below does not empty the list inside the action, but the items
        // themselves are shared.
        ArrayList<APIHitUserHealthReadingPostAction_DataItem> clonedList = new ArrayList<APIHitUserHealthReadingPostAction_DataItem>(listOfItems.size());

        for (APIHitUserHealthReadingPostAction_DataItem details : listOfItems) {
            clonedList.add(details);
        }

        APIHitUserHealthReadingPostAction action = executeAPIHitUserHealthReadingPostAction.GenerateAction(encryptionUtils.Layer1EncryptWithChar(mDeviceAddressToConnectTo), clonedList, mContext);
        // The same permission test as onCreate; any one of the three permissions lets the position
        // and send path run.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED|| ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {

            if (!isLocationEnabled(this.getApplicationContext())) {
                ShowToast("Please turn on your phone's "+"location");
                // Stored without a position: latitude, longitude, selector and security values are
                // only set on the path below.
                executeAPIHitUserHealthReadingPostAction.syncDataManagers.StoreDataForSync(action,true,userKey,userKeyR);
                listOfItems.clear();
                return;
            } else {

                try {
                    gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    network_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) {
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to get device location.", e.toString());
                }


                // The GPS fix is preferred, then the network fix; with neither, 0.0 and 0.0 are
                // sent.
                if (gps_loc != null) {
                    final_loc = gps_loc;
                    latitude = final_loc.getLatitude();
                    longitude = final_loc.getLongitude();
                } else if (network_loc != null) {
                    final_loc = network_loc;
                    latitude = final_loc.getLatitude();
                    longitude = final_loc.getLongitude();
                } else {
                    latitude = 0.0;
                    longitude = 0.0;
                }

                action.setLatitude(encryptionUtils.Layer1EncryptWithChar(latitude.toString()));
                action.setLongitude(encryptionUtils.Layer1EncryptWithChar(longitude.toString()));
                action.setSelectorId(encryptionUtils.Layer1EncryptWithChar("netstar"));

                action.setSKA(new APISecurityValues_Authorized(mContext, encryptionUtils));
                // Sends when the server is reachable, and otherwise stores the finished action,
                // position included, for a later sync.
                if (networkHelper.NetstarHitsServerIsAvailable(mContext)) {
                    APIServices_Methods methods = HitsAPIServices.createService(APIServices_Methods.class, "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=", identityHelper.GetUserKey(), identityHelper.GetUserKeyR(), mContext);
                    executeAPIHitUserHealthReadingPostAction.Execute(action, methods, userKey, userKeyR, mContext);
                } else {
                    executeAPIHitUserHealthReadingPostAction.syncDataManagers.StoreDataForSync(action, true, userKey, userKeyR);
                    ShowToast("Data stored for sync later...");
                }

            }
        } else {
            ShowToast("Please turn on your phone's "+"location in settings");
            executeAPIHitUserHealthReadingPostAction.syncDataManagers.StoreDataForSync(action,true,userKey,userKeyR);
            listOfItems.clear();
            return;
        }


        // Reached after both sending and storing, so the same items are never queued twice.
        listOfItems.clear();

        Intent completedIntent = new Intent("ble_bg_broadcasthealthstatvalue_completed");
        sendBroadcast(completedIntent);

        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Posted data items to server", null);
    }

    /**
     * From KitKat on, it reads LOCATION_MODE, treats anything but off as enabled and a missing
     * setting as disabled. On older versions it checks that the allowed-providers list is not
     * empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                Logger.Log(context, Logger.LoggerTypes.d, "BeaconService", "OnActivity Created.", e.toString());
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else{
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Decides whether a temperature's device timestamp fits the server's record of the
     * neighbouring temperature dates. The window is the timestamp ± (scanTime + 3) minutes plus 50
     * seconds, so scanTime 2 gives ±5 min 50 s. Timestamps in the future, or 30 minutes or more
     * old, fall through to false. Bounds that are missing or stale are fetched synchronously, so
     * this blocks the calling thread on the network.
     */
    public boolean IsValidTemperatureReading(int scanTime, Date dateOfTemperature) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date currentDate = new Date();


        // Both window ends come from copies of dateOfTemperature, so the argument itself is not
        // changed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateOfTemperature);
        calendar.add(Calendar.MINUTE, -(scanTime+3));
        calendar.add(Calendar.SECOND, -50);
        Date windowStart = calendar.getTime();

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(dateOfTemperature);
        calendar2.add(Calendar.MINUTE, (scanTime+3));
        calendar2.add(Calendar.SECOND, 50);
        Date windowEnd = calendar2.getTime();

        //make sure the latest date is not in the future and not 30 mins or more before the current time
        if (dateOfTemperature.getTime() > currentDate.getTime() || Math.abs(currentDate.getTime() - dateOfTemperature.getTime()) >= TimeUnit.MINUTES.toMillis(30)) {

        } else if (currentDate.getTime() > windowEnd.getTime()) {
            // Once the window has closed, both bounds must lie inside it: the earlier one before
            // the timestamp and the later one after it.
            if (beforeDateOfLatestTempDate != null && afterDateOfLatestTempDate != null) {
                if (beforeDateOfLatestTempDate.getTime() >= windowStart.getTime() && beforeDateOfLatestTempDate.getTime() <= dateOfTemperature.getTime() &&
                        afterDateOfLatestTempDate.getTime() >= dateOfTemperature.getTime() && afterDateOfLatestTempDate.getTime() <= windowEnd.getTime()) {
                    return true;
                } else {
                    attemptGetBeforeAndAfterTemperatureDates(dateOfTemperature, dateFormat);

                    if (beforeDateOfLatestTempDate != null && afterDateOfLatestTempDate != null) {
                        return true;
                    }
                }
            } else {
                // With no cached pair, it fetches and then accepts the reading whatever the server
                // returns.
                attemptGetBeforeAndAfterTemperatureDates(dateOfTemperature, dateFormat);
                return true;
            }
        } else {
            // While the window is still open, only the earlier bound is required.
            if (beforeDateOfLatestTempDate != null) {
                if (beforeDateOfLatestTempDate.getTime() >= windowStart.getTime() && beforeDateOfLatestTempDate.getTime() <= dateOfTemperature.getTime()) {
                    return true;
                } else {
                    attemptGetBeforeAndAfterTemperatureDates(dateOfTemperature, dateFormat);
                    if (beforeDateOfLatestTempDate != null) {
                        return true;
                    }
                }
            } else {
                // Makes the same request as attemptGetBeforeAndAfterTemperatureDates, but here a
                // null date from the server clears the cached bound, while an empty string leaves
                // it as it was.
                if(settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue() != null && !settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().equals(""))
                {

                    APIGetBeforeAndAfterTemperatureDatesAction action = new APIGetBeforeAndAfterTemperatureDatesAction();
                    action.setDeviceMacAddress(encryptionUtils.Layer1EncryptWithChar(settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue()));
                    action.setLatestTemperatureDate(encryptionUtils.Layer1EncryptWithChar(dateFormat.format(dateOfTemperature)));

                    action.setSKA(new APISecurityValues_Authorized(mContext, encryptionUtils));

                    APIServices_Methods methods = HitsAPIServices.createService(APIServices_Methods.class, "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=", identityHelper.GetUserKey(), identityHelper.GetUserKeyR(), mContext);
                    Call<APIGetBeforeAndAfterTemperatureDatesResponse> call = methods.hardware_getBeforeAndAfterTemperatureDates(action);

                    try {
                        Response<APIGetBeforeAndAfterTemperatureDatesResponse> response = call.execute();
                        // Codes 200 through 300 count as success; 301 to 399 fall to the generic
                        // error branch.
                        if (response.code() >= 200 && response.code() <= 300) {
                            APIGetBeforeAndAfterTemperatureDatesResponse temperature = response.body();
                            // The status is compared with "success" ignoring case.
                            if (temperature.Response.Status.toLowerCase().equals("success")) {
                                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                                try {
                                    if (temperature.getBeforeDateOfLatestTempDate() != null) {
                                        if (!temperature.getBeforeDateOfLatestTempDate().equals("")) {
                                            beforeDateOfLatestTempDate = dateFormat.parse(temperature.getBeforeDateOfLatestTempDate());
                                        }
                                    } else {
                                        beforeDateOfLatestTempDate = null;
                                    }
                                    if (temperature.getAfterDateOfLatestTempDate() != null) {
                                        if (!temperature.getAfterDateOfLatestTempDate().equals("")) {
                                            afterDateOfLatestTempDate = dateFormat.parse(temperature.getAfterDateOfLatestTempDate());
                                        }
                                    } else {
                                        afterDateOfLatestTempDate = null;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(mContext, "Device was not found.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.code() >= 400) {
                            try {

                                System_MethodResponseGeneralDetailsObject errorObject = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());
                                if (errorObject == null) {
                                    Toast.makeText(mContext, "Something went wrong during processing, please try again later...", Toast.LENGTH_SHORT).show();
                                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong during processing, please try again later...", null);
                                } else {
                                    Toast.makeText(mContext, errorObject.Message, Toast.LENGTH_SHORT).show();
                                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errorObject.Message, null);
                                }

                            } catch (IOException e1) {
                                Toast.makeText(mContext, "Something went wrong during processing, please try again later...", Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong during processing, please try again later..." + " (Error)", e1.toString());
                            }
                        } else {
                            Toast.makeText(mContext, "Something went wrong during processing, please try again later...", Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong during processing, please try again later..." + " (Error)", null);
                        }
                    } catch (Exception t) {
                        t.printStackTrace();
                    }
                }
                if (beforeDateOfLatestTempDate != null) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Fetches the before and after dates for the given temperature date from the server,
     * synchronously. Each cached bound is updated only when the server returns a non-empty value,
     * so earlier bounds survive empty or null answers. Does nothing when no device MAC address is
     * stored. Errors are shown as toasts or logged.
     */
    public void attemptGetBeforeAndAfterTemperatureDates(Date dateOfTemperature, SimpleDateFormat dateFormat) {

        if(settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue() != null && !settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().equals(""))
        {
            APIGetBeforeAndAfterTemperatureDatesAction action = new APIGetBeforeAndAfterTemperatureDatesAction();
            action.setDeviceMacAddress(encryptionUtils.Layer1EncryptWithChar(settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue()));
            action.setLatestTemperatureDate(encryptionUtils.Layer1EncryptWithChar(dateFormat.format(dateOfTemperature)));

            action.setSKA(new APISecurityValues_Authorized(mContext, encryptionUtils));

            APIServices_Methods methods = HitsAPIServices.createService(APIServices_Methods.class, "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=", identityHelper.GetUserKey(), identityHelper.GetUserKeyR(), mContext);
            Call<APIGetBeforeAndAfterTemperatureDatesResponse> call = methods.hardware_getBeforeAndAfterTemperatureDates(action);

            try {
                Response<APIGetBeforeAndAfterTemperatureDatesResponse> response = call.execute();
                if (response.code() >= 200 && response.code() <= 300) {
                    APIGetBeforeAndAfterTemperatureDatesResponse temperature = response.body();
                    if (temperature.Response.Status.toLowerCase().equals("success")) {
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        try {
                            // Dates are parsed with the caller's format after it is switched to
                            // UTC, matching the UTC string sent in the request.
                            if (temperature.getBeforeDateOfLatestTempDate() != null && !temperature.getBeforeDateOfLatestTempDate().equals("")) {
                                beforeDateOfLatestTempDate = dateFormat.parse(temperature.getBeforeDateOfLatestTempDate());
                            }
                            if (temperature.getAfterDateOfLatestTempDate() != null && !temperature.getAfterDateOfLatestTempDate().equals("")) {
                                afterDateOfLatestTempDate = dateFormat.parse(temperature.getAfterDateOfLatestTempDate());
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext, "Device was not found.", Toast.LENGTH_SHORT).show();
                    }
                } else if (response.code() >= 400) {
                    try {

                        System_MethodResponseGeneralDetailsObject errorObject = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());
                        if (errorObject == null) {
                            Toast.makeText(mContext, "Something went wrong during processing, please try again later...", Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong during processing, please try again later...", null);
                        } else {
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errorObject.Message, null);
                        }

                    } catch (IOException e1) {
                        Toast.makeText(mContext, "Something went wrong during processing, please try again later...", Toast.LENGTH_SHORT).show();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong during processing, please try again later..." + " (Error)", e1.toString());
                    }
                } else {
                    Toast.makeText(mContext, "Something went wrong during processing, please try again later...", Toast.LENGTH_SHORT).show();
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong during processing, please try again later..." + " (Error)", null);
                }
            } catch (Exception t) {
                t.printStackTrace();
            }
        }

    }

}
