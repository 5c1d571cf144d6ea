/*
 * Holds an APIGetUserAccountProfileDetailsPostResponse for the profile screens, through a public
 * field with a plain getter and setter.
 */
package com.torredex.netstar.ui.main.profile;

import com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails.APIGetUserAccountProfileDetailsPostResponse;

public class ProfileFragment_CustomModel {
    public APIGetUserAccountProfileDetailsPostResponse userProfileDetails;

    public APIGetUserAccountProfileDetailsPostResponse getUserProfileDetails() {
        return userProfileDetails;
    }

    public void setUserProfileDetails(APIGetUserAccountProfileDetailsPostResponse userProfileDetails) {
        this.userProfileDetails = userProfileDetails;
    }
}
