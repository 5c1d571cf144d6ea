/*
 * One entry in the review file list, with an int id and an image string that Gson reads from "id"
 * and "image".
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails;

import com.google.gson.annotations.SerializedName;

public class APIIReviewFiles {
    @SerializedName("id")
    int Id;

    @SerializedName("image")
    String Image;

    /**
     * A missing "id" key leaves the primitive at 0. setId unboxes its Integer argument, so passing
     * null throws a NullPointerException.
     */
    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }
}
