/*
 * Handles Firebase Cloud Messaging events. Each refreshed token is saved to private preferences
 * and, when a user key pair is present, encrypted and posted to the backend through an
 * asynchronous Retrofit call whose outcome is only logged. Each incoming message with a
 * notification payload is shown twice: once through NotificationHelper on the payload's channel,
 * and once as a native notification on this service's own channel that opens MainActivity.
 * getStoredToken reads the saved token back from the same preferences.
 * attemptUserFCMTokenUpdatePost depends on onNewToken having set requestHeaders first.
 */
package com.torredex.netstar.services.Firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.torredex.netstar.R;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.FCM.APIUpdateUserFCMTokenPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.FCM.APIUpdateUserFCMTokenPostResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.ClientAPIServices;
import com.torredex.netstar.api.RequestHeaders;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.helpers.NotificationHelper;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.extentions.security.EncryptionUtils;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.ui.main.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseService extends FirebaseMessagingService {

    /**
     * These fields are assigned in onNewToken or onMessageReceived rather than in a constructor,
     * so they stay null until one of those has run.
     */
    EncryptionUtils encryptionUtils;
    Context mContext;
    IdentityHelper identityHelper;
    RequestHeaders requestHeaders;
    NotificationHelper notificationHelper;
    public final String TAG = "FirebaseService";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // The token is saved in the private "_" file under "fb" before the identity check, so
        // getStoredToken can read it even when no user is signed in.
        SharedPreferences sharedPreferences = getSharedPreferences("_", MODE_PRIVATE);
        sharedPreferences.edit().putString("fb", token).apply();

        mContext = this;
        identityHelper = new IdentityHelper(this);

        // Both keys must be present. With either one null, no upload happens and the token exists
        // only in preferences.
        if (identityHelper.GetUserKey() != null && identityHelper.GetUserKeyR() != null) {
            requestHeaders = new RequestHeaders();
            encryptionUtils = new EncryptionUtils(mContext);

            APIUpdateUserFCMTokenPostAction model = new APIUpdateUserFCMTokenPostAction();
            // Preferences hold the raw token, but the request body carries only the output of
            // Layer1EncryptWithChar.
            model.setFCMToken(encryptionUtils.Layer1EncryptWithChar(token));
            model.setSKA(new APISecurityValues_Authorized(mContext, encryptionUtils));

            attemptUserFCMTokenUpdatePost(model);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        mContext = this;
        notificationHelper = new NotificationHelper(this);

        notificationHelper.createNotificationChannel(
                "netstar_channel_firebase",
                "Risk Level",
                "Get specific user's risk level.",
                NotificationManager.IMPORTANCE_LOW);

        // getNotification() is null for data-only messages, which have nothing to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }

        // The channel id comes from the payload, not from the channel created above.
        notificationHelper.showNotification(remoteMessage.getNotification().getChannelId(),
                remoteMessage.getNotification().getTitle(),
                remoteMessage.getNotification().getBody(),
                2,
                false,
                null,
                true,
                69425);

        // A second notification is posted on the channel created above for the same message.
        sendNotification(remoteMessage);
    }

    // This method displays a native Android notification.
    private void sendNotification(RemoteMessage remoteMessage) {

        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once, and
        // every notification built here asks for that same request code.
        Intent intent = new Intent(this, MainActivity.class);
        //Clear the activities on top of MainActivity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Posts to the channel onMessageReceived creates, independent of the incoming message's channel id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "netstar_channel_firebase")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setPriority(5)
                .setSound(notificationSoundURI)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(remoteMessage.getData().get(0), 0, notificationBuilder.build());
    }

    //Remove Notification
    private void removeNotification(String key) {
        //Called to remove the notification from the notification manager using the notification key
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must stay 0 to match the id passed to notify in sendNotification; a different id
        // would leave the notification showing.
        notificationManager.cancel(key, 0);
    }

    /**
     * A missing token comes back as the string "empty" rather than null.
     */
    public static String getStoredToken(Context context) {
        return context.getSharedPreferences("_", MODE_PRIVATE).getString("fb", "empty");
    }

    /**
     * Sends the update asynchronously and reports every outcome only through Logger, with nothing
     * returned or retried. requestHeaders is set only in onNewToken, so calling this before then
     * makes requireNonNull throw. The outer catch logs that exception and no request is sent.
     */
    public void attemptUserFCMTokenUpdatePost(APIUpdateUserFCMTokenPostAction action) {

        try {

            Objects.requireNonNull(requestHeaders);

            // Exceptions thrown while building or enqueuing the call land in the outer catch. HTTP
            // results and network failures arrive in the callback instead.
            Call<APIUpdateUserFCMTokenPostResponse> service = ClientAPIServices.createService(
                    APIServices_Methods.class, "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=", mContext)
                    .profile_updateUserFCMTokenPost(action);

            service.enqueue(new Callback<APIUpdateUserFCMTokenPostResponse>() {

                @Override
                public void onResponse(Call<APIUpdateUserFCMTokenPostResponse> call, Response<APIUpdateUserFCMTokenPostResponse> response) {

                    // The success range includes 300. For example, 204 logs success, 302 falls
                    // through to the generic message below, and 404 has its error body parsed.
                    if (response.code() >= 200 && response.code() <= 300) {
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Updated Successfully", null);
                    } else if (response.code() >= 400) {

                        try {
                            // The error body is read as a string and passed to APIHelper. A null
                            // result means no details were produced, so the generic message is
                            // logged instead.
                            System_MethodResponseGeneralDetailsObject errorDetails = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());

                            if (errorDetails == null) {
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong trying to update the FCM token.", null);
                                return;
                            }

                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errorDetails.Message, null);

                        } catch (IOException e) {
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Error.", e.toString());
                        }

                        // Returning here keeps the 4xx/5xx path from also logging the generic
                        // failure below.
                        return;
                    }
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong trying to update the FCM token.", null);
                }

                @Override
                public void onFailure(Call<APIUpdateUserFCMTokenPostResponse> call, Throwable throwable) {
                    // Transport failures end up here; the call is cancelled and the throwable's
                    // text is logged, with no retry.
                    call.cancel();
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute", throwable.toString());
                }
            });
        } catch (Exception ex) {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Error.", ex.toString());
        }
    }
}
