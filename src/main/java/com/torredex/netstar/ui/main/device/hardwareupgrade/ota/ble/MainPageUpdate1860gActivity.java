/*
 * Streams a binary file to a BLE device in blocks and reports the outcome in dialogs. onCreate
 * reads the file type and path from the intent. initByteValue checks the payload against its
 * trailing MD5 and cuts it into 4096-byte blocks. init then subscribes to RxBus BLE events and
 * writes a device-time command. Device replies reach resolveData, which sends the check command,
 * starts the first block, moves to the next block or resends the current one. startUpdate and
 * getEnd turn each block into segment frames plus an end packet, with shared counters tracking
 * offsets in the file and in the block.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade.ota.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torredex.netstar.R;
import com.torredex.netstar.extentions.configs.ResolveDeviceData;
import com.torredex.netstar.extentions.configs.SendData;
import com.torredex.netstar.extentions.utils.ZipUtils;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.BleData;
import com.torredex.netstar.ui.main.device.hardwareupgrade.ota.RxBus;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.digest.DigestUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

//主界面文件升级
public class MainPageUpdate1860gActivity extends Activity {
    private static final String TAG = "FirmwareUpdateActivity";


    /**
     * Intent extra keys: onCreate reads Key_FileType, defaulting to -1, and Key_FilePath.
     */
    public static final String Key_FilePath = "Key_FilePath";
    public static final String Key_FileType = "Key_FileType";
    public static final String KEY_RESFILE_PATH = "RESFILE_PATH";
    public static final String KEY_RESFILE_UPDATEMODE = "KEY_RESFILE_UPDATEMODE";

    @BindView(R.id.progressbar_file)
    ProgressBar progressbarFile;
    @BindView(R.id.tv_progress)
    TextView tvProgress;

    private AlertDialog alertDialogInfo;
    private ProgressDialog progressDialog;

    //文件类型
    private int fileType;

    /**
     * Created in init and disposed in onDestroy, so BLE events stop reaching this activity once it
     * is destroyed.
     */
    private Disposable subscription;

    //根据文件给手表发送指令的byte数组 校验 结束
    byte[] checkByteValue;
    byte[] endByteValue;

    /**
     * Maps block index to a 4096-byte slice of binByte, with the last slice possibly shorter. It
     * stays null when the file checks fail, which makes init return before subscribing.
     */
    private HashMap<Integer, byte[]> hashMap;
    /**
     * File payload without its trailing 16-byte MD5; every frame copies its payload from here at
     * sendTotalPackageLength.
     */
    private byte[] binByte;
    List<Integer> list;

    private String md5FileName = "color565MD5.txt";  //   md5文件名称
    private String binFileName = "color565.bin";  //   bin文件名称

    /**
     * Both bytes also lead device replies, and resolveData dispatches on data[0] against them.
     */
    final static byte cmdCheck = -108;  //0x94;           //校验文件是否正常
    final static byte cmdSend =-107;   //0x95;           //发送文件数据包

    /**
     * Full frame size: 4 header bytes, up to 157 payload bytes and a 2-byte CRC. A block's last
     * frame carries 2 more CRC bytes, so its payload is capped at maxLength - 8.
     */
    int maxLength = 163;
    /**
     * Offset into binByte of the next byte to send. A resend subtracts the block length to rewind
     * to the block start.
     */
    int sendTotalPackageLength;         //发送文件总长度 会叠加
    byte[] sendData;
    int sendDataCrc;
    /**
     * Set once the current block's last segment is framed. startUpdate returns at once while it is
     * true, so nextPackage and the resend path clear it before calling startUpdate.
     */
    boolean isFinish;           //最后一段包
    boolean isSendFinish;
    /**
     * Offset inside the current block, reset to 0 when its last segment is framed.
     */
    int sendTotalBlockLength;
    int fileNumber = 0;
    /**
     * Frame sequence number within a block, written as the fourth header byte and reset to 0 after
     * each block's end packet.
     */
    int frameCount;

    private String fileMd5;
    String md5String;
    String resFilePath;
    String path;
    /**
     * Key into hashMap, also written as a 16-bit little-endian block number in every frame of the
     * block.
     */
    int packageIndex;   //文件第几个包
    private String address;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_res_update);
        ButterKnife.bind(this);
        fileType = getIntent().getIntExtra(Key_FileType,-1);
        path = getIntent().getStringExtra(Key_FilePath);
        init();
    }


    long startTime;

    /**
     * Returns early, without subscribing or writing, if initByteValue left hashMap null. The
     * subscription is set up before the first write, so replies are handled by resolveData on the
     * main thread.
     */
    private void init () {

        // 初始化 字节数据
        initByteValue();
        if (hashMap == null) return;

        if (TextUtils.isEmpty(address)) {
            Log.i(TAG, "onCreate: address null ");
        }
        subscription = RxBus.getInstance().toObservable(BleData.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BleData>() {
                    @Override
                    public void accept(BleData bleData) throws Exception {

                        String action = bleData.getAction();
                        // Only data-available events are acted on; the descriptor-write and
                        // disconnect branches do nothing.
                        if ("com.jstylelife.ble.service.onDescriptorWrite".equals(action)) {

                        } else if("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED".equals(action)){

                        } else if ("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
                            resolveData(bleData.getValue());
                        }
                    }
                });

        showProgressView(true);
        BleManager.getInstance().writeValue(SendData.getDeviceTime());
    }

    /**
     * Dispatches on the reply's first byte (command) and second byte (status). A check reply with
     * status 0x70 makes it write checkByteValue. Check status 1 with data[2] 0 starts block 0. A
     * send reply with status 1 acknowledges a block and moves on, while status 0 asks for the same
     * block again. Check status 2 carries the final result.
     */
    private void resolveData (byte[ ] data) {
        if (data[0] == cmdCheck) {
            if (data[1] == 1) {
                showProgressView(true);
                // data[2] values 1 and 2 end the screen with a message dialog; only 0 starts
                // sending.
                if (data[2] == 1) {
                    Log.i(TAG, "resolveData: \u4e0d\u9700\u8981\u5347\u7ea7");
                    showUpdateStatus(getTitleString(), "\u4e0d\u9700\u8981\u5347\u7ea7");
                } else if (data[2] == 0) {
                    startUpdate();      //这是最开始的首包
                } else if (data[2] == 2) {
                    showUpdateStatus(getTitleString(), "\u9700\u8981\u5148\u5347\u7ea7\u56fa\u4ef6\u6587\u4ef6");
                    Log.i(TAG, "resolveData: \u9700\u8981\u5148\u5347\u7ea7\u56fa\u4ef6\u6587\u4ef6");
                }
            } else if (data[1] == 2) {
                Log.i(TAG, "resolveData: " + (System.currentTimeMillis() - startTime));
                showProgressView(false);
                long endTime = System.currentTimeMillis();

                // data[2] values 0 and 1 select one of two result messages, each shown through
                // showUpdateStatus.
                if (data[2] == 0) {
                    showUpdateStatus(getTitleString(), "\u5347\u7ea7\u5931\u8d25");
                } else if (data[2] == 1) {

                    showUpdateStatus(getTitleString(), "\u5347\u7ea7\u6210\u529f");
                }
            } else if (data[1] == 3) {
                Log.i(TAG, "resolveData: crc\u68c0\u6d4b");
            } else if (data[1] == 16) {
                Log.i(TAG, "resolveData: \u8d85\u65f6");
            }
            else if (data[1] == 0x70) {
                BleManager.getInstance().writeValue(checkByteValue);
            }
        } else if (data[0] == cmdSend) {
            if (data[1] == 1) {
                // updateProgress runs before the null check, so the bar also counts the last
                // block. Once nextPackage runs past the last block, endUpdateFile sends the end
                // command instead of another block.
                sendData = nextPackage();
                updateProgress();
                if (sendData == null) {
                    endUpdateFile();
                } else {
                    startUpdate();      //发送下一包
                }
            } else if (data[1] == 0) {
                Log.i(TAG, "resolveData: \u91cd\u53d1" + packageIndex);
                // isFinish must be cleared here or startUpdate would return at once. Rewinding by
                // the block length, e.g. from 8192 to 4096 when the 4096-byte block 1 is repeated,
                // makes frames copy from the block start again.
                isFinish = false;            //最后一包
                sendData = hashMap.get(packageIndex);
                if (sendData == null) return;
                sendDataCrc = ResolveDeviceData.CalcCRC16(sendData,sendData.length);
                sendTotalPackageLength = sendTotalPackageLength - sendData.length;
                startUpdate();      //这是重发的包

            }
        }
    }


    /**
     * Maps fileType 0 to 3 to a dialog title. Any other value, including the -1 default when the
     * intent has no type, gives an empty title.
     */
    private String getTitleString() {
        String titleString = "";
        switch (fileType) {
            case 0:
                titleString =  "\u8d44\u6e90\u6587\u4ef6\u5347\u7ea7";
                break;
            case 1:
                titleString =  "\u591a\u8bed\u8a00\u6587\u4ef6\u5347\u7ea7";
                break;

            case 2:
                titleString =  "\u4e3b\u754c\u9762\u914d\u7f6e\u6587\u4ef6";
                break;
            case 3:
                titleString =  "\u5b57\u5e93\u6587\u4ef6";
                break;

            default:
                break;
        }
        return titleString;
    }


    /**
     * Non-cancelable dialog whose OK button finishes the activity, so every status shown through
     * here ends the upgrade screen.
     */
    private void showUpdateStatus (String title, String content) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .create().show();
    }


    private void showProgressView (boolean isShow) {

        tvProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
        progressbarFile.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Showing also puts the bar into indeterminate mode until updateProgress sets a real
        // value.
        progressbarFile.setIndeterminate(isShow);
    }


    //    更新进度条
    private void updateProgress () {
        // Fraction of the payload sent so far. For example, 8192 of 20480 bytes gives 0.4, which
        // is shown as 40% in the default locale's format and passed to setProgress as 40.
        float curProgress = sendTotalPackageLength / (float) binByte.length;
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMaximumFractionDigits(0);
        String result = numberFormat.format(curProgress);
        tvProgress.setText(result);
        progressbarFile.setIndeterminate(false);
        progressbarFile.setProgress((int) (curProgress * 100));

    }




