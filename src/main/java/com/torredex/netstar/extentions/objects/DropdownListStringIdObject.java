package com.torredex.netstar.extentions.objects;

import com.google.gson.annotations.SerializedName;

/**
 * One dropdown item with a string id, e.g. an entry of "listOfTimeZones".
 */
public class DropdownListStringIdObject {

    @SerializedName("id")
    public String Id;

    @SerializedName("text")
    public String Text;
}
