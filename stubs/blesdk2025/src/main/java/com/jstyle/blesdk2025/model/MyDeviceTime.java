// Stand-in for the J2025 band vendor SDK (com.jstyle.blesdk2025): the clock value BleSDK.SetDeviceTime sends.
// Written from this app's calls only.
package com.jstyle.blesdk2025.model;

public class MyDeviceTime {
    private int year, month, day, hour, minute, second;

    public void setYear(int year) { this.year = year; }
    public void setMonth(int month) { this.month = month; }   // 1-12
    public void setDay(int day) { this.day = day; }
    public void setHour(int hour) { this.hour = hour; }       // 0-23
    public void setMinute(int minute) { this.minute = minute; }
    public void setSecond(int second) { this.second = second; }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getSecond() { return second; }
}
