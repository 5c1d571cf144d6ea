/*
 * Stand-in for the J2025 band's side of the resource update (part of the band stand-in): the band stand-in hands it
 * every frame it doesn't know (setExtraResponder) and notifies the frames it returns. Written from the app's
 * ResUpdate2025Activity / MainPageUpdate1860gActivity and ResolveDeviceData; the checks are its own.
 *
 * FRAMES (app -> band, on fff6)                            ANSWERS (band -> app, on fff7)
 * 0x07 get device time (16 bytes, checksum in byte 15)    0x07 year-2000, month, day, hour, minute, second (16 bytes),
 *                                                           then cmdCheck 0x70 0x00: "send the check record"
 * cmdCheck record, 24 bytes: b1 step (1 check, 2 end),     a bad record CRC: cmdCheck 0x03 0x00
 *   b2 file number, b3 0xff, b4-5 CRC16 of the file,       check: cmdCheck 0x01 0x00 (start)
 *   b6-21 MD5 of the file, b22-23 CRC16 of b0-21           end: cmdCheck 0x02 then 0x01 when the packages acknowledged
 *                                                             so far make up the file (its MD5 and CRC16), else 0x00
 * cmdSend frame: b1-2 package index, b3 frame number from   -
 *   0, data, (last frame of a package: the package CRC16),
 *   CRC16 of the frame over all but its last 2 bytes
 * cmdSend end of package, 24 bytes: b1-2 index, b3 0xff,   cmdSend 0x01 idx-lo idx-hi when every frame's CRC, the
 *   b4-5 package CRC16, b6-21 package MD5, b22-23 CRC16      numbering, the package CRC16 and MD5 hold (the package is
 *                                                             kept), else cmdSend 0x00 idx-lo idx-hi (sent again)
 * cmdCheck is 0x92 (cmdSend 0x93) for the J2025, 0x94 (0x95) for a 1860g-type band; CRC16 is poly 0xA001 reflected,
 * start 0xFFFF; two-byte values low byte first. nackOnce(index) refuses that package the first time; failFinal()
 * answers the end record with 0x00.
 */
package stubs.band;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class ResourceUpdateResponder implements Function<byte[], List<byte[]>> {

    public static final byte GET_TIME = 0x07;

    private final byte cmdCheck;
    private final byte cmdSend;
    private ByteArrayOutputStream file = new ByteArrayOutputStream();
    private ByteArrayOutputStream pkg = new ByteArrayOutputStream();
    private int nextFrame;
    private boolean pkgBad;
    private int nackOnce = -1;
    private boolean failFinal;
    /** Package indexes acknowledged and refused, in order, and the final result (null until the end record). */
    public final List<Integer> acknowledged = new ArrayList<>();
    public final List<Integer> refused = new ArrayList<>();
    public Boolean finalResult;

    public ResourceUpdateResponder() {
        this((byte) 0x92);
    }

    public ResourceUpdateResponder(byte cmdCheck) {
        this.cmdCheck = cmdCheck;
        this.cmdSend = (byte) (cmdCheck + 1);
    }

    public ResourceUpdateResponder nackOnce(int packageIndex) {
        nackOnce = packageIndex;
        return this;
    }

    public ResourceUpdateResponder failFinal() {
        failFinal = true;
        return this;
    }

    @Override
    public synchronized List<byte[]> apply(byte[] frame) {
        if (frame.length == 16 && frame[0] == GET_TIME && checksum(frame) == frame[15]) {
            file = new ByteArrayOutputStream();
            startPackage();
            Calendar now = Calendar.getInstance();
            byte[] time = new byte[16];
            int[] fields = {now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
            time[0] = GET_TIME;
            for (int i = 0; i < fields.length; i++) {
                time[i + 1] = (byte) fields[i];
            }
            time[15] = checksum(time);
            return List.of(time, answer(cmdCheck, 0x70, 0));
        }
        if (frame.length < 6 || (frame[0] != cmdCheck && frame[0] != cmdSend)) {
            return Collections.emptyList();
        }
        boolean crcOk = crc16(frame, frame.length - 2) == u16(frame, frame.length - 2);
        if (frame[0] == cmdCheck) {
            if (frame.length != 24 || !crcOk) {
                return List.of(answer(cmdCheck, 0x03, 0));
            }
            if (frame[1] == 0x01) {
                return List.of(answer(cmdCheck, 0x01, 0));
            }
            byte[] data = file.toByteArray();
            finalResult = !failFinal && crc16(data, data.length) == u16(frame, 4)
                    && Arrays.equals(md5(data), Arrays.copyOfRange(frame, 6, 22));
            return List.of(answer(cmdCheck, 0x02, finalResult ? 1 : 0));
        }
        int index = u16(frame, 1);
        if ((frame[3] & 0xFF) != 0xFF || frame.length != 24) {
            boolean inOrder = (frame[3] & 0xFF) == (nextFrame++ & 0xFF) && index == acknowledged.size();
            pkgBad |= !crcOk || !inOrder;
            pkg.write(frame, 4, frame.length - 6);
            return Collections.emptyList();
        }
        byte[] received = pkg.toByteArray();
        byte[] data = Arrays.copyOf(received, Math.max(0, received.length - 2));
        int pkgCrc = u16(frame, 4);
        boolean ok = !pkgBad && crcOk && received.length >= 2 && index == acknowledged.size()
                && u16(received, received.length - 2) == pkgCrc && crc16(data, data.length) == pkgCrc
                && Arrays.equals(md5(data), Arrays.copyOfRange(frame, 6, 22));
        if (ok && nackOnce == index) {
            nackOnce = -1;
            ok = false;
        }
        startPackage();
        (ok ? acknowledged : refused).add(index);
        if (ok) {
            file.write(data, 0, data.length);
        }
        return List.of(answer(cmdSend, ok ? 1 : 0, index & 0xFF, index >> 8));
    }

    private void startPackage() {
        pkg = new ByteArrayOutputStream();
        nextFrame = 0;
        pkgBad = false;
    }

    private static byte[] answer(byte command, int... values) {
        byte[] answer = new byte[values.length + 1];
        answer[0] = command;
        for (int i = 0; i < values.length; i++) {
            answer[i + 1] = (byte) values[i];
        }
        return answer;
    }

    private static int u16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            sum += frame[i];
        }
        return (byte) sum;
    }

    static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
