/*
 * Declares the Retrofit service interface for the server API. Each method sends one request
 * object, serialized as the JSON body, in a POST to a relative path under api/, and returns a Call
 * typed to that endpoint's response object. ClientAPIServices.createService builds the
 * implementation from a custom header and access keys, as APIMethodsShared shows; callers then run
 * the Call with enqueue or execute. Every method sends the same Content-type header and takes
 * exactly one @Body argument. The paths fall under the Account, AccountAuth, Profile, Hardware,
 * Error and Hits controllers.
 */
package com.torredex.netstar.api;

import com.torredex.netstar.api.APIServicesObjects.account.ForgotPassword.APIForgotPasswordAction;
import com.torredex.netstar.api.APIServicesObjects.account.ForgotPassword.APIForgotPasswordResponse;
import com.torredex.netstar.api.APIServicesObjects.account.Login.APILoginAction;
import com.torredex.netstar.api.APIServicesObjects.account.Login.APILoginResponse;
import com.torredex.netstar.api.APIServicesObjects.account.Register.APIRegisterAction;
import com.torredex.netstar.api.APIServicesObjects.account.Register.APIRegisterGetContentPostAction;
import com.torredex.netstar.api.APIServicesObjects.account.Register.APIRegisterGetContentPostResponse;
import com.torredex.netstar.api.APIServicesObjects.account.Register.APIRegisterResponse;
import com.torredex.netstar.api.APIServicesObjects.account.ResetPassword.APIResetPasswordGetCodeAction;
import com.torredex.netstar.api.APIServicesObjects.account.ResetPassword.APIResetPasswordGetCodeResponse;
import com.torredex.netstar.api.APIServicesObjects.account.ResetPassword.APIResetPasswordPostAction;
import com.torredex.netstar.api.APIServicesObjects.account.ResetPassword.APIResetPasswordPostResponse;
import com.torredex.netstar.api.APIServicesObjects.account.accountauth.APICheckIfLoginValidAction;
import com.torredex.netstar.api.APIServicesObjects.account.accountauth.APICheckIfLoginValidResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Device.IsOnlineStatus.APISetUserDeviceIsOnlineStatusPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.IsOnlineStatus.APISetUserDeviceIsOnlineStatusPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIGetBeforeAndAfterTemperatureDatesAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIGetBeforeAndAfterTemperatureDatesResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingSyncAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingSyncResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Device.QRScanner.APICheckDeviceExistPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.QRScanner.APICheckDeviceExistPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Scan.APIGetUserAssignedDevicesPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Scan.APIGetUserAssignedDevicesPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.Account.APIUpdateUserAccountInformationPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.Account.APIUpdateUserAccountInformationPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangeEmail.APIRequestUserEmailChangePostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangeEmail.APIRequestUserEmailChangePostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangePassword.APIRequestUserPasswordChangePostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangePassword.APIRequestUserPasswordChangePostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangePhoneNumber.APIRequestUserPhoneNumberChangePostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ChangePhoneNumber.APIRequestUserPhoneNumberChangePostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.FCM.APIUpdateUserFCMTokenPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.FCM.APIUpdateUserFCMTokenPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails.APIGetUserAccountProfileDetailsPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails.APIGetUserAccountProfileDetailsPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID.APIRemoveUserCurrentIDNumberSetPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID.APIRemoveUserCurrentIDNumberSetPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID.APISetAccountIDNumberPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.ManageID.APISetAccountIDNumberPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.Personal.APIUpdateUserPersonalInformationPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.Personal.APIUpdateUserPersonalInformationPostResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.RsendConfirmationEmail.APIResendConfirmationEmailAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.RsendConfirmationEmail.APIResendConfirmationEmailResponse;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.VerifyID.APIUpload_IDVerificationPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Profile.VerifyID.APIUpload_IDVerificationPostResponse;
import com.torredex.netstar.api.APIServicesObjects.other.ErrorLog.APIStoreMobileAppErrorLogTextPostAction;
import com.torredex.netstar.api.APIServicesObjects.other.ErrorLog.APIStoreMobileAppErrorLogTextPostResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Paths have no leading slash, so Retrofit appends each one to the path of the base URL instead of
 * replacing it. When the server answers with a non-2xx code, body() is null and the reply is in
 * errorBody(), which is what APIMethodsShared reads.
 */
public interface APIServices_Methods {
        //region Login
        @Headers("Content-type: application/json")
        @POST("api/Account/LoginUserPost")
        Call<APILoginResponse> account_LoginUserPost(@Body APILoginAction loginAction);
        //endregion

