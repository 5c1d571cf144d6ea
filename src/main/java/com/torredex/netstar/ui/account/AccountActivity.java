/*
 * Hosts the account screens. onCreate applies the login theme, sets the layout, gives the shared
 * view model a fresh custom model and builds helpers exposed as public fields. It then constructs
 * AccountActivity_SyncData, which binds and starts the SyncData service immediately. onDestroy
 * closes popups and stops that service before calling the framework; onPause and onResume add
 * nothing beyond the framework calls.
 */
package com.torredex.netstar.ui.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.torredex.netstar.R;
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
import com.torredex.netstar.services.DataSync.SyncData;

public class AccountActivity extends AppCompatActivity {

   private final String TAG = "Account";
   private AccountActivity_SharedViewModel accountActivitySharedViewModel;
   public AccountActivity_SyncData accountActivitySyncData;

   public RequestHeaders apiRequestHeaders;
   public APIResponseNotSuccess apiResponseNotSuccess;
   public ImageHelper imageHelper;
   public ListViewHelper listViewHelper;
   public NetworkHelper networkHelper;
   public PopupHelper popupHelper;
   public SettingsHelper settingsHelper;
   public ValidationHelper validationHelper;
   public NotificationHelper notificationHelper;
   public IdentityHelper identityHelper;
   public PermissionsManager permissionsManager;
   public EncryptionUtils encryptionUtils;

   public SharedPreferences sharedPreferences;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
       // The theme is set before super.onCreate so it is in place when the window and layout are
       // created.
       setTheme(R.style.LoginTheme);
       super.onCreate(savedInstanceState);

       setContentView(R.layout.activity_account);

       //ViewModel
       this.accountActivitySharedViewModel = ViewModelProviders.of(this).get(AccountActivity_SharedViewModel.class);

       // The view model survives rotation, but this line runs on every onCreate, so a recreated
       // activity replaces the stored model. For example, a _prevFragmentName set before rotation
       // reads null afterwards.
       AccountActivity_SharedCustomModel accountActivitySharedCustomModel = new AccountActivity_SharedCustomModel();
       this.accountActivitySharedViewModel.set_accountActivitySharedCustomModel(accountActivitySharedCustomModel);

       this.apiRequestHeaders = new RequestHeaders();
       this.apiResponseNotSuccess = new APIResponseNotSuccess(this);
       this.imageHelper = new ImageHelper();
       this.listViewHelper = new ListViewHelper();
       this.networkHelper = new NetworkHelper();
       this.popupHelper = new PopupHelper(this);
       this.settingsHelper = new SettingsHelper(this);
       this.validationHelper = new ValidationHelper(this);
       this.notificationHelper = new NotificationHelper(this);

       this.identityHelper = new IdentityHelper(this);
       // These preferences come from IdentityHelper's encrypted store rather than plain default
       // preferences.
       this.sharedPreferences = this.identityHelper.EncryptedSharedPreferences(this);

       this.permissionsManager = new PermissionsManager(this, this);
       this.encryptionUtils = new EncryptionUtils(this);

       // This is constructed last, after every helper exists, because its constructor binds and
       // starts SyncData at once.
       accountActivitySyncData = new AccountActivity_SyncData(this);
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

       //Close popups
       popupHelper.Close();

       //Stop SyncData Service
       accountActivitySyncData.StopSyncDataService();

       super.onDestroy();
    }

   /**
    * A non-static inner class, so bindService, startService, stopService and unbindService resolve
    * to the enclosing AccountActivity, which supplies the Context.
    */
   public class AccountActivity_SyncData {

      /**
       * Stays null until onServiceConnected runs, which happens asynchronously after binding, and
       * becomes null again after a disconnect.
       */
      public SyncData syncDataService;

      private AccountActivity accountActivity;

      protected ServiceConnection mServerConnSyncData = new ServiceConnection() {

         public void onServiceConnected(ComponentName className, IBinder binder) {
            SyncData.LocalBinder localBinder = (SyncData.LocalBinder) binder;
            syncDataService = localBinder.getService();
         }

         public void onServiceDisconnected(ComponentName className) {
            syncDataService = null;
         }
      };

      public AccountActivity_SyncData(AccountActivity accountActivity) {
         this.accountActivity = accountActivity;
         StartSyncDataService();
      }

      public void StartSyncDataService() {

         //Bind to and start the SyncData service
         Intent localSyncIntent = new Intent(accountActivity, SyncData.class);
         // The service is both bound and started, so it keeps running until stopService has been
         // called and the binding is released.
         bindService(localSyncIntent, mServerConnSyncData, Context.BIND_AUTO_CREATE);
         startService(localSyncIntent);
      }

      public void StopSyncDataService() {

         // If the activity is destroyed before the connection arrives, Stop() is skipped and only
         // stopService and the unbind step run.
         if(this.syncDataService != null) {
            this.syncDataService.Stop();
         }

         stopService(new Intent(this.accountActivity, SyncData.class));

         // The unbind happens only while Helper.isServiceRunning reports SyncData as running.
         if (Helper.isServiceRunning(SyncData.class, this.accountActivity)) {
            unbindService(mServerConnSyncData);
         }
      }
   }
}
