/*
 * Holds the object read from key "i" in the personal details: two Boolean flags, a status string,
 * a display value and a list of APIIReviewFiles entries. Gson fills each field from the JSON key
 * in its @SerializedName. The Boolean wrappers and the list stay null when their keys are missing,
 * so callers should test for null rather than assume false or an empty list.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class APIIID {
    @SerializedName("iidIsVerified")
    Boolean IIDIsVerified;

    @SerializedName("iidProvidedVerification")
    Boolean IIDProvidedVerification;

    @SerializedName("iidStatus")
    String IIDStatus;

    @SerializedName("iidValueForDisplay")
    String IIDValueForDisplay;

    /**
     * Each entry pairs an integer id with an image string, both read through APIIReviewFiles' own
     * mappings.
     */
    @SerializedName("listOfReviewFiles")
    List<APIIReviewFiles> ListOfReviewFiles;

    public Boolean getIIDIsVerified() {
        return IIDIsVerified;
    }

    public void setIIDIsVerified(Boolean IIDIsVerified) {
        this.IIDIsVerified = IIDIsVerified;
    }

    public Boolean getIIDProvidedVerification() {
        return IIDProvidedVerification;
    }

    public void setIIDProvidedVerification(Boolean IIDProvidedVerification) {
        this.IIDProvidedVerification = IIDProvidedVerification;
    }

    public String getIIDStatus() {
        return IIDStatus;
    }

    public void setIIDStatus(String IIDStatus) {
        this.IIDStatus = IIDStatus;
    }

    public String getIIDValueForDisplay() {
        return IIDValueForDisplay;
    }

    public void setIIDValueForDisplay(String IIDValueForDisplay) {
        this.IIDValueForDisplay = IIDValueForDisplay;
    }

    public List<APIIReviewFiles> getListOfReviewFiles() {
        return ListOfReviewFiles;
    }

    public void setListOfReviewFiles(List<APIIReviewFiles> listOfReviewFiles) {
        ListOfReviewFiles = listOfReviewFiles;
    }
}
