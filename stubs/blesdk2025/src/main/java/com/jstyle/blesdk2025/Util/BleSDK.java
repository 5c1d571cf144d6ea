/*
 * Stand-in for the J2025 band vendor SDK (com.jstyle.blesdk2025): builds the command frames the app writes to the
 * band. Written from this app's calls (BeaconService) only; the layout below is this stand-in's own.
 *
 * FRAME LAYOUT (both directions): 16 bytes; the app writes to fff6, the band notifies on fff7.
 *   byte 0      command; a reply starts with the command byte of its request
 *   bytes 1-14  parameters / data, each an unsigned byte unless noted; unused bytes are 0
 *   byte 15     checksum = (sum of bytes 0..14) & 0xFF
 *
 * COMMANDS (app -> band)                              REPLIES (band -> app)
 * 0x01 SetDeviceTime: b1 year-2000, b2 month 1-12,    none
 *      b3 day, b4 hour 0-23, b5 minute, b6 second
 * 0x02 GetDeviceVersion                                0x02: b1 major, b2 minor, b3 patch -> "major.minor.patch"
 *                                                      (the name of the matching assets/firmware/<version>.zip)
 * 0x13 GetDeviceBatteryLevel                           0x13: b1 battery percent 0-100
 * 0x28 StartDeviceMeasurementWithType: b1 type         0x28, about once a second while measuring, then one final:
 *      (1 blood pressure, 2 heart rate, 3 SpO2),         b1 = the type while running, 0 in the final frame
 *      b2 1 start / 0 stop                               b2 heart rate bpm, b3 SpO2 %, b6 diastolic (low) mmHg,
 *                                                        b7 systolic (high) mmHg; 0 = no value (e.g. not worn).
 *                                                        The final frame holds the result of the measured type.
 * 0x09 RealTimeStep: b1 1 enable / 0 disable,          0x09, about once a second until disabled:
 *      b2 1 = with temperature                           b1-b2 body temperature in 0.1 degC, uint16 little endian
 *                                                        (0 = no reading)
 * stopGo() = 0x09 with b1 0, b2 0                      none; the stream stops
 * 0x03 GetTotalActivityDataWithMode: b1 mode           none that the app reads
 * History reads, b1 mode (0 = from the newest record, any other value = continue with the next records):
 * 0x04 GetStaticHRWithMode, 0x05 GetBloodOxygen,       same command byte, one record a frame: b1 record index
 * 0x06 GetHRVDataWithMode                                (0xFF = no more records), b2-b7 year-2000, month, day,
 *                                                        hour, minute, second; then 0x04: b8-b14 heart rates (0 =
 *                                                        empty slot); 0x05: b8 SpO2 %; 0x06: b8 systolic (high),
 *                                                        b9 diastolic (low)
 * ResolveUtil returns an empty "dicData" for a frame of another command, a wrong length or a bad checksum.
 */
package com.jstyle.blesdk2025.Util;

import com.jstyle.blesdk2025.model.MyDeviceTime;

public class BleSDK {
    public static final int LENGTH = 16;
    public static final byte SET_TIME = 0x01, GET_VERSION = 0x02, GET_TOTAL_ACTIVITY = 0x03, GET_HR_HISTORY = 0x04,
            GET_SPO2_HISTORY = 0x05, GET_HRV_HISTORY = 0x06, REAL_TIME = 0x09, GET_BATTERY = 0x13, MEASURE = 0x28;

    public static byte[] SetDeviceTime(MyDeviceTime t) {
        return frame(SET_TIME, t.getYear() - 2000, t.getMonth(), t.getDay(), t.getHour(), t.getMinute(), t.getSecond());
    }

    public static byte[] GetDeviceVersion() { return frame(GET_VERSION); }

    public static byte[] GetDeviceBatteryLevel() { return frame(GET_BATTERY); }

    public static byte[] StartDeviceMeasurementWithType(int type, boolean start) {
        return frame(MEASURE, type, start ? 1 : 0);
    }

    public static byte[] RealTimeStep(boolean enable, boolean withTemperature) {
        return frame(REAL_TIME, enable ? 1 : 0, withTemperature ? 1 : 0);
    }

    public static byte[] stopGo() { return RealTimeStep(false, false); }

    public static byte[] GetTotalActivityDataWithMode(int mode) { return frame(GET_TOTAL_ACTIVITY, mode); }

    public static byte[] GetStaticHRWithMode(int mode) { return frame(GET_HR_HISTORY, mode); }

    public static byte[] GetBloodOxygen(int mode) { return frame(GET_SPO2_HISTORY, mode); }

    public static byte[] GetHRVDataWithMode(int mode) { return frame(GET_HRV_HISTORY, mode); }

    /** A 16-byte frame: the command, the parameters from byte 1 on, the checksum in the last byte. */
    public static byte[] frame(byte command, int... params) {
        byte[] f = new byte[LENGTH];
        f[0] = command;
        for (int i = 0; i < params.length; i++) f[i + 1] = (byte) params[i];
        f[LENGTH - 1] = checksum(f);
        return f;
    }

    /** Sum of bytes 0..14, low 8 bits. */
    public static byte checksum(byte[] f) {
        int sum = 0;
        for (int i = 0; i < LENGTH - 1; i++) sum += f[i] & 0xFF;
        return (byte) sum;
    }
}