//    每一个包的发送内容
    private void startUpdate () {
        // After a block's last segment, nothing more is framed until isFinish is cleared. With no
        // block data left, the end command is sent instead.
        if (maxLength == 0 || isFinish) {
            return;
        }
        if (sendData == null) {
            endUpdateFile();
            return;
        }
        // Length of the current block, normally 4096.
        int packageLength = sendData.length;

        int packetSize;
        if (isFinish) {
           packetSize = maxLength - 8;
       } else {
           packetSize = maxLength - 6;
       }

        isFinish = false;
        // Last segment of the block (at most maxLength - 8 = 155 bytes, as it also carries the block
        // CRC): take only the bytes left and reset the in-block offset for the next block.
        if (sendTotalBlockLength + maxLength - 8 >= packageLength) {        //这个包的长度 不足
            packetSize = packageLength - sendTotalBlockLength;
            sendTotalBlockLength = 0;
            isFinish = true;
        } else {
            // A non-last segment takes at most 157 bytes and always keeps at least one block byte
            // back, so a last segment carrying the block CRC follows. For a 4096-byte block, 26
            // segments of 157 bytes bring the offset to 4082, then the last segment takes the
            // remaining 14 bytes in a 22-byte frame.
            packetSize = Math.min(packetSize, packageLength - sendTotalBlockLength - 1);
            sendTotalBlockLength += packetSize;
        }
        // Clamps the segment at the end of the payload when the running file offset reaches it.
        if (sendTotalPackageLength + packetSize >= binByte.length) {
            packetSize = binByte.length - sendTotalPackageLength;
            isSendFinish = true;
        }
        
        int totalLength;
        if (isFinish) {
            totalLength = packetSize + 8;       //块的最后一段: 额外带两个字节的块CRC
        } else {
            totalLength = packetSize + 6;       //4字节包头 + 2字节CRC
        }

        // Frame layout: command, block number low then high byte, frame counter, payload, the
        // block CRC on the last segment only, and a CRC16 over all preceding bytes. Every 16-bit
        // value is written low byte first.
        byte[] values = new byte[totalLength];
        values[0] = getCmd(1);      // cmd
        values[1] = (byte) (packageIndex & 0xff);
        values[2] = (byte) ((packageIndex >> 8) & 0xff);
        values[3] = (byte) (frameCount++);
        System.arraycopy(binByte, sendTotalPackageLength, values, 4, packetSize);
        if (isFinish) {
            values[values.length - 4] = (byte) (sendDataCrc & 0xff);
            values[values.length - 3] = (byte) ((sendDataCrc >> 8) & 0xff);
        }
        int crcValue = ResolveDeviceData.CalcCRC16(values, values.length - 2);

        values[values.length - 2] = (byte) (crcValue & 0xff);           //crc校验值
        values[values.length - 1] = (byte) ((crcValue >> 8) & 0xff);

        sendTotalPackageLength += packetSize;     //sendPackage 叠加

        // The recursion below frames the rest of the block, so a block of n segments nests n
        // calls. The no-argument writeValue is called only after the block's end packet has been
        // offered.
        BleManager.getInstance().offerValue(values);

        if (isFinish) {
            frameCount = 0;
            byte[] end = getEnd(packageIndex, sendDataCrc);
            BleManager.getInstance().offerValue(end);
            BleManager.getInstance().writeValue();
        } else{
            startUpdate();
        }
    }


    // 每包方法
    private byte[] nextPackage () {
        isFinish = false;
        byte[] nextArray;
        nextArray = hashMap.get(++packageIndex);        //返回下一包的数据
        if (nextArray != null) {
            sendDataCrc = ResolveDeviceData.CalcCRC16(nextArray,nextArray.length);
        }
        return nextArray;
    }


    // 块结束包: 块序号, 块CRC 和 块MD5
    private byte[] getEnd (int packageIndex, int crc) {
        byte[] md5 = DigestUtils.md5(hashMap.get(packageIndex));
        Log.i(TAG, "getEnd: " + md5.length);

        byte[] values = new byte[24];
        values[0] = getCmd(1);
        values[1] = (byte) (packageIndex & 0xff);
        values[2] = (byte) ((packageIndex >> 8) & 0xff);
        values[3] = (byte) 0xff;
        values[4] = (byte) (crc & 0xff);
        values[5] = (byte) ((crc >> 8) & 0xff);
        System.arraycopy(md5, 0, values, 6, md5.length);
        int crcValue = ResolveDeviceData.CalcCRC16(values, values.length - 2);
        values[values.length - 2] = (byte) (crcValue & 0xff);
        values[values.length - 1] = (byte) ((crcValue >> 8) & 0xff);
        return values;
    }


    @Override
    protected void onDestroy () {
        super.onDestroy();
        unsubscribe();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Disposes only a live subscription, so a repeat call, or a call before init subscribed, does
     * nothing.
     */
    private void unsubscribe () {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            Log.i(TAG, "unSubscribe: ");
        }
    }


    private void initByteValue () {
        // Writes this class's check command into the static ResolveDeviceData.cmdCheck, state
        // shared across ResolveDeviceData.
        ResolveDeviceData.cmdCheck = cmdCheck;
        // 解析文件
        File file = new File(path);
        Log.i(TAG, "initByteValue: " + file.length());
        // A missing file shows an info dialog and finishes the activity; hashMap stays null, so
        // init stops.
        if (!file.exists()) {
            showDialogInfo("binFile not exists ");
            finish();
            return;
        }
        byte[] data = ZipUtils.readFile(file);
        if (data == null) {
            showUpdateStatus(getTitleString(), "\u6587\u4ef6\u4e0d\u5b58\u5728");
            return;
        }
        // The file is the payload followed by its 16-byte MD5. The computed and stored digests are
        // compared as hex strings, and a mismatch shows a dialog and leaves hashMap null.
        byte[] fileMd5Byte = new byte[16];
        binByte = new byte[data.length - 16];
        System.arraycopy(data, 0, binByte, 0, binByte.length);
        System.arraycopy(data, data.length - 16, fileMd5Byte, 0, 16);
        byte[] md5 = DigestUtils.md5(binByte);
        Log.i(TAG, "initByteValue: " + ResolveDeviceData.byte2Hex(md5) + " \u6587\u4ef6md5 " + ResolveDeviceData.byte2Hex(fileMd5Byte));
        if (!ResolveDeviceData.byte2Hex(md5).equals(ResolveDeviceData.byte2Hex(fileMd5Byte))) {
            showUpdateStatus(getTitleString(), "\u6587\u4ef6\u6821\u9a8c\u5931\u8d25");
            return;
        }

        // 校验字节
        checkByteValue = ResolveDeviceData.checkUpdateFile(binByte, md5, fileNumber);


        // 结束字节
        endByteValue = ResolveDeviceData.endUpdateFile(binByte, md5, fileNumber);

        // 按 4096 字节分块
        int count = (binByte.length / 4096);
        // Rounds the block count up; for example, a 10000-byte payload gives two full blocks plus
        // 1808 bytes, so three blocks.
        int cacheBlockCount = binByte.length % 4096 == 0 ? count : count + 1;
        hashMap = new HashMap<>();
        Log.i(TAG, "initByteValue: " + cacheBlockCount);

        for (int i = 0; i < cacheBlockCount; i++) {
            int length = i * 4096 + 4096 > binByte.length ? binByte.length
                    - i * 4096 : 4096;
            byte[] dataArray = new byte[length];
            System.arraycopy(binByte, i * 4096, dataArray, 0, length);
            hashMap.put(i, dataArray);
        }
        // Prepares block 0 and its CRC16 for the first startUpdate call.
        sendData = hashMap.get(packageIndex);
        sendDataCrc = ResolveDeviceData.CalcCRC16(sendData,sendData.length);

    }


    private void endUpdateFile () {
        // Sends the end command built in initByteValue from the whole payload and its MD5.
        BleManager.getInstance().writeValue(endByteValue);
    }


    // type 0 为校验指令，其余为发送指令
    private byte getCmd (int type) {
        // Both calls in this class pass 1, so they always get cmdSend.
        return type == 0 ? cmdCheck : cmdSend;          //94 : 95
    }

    private byte getByte (String str) {
        // Empty or null gives 0; "ff" parses to 255 and casts to -1, and non-hex text throws
        // NumberFormatException.
        return TextUtils.isEmpty(str) ? 0 : (byte) Integer.parseInt(str, 16);
    }


    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Back presses return false without reaching super.onKeyDown, so the Activity default back
        // handling that super would begin does not start here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Reuses one dialog across calls, replacing its message and showing it only if it is not
     * already visible.
     */
    protected void showDialogInfo (String info) {
        if (alertDialogInfo == null) {
            alertDialogInfo = new AlertDialog.Builder(this)
                    .setMessage(info)
                    .setPositiveButton("Ok", null)
                    .create();

        }
        alertDialogInfo.setMessage(info);

        if (!alertDialogInfo.isShowing()) {
            alertDialogInfo.show();
        }
    }





}
