// Stand-in for the J2025 band vendor SDK (com.jstyle.blesdk2025): parses the band's reply frames (layout: BleSDK's
// top comment) into maps whose "dicData" holds what the app reads. Written from this app's calls only.
package com.jstyle.blesdk2025.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ResolveUtil {

    /** Real-time frame (0x09): dicData {"TempData": "36.6"}. */
    public static Map<String, Object> getActivityData(byte[] f) {
        HashMap<String, Object> dic = new HashMap<>();
        if (valid(f, BleSDK.REAL_TIME)) {
            int tenths = u(f, 1) | (u(f, 2) << 8);
            dic.put("TempData", (tenths / 10) + "." + (tenths % 10));
        }
        return result(dic);
    }

    /** Battery frame (0x13): dicData {"batteryLevel": "85"}. */
    public static Map<String, Object> getDeviceBattery(byte[] f) {
        HashMap<String, Object> dic = new HashMap<>();
        if (valid(f, BleSDK.GET_BATTERY)) dic.put("batteryLevel", String.valueOf(u(f, 1)));
        return result(dic);
    }

    /** Version frame (0x02): dicData {"deviceVersion": "1.2.3"}. */
    public static Map<String, Object> getDeviceVersion(byte[] f) {
        HashMap<String, Object> dic = new HashMap<>();
        if (valid(f, BleSDK.GET_VERSION)) dic.put("deviceVersion", u(f, 1) + "." + u(f, 2) + "." + u(f, 3));
        return result(dic);
    }

    /** Heart-rate history record (0x04): dicData [{"date", "arrayDynamicHR": "72 75 ..."}]. */
    public static Map<String, Object> getHeartData(byte[] f) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> item = record(f, BleSDK.GET_HR_HISTORY, list);
        if (item != null) {
            StringBuilder hr = new StringBuilder();
            for (int i = 8; i < BleSDK.LENGTH - 1 && u(f, i) > 0; i++) hr.append(hr.length() > 0 ? " " : "").append(u(f, i));
            item.put("arrayDynamicHR", hr.toString());
        }
        return result(list);
    }

    /** Blood-oxygen history record (0x05): dicData [{"date", "Blood_oxygen": "97"}]. */
    public static Map<String, Object> getBloodoxygen(byte[] f) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> item = record(f, BleSDK.GET_SPO2_HISTORY, list);
        if (item != null) item.put("Blood_oxygen", String.valueOf(u(f, 8)));
        return result(list);
    }

    /** HRV / blood-pressure history record (0x06): dicData [{"date", "highBP": "120", "lowBP": "80"}]. */
    public static Map<String, Object> getHrvTestData(byte[] f) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> item = record(f, BleSDK.GET_HRV_HISTORY, list);
        if (item != null) {
            item.put("highBP", String.valueOf(u(f, 8)));
            item.put("lowBP", String.valueOf(u(f, 9)));
        }
        return result(list);
    }

    // A history record with its "date" ("yyyy.MM.dd HH:mm:ss") added to list; null when none (or the end marker).
    private static HashMap<String, Object> record(byte[] f, byte command, ArrayList<HashMap<String, Object>> list) {
        if (!valid(f, command) || u(f, 1) == 0xFF) return null;
        HashMap<String, Object> item = new HashMap<>();
        item.put("date", String.format(Locale.US, "%04d.%02d.%02d %02d:%02d:%02d",
                2000 + u(f, 2), u(f, 3), u(f, 4), u(f, 5), u(f, 6), u(f, 7)));
        list.add(item);
        return item;
    }

    private static boolean valid(byte[] f, byte command) {
        return f != null && f.length == BleSDK.LENGTH && f[0] == command && f[BleSDK.LENGTH - 1] == BleSDK.checksum(f);
    }

    private static int u(byte[] f, int i) { return f[i] & 0xFF; }

    private static Map<String, Object> result(Object dicData) {
        Map<String, Object> map = new HashMap<>();
        map.put("dicData", dicData);
        return map;
    }
}
