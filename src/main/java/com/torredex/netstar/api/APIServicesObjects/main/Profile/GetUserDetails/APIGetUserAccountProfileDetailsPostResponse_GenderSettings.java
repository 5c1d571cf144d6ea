/*
 * Holds the gender part of the personal details. Gson reads the chosen value from "selectedGender"
 * and the available choices from "listOfGenderOptions". The getter returns the stored list itself,
 * so any change a caller makes to that list is seen by this object.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class APIGetUserAccountProfileDetailsPostResponse_GenderSettings {
    @SerializedName("selectedGender")
    String SelectedGender;

    @SerializedName("listOfGenderOptions")
    List<String> ListOfGenderOptions;

    public String getSelectedGender() {
        return SelectedGender;
    }

    public void setSelectedGender(String selectedGender) {
        SelectedGender = selectedGender;
    }

    public List<String> getListOfGenderOptions() {
        return ListOfGenderOptions;
    }

    public void setListOfGenderOptions(List<String> listOfGenderOptions) {
        ListOfGenderOptions = listOfGenderOptions;
    }
}
