/*
 * Runs as a started, optionally bound service that holds a partial wake lock from onCreate until
 * onDestroy. A start request with the start action or with no action puts it in the foreground
 * with an ongoing notification. The stop action removes that notification and stops the service;
 * the notification's button broadcasts this action to a receiver in MainActivity. Bound clients
 * get the instance itself through LocalBinder and can call StartForegroundService or
 * StopForegroundService directly.
 */
package com.torredex.netstar.services.Foreground;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.torredex.netstar.R;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.ui.main.MainActivity;

public class MainActivity_ForegroundService extends Service {

    /**
     * Only the most recently created lock is referenced here. onStartCommand releases it before
     * replacing it, and onDestroy releases it when the service ends.
     */
    PowerManager.WakeLock wakeLock;
    public final String TAG = "MainForegroundService";
    private Context mContext;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Returns the running instance itself, which works only for clients in this process.
     */
    public class LocalBinder extends Binder {
        public MainActivity_ForegroundService getService() {
            // Return this instance so clients can call public methods
            return MainActivity_ForegroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::ForegroundWakelockTag");
            // acquire() has no timeout, so the lock is held until onStartCommand or onDestroy
            // releases it.
            wakeLock.acquire();

            mContext = getApplicationContext();
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Created successfully.", null);

        } catch (Exception ex) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "onCreate", ex.toString());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // This runs on every start request, not just the first one. The lock held so far is
            // released first, and the field then refers to the newest lock.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::ForegroundWakelockTag");
            wakeLock.acquire();

            // The system passes a null intent when it restarts this service after START_STICKY. In
            // that case only the wake lock is renewed, and the service is not put in the
            // foreground.
            if (intent != null) {

                if (intent.getAction() != null) {
                    // Any other action string is ignored, apart from the renewed wake lock and the
                    // success log below.
                    if (intent.getAction().equals("NETSTAR_STARTFOREGROUND_ACTION")) {
                        Logger.Log(mContext, Logger.LoggerTypes.i, TAG, "Received start foreground service", null);
                        StartForegroundService();
                    } else if (intent.getAction().equals("NETSTAR_STOPFOREGROUND_ACTION")) {
                        Logger.Log(mContext, Logger.LoggerTypes.i, TAG, "Received stop foreground service", null);
                        StopForegroundService();
                    }
                } else {
                    Logger.Log(mContext, Logger.LoggerTypes.i, TAG, "Received no action, starting foreground service", null);
                    StartForegroundService();
                }

                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Started successfully.", null);
            }

        } catch (Exception ex) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "OnActivity Created.", ex.toString());
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the lock taken in onCreate or by the latest start request.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    public void StopForegroundService() {

        try {
            // stopForeground(true) also removes the ongoing notification, and stopSelf then ends
            // the service, so onDestroy releases the wake lock. A client that is still bound keeps
            // the service alive until it unbinds.
            stopForeground(true);
            stopSelf();
        } catch (Exception ex) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "StopForegroundService()", ex.toString());
        }
    }

    public void StartForegroundService() {

        try {
            Intent notificationIntent = new Intent(mContext, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("fromNotification", true);
            // Casting the millisecond clock to int keeps its low 32 bits. This gives each start a
            // different request code, so a new pending intent is created instead of an earlier one
            // being reused.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, 0);

            Intent stopSelf = new Intent(mContext, MainActivity.MainActivityForegroundServiceListener.class);
            stopSelf.setAction("NETSTAR_STOPFOREGROUND_ACTION");
            // Request code 0 with no flags returns the same broadcast pending intent on every
            // start, carrying the stop action to MainActivity's receiver.
            PendingIntent pStopSelf = PendingIntent.getBroadcast(mContext, 0, stopSelf, 0);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Below Android O the channel id stays empty, and NotificationCompat ignores the
            // channel there.
            String notificationChannelId = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannelId = createNotificationChannel(notificationManager);
            }

            Notification notification =
                    new NotificationCompat.Builder(this, notificationChannelId)
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.netstar_icon)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContentTitle("Monitoring")
                            .setContentText("Netstar is monitoring your health.")
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .setContentIntent(pendingIntent) //Notification click intent
                            .addAction(R.drawable.netstar_icon, "Stop Monitoring", pStopSelf)
                            .build();

            // Using the same id on every call makes repeated start requests update one
            // notification instead of adding more.
            startForeground(666, notification);

        } catch (Exception ex) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "StartForegroundService", ex.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager){
        String channelId = "netstar_service_channelid_fg";
        String channelName = "Netstar Services";
        // HIGH importance is passed to the constructor and set again below. Public lock-screen
        // visibility shows the full text on a locked device.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }
}
