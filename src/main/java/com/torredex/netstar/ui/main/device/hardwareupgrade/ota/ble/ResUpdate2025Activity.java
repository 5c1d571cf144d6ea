/*
 * Streams a file, checked against its own trailing MD5, to a BLE device. The file is cut into
 * 4096-byte packages and each package into frames of at most 163 bytes, and device replies pace
 * the transfer and report the result. onCreate reads the path and type extras, initByteValue
 * loads, verifies and splits the file, and init subscribes to RxBus replies before startUpdate
 * queues every frame of package 0 with its end marker. A 0x93 reply acknowledges the current
 * package, which moves on through nextPackage, or rejects it, which resends it. After the last
 * package, endUpdateFile writes the closing command, and 0x92 replies carry the outcome, shown
 * through showUpdateStatus.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.torredex.netstar.R;
import com.torredex.netstar.extentions.configs.ResolveDeviceData;
import com.torredex.netstar.extentions.configs.SendData;
import com.torredex.netstar.extentions.utils.DigestUtils;
import com.torredex.netstar.extentions.utils.ZipUtils;
import com.torredex.netstar.ui.main.MainActivity;
import com.torredex.netstar.ui.main.device.hardwareupgrade.HardwareUpgradeFragment;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.BleData;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class ResUpdate2025Activity extends Activity {

    /**
     * Intent extra keys read in onCreate: the file path, and the file type, which picks the dialog
     * title, decides whether the path is a prefix or the file itself, and sets the type byte the
     * file must carry.
     */
    public static final String      Key_FilePath         = "Key_FilePath";
    public static final String      Key_FileType         = "Key_FileType";
    private             ProgressDialog progressDialog;

    private static final String TAG = "FirmwareUpdateActivity";
    /**
     * First byte of the device replies that resolveData handles; cmdSend also opens every outgoing
     * frame and end marker, because getCmd is only ever called with 1.
     */
    static final byte cmdCheck  = (byte) 0x92;
    static final byte cmdSend   = (byte) 0x93;
    public static final String KEY_RESFILE_PATH = "RESFILE_PATH";
    public static final String KEY_RESFILE_UPDATEMODE = "KEY_RESFILE_UPDATEMODE";

    @BindView(R.id.progressbar_file)
    ProgressBar progressbarFile;
    @BindView(R.id.tv_progress)
    TextView    tvProgress;

    String path;
    String resFilePath;
    String md5String;
    List<Integer> list;

    private String                    fileMd5;
    /**
     * File contents without the trailing 16-byte MD5; these are the bytes actually framed and
     * sent.
     */
    private byte[]                    binByte;
    /**
     * Maps package index to its slice of binByte; stays null until initByteValue passes every
     * check.
     */
    private HashMap<Integer, byte[]>  hashMap;
    private int                       fileType;
    private String md5FileName  = "color565MD5.txt";
    /**
     * Appended to path when fileType is 0.
     */
    private String binFileName  = "color565.bin";
    private AlertDialog     alertDialogInfo;
    private Disposable      subscription;
    private             String      address;

    /**
     * Upper bound on one frame's total size, counting 4 header bytes and 2 or 4 checksum bytes; a
     * value of 0 stops startUpdate from sending anything.
     */
    int maxLength   = 163;
    /**
     * Key in hashMap of the package being sent, also written little-endian into bytes 1 and 2 of
     * each frame.
     */
    int packageIndex;
    /**
     * Count of binByte bytes already framed, used both as the copy offset into binByte and as the
     * progress numerator; a resend subtracts the package length back out.
     */
    int sendTotalPackageLength;
    /**
     * Bytes of the current package already framed; reset to 0 when its last frame is built.
     */
    int sendTotalBlockLength;
    /**
     * Frame number within the current package, written into byte 3 and reset to 0 after the last
     * frame.
     */
    int frameCount;
    /**
     * CRC16 of the whole current package, placed in its last frame and in its end marker.
     */
    int sendDataCrc;
    /**
     * True once a package's last frame is queued; startUpdate then sends nothing until resolveData
     * or nextPackage clears it.
     */
    boolean isFinish;
    byte[] sendData;
    /**
     * Written when the device sends a 0x92 reply with status 0x70.
     */
    byte[] checkByteValue;
    /**
     * Written by endUpdateFile after the last package is acknowledged.
     */
    byte[] endByteValue;
    ImageView imgProgressGears;
    boolean isSendFinish;
    long    startTime;
    int fileNumber           = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep the screen on while the update is running
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_res_update);
        ButterKnife.bind(this);

        // Defaults to -1 when the extra is absent, which getTitleString turns into an empty title.
        fileType = getIntent().getIntExtra(Key_FileType, -1);
        path = getIntent().getStringExtra(Key_FilePath);
        // fileNumber takes the same value as fileType; initByteValue requires a nonzero one to
        // equal byte 1 of the file.
        initDeviceData(fileType);
        init();

    }

    void initDeviceData(int fileNumber)
    {
        this.fileNumber = fileNumber;
    }

    private void init() {
        // Stored in ResolveDeviceData's static field before initByteValue runs that class's
        // builders.
        ResolveDeviceData.cmdCheck = cmdCheck;
        initByteValue();
        // hashMap is still null after a missing file, unreadable file, type mismatch or MD5
        // mismatch, so after that dialog nothing is subscribed or sent.
        if (hashMap == null) return;
        if (TextUtils.isEmpty(address)) {
            Log.i(TAG, "onCreate: address null ");
        }
        imgProgressGears = findViewById(R.id.imgProgressGears);
        Glide.with(getApplicationContext()).load(R.drawable.gears).into(imgProgressGears);
        // Replies are observed on the main thread, so resolveData, startUpdate and the view
        // updates all run there; the handle is kept so onDestroy can dispose it.
        subscription = RxBus.getInstance().toObservable(BleData.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BleData>() {
                    @Override
                    public void accept(BleData bleData) throws Exception {
                        String action = bleData.getAction();

                        // descriptor writes and disconnects are ignored here
                        if ("com.jstylelife.ble.service.onDescriptorWrite".equals(action)) {

                        } else if ("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) {

                        } else if ("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE".equals(
                                action)) {
                            resolveData(bleData.getValue());
                        }
                    }
                });
        showProgressView(true);
        // The device time is written before startUpdate queues the first package's frames.
        BleManager.getInstance().writeValue(SendData.getDeviceTime());
        startUpdate();
    }

    /**
     * Dispatches on the reply's command byte and then its status byte; check replies also read
     * value[2], so they must be at least three bytes long.
     */
    private void resolveData(byte[] value) {

        switch (value[0]) {
            case cmdSend:
                // 0x01 acknowledges the current package; once nextPackage runs past the last key,
                // sendData is null and the end command goes out instead of more frames.
                if (value[1] == (byte) 0x01) {
                    sendData = nextPackage();
                    updateProgress();
                    if (sendData == null) {
                        endUpdateFile();
                    } else {
                        startUpdate();
                    }
                } else if (value[1] == (byte) 0x00) {
                    Log.i(TAG, "resolveData: 重发" + packageIndex);
                    // 0x00 rejects the package: the same package is reloaded, its CRC is
                    // recomputed and the offset is rolled back by its length, so startUpdate
                    // copies the same bytes again.
                    isFinish = false;
                    sendData = hashMap.get(packageIndex);
                    if (sendData == null) return;
                    sendDataCrc = ResolveDeviceData.CalcCRC16(sendData, sendData.length);
                    sendTotalPackageLength -= sendData.length;
                    startUpdate();
                }
                break;
            case cmdCheck:
                // Status 0x01 carries a check verdict in value[2]: 0x01 means nothing to do, 0x00
                // starts sending, and 0x02 means the firmware must be upgraded first.
                if (value[1] == (byte) 0x01) {
                    showProgressView(true);
                    if (value[2] == (byte) 0x01) {
                        Log.i(TAG, "resolveData: No need to upgrade");
                        showUpdateStatus(getTitleString(), "No need to upgrade");
                    } else if (value[2] == (byte) 0x00) {
                        startUpdate();
                    } else if (value[2] == (byte) 0x02) {
                        showUpdateStatus(getTitleString(), "Need to upgrade the firmware file first");
                        Log.i(TAG, "resolveData: Need to upgrade the firmware file first");
                    }
                } else if (value[1] == (byte) 0x02) {
                    Log.i(TAG, "resolveData: " + (System.currentTimeMillis() - startTime));
                    showProgressView(false);
                    long currentTimeMillis = System.currentTimeMillis();
                    if (value[2] == (byte) 0x00) {
                        showUpdateStatus(getTitleString(), "Upgrade failed");
                    } else if (value[2] == (byte) 0x01) {
                        showUpdateStatus("Success!", "Firmware update was successful");
                    }
                } else if (value[1] == (byte) 0x03) {
                    Log.i(TAG, "resolveData: crc检测");
                } else if (value[1] == (byte) 0x10) {
                    Log.i(TAG, "resolveData: 超时");
                } else if (value[1] == (byte) 0x70) {
                    // Answers status 0x70 with the check command that initByteValue built from the
                    // data and its MD5.
                    BleManager.getInstance().writeValue(checkByteValue);
                }

                break;
        }
    }

    /**
     * Maps fileType 0, 1 and 2 to dialog titles; any other value, including the default -1, gives
     * an empty string.
     */
    private String getTitleString() {
        String titleString = "";
        switch (fileType) {
            case 0:
                titleString = "Resource file upgrade";
                break;
            case 1:
                titleString = "Multilingual file upgrade";
                break;
            case 2:
                titleString = "Main interface configuration file";
                break;
        }
        return titleString;
    }

    private void showUpdateStatus(String title, String message) {
        // Not cancelable, so only OK closes it. OK restores the static upgrade-screen views and
        // returns to the running MainActivity (CLEAR_TOP with SINGLE_TOP), whose upgrade screen resumes.
        new AlertDialog.Builder(ResUpdate2025Activity.this).setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                HardwareUpgradeFragment.btnLoadOTA.setText("Start");
                                HardwareUpgradeFragment.btnLoadOTA.setEnabled(true);
                                HardwareUpgradeFragment.loaderLoadOTAPost.setVisibility(View.GONE);
                                HardwareUpgradeFragment.rlLoadOTA.setVisibility(View.VISIBLE);
                                HardwareUpgradeFragment.llInfoTest.setVisibility(View.GONE);
                                HardwareUpgradeFragment.upgradeFinished = true;

                                Intent i = new Intent(ResUpdate2025Activity.this, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(i);
                            }
                        }).create().show();
    }

    /**
     * true shows the gears, the text and an indeterminate bar, and false hides them all;
     * updateProgress later makes the bar determinate.
     */
    private void showProgressView(boolean b) {
        tvProgress.setVisibility(b ? View.VISIBLE : View.GONE);
        progressbarFile.setVisibility(b ? View.VISIBLE : View.GONE);
        progressbarFile.setIndeterminate(b);
        imgProgressGears.setVisibility(b ? View.VISIBLE : View.GONE);

    }

    private void updateProgress() {
        // Fraction of binByte framed so far: 8192 of 20480 bytes gives 0.4, shown as "40%" in the
        // current locale's format, with the bar at 40.
        float progress = (float) sendTotalPackageLength / binByte.length;
        NumberFormat percentInstance = NumberFormat.getPercentInstance();
        percentInstance.setMaximumFractionDigits(0);
        tvProgress.setText(percentInstance.format(progress));
        progressbarFile.setIndeterminate(false);
        progressbarFile.setProgress((int) (progress * 100));
    }

    /**
     * Builds one frame from sendData and queues it, then calls itself until the package's last
     * frame is queued; the next package waits for a 0x93 reply. For a 4096-byte package, 26 frames
     * of 157 bytes carry 4082 bytes, then 4082 + 155 >= 4096 makes the 27th frame the last one,
     * carrying 14 bytes in 22 total.
     */
    private void startUpdate() {
        if (maxLength == 0 || isFinish) {
            return;
        }
        if (sendData == null) {
            endUpdateFile();
            return;
        }
        int sendDataLength = sendData.length;
        // isFinish is always false here because of the early return, so a frame carries up to 157
        // data bytes (163 minus 6 framing bytes), and a package's last frame up to 155 (163 minus 8).
        int sendLength = maxLength - (isFinish ? 8 : 6);
        isFinish = false;
        // The last frame is chosen once the remaining bytes fit in the 155 that a last frame can
        // carry.
        if (sendTotalBlockLength + maxLength - 8 >= sendDataLength) {
            sendLength = sendDataLength - sendTotalBlockLength;
            sendTotalBlockLength = 0;
            isFinish = true;
        } else {
            // Otherwise at least one byte is kept back, so the package always ends with a last
            // frame that still carries data.
            sendLength = Math.min(sendLength, sendDataLength - sendTotalBlockLength - 1);
            sendTotalBlockLength += sendLength;
        }

        // Clamps the copy so it never reads past the end of binByte.
        if (sendTotalPackageLength + sendLength >= binByte.length) {
            sendLength = binByte.length - sendTotalPackageLength;
            isSendFinish = true;
        }

        // A last frame needs two extra bytes for the package CRC, placed just before the frame's
        // own CRC.
        int totalLength = isFinish ? sendLength + 8 : sendLength + 6;

        byte[] bytes = new byte[totalLength];

        // Header: command byte, package index low then high, frame number. Data is copied from
        // binByte at the global offset, which works because packages are consecutive 4096-byte
        // slices of it.
        bytes[0] = getCmd(1);
        bytes[1] = (byte) (packageIndex & 0xff);
        bytes[2] = (byte) ((packageIndex >> 8) & 0xff);
        bytes[3] = (byte) (frameCount++);
        System.arraycopy(binByte, sendTotalPackageLength, bytes, 4, sendLength);

        if (isFinish) {
            bytes[bytes.length - 4] = (byte) (sendDataCrc & 0xff);
            bytes[bytes.length - 3] = (byte) ((sendDataCrc >> 8) & 0xff);
        }

        // The frame CRC16 covers every byte before it, including the package CRC on a last frame,
        // and is stored low byte first.
        int calcCRC16 = ResolveDeviceData.CalcCRC16(bytes, bytes.length - 2);
        bytes[bytes.length - 2] = (byte) (calcCRC16 & 0xff);
        bytes[bytes.length - 1] = (byte) ((calcCRC16 >> 8) & 0xff);
        sendTotalPackageLength += sendLength;

        // Frames are handed over with offerValue; writeValue with no argument is called only after
        // the last frame and its end marker.
        BleManager.getInstance().offerValue(bytes);

        if (isFinish) {
            frameCount = 0;
            BleManager.getInstance().offerValue(getEnd(packageIndex, sendDataCrc));
            BleManager.getInstance().writeValue();
        } else {
            startUpdate();
        }
    }

    /**
     * Clears isFinish so that startUpdate may send again, moves to the next key and computes its
     * CRC; past the last package it returns null and leaves sendDataCrc unchanged.
     */
    private byte[] nextPackage() {
        byte[] nextData = null;
        isFinish = false;

        packageIndex = packageIndex + 1;
        nextData = hashMap.get(packageIndex);
        if (nextData != null) {
            sendDataCrc = ResolveDeviceData.CalcCRC16(nextData, nextData.length);
        }
        return nextData;
    }


    /**
     * Builds a 24-byte end marker: command, package index low and high, 0xff at byte 3 where
     * frames carry their number, package CRC low and high, the package's 16-byte MD5 at bytes 6 to
     * 21, then a CRC16 of the first 22 bytes.
     */
    private byte[] getEnd(int packageIndex, int packageCRC) {
        byte[] binBytes = hashMap.get(packageIndex);
        byte[] bytes = DigestUtils.md5(binBytes);
        Log.i(TAG, "getEnd: " + bytes.length);
        byte[] data = new byte[24];
        data[0] = getCmd(1);
        data[1] = (byte) (packageIndex & 0xff);
        data[2] = (byte) ((packageIndex >> 8) & 0xff);
        data[3] = (byte) 0xff;
        data[4] = (byte) (packageCRC & 0xff);
        data[5] = (byte) ((packageCRC >> 8) & 0xff);
        System.arraycopy(bytes, 0, data, 6, bytes.length);
        int calcCRC16 = ResolveDeviceData.CalcCRC16(data, data.length - 2);
        data[data.length - 2] = (byte) (calcCRC16 & 0xff);
        data[data.length - 1] = (byte) ((calcCRC16 >> 8) & 0xff);
        return data;
    }

    private byte getCmd(int i) {
        return i == 0 ? cmdCheck : cmdSend;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops RxBus replies from reaching resolveData after the activity is gone.
        unsubscribe();
        Window win = this.getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            Log.i(TAG, "unSubscribe: ");
        }
    }

    /**
     * Loads the file, checks its type byte and trailing MD5, builds the check and end commands,
     * and splits the data into packages. For fileType 0, color565.bin is joined to path with no
     * separator added; other types use path as the file itself.
     */
    private void initByteValue() {
        String filePath = fileType == 0 ? path + binFileName : path;
        File file = new File(filePath);
        Log.i(TAG, "initByteValue: " + file.length());
        if (!file.exists()) {
            showDialogInfo("binFile not exists ");
            finish();
            return;
        }
        byte[] readFile = ZipUtils.readFile(file);
        if (readFile == null) {
            showUpdateStatus(getTitleString(), "file does not exist");

            return;
        }
        byte b = readFile[1];
        // Byte 1 of the file holds its type; a fileNumber of 0 skips this check.
        if (fileNumber!=0&&fileNumber != b) {
            showUpdateStatus(getTitleString(), "file type mismatch");
            return;
        }
        // the last 16 bytes of the file hold the MD5 of the preceding data
        byte[] md5 = new byte[16];
        binByte = new byte[readFile.length - 16];
        System.arraycopy(readFile, 0, binByte, 0, binByte.length);
        System.arraycopy(readFile, readFile.length - 16, md5, 0, 16);
        byte[] binMd5 = DigestUtils.md5(binByte);
        Log.i(TAG, "initByteValue: " + ResolveDeviceData.byte2Hex(binMd5) + " 文件md5 " + ResolveDeviceData.byte2Hex(md5));
        if (!ResolveDeviceData.byte2Hex(binMd5).equals(ResolveDeviceData.byte2Hex(md5))) {
            showUpdateStatus(getTitleString(), "File verification failed");
            return;
        }
        checkByteValue = ResolveDeviceData.checkUpdateFile(binByte, binMd5, fileNumber);
        endByteValue = ResolveDeviceData.endUpdateFile(binByte, binMd5, fileNumber);
        // Example: 10000 data bytes leave a remainder of 1808, giving 3 packages keyed 0, 1 and 2
        // with 4096, 4096 and 1808 bytes.
        int packetSize = 4096;
        int remainder = binByte.length % packetSize;
        int packetCount = binByte.length / packetSize + (remainder == 0 ? 0 : 1);
        hashMap = new HashMap<>();
        Log.i(TAG, "initByteValue: " + packetCount);
        for (int i = 0; i < packetCount; i++) {
            int packageLen = packetSize;
            int startIndex = packageLen * i;
            if (packageLen * i + packageLen > binByte.length)
                packageLen = binByte.length - packageLen * i;
            byte[] packageByte = new byte[packageLen];
            System.arraycopy(binByte, startIndex, packageByte, 0, packageByte.length);
            hashMap.put(i, packageByte);
        }
        // Primes package 0 (packageIndex starts at 0) and its CRC for the first startUpdate call.
        sendData = hashMap.get(packageIndex);
        sendDataCrc = ResolveDeviceData.CalcCRC16(sendData, sendData.length);
    }

    private void endUpdateFile() {
        // Written once no package remains after an acknowledgement; resolveData reports the
        // outcome from a 0x92 reply with status 0x02.
        BleManager.getInstance().writeValue(endByteValue);
    }

    private byte getByte(String str) {
        // Parses a hex string into one byte, keeping the low 8 bits: "1A" gives 26 and "FF" gives
        // -1, while null or empty gives 0.
        return TextUtils.isEmpty(str) ? 0x00 : (byte) Integer.parseInt(str, 16);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back is blocked while the update is running
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showDialogInfo(String str) {
        // Reuses one dialog: it replaces the message each time and shows the dialog only if it is
        // not already visible.
        if (alertDialogInfo == null) {
            alertDialogInfo = new AlertDialog.Builder(this)
                    .setMessage(str).setPositiveButton("Ok", null)
                    .create();
        }

        alertDialogInfo.setMessage(str);

        if (!alertDialogInfo.isShowing()) {
            alertDialogInfo.show();
        }
    }
}
