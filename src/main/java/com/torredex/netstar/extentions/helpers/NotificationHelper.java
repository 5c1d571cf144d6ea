/*
 * Posts notifications through NotificationManagerCompat and registers the channels they use, both
 * with the Context given at construction. From API 26 (Android 8.0), createNotificationChannel
 * must have run for a CHANNEL_ID before showNotification posts to it, because the channel then
 * decides sound, vibration and importance. Before API 26 the builder's own defaults and priority
 * take effect instead.
 */
package com.torredex.netstar.extentions.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.torredex.netstar.R;

public class NotificationHelper {

    private Context mContext;

    public NotificationHelper(Context context){
        this.mContext = context;
    }

    public void showNotification(String CHANNEL_ID, String title, String message,
                                 int icon, boolean bigTextStyle, PendingIntent intent,
                                 Boolean autoCancel, int notification_id){

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.netstar_icon)
                .setAutoCancel(autoCancel)
                .setDefaults(
                        Notification.DEFAULT_VIBRATE
                        | Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_LIGHTS
                )
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // An empty title leaves the notification without a title line instead of setting a blank
        // one.
        if(title.length() > 0){
            mBuilder.setContentTitle(title);
        }

        // BigTextStyle lets the expanded notification show the whole message; otherwise only the
        // collapsed single line of text is set.
        if(bigTextStyle){
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));
        }
        else{
            mBuilder.setContentText(message);
        }

        if(intent != null){
            mBuilder.setContentIntent(intent);
        }

        NotificationManagerCompat mNotificationCompat = NotificationManagerCompat.from(mContext);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Sets the default notification tone explicitly, on top of the DEFAULT_SOUND flag in the
        // defaults.
        mBuilder.setSound(alarmSound);

        // Posting again with the same notification_id replaces the notification already shown
        // under that id instead of adding a second one.
        mNotificationCompat.notify(notification_id, mBuilder.build());
    }

    public void createNotificationChannel(String CHANNEL_ID, String CHANNEL_NAME,
                                          String CHANNEL_DESCRIPTION, int NOTIFICATION_PRIORITY){

        // NotificationChannel exists only from API 26, so older versions return without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // NOTIFICATION_PRIORITY is used as a channel importance, so it takes
        // NotificationManager.IMPORTANCE_* values rather than NotificationCompat priorities.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NOTIFICATION_PRIORITY);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setDescription(CHANNEL_DESCRIPTION);
        channel.setImportance(NOTIFICATION_PRIORITY);
        channel.enableLights(true);
        channel.enableVibration(true);
    
        NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
