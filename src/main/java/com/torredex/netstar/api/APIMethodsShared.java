/*
 * Reports whether a device is online to the server in one static call and only logs the outcome;
 * nothing is returned to the caller. It first checks that the server can be reached. It then
 * builds a request action whose fields (MAC address, online flag, disconnect-others flag,
 * latitude, longitude) each pass through enc_utils.Layer1EncryptWithChar, and attaches an
 * APISecurityValues_Authorized built from the same EncryptionUtils. Location comes from the last
 * known GPS fix, else the network fix, else 0.0 for both coordinates. The request is sent
 * asynchronously through a Retrofit client from ClientAPIServices, and the location fields are
 * static, so every call shares them.
 */
package com.torredex.netstar.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.torredex.netstar.api.APIServicesObjects.main.Device.IsOnlineStatus.APISetUserDeviceIsOnlineStatusPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.IsOnlineStatus.APISetUserDeviceIsOnlineStatusPostResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.extentions.helpers.APIHelper;
import com.torredex.netstar.extentions.helpers.NetworkHelper;
import com.torredex.netstar.extentions.security.EncryptionUtils;
import com.torredex.netstar.extentions.utils.Logger;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static members, so it is used without creating an instance.
 */
public class APIMethodsShared {


    public static final String TAG = "APIMethodsShared";
    /**
     * Shared static state written by Hardware_SetUserDeviceIsOnlineStatusPost; final_loc holds
     * whichever provider fix was chosen.
     */
    private static Location final_loc, gps_loc, network_loc;
    /**
     * Boxed Doubles, so toString() can turn them into text before encryption; every branch of the
     * location choice assigns both, so they are set when read.
     */
    private static Double latitude, longitude;
    private static LocationManager locationManager;

    /**
     * Returns without sending when the server check fails, when none of the three permissions is
     * granted, or when there is no LocationManager. Otherwise it enqueues the request and returns
     * before any reply arrives. The key arguments and customHeader go unchanged to
     * ClientAPIServices.createService.
     */
    public static void Hardware_SetUserDeviceIsOnlineStatusPost(final Context mContext, String ElectDotNapiAccessKey, String ElectDotNapiAccessSecretKey, String customHeader, String deviceMacAddress, boolean isOnline, boolean disconnectAllOtherDevicesForUser){

        NetworkHelper netHelper = new NetworkHelper();
        // Checked before any encryption or location work, so nothing is built when the server is
        // unreachable.
        if(!netHelper.NetstarHitsServerIsAvailable(mContext)){
            return;
        }

        EncryptionUtils enc_utils = new EncryptionUtils(mContext);
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        APISetUserDeviceIsOnlineStatusPostAction setUserDeviceIsOnlineStatusPostAction = new APISetUserDeviceIsOnlineStatusPostAction();
        setUserDeviceIsOnlineStatusPostAction.setDeviceMacAddress(enc_utils.Layer1EncryptWithChar(deviceMacAddress));
        // The booleans become "true" or "false" through string concatenation before encryption.
        setUserDeviceIsOnlineStatusPostAction.setIsOnline(enc_utils.Layer1EncryptWithChar(isOnline + ""));
        setUserDeviceIsOnlineStatusPostAction.setDisconnectAllOtherDevicesForUser(enc_utils.Layer1EncryptWithChar(disconnectAllOtherDevicesForUser + ""));
        setUserDeviceIsOnlineStatusPostAction.setSKA(new APISecurityValues_Authorized(mContext, enc_utils));

        // Without any of these permissions the status is not sent at all
        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if(locationManager == null){
            return;
        }

        // getLastKnownLocation can throw, for example a SecurityException when only
        // ACCESS_NETWORK_STATE is granted. The exception is logged, and the method carries on with
        // whatever gps_loc and network_loc hold.
        try {
            gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            network_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }catch (Exception e){
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to get device location.", e.toString());
        }

        // A GPS fix wins over a network fix. A device with only a network fix at 51.5, -0.1 sends
        // those values, and one with neither fix sends "0.0" for each coordinate.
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

        setUserDeviceIsOnlineStatusPostAction.Latitude = enc_utils.Layer1EncryptWithChar(latitude.toString());
        setUserDeviceIsOnlineStatusPostAction.Longitude = enc_utils.Layer1EncryptWithChar(longitude.toString());

        Call<APISetUserDeviceIsOnlineStatusPostResponse> call = null;

        // Covers client creation and enqueue; if either throws, "Failed to execute." is logged and
        // no callback runs.
        try {
            APIServices_Methods client = ClientAPIServices.createService(APIServices_Methods.class, customHeader, ElectDotNapiAccessKey, ElectDotNapiAccessSecretKey, mContext);
            call = client.hardware_setUserDeviceIsOnlineStatusPost(setUserDeviceIsOnlineStatusPostAction);
            // Retrofit runs these callbacks later; on Android they are delivered on the main
            // thread.
            call.enqueue(new Callback<APISetUserDeviceIsOnlineStatusPostResponse>() {
                @Override
                public void onResponse(Call<APISetUserDeviceIsOnlineStatusPostResponse> call, Response<APISetUserDeviceIsOnlineStatusPostResponse> response) {
                    // Only a reply with a body is a success here. Retrofit gives none for a 300
                    // or a 204, which are logged as an error below.
                    if(response.code() >= 200 && response.code() <= 300 && response.body() != null){
                        APISetUserDeviceIsOnlineStatusPostResponse setUserDeviceIsOnlineStatusPostResponse = response.body();
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, setUserDeviceIsOnlineStatusPostResponse.Response.Message, null);
                    }
                    else if(response.code() >= 400){
                        String errorBody = null;
                        try {
                            // An OkHttp response body can be consumed only once, so the string is
                            // read a single time and handed to APIHelper.ProcessAPIErrorResponse.
                            errorBody = response.errorBody().string();
                            System_MethodResponseGeneralDetailsObject responseObject = APIHelper.ProcessAPIErrorResponse(mContext, errorBody);
                            if(responseObject == null) {
                                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong trying to update device is online status.", null);
                                return;
                            }

                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, responseObject.Message, null);

                        } catch (IOException e) {
                            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Something went wrong trying to update device is online status.", e.toString());
                        }
                    }
                    else{
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Error.", null);
                    }
                }

                @Override
                public void onFailure(Call<APISetUserDeviceIsOnlineStatusPostResponse> call, Throwable t) {
                    // Reached on network or conversion failure, when there is no HTTP response to
                    // inspect.
                    call.cancel();
                    Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", null);
                }
            });
        }
        catch (Exception e){
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "Failed to execute.", null);
        }
    }

}
