/*
 * Two static helpers for API errors: one parses an error body into a
 * System_MethodResponseGeneralDetailsObject, and one uploads the on-device error log file. The
 * upload reads els/netstarlog.txt from the app's files directory and encrypts the whole text with
 * EncryptionUtils. It then sends the text asynchronously through a Retrofit service built with the
 * user keys from IdentityHelper. The callback deletes the file only when the server reports it
 * processed, and on error codes it reuses ProcessAPIErrorResponse to log the server message.
 * Failures are logged through Logger, not thrown.
 */
package com.torredex.netstar.extentions.helpers;

import android.content.Context;

import com.torredex.netstar.api.APIServicesObjects.other.ErrorLog.APIStoreMobileAppErrorLogTextPostAction;
import com.torredex.netstar.api.APIServicesObjects.other.ErrorLog.APIStoreMobileAppErrorLogTextPostResponse;
import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;
import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.ClientAPIServices;
import com.torredex.netstar.api.RequestHeaders;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.extentions.security.EncryptionUtils;
import com.torredex.netstar.extentions.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class APIHelper {

    /**
     * Capture Error Result
     * @param ResultString => String value from result
     * @return System_MethodResponseGeneralDetailsObject Object
     */
    public static System_MethodResponseGeneralDetailsObject ProcessAPIErrorResponse(Context context, String ResultString){
        // Expects an outer JSON object whose "response" value holds error, message, status and
        // statusCode. That value is read as text and parsed again, so it may be either a nested
        // object or a JSON-encoded string, for example {"response":"{\"statusCode\":404,...}"}.
        try {

            JSONObject ResultObject = new JSONObject(ResultString);

            String ResponseString = ResultObject.getString("response");
            if (ResponseString == null)return null;

            JSONObject ResponseObject = new JSONObject(ResponseString);
            System_MethodResponseGeneralDetailsObject finalResponseObject = new System_MethodResponseGeneralDetailsObject();
            finalResponseObject.setError(ResponseObject.getString("error"));
            finalResponseObject.setMessage(ResponseObject.getString("message"));
            finalResponseObject.setStatus(ResponseObject.getString("status"));
            // Any missing key or non-numeric statusCode throws inside the try, so the caller gets
            // null instead of a partly filled object.
            finalResponseObject.setStatusCode(ResponseObject.getInt("statusCode"));

            return finalResponseObject;

        }
        catch (Exception ex)
        {
            // An empty body makes the JSONObject constructor fail with "End of input at
            // character"; that case returns null without logging. Every other parse failure is
            // logged first, and both paths return null, so callers must check for null.
            if(ex.toString().contains("End of input at character")) {
                //the error response is normal when the response return a blank content
            }
            else {
                Logger.Log(context, Logger.LoggerTypes.d, "Process API Error Response", "Error.", ex.toString());

            }
            return null;
        }

    }

    /**
     * Returns as soon as the request is queued; the outcome, including deleting the log file,
     * happens later in the callback.
     */
    public static void ProcessErrorLogOnDevicePost(final Context mContext, final EncryptionUtils encryptionUtils, IdentityHelper identityHelper, RequestHeaders requestHeaders){
        try{
            // Read from the /els
            File directory = new File(mContext.getFilesDir(), "els");
            // No directory means nothing has been logged yet, so no request is made.
            if(!directory.exists()){
                // the error log directory does not exist
                return;
            }
            final File mNetstarLog = new File(directory, "netstarlog.txt");

            // A missing or zero-length log file is skipped silently, so an empty upload is never
            // sent.
            if (mNetstarLog.exists() && !(mNetstarLog.length() == 0)) {
                try {
                    StringBuilder content = new StringBuilder();
                    FileInputStream fileInputStream;
                    InputStreamReader inputStreamReader;
                    fileInputStream = new FileInputStream(mNetstarLog);

                    inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");

                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    String line;

                    // readLine strips line terminators, so each line is re-joined with "\n". A
                    // file ending without a newline gains one, and "\r\n" endings become "\n".
                    while ((line = reader.readLine()) != null) {
                        content.append(line).append("\n");
                    }
                    reader.close();


                    APIStoreMobileAppErrorLogTextPostAction errorLogTextPostAction = new APIStoreMobileAppErrorLogTextPostAction();
                    // The whole file is encrypted into one text field, so each upload resends
                    // everything still on disk.
                    errorLogTextPostAction.setText(encryptionUtils.Layer1EncryptWithChar(content.toString()));
                    errorLogTextPostAction.setSKA(new APISecurityValues_Authorized(mContext,encryptionUtils));

                    // A new service instance is built on each call, carrying the current user keys
                    // from IdentityHelper.
                    APIServices_Methods mAPIService = ClientAPIServices.createService(APIServices_Methods.class,"YOUR_AUTHORIZATION_KEY",identityHelper.GetUserKey(),identityHelper.GetUserKeyR(),mContext);
                    mAPIService.error_storeMobileAppErrorLogTextPost(errorLogTextPostAction).enqueue(new Callback<APIStoreMobileAppErrorLogTextPostResponse>() {
                        @Override
                        public void onResponse(Call<APIStoreMobileAppErrorLogTextPostResponse> call, Response<APIStoreMobileAppErrorLogTextPostResponse> response) {
                            // Codes 200–300 with a body count as success (Retrofit gives a 300 or a
                            // 204 none). If IsProcessed is false, the file is kept and sent again, in
                            // full, on a later call.
                            if (response.code() >= 200 && response.code() <= 300 && response.body() != null) {
                                // Only an IsProcessed body clears the file; a false value keeps it
                                // for the next attempt.
                                if (response.body().IsProcessed) {
                                    // the error logs has been processed perfectly
                                    // Delete the error logs from the local device
                                    mNetstarLog.delete();
                                }
                                return;
                            }

                            // 4xx and 5xx are logged with the parsed server Message when one can
                            // be read. Codes 300–399, and a 2xx without a body, skip this block and
                            // reach the generic log line below.
                            if (response.code() >= 400) {
                                // process error ...
                                try {
                                    // errorBody holds the body of a non-2xx response; reading it
                                    // as a string can throw IOException, which is caught below.
                                    System_MethodResponseGeneralDetailsObject errorObject = APIHelper.ProcessAPIErrorResponse(mContext, response.errorBody().string());
                                    // Null here means the body was blank or not in the shape
                                    // ProcessAPIErrorResponse expects, so a generic text is logged
                                    // instead.
                                    if (errorObject == null) {
                                        Logger.Log(mContext, Logger.LoggerTypes.d, "Process error log failed", "Something went wrong while trying to process the error log text on services, please try again later...", null);
                                        return;
                                    } else {
                                        Logger.Log(mContext, Logger.LoggerTypes.d, "Process error log failed", errorObject.Message, null);
                                        return;
                                    }
                                } catch (IOException e) {
                                    Logger.Log(mContext, Logger.LoggerTypes.d, "Process error log failed", "Something went wrong while trying to process the error log text on services, please try again later..." + " (Error)", null);
                                    return;
                                }
                            }

                            Logger.Log(mContext, Logger.LoggerTypes.d, "Process error log failed", "Something went wrong while trying to process the error log text on services, please try again later..." + " (Error)", null);

                        }

                        @Override
                        public void onFailure(Call<APIStoreMobileAppErrorLogTextPostResponse> call, Throwable t) {
                            call.cancel();
                            // Network or conversion failures leave the log file in place, so the
                            // same content is sent again on a later call.
                            Logger.Log(mContext, Logger.LoggerTypes.d, "Process error log failed", "Failed to execute.", null);
                            return;
                        }
                    });
                } catch (FileNotFoundException e) {
                    // Covers the file disappearing between the exists check and opening it.
                    Logger.Log(mContext, Logger.LoggerTypes.d, "Process error log failed", "ProcessErrorLogOnDevicePost Error.", null);
                } catch (IOException e) {
                    Logger.Log(mContext, Logger.LoggerTypes.d, "Process error log failed", "ProcessErrorLogOnDevicePost Error.", null);
                }
            }
        }
        catch(Exception ea){
            // Catch-all for failures outside the file read, such as encryption, building the
            // security values or creating the service; all are logged with one generic text.
            Logger.Log(mContext, Logger.LoggerTypes.d, "Process error log failed", "Error.", null);
        }
    }
}
