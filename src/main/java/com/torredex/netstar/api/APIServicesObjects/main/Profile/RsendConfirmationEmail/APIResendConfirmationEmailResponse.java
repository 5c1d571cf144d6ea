/*
 * Flat response read from the JSON keys "status", "error" and "message", unlike the other
 * responses here that nest such values under "response"; it has no status code. Each field starts
 * as null and stays null when its key is absent.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.RsendConfirmationEmail;

import com.google.gson.annotations.SerializedName;

/**
 * Suppresses the IDE inspection that would suggest narrowing the access of the public members.
 */
@SuppressWarnings("WeakerAccess")
public class APIResendConfirmationEmailResponse {

    @SerializedName("status")
    public String Status = null;

    @SerializedName("error")
    public String Error = null;

    @SerializedName("message")
    public String Message = null;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
