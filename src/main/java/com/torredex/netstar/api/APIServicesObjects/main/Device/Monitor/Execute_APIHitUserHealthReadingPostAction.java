/*
 * Posts a batch of health readings to the server without blocking the caller, reports the outcome
 * with toasts and broadcasts, and saves the action for later sync whenever the post does not
 * succeed. GenerateAction builds the request from a MAC address, a list of readings and fresh
 * security values, and Execute enqueues it through the given service. On success the server's
 * message is shown, BeaconService.LastCapturedDate is updated and a completion broadcast is sent.
 * An HTTP error, any other non-success reply, a network failure, or an exception while enqueueing
 * each hands the action, userKey and userKeyR to SyncDataManagers.StoreDataForSync.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.security.EncryptionUtils;
import com.torredex.netstar.extentions.utils.DateUtils;
import com.torredex.netstar.extentions.utils.Logger;
import com.torredex.netstar.services.Bluetooth.BeaconService;
import com.torredex.netstar.services.DataSync.SyncDataManagers;
import com.torredex.netstar.ui.main.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Execute_APIHitUserHealthReadingPostAction {

    /**
     * Used as the tag in every Logger.Log call below.
     */
    public final String TAG = "Execute_APIHitUserHealthReadingPostAction";

    /**
     * Context from the constructor; it is used for broadcasts, error parsing, error toasts and the
     * sync manager, while the success and network-failure toasts use the Context passed to
     * Execute.
     */
    Context mContext;
    /**
     * Built once per instance from the constructor's Context; every failure path in Execute passes
     * the unsent action to it.
     */
    public SyncDataManagers syncDataManagers;
    /**
     * Stops one Execute call from saving the same action for sync more than once. The catch below
     * checks it before saving; each call's callback has its own flag, so a batch posted before an
     * earlier one's callback has run is still saved.
     */
    boolean alreadyStoredDataForSync = false;

    MainActivity mainActivity;
    
    /**
     * Must run before Execute, because each failure path relies on the sync manager created here.
     */
    public Execute_APIHitUserHealthReadingPostAction(Context _Context){
        this.mContext = _Context;
        syncDataManagers = new SyncDataManagers(mContext);
    }

    /**
     * Returns as soon as the call is enqueued; the outcome is handled later in the callback, and
     * userKey and userKeyR are used only when the action is stored for sync.
     */
    public void Execute(APIHitUserHealthReadingPostAction _Action, APIServices_Methods _Services, String userKey, String userKeyR, Context _Context){

        try{

            // Resets the outer flag so the catch below can store this call's action even if an
            // earlier call's catch set it.
            alreadyStoredDataForSync = false;
            // enqueue sends the request asynchronously, and Retrofit on Android delivers
            // onResponse or onFailure on the main thread, where the toasts are shown.
            _Services.monitor_hitUserHealthReadingPost(_Action).enqueue(new Callback<APIHitUserHealthReadingPostResponse>() {
                // Hides the outer field of the same name, so the callback branches test and set
                // only this copy, while the catch in Execute uses the outer one.
                boolean alreadyStoredDataForSync = false;

                @Override
                public void onResponse(Call<APIHitUserHealthReadingPostResponse> call, Response<APIHitUserHealthReadingPostResponse> response) {

                    // Only codes 200 to 300 inclusive with a response in the body count as
                    // success (Retrofit gives a 300 or a 204 no body). Other codes below 400, and a
                    // reply without that response, fall to the generic failure branch below and
                    // are saved for sync.
                    if (response.code()>=200 && response.code() <=300 && response.body() != null && response.body().Response != null){

                        // Cannot be null here, since the condition above already checked both body
                        // and Response.
                        APIHitUserHealthReadingPostResponse output = response.body();
                        Toast.makeText(_Context, output.Response.Message, Toast.LENGTH_SHORT).show();

                        // Carries no extras; receivers can tell it apart only by its action
                        // string.
                        Intent i = new Intent("ble_bg_broadcasthealthstatvalue_completed_postedtoserver");
                        // Set before the broadcast is sent, so it already holds the new time when
                        // the intent goes out; the pattern puts two spaces between the date and
                        // the time.
                        BeaconService.LastCapturedDate = DateUtils.ConvertUtcDateToLocalDate(new Date(), "dd MMM yyyy  HH:mm:ss");
                        mContext.sendBroadcast(i);
                    }
                    else {

                        // Only codes of 400 and above have their error body parsed for a server
                        // message.
                        if (response.code() >= 400){

                            try {

                                // errorBody().string() may throw IOException, which the catch
                                // below turns into the generic toast and log.
                                System_MethodResponseGeneralDetailsObject errorDetails = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());

                                // A null result means the helper produced no details from the
                                // error body, so a generic message is shown instead.
                                if (errorDetails==null){

                                    Toast.makeText(mContext, "Something went wrong trying to post data to server.", Toast.LENGTH_SHORT).show();
                                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong trying to post data to server.", null);
                                }
                                else{

                                    // A case-sensitive substring match on the server message; any
                                    // message containing that text triggers the extra broadcast.
                                    if(errorDetails.getMessage().indexOf("User health data not found") != -1) {
                                        // Targets the listener class explicitly and sets an action
                                        // string, so the broadcast is both addressed and labelled.
                                        Intent i = new Intent(mContext, MainActivity.MainActivityForegroundServiceListener.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        i.setAction("MAINACTIVITY_USERHEALTHDATA_FAILED");
                                        PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), i, 0);
                                        mContext.sendBroadcast(i);
                                    }

                                    Toast.makeText(mContext, errorDetails.Message, Toast.LENGTH_SHORT).show();
                                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, errorDetails.Message, null);
                                }
                            } catch (IOException e) {

                                Toast.makeText(mContext, "Something went wrong trying to post data to server.", Toast.LENGTH_SHORT).show();
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Error.", e.toString());
                            }

                            // Runs after the try/catch, so a 400+ reply is stored for sync whether
                            // parsing succeeded, gave null or threw.
                            if (!alreadyStoredDataForSync){
                                syncDataManagers.StoreDataForSync(_Action, true, userKey, userKeyR);
                                alreadyStoredDataForSync = true;                        }
                        }
                        else{
                            // Reached for codes below 200, from 300 to 399 and for a body
                            // without its response.
                            Toast.makeText(mContext, "Something went wrong trying to post data to server.", Toast.LENGTH_SHORT).show();
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Error.", null);

                            if (!alreadyStoredDataForSync){
                                syncDataManagers.StoreDataForSync(_Action, true, userKey, userKeyR);
                                alreadyStoredDataForSync = true;
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<APIHitUserHealthReadingPostResponse> call, Throwable t) {
                    // Cancels the failed call before the failure is reported and the action is
                    // stored.
                    call.cancel();

                    Toast.makeText(_Context, "Failed to execute", Toast.LENGTH_SHORT).show();


                    // Connection abort errors are not logged
                    if (!t.toString().contains("Software caused connection abort")){
                        Logger.Log(_Context, Logger.LoggerTypes.d, TAG, "Failed to execute.", null);
                    }

                    // A network failure stores the action just as an error reply does.
                    if (!alreadyStoredDataForSync){
                        syncDataManagers.StoreDataForSync(_Action, true, userKey, userKeyR);
                        alreadyStoredDataForSync = true;
                    }
                }
            });


        }
        catch (Exception _Exception){

            // Catches only exceptions thrown while building or enqueueing the call; exceptions
            // inside the callbacks happen later and are not caught here.
            Toast.makeText(_Context, "Failed to execute", Toast.LENGTH_SHORT).show();

            // Connection abort errors are not logged
            if (!_Exception.toString().contains("Software caused connection abort")){
                Logger.Log(_Context, Logger.LoggerTypes.d, TAG, "Failed to execute.", null);
            }

            // Uses the outer field, which was reset at the start of Execute.
            if (!alreadyStoredDataForSync){
                syncDataManagers.StoreDataForSync(_Action, true, userKey, userKeyR);
                alreadyStoredDataForSync = true;
            }
        }
    }

    /**
     * The Context parameter hides the field of the same name, so the security values are built
     * from the Context the caller passes in.
     */
    public APIHitUserHealthReadingPostAction GenerateAction(String _MacAddress, ArrayList<APIHitUserHealthReadingPostAction_DataItem> _Data, Context mContext){
        APIHitUserHealthReadingPostAction action = new APIHitUserHealthReadingPostAction();
        action.setData(_Data);
        action.setDeviceMacAddress(_MacAddress);
        // Builds new security values and a new EncryptionUtils for each action generated.
        action.setSKA(new APISecurityValues_Authorized(mContext, new EncryptionUtils(mContext)));

        return action;
    }

}
