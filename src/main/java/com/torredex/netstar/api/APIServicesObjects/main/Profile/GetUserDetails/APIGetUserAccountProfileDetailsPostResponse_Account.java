/*
 * Holds the account section of the profile details reply: the email, the phone number in three
 * parts, two pending-change flags and nested time zone settings. Gson fills each package-private
 * field by reflection from the JSON key named in its @SerializedName, so the Java field names
 * never appear in the JSON. The getters and setters expose these fields to code outside the
 * package.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Profile.GetUserDetails;

import com.google.gson.annotations.SerializedName;

public class APIGetUserAccountProfileDetailsPostResponse_Account {
    @SerializedName("email")
    String Email;

    /**
     * This is a Boolean wrapper rather than a boolean, so a reply without this key leaves it null
     * instead of false. Callers that test it must handle null, because unboxing a null Boolean
     * throws a NullPointerException.
     */
    @SerializedName("isPendingEmailChangeRequest")
    Boolean IsPendingEmailChangeRequest;

    /**
     * The phone number arrives as three strings with the same names as the three fields sent by
     * the phone number change request.
     */
    @SerializedName("phoneNumberValue")
    String PhoneNumberValue;

    @SerializedName("phoneNumberCountryDialCode")
    String PhoneNumberCountryDialCode;

    @SerializedName("phoneNumberCountryCode")
    String PhoneNumberCountryCode;

    @SerializedName("isPendingPhoneNumberChangeRequest")
    Boolean IsPendingPhoneNumberChangeRequest;

    @SerializedName("timeZoneSettings")
    APIGetUserAccountProfileDetailsPostResponse_TimeZoneSettings TimeZoneSettings;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    /**
     * These accessors drop the "Is" prefix, while the phone flag's accessors keep it. Search for
     * both forms when renaming either flag.
     */
    public Boolean getPendingEmailChangeRequest() {
        return IsPendingEmailChangeRequest;
    }

    public void setPendingEmailChangeRequest(Boolean pendingEmailChangeRequest) {
        IsPendingEmailChangeRequest = pendingEmailChangeRequest;
    }

    public String getPhoneNumberValue() {
        return PhoneNumberValue;
    }

    public void setPhoneNumberValue(String phoneNumberValue) {
        PhoneNumberValue = phoneNumberValue;
    }

    public String getPhoneNumberCountryDialCode() {
        return PhoneNumberCountryDialCode;
    }

    public void setPhoneNumberCountryDialCode(String phoneNumberCountryDialCode) {
        PhoneNumberCountryDialCode = phoneNumberCountryDialCode;
    }

    public String getPhoneNumberCountryCode() {
        return PhoneNumberCountryCode;
    }

    public void setPhoneNumberCountryCode(String phoneNumberCountryCode) {
        PhoneNumberCountryCode = phoneNumberCountryCode;
    }

    public Boolean getIsPendingPhoneNumberChangeRequest() {
        return IsPendingPhoneNumberChangeRequest;
    }

    public void setIsPendingPhoneNumberChangeRequest(Boolean isPendingPhoneNumberChangeRequest) {
        IsPendingPhoneNumberChangeRequest = isPendingPhoneNumberChangeRequest;
    }

    public APIGetUserAccountProfileDetailsPostResponse_TimeZoneSettings getTimeZoneSettings() {
        return TimeZoneSettings;
    }

    public void setTimeZoneSettings(APIGetUserAccountProfileDetailsPostResponse_TimeZoneSettings timeZoneSettings) {
        TimeZoneSettings = timeZoneSettings;
    }
}
