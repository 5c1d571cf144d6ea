/*
 * Holds one measurement as four strings: when it was captured, its type, its value and whether a
 * reading exists.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor;

public class APIHitUserHealthReadingPostAction_DataItem_Details {

    public String CapturedOn;
    public String Type;
    public String Value;
    /**
     * This is a String flag, so a missing key or an unset field leaves null, which is distinct
     * from any "false" text.
     */
    public String HasReading;

    public String getCapturedOn() {
        return CapturedOn;
    }

    public void setCapturedOn(String capturedOn) {
        this.CapturedOn = capturedOn;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        this.Value = value;
    }

    /**
     * Despite the is- prefix, this returns the String HasReading, so callers compare text rather
     * than test a boolean.
     */
    public String isHasReading() {
        return HasReading;
    }

    public void setHasReading(String hasReading) {
        HasReading = hasReading;
    }
}