        //region Register
        @Headers("Content-type: application/json")
        @POST("api/Account/RegisterGetContentPost")
        Call<APIRegisterGetContentPostResponse> account_RegisterGetContentPost(@Body APIRegisterGetContentPostAction apiRegisterGetContentPostAction);

        /**
         * A Call from this or any method here can run only once. A retry needs call.clone() rather
         * than a second enqueue on the same object.
         */
        @Headers("Content-type: application/json")
        @POST("api/Account/RegisterUserPost")
        Call<APIRegisterResponse> account_RegisterUserPost(@Body APIRegisterAction registerAction);
        //endregion

        //region Forgot Password
        @Headers("Content-type: application/json")
        @POST("api/Account/ForgotPasswordPost")
        Call<APIForgotPasswordResponse> account_ForgotPasswordPost(@Body APIForgotPasswordAction forgotPasswordAction);
        //endregion

        //region Reset Password
        @Headers("Content-type: application/json")
        @POST("api/Account/ResetPasswordGetCodePost")
        Call<APIResetPasswordGetCodeResponse> account_resetPasswordGetCodePost(@Body APIResetPasswordGetCodeAction resetPasswordGetCodeAction);
        /**
         * The reset flow has two endpoints, ResetPasswordGetCodePost above and ResetPasswordPost
         * here, each with its own action and response type. Retrofit routes by the annotation
         * string alone, so renaming a Java method is harmless, but editing a path changes which
         * endpoint is hit.
         */
        @Headers("Content-type: application/json")
        @POST("api/Account/ResetPasswordPost")
        Call<APIResetPasswordPostResponse> account_resetPasswordPost(@Body APIResetPasswordPostAction resetPasswordPostAction);
        //endregion

        //region AccountAuth/
        @Headers("Content-type: application/json")
        @POST("api/AccountAuth/LoginIsValidPost")
        Call<APICheckIfLoginValidResponse> splash_CheckIfValidLoginPost(@Body APICheckIfLoginValidAction splashAction);
        //endregion

        //region Profile
        @Headers("Content-type: application/json")
        @POST("api/Profile/RequestUserIDNumberChangePost")
        Call<APISetAccountIDNumberPostResponse> account_requestUserIDNumberChangePost(@Body APISetAccountIDNumberPostAction apiDeviceManageIDChangePostAction);

        /**
         * The path ends in RemoveUserCurrentIDNumberSetPost while the method name drops "Set". The
         * call above it sends an APISetAccountIDNumberPostAction to RequestUserIDNumberChangePost.
         */
        @Headers("Content-type: application/json")
        @POST("api/Profile/RemoveUserCurrentIDNumberSetPost")
        Call<APIRemoveUserCurrentIDNumberSetPostResponse> account_removeUserCurrentIDNumberPost(@Body APIRemoveUserCurrentIDNumberSetPostAction apiRemoveUserCurrentIDNumberSetPostAction);

        /**
         * Fetching details is still a POST with a body rather than a GET, like every method in
         * this interface. The details arrive wrapped in
         * APIGetUserAccountProfileDetailsPostResponse.
         */
        @Headers("Content-type: application/json")
        @POST("api/Profile/GetUserAccountProfileDetailsPost")
        Call<APIGetUserAccountProfileDetailsPostResponse> account_GetUserAccountProfileDetailsPost(@Body APIGetUserAccountProfileDetailsPostAction apiGetUserAccountProfileDetailsPostAction);

        /**
         * UpdateAccountPost and UpdatePersonalPost below are separate routes with separate action
         * types, so account and personal changes are sent by separate calls.
         */
        @Headers("Content-type: application/json")
        @POST("api/Profile/UpdateAccountPost")
        Call<APIUpdateUserAccountInformationPostResponse> account_UpdateAccountPost(@Body APIUpdateUserAccountInformationPostAction apiUpdateUserAccountInformationPostAction);

        /**
         * Carries the personal-information fields only; account fields go through
         * account_UpdateAccountPost above.
         */
        @Headers("Content-type: application/json")
        @POST("api/Profile/UpdatePersonalPost")
        Call<APIUpdateUserPersonalInformationPostResponse> account_UpdateUserPersonalInformationPost(@Body APIUpdateUserPersonalInformationPostAction apiUpdateUserPersonalInformationPostAction);

        /**
         * Sits in the Profile region, but its path is under api/Account, so the Account controller
         * receives it.
         */
        @Headers("Content-type: application/json")
        @POST("api/Account/SendAccountEmailReconfirmationPost")
        Call<APIResendConfirmationEmailResponse> account_SendAccountEmailReconfirmationPost(@Body APIResendConfirmationEmailAction apiResendConfirmationEmailAction);

