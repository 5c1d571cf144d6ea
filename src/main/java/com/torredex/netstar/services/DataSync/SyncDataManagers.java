/*
 * Queues health readings on disk while offline and uploads them later. StoreDataForSync and
 * StoreDataListForSync wrap each reading with the encrypted device token and MAC address,
 * serialize it with Gson, encrypt the JSON, and append it to a file named after the first item's
 * capture time. SyncData lists those files and hands each nonempty one to an AsyncTask that calls
 * SendSyncDataToServer, which encrypts the file text into a sync request and enqueues it with
 * Retrofit. A response code from 200 to 300 deletes the file and resets failedCounter; any other
 * code, a failure or an exception adds one, and the SyncData service reads that count to decide
 * when to notify.
 */
package com.torredex.netstar.services.DataSync;

import android.content.Context;
import android.os.AsyncTask;

import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingSyncAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingSyncAction_Items;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingSyncResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.HitsAPIServices;
import com.torredex.netstar.api.RequestHeaders;
import com.torredex.netstar.extentions.helpers.NetworkHelper;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.extentions.security.EncryptionUtils;
import com.torredex.netstar.extentions.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncDataManagers
{
    public final String TAG = "SyncDataManager";
    Context mContext;

    Gson gson;

    SyncDataFileManager syncDataFileManager;
    EncryptionUtils encryptionUtils;
    APIServices_Methods apiService;

    NetworkHelper networkHelper;

    /**
     * Read by the SyncData service timer; set true only while SyncData's loop hands files to
     * AsyncTask.
     */
    public boolean busySyncing = false;
    /**
     * Changed from Retrofit callbacks and from exception paths; only a successful upload sets it
     * back to 0.
     */
    public int failedCounter;

    public SyncDataManagers(Context context)
    {
        this.mContext = context;

        gson = new GsonBuilder().disableHtmlEscaping().create();

        // A separate instance from the service's, but it reads and writes the same "ds" folder.
        syncDataFileManager = new SyncDataFileManager(this.mContext);
        encryptionUtils = new EncryptionUtils(this.mContext);
        networkHelper = new NetworkHelper();
        failedCounter = 0;

        IdentityHelper identityHelper = new IdentityHelper(this.mContext);
        new RequestHeaders();
        // The service is built once, so the user keys read here are the ones used for every later
        // upload from this instance.
        apiService = HitsAPIServices.createService(
                APIServices_Methods.class,
                "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=",
                identityHelper.GetUserKey(),
                identityHelper.GetUserKeyR(),
                this.mContext);

    }

    /**
     * Writes one file per reading, named as StoreDataForSync names it: by the heartrate capture
     * time of its first item, else its blood oxygen time. A reading with no items or neither is
     * skipped.
     */
    public void StoreDataListForSync(ArrayList<APIHitUserHealthReadingPostAction> data,
                                     boolean timeIsEncrypted, String deviceToken, String deviceAuthorization)
    {
        try
        {
            // The try wraps the whole loop, so an exception on one reading skips all the readings
            // after it.
            for (int x = 0; x < data.size(); x++)
            {
                String timeToUse = "";

                if (data.get(x).getData().size() <= 0)
                    continue;

                // The heart rate capture time is used when present; blood oxygen time is the
                // fallback.
                if (data.get(x).getData().get(0).getHeartrateDetails() == null)
                {
                    if (data.get(x).getData().get(0).getBloodOxygenDetails() == null)
                    {
                        continue;
                    }

                    timeToUse = data.get(x).getData().get(0).getBloodOxygenDetails().getCapturedOn();
                } else
                {
                    timeToUse = data.get(x).getData().get(0).getHeartrateDetails().getCapturedOn();
                }

                APIHitUserHealthReadingSyncAction_Items syncAction = new APIHitUserHealthReadingSyncAction_Items();
                // The token is encrypted before serializing, and the whole JSON is encrypted again
                // below, so the token ends up encrypted twice.
                syncAction.setToken(encryptionUtils.Layer1EncryptWithChar(deviceToken));
                syncAction.setDeviceMacAddress(data.get(x).getDeviceMacAddress());
                syncAction.setData(data.get(x).getData());

                String dataText = gson.toJson(syncAction);

                String encryptedData = encryptionUtils.Layer1EncryptWithChar(dataText);

                // When the incoming time is encrypted, it is decrypted first so the file name is
                // built from the plain capture time.
                if (timeIsEncrypted)
                {
                    syncDataFileManager.CreateDataSyncFile(
                            encryptionUtils.Layer1DecryptWithChar(timeToUse),
                            encryptedData);
                } else
                {
                    syncDataFileManager.CreateDataSyncFile(
                            timeToUse,
                            encryptedData);
                }
            }


        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "StoreDataListForSync Error.", ex.toString());
        }
    }

    public void StoreDataForSync(APIHitUserHealthReadingPostAction action, boolean timeIsEncrypted,
                                 String deviceToken, String deviceAuthorization)
    {
        try
        {
            String timeToUse = "";

            // Same steps as StoreDataListForSync for a single reading, returning early where that
            // method continues.
            if (action.getData().size() <= 0)
                return;

            if (action.getData().get(0).getHeartrateDetails() == null)
            {
                if (action.getData().get(0).getBloodOxygenDetails() == null)
                {
                    return;
                }

                timeToUse = action.getData().get(0).getBloodOxygenDetails().getCapturedOn();
            } else
            {
                timeToUse = action.getData().get(0).getHeartrateDetails().getCapturedOn();
            }

            APIHitUserHealthReadingSyncAction_Items syncAction = new APIHitUserHealthReadingSyncAction_Items();
            syncAction.setToken(encryptionUtils.Layer1EncryptWithChar(deviceToken));
            syncAction.setDeviceMacAddress(action.getDeviceMacAddress());
            syncAction.setData(action.getData());

            String dataText = gson.toJson(syncAction);

            String encryptedData = encryptionUtils.Layer1EncryptWithChar(dataText);

            if (timeIsEncrypted)
            {
                syncDataFileManager.CreateDataSyncFile(
                        encryptionUtils.Layer1DecryptWithChar(timeToUse),
                        encryptedData);
            } else
            {
                syncDataFileManager.CreateDataSyncFile(
                        timeToUse,
                        encryptedData);
            }


        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "StoreDataForSync Error.", ex.toString());
        }
    }

    /**
     * Wrapping data in brackets lets comma-separated JSON objects parse as a list, so
     * "{...},{...}" gives two items; a parse error returns null.
     */
    public ArrayList<APIHitUserHealthReadingSyncAction_Items> GenerateServerDataObjectFromSyncData(String data)
    {
        try
        {
            Type listType = new TypeToken<Collection<APIHitUserHealthReadingSyncAction_Items>>()
            {
            }.getType();
            ArrayList<APIHitUserHealthReadingSyncAction_Items> list = gson.fromJson("[" +
                    data + "]", listType);

            return list;
        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "GenerateServerDataObjectFromSyncData Error.", ex.toString());
            return null;
        }
    }

    public void SyncData()
    {
        try
        {

            ArrayList<File> dataSyncFiles = syncDataFileManager.GetDataSyncFilesAvailable();

            // With no files, the method returns without touching busySyncing.
            if (dataSyncFiles.size() <= 0)
                return;

            busySyncing = true;

            for (int x = 0; x < dataSyncFiles.size(); x++)
            {
                final String fileNameForUse = dataSyncFiles.get(x).getName();
                // Files are read on the calling thread; only the network check and the upload run
                // on the AsyncTask.
                final String fileData = syncDataFileManager.ReadDataSyncFile(dataSyncFiles.get(x));

                // Empty files are never sent, so they stay in the folder on every pass.
                if (fileData.length() > 0)
                {

                    // AsyncTask.execute uses the default serial executor, so these runnables run
                    // one after another off the calling thread.
                    AsyncTask.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            SendSyncDataToServer(fileData, fileNameForUse);
                        }
                    });
                }
            }

            // Reset once every upload is queued, before the background tasks have run.
            busySyncing = false;

        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "SyncData Error.", ex.toString());
        }
    }

    public void SendSyncDataToServer(final String data, final String fileName)
    {
        try
        {
            // When the server is unreachable, the file is kept for the next pass and failedCounter
            // is not changed.
            if (!networkHelper.NetstarHitsServerIsAvailable(mContext))
            {
                return;
            }

            APIHitUserHealthReadingSyncAction sendData = new APIHitUserHealthReadingSyncAction();
            sendData.setItems(encryptionUtils.Layer1EncryptWithChar(data));
            sendData.setSelectorId(encryptionUtils.Layer1EncryptWithChar("netstar"));
            sendData.setSKA(new APISecurityValues_Authorized(mContext, encryptionUtils));

            Call<APIHitUserHealthReadingSyncResponse> call = apiService.monitor_hitUserHealthReadingSync(sendData);

            //Now put the Call request in a queue:
            call.enqueue(new Callback<APIHitUserHealthReadingSyncResponse>()
            {
                @Override
                public void onResponse(Call<APIHitUserHealthReadingSyncResponse> call, Response<APIHitUserHealthReadingSyncResponse> response)
                {
                    //process the response data
                    if (response.code() >= 200 && response.code() <= 300)
                    {
                        // Deletion is by getName, which includes ".txt" and so matches the name
                        // the file was listed under.
                        syncDataFileManager.DeleteDataSyncFile(fileName);
                        failedCounter = 0;
                    } else
                    {
                        failedCounter = failedCounter + 1;
                    }
                }

                @Override
                public void onFailure(Call<APIHitUserHealthReadingSyncResponse> call, Throwable t)
                {
                    call.cancel();
                    failedCounter = failedCounter + 1;
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "SendSyncDataToServer - onFailure: ", t.toString());
                }
            });
        } catch (Exception ex)
        {
            // An error while building or enqueueing the request counts as a failure, just like a
            // bad response.
            failedCounter = failedCounter + 1;
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "SendSyncDataToServer Error.", ex.toString());
        }
    }

}
