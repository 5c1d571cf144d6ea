/*
 * Describes one reading entry: battery level and activity type as strings, plus four
 * APIHitUserHealthReadingPostAction_DataItem_Details slots for heart rate, blood oxygen, blood
 * pressure and body temperature. All four slots share one details type, so each carries its own
 * Type, Value, CapturedOn and HasReading instead of measurement-specific fields.
 */
package com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor;

public class APIHitUserHealthReadingPostAction_DataItem {

    /**
     * Battery level is text, not a number, so no range such as 0 to 100 is enforced.
     */
    public String BatteryLevel;
    public String TypeOfActivity;
    /**
     * Any of the four detail fields may stay null, because nothing here fills them, so code
     * reading them must check for null before using the nested values.
     */
    public APIHitUserHealthReadingPostAction_DataItem_Details HeartrateDetails;
    public APIHitUserHealthReadingPostAction_DataItem_Details BloodOxygenDetails;
    /**
     * Blood pressure has no extra fields and gets the same single Value string as the other
     * readings.
     */
    public APIHitUserHealthReadingPostAction_DataItem_Details BloodPressureDetails;
    public APIHitUserHealthReadingPostAction_DataItem_Details TemperatureBodyDetails;

    public String getBatteryLevel() {
        return BatteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.BatteryLevel = batteryLevel;
    }

    public String getTypeOfActivity() {
        return TypeOfActivity;
    }

    public void setTypeOfActivity(String typeOfActivity) {
        this.TypeOfActivity = typeOfActivity;
    }

    public APIHitUserHealthReadingPostAction_DataItem_Details getHeartrateDetails() {
        return HeartrateDetails;
    }

    public void setHeartrateDetails(APIHitUserHealthReadingPostAction_DataItem_Details heartrateDetails) {
        this.HeartrateDetails = heartrateDetails;
    }

    public APIHitUserHealthReadingPostAction_DataItem_Details getBloodOxygenDetails() {
        return BloodOxygenDetails;
    }

    public void setBloodOxygenDetails(APIHitUserHealthReadingPostAction_DataItem_Details bloodOxygenDetails) {
        this.BloodOxygenDetails = bloodOxygenDetails;
    }

    public APIHitUserHealthReadingPostAction_DataItem_Details getBloodPressureDetails() {
        return BloodPressureDetails;
    }

    public void setBloodPressureDetails(APIHitUserHealthReadingPostAction_DataItem_Details bloodPressureDetails) {
        this.BloodPressureDetails = bloodPressureDetails;
    }

    public APIHitUserHealthReadingPostAction_DataItem_Details getTemperatureBodyDetails() {
        return TemperatureBodyDetails;
    }

    public void setTemperatureBodyDetails(APIHitUserHealthReadingPostAction_DataItem_Details temperatureBodyDetails) {
        this.TemperatureBodyDetails = temperatureBodyDetails;
    }
}