        /**
         * Content-type is fixed to application/json and there is no multipart annotation, so
         * whatever this uploads travels as fields of the action object.
         */
        @Headers("Content-type: application/json")
        @POST("api/Profile/Upload_IDVerificationPost")
        Call<APIUpload_IDVerificationPostResponse> account_Upload_IDVerificationPost(@Body APIUpload_IDVerificationPostAction apiExecuteUpload_IDVerificationPostAction);

        /**
         * The email change request goes to the Profile controller with its own action and response
         * pair.
         */
        @Headers("Content-type: application/json")
        @POST("api/Profile/RequestUserEmailChangePost")
        Call<APIRequestUserEmailChangePostResponse> account_RequestUserEmailChangePost(@Body APIRequestUserEmailChangePostAction apiRequestUserEmailChangePostAction);

        /**
         * The phone number change request follows the same Profile pattern as the email change
         * above.
         */
        @Headers("Content-type: application/json")
        @POST("api/Profile/RequestUserPhoneNumberChangePost")
        Call<APIRequestUserPhoneNumberChangePostResponse> account_RequestUserPhoneNumberChangePost(@Body APIRequestUserPhoneNumberChangePostAction apiRequestUserPhoneNumberChangePostAction);

        /**
         * The method name says RequestUserPasswordChangePost, but the route is
         * api/Profile/ChangePasswordPost.
         */
        @Headers("Content-type: application/json")
        @POST("api/Profile/ChangePasswordPost")
        Call<APIRequestUserPasswordChangePostResponse> account_RequestUserPasswordChangePost(@Body APIRequestUserPasswordChangePostAction apiRequestUserPasswordChangePostAction);


        /**
         * Declared within the Profile region but routed to api/Hardware; its hardware_ prefix
         * matches the path.
         */
        @Headers("Content-type: application/json")
        @POST("api/Hardware/CheckDeviceExistPost")
        Call<APICheckDeviceExistPostResponse> hardware_checkDeviceExistPost(@Body APICheckDeviceExistPostAction apiCheckDeviceExistAction);

        /**
         * Sends an updated FCM token; the profile_ prefix matches the Profile path.
         */
        @Headers("Content-type: application/json")
        @POST("api/Profile/UpdateFCMTokenPost")
        Call<APIUpdateUserFCMTokenPostResponse> profile_updateUserFCMTokenPost(@Body APIUpdateUserFCMTokenPostAction updateUserFCMTokenPostAction);

        /**
         * The error log upload closes the Profile region even though its path is under api/Error.
         */
        @Headers("Content-type: application/json")
        @POST("api/Error/StoreMobileAppErrorLogTextPost")
        Call<APIStoreMobileAppErrorLogTextPostResponse> error_storeMobileAppErrorLogTextPost(@Body APIStoreMobileAppErrorLogTextPostAction apiStoreMobileAppErrorLogTextPostAction);
        //endregion

        //region Get User Assigned Devices
        @Headers("Content-type: application/json")
        @POST("api/Hardware/GetUserAssignedDevicesPost")
        Call<APIGetUserAssignedDevicesPostResponse> hardware_getUserAssignedDevicesPost(@Body APIGetUserAssignedDevicesPostAction getUserAssignedDevicesPostAction);
        //endregion

    @Headers("Content-type: application/json")
    @POST("api/Hardware/SetUserDeviceIsOnlineStatusPost")
    Call<APISetUserDeviceIsOnlineStatusPostResponse> hardware_setUserDeviceIsOnlineStatusPost(@Body APISetUserDeviceIsOnlineStatusPostAction setUserDeviceIsOnlineStatusPostAction);

    //region Get Users Hits
    @Headers("Content-type: application/json")
    @POST("api/Hits/UserHealthReadingPost")
    Call<APIHitUserHealthReadingPostResponse> monitor_hitUserHealthReadingPost(@Body APIHitUserHealthReadingPostAction hitUserHealthReadingPostAction);
    /**
     * The Sync endpoint takes a different action type from UserHealthReadingPost above, so the two
     * requests are not interchangeable.
     */
    @Headers("Content-type: application/json")
    @POST("api/Hits/UserHealthReadingSync")
    Call<APIHitUserHealthReadingSyncResponse> monitor_hitUserHealthReadingSync(@Body APIHitUserHealthReadingSyncAction hitUserHealthReadingSyncAction);
    /**
     * Uses a hardware_ prefix, but the route is api/Hits, the same controller as the two
     * health-reading calls above.
     */
    @Headers("Content-type: application/json")
    @POST("api/Hits/GetBeforeAndAfterTemperatureDates")
    Call<APIGetBeforeAndAfterTemperatureDatesResponse> hardware_getBeforeAndAfterTemperatureDates(@Body APIGetBeforeAndAfterTemperatureDatesAction getBeforeAndAfterTemperatureDatesAction);
    //endregion


}
