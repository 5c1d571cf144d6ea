/*
 * Top-level reply to the profile details request. Gson maps three JSON keys onto three fields: the
 * shared result under "response", account data under "accountDetails" and personal data under
 * "personalDetails". Any key missing from the reply leaves its field null.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails;

import com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject;
import com.google.gson.annotations.SerializedName;

public class APIGetUserAccountProfileDetailsPostResponse {

    @SerializedName("response")
    public System_MethodResponseGeneralDetailsObject Response;

    @SerializedName("accountDetails")
    public APIGetUserAccountProfileDetailsPostResponse_Account AccountDetails;

    @SerializedName("personalDetails")
    public APIGetUserAccountProfileDetailsPostResponse_Personal PersonalDetails;

}
