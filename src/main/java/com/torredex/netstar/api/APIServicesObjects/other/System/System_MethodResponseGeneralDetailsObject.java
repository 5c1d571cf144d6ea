/*
 * Shared status block that the response classes read from their "response" key. It maps "status",
 * "statusCode", "error" and "message" onto fields that start as null, and Gson leaves a field null
 * when its key is missing.
 */
package com.torredex.netstar.api.APIServicesObjects.other.System;

import com.google.gson.annotations.SerializedName;

public class System_MethodResponseGeneralDetailsObject {

        @SerializedName("status")
        public String Status = null;

        /**
         * Boxed Integer, so an absent code stays null; unboxing it into an int without a null
         * check throws NullPointerException.
         */
        @SerializedName("statusCode")
        public Integer StatusCode = null;

        @SerializedName("error")
        public String Error = null;

    @SerializedName("message")
    public String Message = null;


    public String getStatus() {
        return Status;
    }
    public void setStatus(String value) {
        this.Status = value;
    }

    public Integer getStatusCode() {
        return StatusCode;
    }
    public void setStatusCode(Integer value) {
        this.StatusCode = value;
    }

    public String getError() {
        return Error;
    }
    public void setError(String value) {
        this.Error = value;
    }

    public String getMessage() {
        return Message;
    }
    public void setMessage(String value) {
        this.Message = value;
    }


}
