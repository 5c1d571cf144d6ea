package com.torredex.netstar.extentions.configs;

/**
 * Command frames the resource update writes to the band, in the band's 16-byte layout: the command in byte 0,
 * parameters from byte 1, and in byte 15 the low 8 bits of the sum of bytes 0 to 14.
 */
public class SendData {

    /** Asks the band for its clock (command 0x07); the first command of the resource-update handshake. */
    public static byte[] getDeviceTime() {
        byte[] value = new byte[16];
        value[0] = 0x07;
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            sum += value[i];
        }
        value[15] = (byte) sum;
        return value;
    }
}
