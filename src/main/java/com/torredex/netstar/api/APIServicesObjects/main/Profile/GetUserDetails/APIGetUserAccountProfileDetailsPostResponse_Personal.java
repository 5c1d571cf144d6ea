/*
 * Holds the personal section of the profile details reply: the avatar, name and surname, four date
 * of birth strings, the APIIID object under key "i" and the nested gender settings. Gson maps each
 * JSON key in @SerializedName to its package-private field. Each accessor reads or writes one
 * field without any conversion.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails;

import com.google.gson.annotations.SerializedName;

public class APIGetUserAccountProfileDetailsPostResponse_Personal {
    @SerializedName("avatar")
    String Avatar;

    @SerializedName("i")
    APIIID I;

    /**
     * The date of birth arrives four times as ready-made strings: two formats and two display
     * forms. Nothing here derives one from another, so each must be present in the reply to be
     * non-null.
     */
    @SerializedName("dateOfBirth_Format1")
    String DateOfBirth_Format1;
    @SerializedName("dateOfBirth_Format2")
    String DateOfBirth_Format2;

    @SerializedName("dateOfBirthForDisplay_Short")
    String DateOfBirthForDisplay_Short;
    @SerializedName("dateOfBirthForDisplay_Long")
    String DateOfBirthForDisplay_Long;

    @SerializedName("name")
    String Name;

    @SerializedName("surname")
    String Surname;

    @SerializedName("genderSettings")
    APIGetUserAccountProfileDetailsPostResponse_GenderSettings GenderSettings;

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getDateOfBirth_Format1() {
        return DateOfBirth_Format1;
    }

    public void setDateOfBirth_Format1(String dateOfBirth_Format1) {
        DateOfBirth_Format1 = dateOfBirth_Format1;
    }

    public String getDateOfBirth_Format2() {
        return DateOfBirth_Format2;
    }

    public void setDateOfBirth_Format2(String dateOfBirth_Format2) {
        DateOfBirth_Format2 = dateOfBirth_Format2;
    }

    public String getDateOfBirthForDisplay_Long() {
        return DateOfBirthForDisplay_Long;
    }

    public void setDateOfBirthForDisplay_Long(String dateOfBirthForDisplay_Long) {
        DateOfBirthForDisplay_Long = dateOfBirthForDisplay_Long;
    }

    public String getDateOfBirthForDisplay_Short() {
        return DateOfBirthForDisplay_Short;
    }

    public void setDateOfBirthForDisplay_Short(String dateOfBirthForDisplay_Short) {
        DateOfBirthForDisplay_Short = dateOfBirthForDisplay_Short;
    }

    /**
     * This returns null if the reply had no "genderSettings" key, so callers must check it before
     * reading the selected gender or the option list.
     */
    public APIGetUserAccountProfileDetailsPostResponse_GenderSettings getGenderSettings() {
        return GenderSettings;
    }

    public void setGenderSettings(APIGetUserAccountProfileDetailsPostResponse_GenderSettings genderSettings) {
        GenderSettings = genderSettings;
    }

    public APIIID getI() {
        return I;
    }

    public void setI(APIIID iid) {
        I = iid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSurname() {
        return Surname;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }
}
