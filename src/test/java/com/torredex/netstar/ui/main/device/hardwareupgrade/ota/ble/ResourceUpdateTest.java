package com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.torredex.netstar.AppHost;
import com.torredex.netstar.DeviceHost;
import com.torredex.netstar.extentions.configs.ResolveDeviceData;
import com.torredex.netstar.extentions.utils.DigestUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.band.Band;
import stubs.band.ResourceUpdateResponder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** The resource update over BLE, against the band's resource-update answers: its screens and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ResourceUpdateTest {

    static final String BAND = "C3:E1:44:12:0A:7B";
    private Band band;
    /**
     * Set by whichever update screen a test opened, so tearDown can close it.
     */
    private ActivityController<? extends Activity> screen;
    private File dir;
    /**
     * The shipped file's bytes: the data to send, then its 16-byte MD5.
     */
    private byte[] bin;

    @Before
    public void setUp() throws Exception {
        // Clears the static instance, so that connect's BleManager.init builds a manager for this
        // test's band and not one left by an earlier test.
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        // The band answers in the looper's time, sooner than a radio could: the screens' bus subscriptions
        // (subscribeOn io) are made at once, so that no answer comes before a screen listens.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // files/update is where the screens are pointed to. Tests that need a different file
        // overwrite color565.bin here.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update");
        dir.mkdirs();
        bin = DeviceHost.shipped("1.0.5", "color565.bin");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "color565.bin"))) {
            out.write(bin);
        }
    }

    @Test
    public void mainPageUpdateSendsTheFileAndShowsSuccess() {
        // This responder is built with the byte 0x94, which the other tests leave out, matching
        // MainPageUpdate1860gActivity's path.
        ResourceUpdateResponder answers = connect(new ResourceUpdateResponder((byte) 0x94));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPageUpdate1860gActivity.class)
                .putExtra("Key_FileType", 0).putExtra("Key_FilePath", new File(dir, "color565.bin").getPath());
        // The escaped string is this screen's own success message, compared as it stands.
        assertEquals("\u5347\u7ea7\u6210\u529f", runToDialog((screen = Robolectric.buildActivity(MainPageUpdate1860gActivity.class, intent).setup()).get()));
        assertEquals(List.of(0, 1), answers.acknowledged);
        // The band's final result must be a success, not only the two package acknowledgements.
        assertEquals(Boolean.TRUE, answers.finalResult);
    }

    @Test
    public void packagesAreCrcFramedAsTheBandChecksThem() {
        // A known input with a fixed expected value, so any change to CalcCRC16's table or byte
        // order shows here first.
        assertEquals(0x4B37, ResolveDeviceData.CalcCRC16("123456789".getBytes(), 9));
        ResourceUpdateResponder answers = connect(new ResourceUpdateResponder());
        assertEquals("Firmware update was successful", runToDialog(startResUpdate()));
        assertEquals(List.of(0, 1), answers.acknowledged);
        // The last 16 bytes are the MD5 trailer, which is not sent as data.
        byte[] file = Arrays.copyOf(bin, bin.length - 16);
        List<byte[]> written = band.received();
        // Index 0 is not a data frame, so the first package's first frame is the second write.
        byte[] first = written.get(1);
        // 163 = 4 header bytes (0x93, then three zeros), 157 data bytes, and 2 CRC bytes.
        assertEquals(163, first.length);
        assertArrayEquals(new byte[] {(byte) 0x93, 0, 0, 0}, Arrays.copyOf(first, 4));
        assertArrayEquals(Arrays.copyOf(file, 157), Arrays.copyOfRange(first, 4, 161));
        assertCrc(first);
        // The 24-byte 0x93 frame closes a package: 4 header bytes ending in 0xFF, 2 bytes of the
        // package CRC, 16 bytes of the package MD5, and 2 frame CRC bytes.
        byte[] end = written.stream().filter(f -> f.length == 24 && f[0] == (byte) 0x93).findFirst().get();
        int packageCrc = ResolveDeviceData.CalcCRC16(Arrays.copyOf(file, 4096), 4096);
        // CRC values go low byte first: (byte) packageCrc, then packageCrc >> 8.
        assertArrayEquals(new byte[] {(byte) 0x93, 0, 0, (byte) 0xFF, (byte) packageCrc, (byte) (packageCrc >> 8)}, Arrays.copyOf(end, 6));
        assertArrayEquals(DigestUtils.md5(Arrays.copyOf(file, 4096)), Arrays.copyOfRange(end, 6, 22));
        assertCrc(end);
        // The 0x92 frame with 1 in its second byte carries the whole file's CRC and MD5, laid out
        // like the package end frame.
        byte[] check = written.stream().filter(f -> f[0] == (byte) 0x92 && f[1] == 1).findFirst().get();
        int fileCrc = ResolveDeviceData.CalcCRC16(file, file.length);
        assertArrayEquals(new byte[] {(byte) 0x92, 1, 0, (byte) 0xFF, (byte) fileCrc, (byte) (fileCrc >> 8)}, Arrays.copyOf(check, 6));
        assertArrayEquals(DigestUtils.md5(file), Arrays.copyOfRange(check, 6, 22));
        assertCrc(check);
    }

    @Test
    public void aRefusedPackageIsSentAgain() {
        // The responder refuses package 1 once. The update must then resend it, and both packages
        // are still acknowledged.
        ResourceUpdateResponder answers = connect(new ResourceUpdateResponder().nackOnce(1));
        assertEquals("Firmware update was successful", runToDialog(startResUpdate()));
        assertEquals(List.of(1), answers.refused);
        assertEquals(List.of(0, 1), answers.acknowledged);
    }

    @Test
    public void aFailedFinalResultShowsTheFailure() {
        connect(new ResourceUpdateResponder().failFinal());
        assertEquals("Upgrade failed", runToDialog(startResUpdate()));
    }

    /** A last package of 156 bytes still goes out in frames of at most 163 bytes. */
    @Test
    public void aLastPackageOf156BytesKeepsItsFramesWithinTheLimit() throws Exception {
        // 4096 + 156 bytes is one full package and a last package of 156 bytes. The test then
        // appends the MD5 trailer, so the file passes its check.
        byte[] file = Arrays.copyOf(bin, 4096 + 156);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "color565.bin"))) {
            out.write(file);
            out.write(DigestUtils.md5(file));
        }
        ResourceUpdateResponder answers = connect(new ResourceUpdateResponder());
        assertEquals("Firmware update was successful", runToDialog(startResUpdate()));
        assertEquals(List.of(0, 1), answers.acknowledged);
        // Holds for every frame the band received, including the last package's.
        assertTrue(band.received().stream().allMatch(f -> f.length <= 163));
    }

    /** A file failing its MD5 check, or a missing one, shows the failure and starts no update on the band. */
    @Test
    public void aFileFailingItsCheckStartsNoUpdate() throws Exception {
        // Flipping one bit of the data leaves the trailer's MD5 no longer matching.
        bin[0] ^= 1;
        try (FileOutputStream out = new FileOutputStream(new File(dir, "color565.bin"))) {
            out.write(bin);
        }
        connect(new ResourceUpdateResponder());
        assertEquals("File verification failed", runToDialog(startResUpdate()));
        // Closed here before the second screen replaces it, so tearDown only has that one to
        // close.
        screen.pause().stop().destroy();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPageUpdate1860gActivity.class)
                .putExtra("Key_FileType", 0).putExtra("Key_FilePath", new File(dir, "missing.bin").getPath());
        screen = Robolectric.buildActivity(MainPageUpdate1860gActivity.class, intent).setup();
        // No condition and no activity: the looper just runs for the 500 span.
        AppHost.follow(null, () -> false, 500);
        assertTrue(screen.get().isFinishing());
        assertTrue(band.received().isEmpty());
    }

    @After
    public void tearDown() {
        // Undoes setUp's scheduler handler, so other tests get the normal io scheduler.
        RxJavaPlugins.reset();
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private static void assertCrc(byte[] frame) {
        // The CRC covers every byte but the last two. Those two must hold it low byte first.
        int crc = ResolveDeviceData.CalcCRC16(frame, frame.length - 2);
        assertArrayEquals(new byte[] {(byte) crc, (byte) (crc >> 8)}, Arrays.copyOfRange(frame, frame.length - 2, frame.length));
    }

    private Activity startResUpdate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResUpdate2025Activity.class)
                .putExtra("Key_FileType", 0).putExtra("Key_FilePath", dir.getPath() + "/");
        return (screen = Robolectric.buildActivity(ResUpdate2025Activity.class, intent).setup()).get();
    }

    /** Runs the looper until the update screen shows its result dialog; returns the dialog's message. */
    private static String runToDialog(Activity activity) {
        // Allows up to 10000 for the whole update to end in a dialog. The assert below fails if
        // none is showing by then.
        AppHost.follow(activity, () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** Connects the upgrade screens' BleManager to the band stand-in, answering the resource update with the responder. */
    private ResourceUpdateResponder connect(ResourceUpdateResponder responder) {
        // Bluetooth must be on before BleManager connects.
        DeviceHost.bluetooth(true);
        band = new Band(BAND, "J2025 0A7B");
        band.setExtraResponder(responder);
        BleManager.init(RuntimeEnvironment.getApplication());
        BleManager.getInstance().connectDevice(BAND);
        // Runs the looper for up to 3000 until the connection is made. Without it, the screens
        // would start on an unconnected manager.
        AppHost.follow(null, () -> BleManager.getInstance().isConnected(), 3000);
        assertTrue(BleManager.getInstance().isConnected());
        return responder;
    }
}
