package com.torredex.netstar.extentions.configs;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResolveData {

    private static final String TAG = "ResolveData";

    public static final String Default_FormatString = "yy.MM.dd";

    public static int getBcd(String data) {
        return Integer.valueOf(Integer.parseInt(data, 16));
    }

    private static final int COMPLETE_LOCAL_NAME = 0x09;
    private static final int SHORTENED_LOCAL_NAME = 0x08;


    public static String decodeDeviceName(byte[] scanRecord) {
        int currentPos = 0;
        String name = null;
        // Each advertising field is a length byte, then a type byte and data; length counts the
        // type byte, so the name data is length - 1 bytes. Returns null if no name field comes
        // before a zero length or the end.
        while (currentPos < scanRecord.length) {
            int length = getValue(scanRecord[currentPos++],0);
            if (length == 0) {
                break;
            }
            int fieldName = getValue(scanRecord[currentPos],0);
            if (fieldName == COMPLETE_LOCAL_NAME || fieldName == SHORTENED_LOCAL_NAME) {
                name = decodeLocalName(scanRecord, ++currentPos, length - 1);
                break;
            }
            // skip the type byte and the field data to reach the next length byte
            currentPos += length;
        }
        return name;
    }

    public static String decodeLocalName(byte[] data, int start, int length) {
        try {
            return new String(data, start, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("scan", "Unable to convert the complete local name to UTF-8", e);
            return null;
        } catch (IndexOutOfBoundsException e) {
            Log.e("scan", "Error when reading complete local name", e);
            return null;
        }
    }

    /**
     * 获取字节数组对应的16进制表示
     *
     * @param bytes 字节数组
     * @return 字节数组的16进制表示
     */
    public static String byte2Hex(byte[] bytes) {
        String value = "no data";
        if (bytes == null || bytes.length <= 0) {
            return value;
        }

        StringBuilder sb = new StringBuilder(bytes.length);
        String status;
        for (byte b : bytes) {
            status = String.format("%02X ", b);
            sb.append(status);
        }

        value = sb.toString();
        return value;
    }


    /**
     * Unsigned byte value weighted by its little-endian position: byte 0x02 at index 1 gives 512.
     */
    public static int getValue(byte value, int index) {
        int above;
        above = (int) ((value & 0xff) * Math.pow(256, index));
        return above;
    }
    static SimpleDateFormat format = new SimpleDateFormat("yy.MM.dd HH:mm:ss");
    static SimpleDateFormat defaultFormat = new SimpleDateFormat(Default_FormatString);

    private static final long oneMinMillis= 60 * 1000;


    /**
     * Seconds counted from 2000-01-01 00:00 local time; "00" under the yy pattern parses as 2000.
     */
    public static synchronized String getHistoryTime(long s) {
        long dateLong = getDateLong("00.01.01");
        long time = dateLong + s * 1000L;
        return getFormatTimeString(time);
    }

    /**
     * Synchronized because the shared SimpleDateFormat instances keep state between calls.
     */
    public static synchronized String getFormatTimeString(long date) {

        return format.format(new Date(date));
    }

    public static synchronized long getDateLong(String data) {
        long parse = 0;
        try {
            parse = defaultFormat.parse(data).getTime();
        } catch (Exception e) {
        }
        // Returns 0 when the text does not parse.
        return parse;
    }


    /**
     * Reads four bytes at offset as a little-endian count of seconds, so offset + 3 must lie
     * within value; 10 00 00 00 gives 16.
     */
    public static long getTimeFrom2000(byte[] value, int offset) {
        long s = 0;
        for (int i = 0; i < 4; i++) {
            s += getValue(value[offset + i],i);
        }
        return s;
    }

}
