/*
 * Maps a reply holding a general response object and two date strings, keyed
 * "beforeDateOfLatestTempDate" and "afterDateOfLatestTempDate", onto fields through
 * @SerializedName. Gson sets fields by reflection, so the two date fields are filled even though
 * they are not public. Outside the package they can be reached only through the getters.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor;

import com.google.gson.annotations.SerializedName;

public class APIGetBeforeAndAfterTemperatureDatesResponse {

    @SerializedName("response")
    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject Response;

    /**
     * Stays null when the reply omits the key, and the dates are kept as unparsed text.
     */
    @SerializedName("beforeDateOfLatestTempDate")
    String BeforeDateOfLatestTempDate;
    @SerializedName("afterDateOfLatestTempDate")
    String AfterDateOfLatestTempDate;

    public String getBeforeDateOfLatestTempDate() {
        return BeforeDateOfLatestTempDate;
    }

    public void setBeforeDateOfLatestTempDate(String beforeDateOfLatestTempDate) {
        BeforeDateOfLatestTempDate = beforeDateOfLatestTempDate;
    }

    public String getAfterDateOfLatestTempDate() {
        return AfterDateOfLatestTempDate;
    }

    public void setAfterDateOfLatestTempDate(String afterDateOfLatestTempDate) {
        AfterDateOfLatestTempDate = afterDateOfLatestTempDate;
    }

    public com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject getResponse() {
        return Response;
    }

    public void setResponse(com.torredex.netstar.api.APIServicesObjects.other.System.System_MethodResponseGeneralDetailsObject response) {
        Response = response;
    }

}
