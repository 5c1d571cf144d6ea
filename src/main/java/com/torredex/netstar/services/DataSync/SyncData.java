/*
 * Runs an Android service, both started and bindable, that keeps the CPU awake with a partial wake
 * lock and every five minutes retries uploading queued health-reading files through
 * SyncDataManagers. onCreate builds the helpers and the notification channel. onStartCommand calls
 * Start, which runs one sync pass straight away and schedules a runnable that reposts itself on
 * the main looper; Stop and onDestroy cancel that runnable. Each tick also posts device error logs
 * through APIHelper, and it shows a notification while SyncDataManagers counts five or more failed
 * uploads. The static isDataSyncServiceRunning flag is set on start and cleared on unbind or
 * destroy.
 */
package com.torredex.netstar.services.DataSync;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import com.torredex.netstar.api.RequestHeaders;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.helpers.NotificationHelper;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.extentions.utils.Logger;

public class SyncData extends Service
{
    public final String TAG = "SyncDataService";
    /**
     * Returned by onBind, so bound clients reach this instance through LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();
    PowerManager.WakeLock wakeLock;

    private Runnable syncRunnable = null;
    /**
     * Start replaces this with a main-looper handler and Stop sets it to null, so code that uses
     * it checks for null first.
     */
    private Handler syncHandler = new Handler();
    private Context mContext;
    public RequestHeaders apiRequestHeaders;
    public IdentityHelper identityHelper;
    /**
     * Static so other components can read it without binding; set true in onStartCommand and false
     * in onUnbind and onDestroy.
     */
    public static boolean isDataSyncServiceRunning;
    public SyncDataFileManager syncDataFileManager;
    /**
     * Holds its own SyncDataFileManager, which works on the same "ds" folder as
     * syncDataFileManager here.
     */
    public SyncDataManagers syncDataManagers;
    public NotificationHelper notificationHelper;

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder
    {
        public SyncData getService()
        {
            // Return this instance so clients can call public methods
            return SyncData.this;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::DataSyncWakelockTag");
        // Partial wake lock taken without a timeout, so the CPU stays awake until onDestroy
        // releases the lock.
        wakeLock.acquire();


        mContext = getApplicationContext();
        apiRequestHeaders = new RequestHeaders();
        identityHelper = new IdentityHelper(mContext);
        syncDataFileManager = new SyncDataFileManager(mContext);
        syncDataManagers = new SyncDataManagers(mContext);
        notificationHelper = new NotificationHelper(mContext);

        notificationHelper.createNotificationChannel(
                "netstar_channel_syncdata",
                "Sync Data",
                "Sync data captured with interrupted network connectivity.",
                NotificationManager.IMPORTANCE_MIN);

        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Created successfully.", null);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Each start command runs Start again, which replaces syncHandler and syncRunnable with
        // new ones.
        Start();
        isDataSyncServiceRunning = true;
        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Started successfully.", null);

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand and so Start again.
        return START_STICKY;
    }


    /**
     * method for clients
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        isDataSyncServiceRunning = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        // Pending ticks are removed before the wake lock is released, so no scheduled pass is left
        // queued once the CPU may sleep.
        Stop();
        wakeLock.release();
        super.onDestroy();
        isDataSyncServiceRunning = false;
        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Destroyed", null);
    }

    @Override
    public boolean stopService(Intent name)
    {
        // Stops this service's own timer and then forwards to Context.stopService for whatever
        // service the intent names.
        Stop();
        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Stopped", null);
        return super.stopService(name);
    }

    public void Start()
    {
        try
        {
            // The first pass runs on the calling thread at once; later passes come from the
            // runnable every 300000 ms, which is five minutes.
            syncDataManagers.SyncData();
            // Using the main looper makes the ticks run on the UI thread whatever thread called
            // Start; SyncDataManagers moves each upload onto an AsyncTask.
            syncHandler = new Handler(Looper.getMainLooper());

            syncRunnable = new Runnable()
            {
                @Override
                public void run()
                {

                    // A new pass is skipped while the flag is set, but the failure check and the
                    // error-log post below still run on every tick.
                    if (!syncDataManagers.busySyncing)
                    {
                        ShowToast("Sync data service processing...");
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Sync data service processing...", null);
                        syncDataManagers.SyncData();
                    }

                    // failedCounter goes back to 0 on any successful upload, so the notification
                    // is shown again on every tick until one succeeds.
                    if (syncDataManagers.failedCounter >= 5)
                    {
                        notificationHelper.showNotification(
                                "netstar_channel_syncdata",
                                "Data Sync Failed",
                                "Unable to upload Netstar data to server.",
                                1,
                                false,
                                null,
                                true,
                                69420
                        );
                    }

                    APIHelper.ProcessErrorLogOnDevicePost(mContext,
                            syncDataManagers.encryptionUtils, identityHelper, apiRequestHeaders);

                    // If Stop has cleared the handler while this tick was running, a new handler
                    // is made on the current thread so that the reschedule below does not throw.
                    if (syncHandler == null)
                    {
                        syncHandler = new Handler();
                    }
                    syncHandler.postDelayed(this, 300000);
                }
            };
            syncHandler.postDelayed(syncRunnable, 300000);
        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Start", ex.toString());
        }
    }

    public void Stop()
    {
        try
        {
            // stopSelf ends in onDestroy once no client is bound, and onDestroy calls Stop again;
            // that second call finds syncHandler null.
            stopSelf();
            syncRunnable = null;
            if (syncHandler != null)
            {
                // A null token removes every pending callback and message on this handler,
                // including the next scheduled tick.
                syncHandler.removeCallbacksAndMessages(null);
            }

            syncHandler = null;

        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Stop", ex.toString());
        }
    }

    private void ShowToast(final String text)
    {
        final Context context = this.mContext;
        // Toast has to be shown from a looper thread, so posting to the main looper lets ShowToast
        // be called from any thread.
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void TriggerSyncCheck()
    {
        // Runs a pass at once without checking busySyncing, unlike the timed tick.
        syncDataManagers.SyncData();
    }

    private boolean ping()
    {
        return true;
    }
}
