/*
 * Holds the time zone part of the account details. The selected time zone is a string, and the
 * choices are a list of DropdownListStringIdObject items; Gson fills each from its @SerializedName
 * key.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails;

import com.torredex.netstar.extentions.objects.DropdownListStringIdObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class APIGetUserAccountProfileDetailsPostResponse_TimeZoneSettings {

    @SerializedName("selectedTimeZone")
    String SelectedTimeZone;

    /**
     * The getter hands out this same list reference, so edits made by a caller change what this
     * object holds.
     */
    @SerializedName("listOfTimeZones")
    List<DropdownListStringIdObject> ListOfTimeZones;

    public String getSelectedTimeZone() {
        return SelectedTimeZone;
    }

    public void setSelectedTimeZone(String selectedTimeZone) {
        SelectedTimeZone = selectedTimeZone;
    }

    public List<DropdownListStringIdObject> getListOfTimeZones() {
        return ListOfTimeZones;
    }

    public void setListOfTimeZones(List<DropdownListStringIdObject> listOfTimeZones) {
        ListOfTimeZones = listOfTimeZones;
    }
}
