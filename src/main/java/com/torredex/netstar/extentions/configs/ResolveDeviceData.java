package com.torredex.netstar.extentions.configs;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResolveDeviceData {

    private static final String TAG = "ResolveData";

    public static final String Default_FormatString = "yy.MM.dd";

    public static int getBcd(String data) {
        return Integer.parseInt(data, 16);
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
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }

        return sb.toString();
    }


    /**
     * Unsigned byte value weighted by its little-endian position: byte 0x02 at index 1 gives 512.
     */
    public static int getValue(byte value, int index) {
        return (int) ((value & 0xff) * Math.pow(256, index));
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

    /** Command byte of the file check and end records; the update screen sets it (0x92 or 0x94) before building them. */
    public static byte cmdCheck;

    /** CRC-16 (poly 0xA001 reflected, start 0xFFFF) over the first length bytes; written low byte first. */
    public static int CalcCRC16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /** The check record, sent when the band asks with cmdCheck 0x70. */
    public static byte[] checkUpdateFile(byte[] bin, byte[] md5, int fileNumber) {
        return fileRecord(0x01, bin, md5, fileNumber);
    }

    /** The end record, sent after the band acknowledged the last package. */
    public static byte[] endUpdateFile(byte[] bin, byte[] md5, int fileNumber) {
        return fileRecord(0x02, bin, md5, fileNumber);
    }

    /**
     * 24 bytes in the layout of a package's end record: cmdCheck, the step (1 check, 2 end; the band's answer
     * carries it in byte 1), the file number, 0xff, the CRC16 of the whole file, its MD5 in bytes 6 to 21, and a
     * CRC16 over the first 22 bytes.
     */
    private static byte[] fileRecord(int step, byte[] bin, byte[] md5, int fileNumber) {
        byte[] data = new byte[24];
        int fileCrc = CalcCRC16(bin, bin.length);
        data[0] = cmdCheck;
        data[1] = (byte) step;
        data[2] = (byte) fileNumber;
        data[3] = (byte) 0xff;
        data[4] = (byte) (fileCrc & 0xff);
        data[5] = (byte) ((fileCrc >> 8) & 0xff);
        System.arraycopy(md5, 0, data, 6, 16);
        int crc = CalcCRC16(data, data.length - 2);
        data[data.length - 2] = (byte) (crc & 0xff);
        data[data.length - 1] = (byte) ((crc >> 8) & 0xff);
        return data;
    }
}
