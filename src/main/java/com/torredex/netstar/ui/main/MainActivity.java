/*
 * Hosts the app's navigation-drawer screen and owns the lifetime of its background services.
 * onCreate builds the navigation controller and the shared helpers, then the inner manager classes
 * start the sync service and, when a device MAC address is stored, the beacon service. It also
 * registers six broadcast receivers that turn Bluetooth and location changes and app-internal
 * requests into starting or stopping the beacon and foreground services and posting the device's
 * online status. The managers share the activity's mIsBound flag and BeaconService's static
 * fields, and onDestroy undoes every registration and binding still held. A static receiver relays
 * outside actions to the activity's receivers by re-sending them with a _MAINACTIVITY suffix.
 */
package com.torredex.netstar.ui.main;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torredex.netstar.R;
import com.torredex.netstar.api.APIMethodsShared;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingPostAction_DataItem;
import com.torredex.netstar.api.RequestHeaders;
import com.torredex.netstar.extentions.framework.APIResponseNotSuccess;
import com.torredex.netstar.extentions.helpers.Helper;
import com.torredex.netstar.extentions.helpers.ImageHelper;
import com.torredex.netstar.extentions.helpers.ListViewHelper;
import com.torredex.netstar.extentions.helpers.NetworkHelper;
import com.torredex.netstar.extentions.helpers.NotificationHelper;
import com.torredex.netstar.extentions.helpers.PopupHelper;
import com.torredex.netstar.extentions.helpers.SettingsHelper;
import com.torredex.netstar.extentions.helpers.ValidationHelper;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.extentions.permissions.PermissionsManager;
import com.torredex.netstar.extentions.security.EncryptionUtils;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.services.Bluetooth.BeaconService;
import com.torredex.netstar.services.DataSync.SyncData;
import com.torredex.netstar.services.Foreground.MainActivity_ForegroundService;
import com.torredex.netstar.ui.account.AccountActivity;
import com.google.android.material.navigation.NavigationView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Tag passed to Logger by the nav-bar update and by the failed health-data receiver.
     */
    private final String TAG = "Main";
    /**
     * Looked up once in onCreate. Its view is later used to find the NavController from paths that
     * do not start in onCreate: the options menu and the firmware receiver. It must therefore be
     * set before those run.
     */
    private NavHostFragment navHostFragment;

    //Bindings
    public SharedPreferences sharedPreferences;

    /**
     * First header of the drawer. It is handed to MainActivity_User, which finds the avatar, name
     * and email views inside it.
     */
    private View mNavBarHeaderView;

    /**
     * Lists the seven top-level destinations. It is used both when wiring the action bar and in
     * onSupportNavigateUp, so on those destinations the toolbar shows the drawer toggle instead of
     * an up arrow.
     */
    private AppBarConfiguration mAppBarConfiguration;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Activity-scoped model whose custom model carries the previous fragment name. Both settings
     * entry points read that name so the settings destination is not pushed again while it is
     * already showing.
     */
    private MainActivity_SharedViewModel mainActivitySharedViewModel;

    //#region - Helpers
    public NotificationHelper notificationHelper;
    public ImageHelper imageHelper;
    public ListViewHelper listViewHelper;
    public PopupHelper popupHelper;
    public NetworkHelper networkHelper;
    public RequestHeaders apiRequestHeaders;
    public APIResponseNotSuccess apiResponseNotSuccess;
    public EncryptionUtils encryptionUtils;
    public SettingsHelper settingsHelper;
    public ValidationHelper validationHelper;
    public IdentityHelper identityHelper;
    public PermissionsManager permissionsManager;
    public MainActivity_SyncData mainActivitySyncData;
    public MainActivity_User mainActivityUser;

    /**
     * Must exist before anything can call StopBeaconService, because that method ends by calling
     * StopForegroundService on this field.
     */
    public MainActivity_ForegroundServiceManager mainActivityForegroundServiceManager;
    public MainActivity_BeaconBluetooth mainActivityBeaconBluetooth;
    public boolean activityflag_BluetoothEnableRequestIsShown = false;

    //#endregion

    public LocationManager locationManager;

    //Beacon service bind state
    boolean mIsBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect before the layout is
        // inflated.
        setTheme(R.style.MasterTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //#region - > Allow network calls on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //#endregion

        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_main_fragment);

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // setDrawerLayout lets the toolbar icon open the drawer on the listed top-level
        // destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_settings, R.id.nav_profile, R.id.nav_monitor, R.id.nav_scan, R.id.nav_user_activity_state, R.id.nav_home, R.id.nav_firmware_upgrade)
                .setDrawerLayout(drawer)
                .build();

        // Declared final because the two menu-item listeners below capture it.
        final NavController navController = Navigation.findNavController(this, R.id.nav_main_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        mNavBarHeaderView = navigationView.getHeaderView(0);
        // ViewModelProviders.of(this) scopes the model to this activity, so fragments that ask for
        // it through the activity get the same instance.
        mainActivitySharedViewModel = ViewModelProviders.of(this).get(MainActivity_SharedViewModel.class);
        // A fresh custom model is installed on every onCreate, so the previous fragment name
        // starts unset. "settingsfragment".equals(null) is false, so the first settings request is
        // allowed to navigate.
        mainActivitySharedViewModel.set_mainActivitySharedCustomModel(new MainActivity_SharedCustomModel());

        //Initiate Helpers
        this.apiRequestHeaders = new RequestHeaders();
        this.apiResponseNotSuccess = new APIResponseNotSuccess(this);
        this.imageHelper = new ImageHelper();
        this.listViewHelper = new ListViewHelper();
        this.networkHelper = new NetworkHelper();
        this.popupHelper = new PopupHelper(this);
        this.settingsHelper = new SettingsHelper(this);
        this.validationHelper = new ValidationHelper(this);
        this.notificationHelper = new NotificationHelper(this);
        // Kept so the location receiver can ask whether the GPS provider is enabled.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        identityHelper = new IdentityHelper(this);
        // Preferences come from identityHelper, so identityHelper has to be constructed first.
        sharedPreferences = identityHelper.EncryptedSharedPreferences(this);
        permissionsManager = new PermissionsManager(this, this);
        encryptionUtils = new EncryptionUtils(this);

        //Initiate custom services
        mainActivityForegroundServiceManager = new MainActivity_ForegroundServiceManager(this);
        mainActivityBeaconBluetooth = new MainActivity_BeaconBluetooth(this); //LoadsBluetoothManager.
        mainActivitySyncData = new MainActivity_SyncData(this);
        // Needs the drawer header view captured above to find its avatar and text views.
        mainActivityUser = new MainActivity_User(this, mNavBarHeaderView);

        //Create notification channels for push notifications
        notificationHelper.createNotificationChannel("netstar_channel_data", "Health Data", "", NotificationManager.IMPORTANCE_HIGH);

        //Load user details in nav bar.
        mainActivityUser.UpdateNavBarWithUserDetails();

        //Override menu button for settings
        navigationView.getMenu().findItem(R.id.nav_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Closing the drawer first keeps it from staying open over the destination being
                // opened.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawers();
                int id = menuItem.getItemId();
                if (id == R.id.nav_settings) {
                    // When no custom model is present, nothing happens. Otherwise navigation is
                    // skipped if settings was the previous fragment.
                    if (mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
                        //Check if model property is set.
                        if (!"settingsfragment".equals(mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue().get_prevFragmentName())) {

                            navController.navigate(R.id.nav_settings);
                        }
                    }

                }
                // Returning true consumes the click, so the default NavigationView handling
                // installed by setupWithNavController does not also navigate.
                return true;
            }
        });

        //Override menu button for firmware upgrade
        navigationView.getMenu().findItem(R.id.nav_firmware_upgrade).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawers();
                int id = menuItem.getItemId();
                if (id == R.id.nav_firmware_upgrade) {
                    // beaconService is null until the service connection reports in and again
                    // after it disconnects. The upgrade screen opens only when the service is
                    // bound and reports bleReady.
                    if (mainActivityBeaconBluetooth.beaconService != null && mainActivityBeaconBluetooth.beaconService.bleReady) {
                        navController.navigate(R.id.nav_firmware_upgrade);
                    } else{
                        // When no device is ready, a cancelable dialog is shown instead. Its Ok
                        // button only cancels it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("No Device Connected");
                        builder.setMessage("Please ensure that your device is connected");
                        builder.setCancelable(true);

                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    }
                }
                return true;
            }
        });
        // Receivers for app-internal actions are registered as not exported, so they only get
        // broadcasts sent from inside the app. Every receiver registered here is unregistered in
        // onDestroy.
        ContextCompat.registerReceiver(this, checkDeviceFirmware_BroadcastReceiver, new IntentFilter("ble_check_firmware"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Receives the close request that MainActivityForegroundServiceListener relays.
        ContextCompat.registerReceiver(this, closeapp_BroadcastReceiver, new IntentFilter("NETSTAR_STOPFOREGROUND_ACTION_MAINACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Bluetooth adapter state and location provider changes are system broadcasts. These two
        // receivers are registered with plain registerReceiver, without the not-exported flag.
        registerReceiver(bluetoothconnectionstatechanged_BroadcastReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        ContextCompat.registerReceiver(this, beaconstartforegroundservice_BroadcastReceiver, new IntentFilter("NETSTAR_BEACON_STARTFOREGROUNDSERVICE_ACTION_MAINACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, userhealthdatafailed_BroadcastReceiver, new IntentFilter("MAINACTIVITY_USERHEALTHDATA_FAILED_MAINACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        registerReceiver(locationconnectionstatechanged_BroadcastReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    //#region - Options Menu
    /**
     * Options Menu
     * @param menu - Options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * onOptionsItemSelected
     * @param item - MenuItem
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The options menu is closed before the selection is handled asynchronously.
        closeOptionsMenu();

        // Handle item selection
        AsyncTask.execute(new Runnable() {
            public void run() {
                switch (item.getItemId()) {
                    case R.id.action_profile:
                        //Navigate to profile
                        runOnUiThread(new Runnable() {
                            public void run() {
                                popupHelper.ShowLoader(null);
                                // The controller is found through the host fragment's view, so
                                // navHostFragment must have been set in onCreate.
                                NavController navController = Navigation.findNavController(navHostFragment.getView());
                                navController.navigate(R.id.nav_profile);
                            }
                        });
                        break;
                    case R.id.action_settings:
                        //Navigate to settings
                        if(mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue() != null) {
                            //Check if model property is set.
                            if (!"settingsfragment".equals(mainActivitySharedViewModel.get_mainActivitySharedCustomModel().getValue().get_prevFragmentName())) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        popupHelper.ShowLoader(null);
                                        NavController navController = Navigation.findNavController(navHostFragment.getView());
                                        navController.navigate(R.id.nav_settings);
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        // Returns as soon as the background task is queued, so the value does not reflect whether
        // navigation happened.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_main_fragment);
        // navigateUp returns true when the controller handled it, either by popping a destination
        // or by opening the drawer on a top-level destination. Otherwise the default up handling
        // runs.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }
    //#endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case  200: {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        //Permission Granted
                    } else {
                        //Permission Denied
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // The popup and the sync service are closed here, and the receivers and the service
        // bindings released. The beacon and foreground services keep running: they are stopped
        // by logout, by a close request, or by state changes.
        popupHelper.Close();
        // The sync service is stopped first. The beacon and foreground services are deliberately
        // left running here.
        mainActivitySyncData.StopSyncDataService();
        // Each receiver registered in onCreate must be unregistered here, because
        // unregisterReceiver throws for a receiver that is not registered.
        unregisterReceiver(checkDeviceFirmware_BroadcastReceiver);
        unregisterReceiver(closeapp_BroadcastReceiver);
        unregisterReceiver(bluetoothconnectionstatechanged_BroadcastReceiver);
        unregisterReceiver(beaconstartforegroundservice_BroadcastReceiver);
        unregisterReceiver(userhealthdatafailed_BroadcastReceiver);
        unregisterReceiver(locationconnectionstatechanged_BroadcastReceiver);
        // mIsBound guards the unbind, because unbinding a connection that is not bound throws. It
        // is cleared so a later StopBeaconService does not unbind again.
        if (mIsBound) {
            unbindService(mainActivityBeaconBluetooth.mServerConnBle);
            mIsBound = false;
        }
        // The foreground connection is unbound only while a service reference is held.
        // StopForegroundService nulls that reference after its own unbind, which avoids a second
        // unbind.
        if (mainActivityForegroundServiceManager.mainActivityForegroundService != null) {
            unbindService(mainActivityForegroundServiceManager.mServerConnMainActivityForegroundService);
        }
        super.onDestroy();
    }

    //#region - > User
    public class MainActivity_User {

        /**
         * Kept as the context for Glide loads and for the logout dialog.
         */
        private MainActivity mainActivity;
        private View mNavBarHeaderView;
        private ImageView imgNavUserAvatar;

        /**
         * MainActivity_User
         */
        public MainActivity_User(MainActivity activity, View mNavBarHeader) {
            this.mainActivity = activity;
            this.mNavBarHeaderView = mNavBarHeader;
        }

        /**
         * UpdateNavBarWithUserDetails
         */
        public void UpdateNavBarWithUserDetails() {

            // Stored in a field because setUserAvatar and setUserAvatarForGender load into it
            // later. This method must therefore run before either of them.
            imgNavUserAvatar = (ImageView) mNavBarHeaderView.findViewById(R.id.imgNavUserAvatar);
            TextView tvNavUserName = (TextView)mNavBarHeaderView.findViewById(R.id.tvNavUserName);
            TextView tvNavUserEmail = (TextView)mNavBarHeaderView.findViewById(R.id.tvNavUserEmail);

            String avatarPath = identityHelper.GetUserAvatar256();

            Logger.Log(getApplicationContext(), Logger.LoggerTypes.d, TAG, "UpdateNavBarWithUserDetails: " + avatarPath, null);

            setUserAvatarForGender(identityHelper.GetUserGender()); //Set the default avatar image if pulling the actual avatar image fails.
            // A null or empty path skips the network check entirely. Otherwise the checked URL is
            // the content site URL followed by the path.
            if(avatarPath != null && !avatarPath.equals("")) {
                new taskAvatarContentExistChecker().execute(Helper.getContentWebsiteUrl() + avatarPath); //This will update if the URL has been found (If not then the default set above stays in place)
            }

            // The full name is shown only when both name and surname are non-empty. If either is
            // empty, the fixed fallback text is shown instead.
            if(!identityHelper.GetUserName().equals("") && !identityHelper.GetUserSurname().equals("")) {
                tvNavUserName.setText(identityHelper.GetUserName() + " " + identityHelper.GetUserSurname());
            }
            else
            {
                tvNavUserName.setText("John Doe");
            }
            // An empty email is replaced by the fixed example address.
            if(!identityHelper.GetUserEmail().equals("")) {
                tvNavUserEmail.setText(identityHelper.GetUserEmail());
            }
            else
            {
                tvNavUserEmail.setText("email@example.com");
            }
        }

        /**
         * setUserAvatar
         */
        public void setUserAvatar(boolean urlFound, String url) {
            // Loads only when the background check succeeded and the URL is non-null. Otherwise
            // the gender default set earlier stays. If the later load fails, the placeholder and
            // error image are the white default, not the gender-specific image.
            if (urlFound && url != null) {
                Glide.with(this.mainActivity)
                        .load(url)
                        .apply(
                                new RequestOptions()
                                        .centerCrop()
                                        .circleCrop()
                                        .placeholder(R.drawable.profile_noavatar_256_white)
                                        .error(R.drawable.profile_noavatar_256_white)
                        )
                        .into(imgNavUserAvatar);
            }
        }

        /**
         * Matches the exact lowercase strings only. Calling equals on the literal means a null
         * gender falls through to the white default instead of throwing.
         */
        public void setUserAvatarForGender(String userGender) {
            if ("male".equals(userGender)) {
                Glide.with(this.mainActivity)
                        .load(R.drawable.profile_noavatar_256_male)
                        .apply(
                                new RequestOptions()
                                        .centerCrop()
                                        .circleCrop()
                        )
                        .into(imgNavUserAvatar);
            }
            else if ("female".equals(userGender)) {
                Glide.with(this.mainActivity)
                        .load(R.drawable.profile_noavatar_256_female)
                        .apply(
                                new RequestOptions()
                                        .centerCrop()
                                        .circleCrop()
                        )
                        .into(imgNavUserAvatar);
            }
            else { //user is other
                Glide.with(this.mainActivity)
                        .load(R.drawable.profile_noavatar_256_white)
                        .apply(
                                new RequestOptions()
                                        .centerCrop()
                                        .circleCrop()
                        )
                        .into(imgNavUserAvatar);
            }
        }

        /**
         * Logout
         */
        public void Logout() {

            // The try covers only building and showing the dialog. The sign-out work runs later on
            // a background thread, outside this catch.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.mainActivity);
                builder.setMessage("Are you sure you want to sign out?")
                        .setTitle("Logout")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The loader is shown on the UI thread before the background
                                // sign-out work starts.
                                mainActivity.popupHelper.ShowLoader(null);

                                AsyncTask.execute(new Runnable() {
                                    public void run() {

                                        //Unload heart rate data objects
                                        if(BeaconService.dataItemForUIUpdate.HeartrateDetails != null) {
                                            BeaconService.dataItemForUIUpdate.HeartrateDetails = null;
                                        }
                                        //Unload blood pressure data objects
                                        if(BeaconService.dataItemForUIUpdate.BloodPressureDetails != null) {
                                            BeaconService.dataItemForUIUpdate.BloodPressureDetails = null;
                                        }
                                        //Unload blood oxygen data objects
                                        if(BeaconService.dataItemForUIUpdate.BloodOxygenDetails != null) {
                                            BeaconService.dataItemForUIUpdate.BloodOxygenDetails = null;
                                        }
                                        //Unload temperature data objects
                                        if(BeaconService.dataItemForUIUpdate.TemperatureBodyDetails != null) {
                                            BeaconService.dataItemForUIUpdate.TemperatureBodyDetails = null;
                                        }
                                        //Unload battery level data objects
                                        if(BeaconService.dataItemForUIUpdate.BatteryLevel != null) {
                                            BeaconService.dataItemForUIUpdate.BatteryLevel = null;
                                        }

                                        // StopBeaconService also stops the foreground service and
                                        // resets the static busy flags. unbindService does not
                                        // trigger onServiceDisconnected, so the beaconService
                                        // reference is usually still set here, and
                                        // disconnectAndClear then runs on it.
                                        mainActivityBeaconBluetooth.StopBeaconService();
                                        if(mainActivityBeaconBluetooth.beaconService != null)
                                            mainActivityBeaconBluetooth.beaconService.disconnectAndClear();

                                        // Device connection settings are reset and the user is
                                        // signed out before the account screen starts. finish()
                                        // then removes this activity so Back does not return to
                                        // it.
                                        settingsHelper.useDeviceConnectSettings.ResetDeviceConnected();
                                        identityHelper.SignUserOut();
                                        Intent accountActivityIntent = new Intent(getApplicationContext(), AccountActivity.class);
                                        startActivity(accountActivityIntent);
                                        finish();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } catch (Exception e) {
                Toast.makeText(this.mainActivity, "Failed to logout.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Check if the avatar url exists asynctask.
    public class taskAvatarContentExistChecker extends AsyncTask<String, Void, Boolean> {
        /**
         * Fields, not locals, so onPostExecute can read both after the background work ends.
         */
        public boolean urlFound = false;
        public String url = null;
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean returnValue = false;
            // The URL is recorded before the availability check, so it is passed on even when not
            // found. setUserAvatar ignores it while urlFound is false.
            this.url = params[0];

            //Exit quickly if the services server is unavailable.
            if(networkHelper.NetstarServicesServerIsAvailable(getApplicationContext())) {
                try {
                    // A new client is built for each check.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    OkHttpClient client = builder.build();

                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    // try-with-resources closes the response. isSuccessful means a 2xx status, so
                    // a 404, for example, returns false and the default avatar stays.
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            return returnValue;
                        } else {
                            returnValue = true;
                            urlFound = true;
                        }
                    }
                } catch (Exception ex) {
                    Logger.Log(getApplicationContext(), Logger.LoggerTypes.d, "Helper", "Check if url error", ex.toString());
                    ex.printStackTrace();
                }
            }

            return returnValue;
        }
        @Override
        protected void onPostExecute(Boolean result) {

            // onPostExecute runs on the UI thread, so the avatar view can be updated here. The
            // field urlFound carries the same value as result.
            mainActivityUser.setUserAvatar(urlFound, url);
        }
    }
    /**
     * onLogOutClick
     *
     */
    public void onLogOutClick(MenuItem item) {
        // Shows the confirmation dialog; no sign-out happens until the user picks Yes.
        mainActivityUser.Logout();
    }

    //#endregion

    //#region - Data Sync Service
    public class MainActivity_SyncData {

        private MainActivity mainActivity;

        //Service
        public SyncData syncDataService;
        /**
         * Holds syncDataService while bound. The reference is null before the first connection and
         * after a disconnect.
         */
        protected ServiceConnection mServerConnSyncData = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                SyncData.LocalBinder mLocalBinder = (SyncData.LocalBinder) binder;
                syncDataService = mLocalBinder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                syncDataService = null;
            }
        };

        /**
         * MainActivity_SyncData
         *
         */
        public MainActivity_SyncData(MainActivity activity) {
            // Constructing this manager binds and starts SyncData at once.
            this.mainActivity = activity;

            //Start the sync service straight away.
            StartSyncDataService();
        }

        /**
         * StartSyncDataService
         *
         */
        public void StartSyncDataService() {
            Intent syncDataServiceIntent = new Intent(mainActivity, SyncData.class);
            // Binding with BIND_AUTO_CREATE gives a direct service reference. startService puts
            // the service in the started state, so it is not tied to this binding alone.
            bindService(syncDataServiceIntent, mServerConnSyncData, Context.BIND_AUTO_CREATE);
            startService(syncDataServiceIntent);
        }

        /**
         * StopSyncDataService
         *
         */
        public void StopSyncDataService() {

            // The service's own Stop runs only while a reference is held.
            if(syncDataService != null) {
                syncDataService.Stop();
            }
            Intent syncDataServiceIntent = new Intent(mainActivity, SyncData.class);
            stopService(syncDataServiceIntent);

            // stopService alone does not destroy a service that still has a BIND_AUTO_CREATE
            // binding. The unbind, gated on Helper.isServiceRunning, is what lets it end.
            if(Helper.isServiceRunning(SyncData.class, mainActivity)) {
                unbindService(mServerConnSyncData);
            }
        }
    }

    //#endregion

    //#region - BT & Beacon Service
    public class MainActivity_BeaconBluetooth {

        private MainActivity mainActivity;

        //Service
        public BeaconService beaconService;
        /**
         * Sets beaconService when bound. The firmware menu, logout and firmware receiver read it
         * and must handle it being null.
         */
        protected ServiceConnection mServerConnBle = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                BeaconService.LocalBinder mLocalBinder = (BeaconService.LocalBinder) binder;
                beaconService = mLocalBinder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                beaconService = null;
            }
        };

        /**
         * MainActivity_BeaconBluetooth
         *
         */
        public MainActivity_BeaconBluetooth(MainActivity activity) {
            this.mainActivity = activity;

            //Automatically start the beacon service if a device MAC address is configured.
            if(this.mainActivity.settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().length() > 0) {
                StartBeaconService();
            }
        }

        /**
         * StartBeaconService
         *
         */
        public void StartBeaconService() {
            Intent beaconServiceIntent = new Intent(mainActivity, BeaconService.class);
            // Same bind-and-start pattern as the sync service.
            bindService(beaconServiceIntent, mServerConnBle, Context.BIND_AUTO_CREATE);
            startService(beaconServiceIntent);
            // Sets the shared flag that StopBeaconService and onDestroy read to decide whether to
            // unbind.
            mIsBound = true;
        }

        /**
         * StopBeaconService
         *
         */
        public void StopBeaconService() {

            if(beaconService != null) {
                // The reader is disconnected through the bound service before the stop request.
                beaconService.disconnectReader();
            }
            Intent beaconServiceIntent = new Intent(mainActivity, BeaconService.class);
            stopService(beaconServiceIntent);

            // Unbinds at most once. The flag is cleared so onDestroy skips its own unbind.
            if (mIsBound) {
                unbindService(mServerConnBle);
                mIsBound = false;
            }

            //Ensure foreground service(& notification) is stopped
            mainActivity.mainActivityForegroundServiceManager.StopForegroundService();

            //Delete data that was held in temp
            BeaconService.dataItemForUIUpdate =  new APIHitUserHealthReadingPostAction_DataItem();
            //Also update static variables to reset readings
            BeaconService.isBusyScanningHeartRate = false;
            BeaconService.isBusyScanningBloodOxygen = false;
            BeaconService.isBusyScanningHRV = false;
            BeaconService.isBusyGettingBatteryLevel = false;
            BeaconService.isBusyGettingTemperature = false;
        }
    }

    //#endregion

    //#region - ForegroundService
    public class MainActivity_ForegroundServiceManager {

        private MainActivity mainActivity;
        /**
         * Set by the connection below. It is null before binding, after a disconnect, and after
         * StopForegroundService unbinds.
         */
        public MainActivity_ForegroundService mainActivityForegroundService;

        /**
         * MainActivity_ForegroundServiceManager
         *
         */
        public MainActivity_ForegroundServiceManager(MainActivity activity) {
            this.mainActivity = activity;
        }

        //Services connections
        protected ServiceConnection mServerConnMainActivityForegroundService = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                MainActivity_ForegroundService.LocalBinder mLocalBinder = (MainActivity_ForegroundService.LocalBinder) binder;
                mainActivityForegroundService = mLocalBinder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                mainActivityForegroundService = null;
            }
        };

        /**
         * StartForegroundService
         *
         */
        public void StartForegroundService() {
            Intent mainActivityForegroundServiceIntent = new Intent(mainActivity, MainActivity_ForegroundService.class);
            // Binds and starts the foreground service in the same way as the other managers.
            bindService(mainActivityForegroundServiceIntent, mServerConnMainActivityForegroundService, Context.BIND_AUTO_CREATE);
            startService(mainActivityForegroundServiceIntent);

            //Notify the background service to start the monitor handler.
            Intent mainActivityStartMonitorHandler_BgBroadcastIntent = new Intent("ble_bg_broadcaststartmonitorhandler");
            // Sent right after the start request, without waiting for the service connection
            // callback, which arrives later.
            sendBroadcast(mainActivityStartMonitorHandler_BgBroadcastIntent);
        }

        /**
         * StopForegroundService
         *
         */
        public void StopForegroundService() {

            //Will call the stop function from the service.
            if(mainActivityForegroundService != null) {
                // The service's own stop method can be called only once a reference has arrived
                // through the connection.
                mainActivityForegroundService.StopForegroundService();
            }
            Intent mainActivityForegroundServiceIntent = new Intent(mainActivity, MainActivity_ForegroundService.class);
            stopService(mainActivityForegroundServiceIntent);

            // Unbind is conditional on Helper.isServiceRunning. Clearing the reference here stops
            // onDestroy from unbinding again.
            if(Helper.isServiceRunning(MainActivity_ForegroundService.class, mainActivity)) {
                unbindService(mServerConnMainActivityForegroundService);
                mainActivityForegroundService = null;
            }
        }

    }

    /**
     * Being static, this receiver needs no activity instance to exist. It relays three actions by
     * re-sending each with a _MAINACTIVITY suffix, which the receivers registered in onCreate
     * listen for. If the activity has already unregistered them, the relayed broadcast reaches
     * none of them.
     */
    public static class MainActivityForegroundServiceListener extends BroadcastReceiver {

        //need to receive broadcasts in the receiver and pass them onto the main activity
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();
                if(action.equals("NETSTAR_STOPFOREGROUND_ACTION")) {
                    //Will stop all app services if main activity is being notified to close
                    if(Helper.isMainActivityRunning(context)) {
                        //Request that activity gets closed first.
                        context.sendBroadcast(new Intent("NETSTAR_STOPFOREGROUND_ACTION_MAINACTIVITY"));
                    }
                    else {
                        //Main activity isn't active so stop the services here
                        context.sendBroadcast(new Intent("NETSTAR_STOPFOREGROUND_ACTION_MAINACTIVITY")); //We do this as main activity here will actually call the stop function.
                    }
                }
                else if(action.equals("NETSTAR_BEACON_STARTFOREGROUNDSERVICE_ACTION")) {
                    // Handled by the receiver that starts the foreground service.
                    context.sendBroadcast(new Intent("NETSTAR_BEACON_STARTFOREGROUNDSERVICE_ACTION_MAINACTIVITY"));
                }
                else if(action.equals("MAINACTIVITY_USERHEALTHDATA_FAILED")) {
                    // Handled by the receiver that resets the device connection and notifies the
                    // user.
                    context.sendBroadcast(new Intent("MAINACTIVITY_USERHEALTHDATA_FAILED_MAINACTIVITY"));
                }
            } catch (Exception e) {
                Toast.makeText(context, "Failed to close Netstar app.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Expects an isLatest Boolean extra and a bound beacon service. When the firmware is not the
     * latest, the monitor handler is stopped before the upgrade screen opens.
     */
    BroadcastReceiver checkDeviceFirmware_BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // check if latest is already there
            Boolean isLatest = (Boolean) intent.getExtras().get("isLatest");
            if(!isLatest) {
                // Stop the monitor handler before the firmware upgrade.
                mainActivityBeaconBluetooth.beaconService.stopMonitorRunnableHandler();
                // Need to navigate to the fragment :
                NavController navController = Navigation.findNavController(navHostFragment.getView());
                navController.navigate(R.id.nav_firmware_upgrade);
            }
        }
    };
    //Closes the app when the foreground service requests it
    public BroadcastReceiver closeapp_BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // Stops the beacon service, and with it the foreground service, before the task is
            // removed. Finishing then runs onDestroy, which stops sync and unregisters the
            // receivers.
            mainActivityBeaconBluetooth.StopBeaconService();
            stopAllRunningThreads();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Netstar app closed", Toast.LENGTH_LONG).show();
                }
            });
            finishAndRemoveTask();
        }
    };
    BroadcastReceiver bluetoothconnectionstatechanged_BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing state extra defaults to -1, which matches neither branch. Transitional
            // states such as turning on or turning off are ignored.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // Bluetooth is disconnected, do handling here
                    final Intent bluetoothIntent = new Intent("ble_connectionchanged_disconnected");
                    // The disconnected broadcast is sent at once on the main thread. Stopping the
                    // service and the network post happen later in the background.
                    sendBroadcast(bluetoothIntent);
                    AsyncTask.execute(new Runnable() {
                        public void run() {
                            // Only acts when a device MAC address is configured. It stops the
                            // beacon service and then posts the device as offline with both flags
                            // false.
                            if(settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().length() > 0) {
                                mainActivityBeaconBluetooth.StopBeaconService();
                                APIMethodsShared.Hardware_SetUserDeviceIsOnlineStatusPost(getApplicationContext(), identityHelper.GetUserKey(), identityHelper.GetUserKeyR(),
                                        "YOUR_API_KEY", settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue(), false, false);
                            }
                        }
                    });
                } else if (state == BluetoothAdapter.STATE_ON) {
                    AsyncTask.execute(new Runnable() {
                        public void run() {
                            if(settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().length() > 0) {
                                // When Bluetooth comes on, the device is posted as online with
                                // both flags true before the beacon service is started.
                                APIMethodsShared.Hardware_SetUserDeviceIsOnlineStatusPost(getApplicationContext(), identityHelper.GetUserKey(), identityHelper.GetUserKeyR(),
                                        "YOUR_API_KEY", settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue(), true, true);
                                mainActivityBeaconBluetooth.StartBeaconService();
                            }
                        }
                    });
                    // Sent immediately on the main thread, so it goes out before the background
                    // task has started the beacon service, and whether or not a MAC address is
                    // configured.
                    final Intent finishedScanningBroadcastIntent = new Intent("ble_finished_scanning");
                    sendBroadcast(finishedScanningBroadcastIntent);
                }
            }

        }
    };

    BroadcastReceiver locationconnectionstatechanged_BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final Intent gpsBroadcastIntent = new Intent("gpsReceiver");
            // A gpsReceiver broadcast is sent for every provider change, before GPS state is
            // checked.
            sendBroadcast(gpsBroadcastIntent);
            if(intent.getAction().matches(action)) {
                // GPS turned off mirrors Bluetooth off: with a MAC address configured, the beacon
                // service is stopped and the device is posted as offline.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    AsyncTask.execute(new Runnable() {
                        public void run() {
                            if(settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().length() > 0) {
                                mainActivityBeaconBluetooth.StopBeaconService();
                                APIMethodsShared.Hardware_SetUserDeviceIsOnlineStatusPost(getApplicationContext(), identityHelper.GetUserKey(), identityHelper.GetUserKeyR(),
                                        "YOUR_API_KEY", settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue(), false, false);
                            }
                        }
                    });

                } else {
                    AsyncTask.execute(new Runnable() {
                        public void run() {
                            if(settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue().length() > 0) {

                                APIMethodsShared.Hardware_SetUserDeviceIsOnlineStatusPost(getApplicationContext(), identityHelper.GetUserKey(), identityHelper.GetUserKeyR(),
                                        "YOUR_API_KEY", settingsHelper.useDeviceConnectSettings.GetDeviceConnectMACAddressValue(), true, true);
                                // Unlike the Bluetooth path, the finished-scanning broadcast here
                                // is sent only when a MAC address is configured, after the online
                                // post and before the service starts.
                                final Intent finishedScanningBroadcastIntent = new Intent("ble_finished_scanning");
                                sendBroadcast(finishedScanningBroadcastIntent);
                                mainActivityBeaconBluetooth.StartBeaconService();
                            }
                        }
                    });
                }
            }
        }
    };

    BroadcastReceiver beaconstartforegroundservice_BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // Starts and binds the foreground service, then asks the background service to start
            // its monitor handler.
            mainActivityForegroundServiceManager.StartForegroundService();
        }
    };

    // Broadcast Receiver - When posting the user's health data fails
    BroadcastReceiver userhealthdatafailed_BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The steps run on the UI thread in order: reset the device connection, broadcast the
            // invalid-account state, post the notification on the channel created in onCreate,
            // then stop the beacon service.
            runOnUiThread(new Runnable() {
                public void run() {
                    settingsHelper.useDeviceConnectSettings.ResetDeviceConnected();
                    Intent bluetoothIntent = new Intent("ble_bg_broadcastinvalidaccountfordata"); // Broadcast the invalid account state.
                    sendBroadcast(bluetoothIntent);

                    //#region - Create notification for invalid settings & stop ble act.
                    notificationHelper.showNotification("netstar_channel_data", "Netstar Support", "Your account is not setup correctly, contact support." , 10, false, null, true, 69421);
                    mainActivityBeaconBluetooth.StopBeaconService();
                    //#endregion - Create notification for invalid settings & stop ble act.

                    Logger.Log(getApplicationContext(), Logger.LoggerTypes.d, TAG, "userhealthdatafailed", null);
                }
            });
        }
    };

    public void stopAllRunningThreads() {
        for (Thread thread: Thread.getAllStackTraces().keySet()) {
            Thread.currentThread().interrupt();
        }
    }
    //#endregion
}
