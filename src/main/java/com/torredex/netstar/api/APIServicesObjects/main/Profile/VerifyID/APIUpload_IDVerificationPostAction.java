/*
 * Request payload for the ID verification upload: the file travels as a String field next to an
 * APISecurityValues_Authorized object.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.VerifyID;

import com.torredex.netstar.api.APIServicesObjects.other.Security.APISecurityValues_Authorized;

public class APIUpload_IDVerificationPostAction {

    /**
     * A String, so the caller must already have turned any file content into text; this class does
     * no conversion.
     */
    public String IdVerificationFile;
    public APISecurityValues_Authorized SKA;


    public String getIdVerificationFile() {
        return IdVerificationFile;
    }
    public void setIdVerificationFile(String value) {
        this.IdVerificationFile = value;
    }

    public APISecurityValues_Authorized getSKA() {
        return SKA;
    }
    public void setSKA(APISecurityValues_Authorized value) {
        this.SKA = value;
    }
}
