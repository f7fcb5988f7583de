/*
 * Downloads a firmware image over HTTP to external storage, checks its MD5 against an expected
 * value, and streams it to a connected BLE device with progress dialogs. One shared instance is
 * kept, and its context is rebound on every newInstance call. checkUpdateInfo stores the download
 * parameters and shows either a confirm dialog or the download dialog directly. downloadFirmware
 * writes the file on a worker thread and posts INSTALL_TOKEN when done; the handler then opens the
 * transfer dialog and calls readSDFile. readSDFile starts a second thread that sends the MD5
 * frames, a start frame, 20-byte data frames and an end frame in that order, reporting each
 * outcome to the handler by message code.
 */
package com.braveto.w22.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdataFirmwareSingle {
    private static final String TAG = "UpdataFirmwareSingle";
    private String spec; // 文件下载路径
    private static String versionName; // 版本名
    private int versionCore; // 版本号
    /**
     * Full path of the downloaded .bin file, rebuilt by every checkUpdateInfo call; readSDFile and
     * downloadFirmware both read it, so it must be set before either runs.
     */
    private static String FILE_NAME;
    /**
     * FILE_SEPARATOR is a compile-time constant and is inlined here, so declaring it on a later
     * line does not leave it null in this expression.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + UpdataFirmwareSingle.FILE_SEPARATOR +
            "Helo" + UpdataFirmwareSingle.FILE_SEPARATOR;
    private static final String FILE_SEPARATOR = "/";
    private Context context;
    private static final int UPDARE_TOKEN = 0x29; // 表示正在下载
    private static final int INSTALL_TOKEN = 0x31; // 表示安装
    /**
     * Milliseconds to wait between failed writes of the end frame.
     */
    private static final int sleeptime = 100;
    private boolean isCancel; // 标记是否取消下载
    private ProgressBar progressBar; // 更新进度条
    private ProgressBar progressbar_firm;//传输进度条
    private Dialog dialog_firmware;
    private Dialog dialog;
    private int curProgress; // 当前下载进度
    private int curProgress_firm;//当前传输固件进度
    /**
     * Expected MD5 as a hex string; readSDFile lowercases it before comparing, so either case
     * matches.
     */
    private String md5;
    /**
     * BLE link used for every characteristic write in the transfer methods.
     */
    private LinkBleDevice instance;

    /**
     * Shared instance returned by newInstance; dialogs, progress and transfer counters all live on
     * it, so only one update flow can run at a time.
     */
    private static UpdataFirmwareSingle updataFirmwareInstance;

    /**
     * Monitor guarding creation of the shared instance.
     */
    private static String LOCK = "lock";

    @SuppressLint("ShowToast")
    private final MyHandler handler = new MyHandler(context) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDARE_TOKEN:
                    progressBar.setProgress(curProgress); // 更新下载进度
                    tvPercentage.setText(curProgress + "%");
                    break;
                case INSTALL_TOKEN:
                    // The downloaded file goes to the device only if the link is still up;
                    // otherwise the "notify" flag is cleared so the flow is treated as finished.
                    if (GlobalData.status_Connected) {
                        showTranslateDialog();
                    } else {
                        PrefUtils.setBoolean(context, "notify", false);
                        UIToastUtil.setToast(context, context.getString(R.string.blelink_error));
                    }

                    break;
                case 0xAA11://传输固件进度条
                    progressbar_firm.setProgress(curProgress_firm);
                    tvPercentage.setText(curProgress_firm + "%");

                    break;
                case 0xAA12:
                    UIToastUtil.setToast(context, context.getString(R.string.blelink_error));
                    // Dismissing a dialog whose Activity is destroyed would touch a dead window,
                    // so these cases return early once the context is gone.
                    if (!isContextValid()) {
                        return;
                    }
                    if (dialog_firmware != null)
                        dialog_firmware.dismiss();
                    break;
                case 0xAA20://发送md5 aa
                    if(!isContextValid()){
                        return;
                    }
                    dialog_firmware.dismiss();
                    UIToastUtil.setToast(context, context.getString(R.string.blelink_error));
                    PrefUtils.setBoolean(context,"notify",false);
                    break;
                case 0xAA21://升级指令发送失败
                    if(!isContextValid()){
                        return;
                    }
                    dialog_firmware.dismiss();
                    UIToastUtil.setToast(context, context.getString(R.string.blelink_error));
                    PrefUtils.setBoolean(context,"notify",false);
                    break;
                case 0xAA22://结束指令发送失败
                    if(!isContextValid()){
                        return;
                    }
                    UIToastUtil.setToast(context, context.getString(R.string.blelink_error));
                    PrefUtils.setBoolean(context,"notify",false);
                    dialog_firmware.dismiss();
                    break;

                // Sent after the end frame is written; the completion broadcast has already gone
                // out by then.
                case 0xAA23://固件传输完成
                    if(!isContextValid()){
                        return;
                    }
                    dialog_firmware.dismiss();
                    PrefUtils.setBoolean(context,"notify",false);
                    break;
                // Sent by readSDFile when the local file's MD5 differs from the expected value, so
                // nothing is written to the device.
                case 0xAA30:
                    if(!isContextValid()){
                        return;
                    }
                    dialog_firmware.dismiss();
                    PrefUtils.setBoolean(context,"notify",false);
                    UIToastUtil.setToast(context, context.getString(R.string.Firmwarefile_error));//校验失败
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private AppCompatTextView tvPercentage;
    private int appType;

    /**
     * 获取单例
     *
     * @param context
     * @return
     */
    public static UpdataFirmwareSingle newInstance(Context context) {
        // Created once; later calls reuse the instance and only swap in the new context.
        if (updataFirmwareInstance == null) {
            synchronized (LOCK) {
                updataFirmwareInstance = new UpdataFirmwareSingle(context);
            }
        }
        // Each caller's context replaces the old one, so the dialogs, toasts and prefs that follow
        // use whichever screen called last.
        updataFirmwareInstance.updateContext(context);
        return updataFirmwareInstance;
    }

    private void updateContext(Context context) {
        this.context = context;
    }


    private UpdataFirmwareSingle(Context context) {
        this.context = context;
        instance = LinkBleDevice.getInstance(context);
    }

    private boolean isEnable = false;
    /**
     * Byte offset into the firmware buffer, advanced by sendFirmware2BleData and read by the
     * transfer loop to decide when to stop and to compute progress.
     */
    private int count = 0;
    /**
     * Firmware file size in bytes, set by readSDFile.
     */
    private int length = 0 ;
    /**
     * Number of full 20-byte frames sent so far; once it equals lengthint, the next frame is the
     * short tail.
     */
    private int count20;
    /**
     * Size of the short tail frame (length % 20); for a 45-byte file this is 5.
     */
    private int lengthdoc;
    /**
     * Count of full 20-byte frames (length / 20); for a 45-byte file this is 2, giving frames of
     * 20, 20 and 5 bytes.
     */
    private int lengthint;
    /**
     * Running byte total sent in the end frame.
     */
    private int sum = 0;
    /**
     * Set by the notice dialog buttons: 1 for download, -1 for later.
     */
    private int result = 0;


    /**
     * 检查软件是否有更新版本
     *
     * @return
     */
    public int checkUpdateInfo(String spec, String versionName, int versionCore, String md5, int appType) {
        // The parameters are kept in fields because the download thread and the later transfer
        // thread read them after this call returns.
        this.spec = spec;
        this.versionName = versionName;
        this.versionCore = versionCore;
        this.appType = appType;
        // For example, versionName "1.2" and versionCore 7 give "<external
        // storage>/Helo/1.2_firmware_7.bin".
        this.FILE_NAME = FILE_PATH + UpdataFirmwareSingle.versionName + "_firmware_" + this.versionCore + ".bin";
        this.md5 = md5;
        return showNoticeDialog(context);
    }

    /**
     * True only for an Activity that is not destroyed; any other context, including the
     * application, counts as invalid.
     */
    public boolean isContextValid() {
            if (context instanceof Activity) {
                return !((Activity) context).isDestroyed();
            } else {
                return false;
            }
    }


    /**
     * Skips the confirm dialog and starts the download at once; it always returns 1.
     */
    public int checkUpdateInfo(String spec, String versionName, int versionCore, String md5, int appType, int versionCore_double) {
        this.spec = spec;
        this.versionName = versionName;
        this.versionCore = versionCore;
        this.appType = appType;
        this.FILE_NAME = FILE_PATH + UpdataFirmwareSingle.versionName + "_firmware_" + this.versionCore + ".bin";
        this.md5 = md5;
        showDownloadDialog(context,versionCore_double);
        return 1;
    }

    @SuppressLint("InflateParams")
    private synchronized int showNoticeDialog(Context context) {
        // A dialog cannot be shown from the application context, so the method returns 0 without
        // asking the user.
        if (context instanceof MyApplication || context.getClass().getName() == MyApplication.class.getName()) {
            Log.i(TAG, "154 " + "context.getClass().getName() == MyApplication.class.getName()");
            return 0;
        }
        // A notice dialog already on screen is not stacked a second time.
        if (dialog != null && dialog.isShowing()) {
            return 0;
        }
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.firmware_update_dialog_1);
        dialog.setCancelable(false);
        dialog.show();
        // Global flag raised while a firmware dialog is up.
        GlobalData.FIRM_DIALOG_PROCESS=true;

        AppCompatButton btnCancel = (AppCompatButton) dialog.findViewById(R.id.btnLater);
        AppCompatButton btnDown = (AppCompatButton) dialog.findViewById(R.id.btnDownload);
        // Notifications on this characteristic are enabled while the user decides and turned off
        // again when Download is pressed.
        MyApplication.linkDevice.setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
                "facebead-ffff-eeee-0001-facebeadaaaa", true);
        // 稍后更新
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Choosing later ends the flow: the "notify" flag is cleared, and for a stored
                // firmware version of at least 5124 with ISCHECKFORUPDATES at 0 a device command
                // is also sent.
                result = -1;
                PrefUtils.setBoolean(context, "notify", false);
                String key = "version_firmware";
                String version = PrefUtils.getString(context, key, "");
                // The empty check comes first so that parseInt never sees an empty string; a
                // non-numeric stored value would still throw.
                if (!"".equals(version)&&Integer.parseInt(version) >= 5124&&GlobalData.ISCHECKFORUPDATES==0){
                    LoggingManager.ble().log("版本号>5124 && !=0");
                    WriteToDevice.openHumanDetect(context, 0, "00000000", "00000000");
                }
            }
        });

        // 现在更新
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog(context);
                result = 1;
                MyApplication.linkDevice.setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
                        "facebead-ffff-eeee-0001-facebeadaaaa", false);
            }
        });
        // The dialog waits for a click, so this returns whatever result holds now: 0 on the first
        // call, or the value left by an earlier click.
        return result;
    }

    /**
     * 显示软件下载对话框
     */
    @SuppressLint("InflateParams")
    private void showDownloadDialog(Context context) {
        // Same application-context guard as showNoticeDialog; no dialog and no download happen in
        // that case.
        if (context.getClass().getName() == MyApplication.class.getName()) {
            Log.i(TAG, "context.getClass().getName() == MyApplication.class.getName()");
            return;
        }
        // 构造软件下载对话框
        ViewGroup viewGroup = new ViewGroup(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {

            }
        };
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false); // 设置点击屏幕Dialog不消失
        dialog.setContentView(R.layout.firmware_update_dialog_2); // 设置布局
        GlobalData.FIRM_DIALOG_PROCESS=true;
        dialog.show(); // 显示
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        tvPercentage = (AppCompatTextView) dialog.findViewById(R.id.tvPercentage);

        AppCompatButton btnCancel = (AppCompatButton) dialog.findViewById(R.id.btnCancel);
        // The cancel button is hidden here, so this download cannot be stopped from the dialog,
        // unlike the two-argument variant below.
        btnCancel.setVisibility(View.GONE);
        // 取消更新
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // 设置取消Flag为true
                isCancel = true;
                PrefUtils.setBoolean(context, "notify", false);

            }
        });

        // Starts the worker thread; the dialog must already be shown because the thread dismisses
        // it on completion.
        downloadFirmware(); // 下载文件
    }
    @SuppressLint("InflateParams")
    private void showDownloadDialog(Context context, int versionCore_double) {
        // Unlike the variant above, this one keeps the cancel button visible and does not set
        // FIRM_DIALOG_PROCESS.
        if (context.getClass().getName() == MyApplication.class.getName()) {
            Log.i(TAG, "context.getClass().getName() == MyApplication.class.getName()");
            return;
        }
        // 构造软件下载对话框
        ViewGroup viewGroup = new ViewGroup(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {

            }
        };
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false); // 设置点击屏幕Dialog不消失
        dialog.setContentView(R.layout.firmware_update_dialog_2); // 设置布局
        dialog.show(); // 显示
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        tvPercentage = (AppCompatTextView) dialog.findViewById(R.id.tvPercentage);
        // Cancelling sets isCancel, which the download loop checks after each read; the file is
        // then left partial and INSTALL_TOKEN is never sent.
        AppCompatButton btnCancel = (AppCompatButton) dialog.findViewById(R.id.btnCancel);

        // 取消更新
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // 设置取消Flag为true
                isCancel = true;
                PrefUtils.setBoolean(context, "notify", false);
            }
        });

        downloadFirmware(); // 下载文件
    }

    @SuppressLint("InflateParams")
    private void showTranslateDialog() {
        // 构造固件传输对话框
        ViewGroup viewGroup = new ViewGroup(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {

            }
        };

        // Called from the handler on INSTALL_TOKEN; progressbar_firm and tvPercentage are rebound
        // to this dialog so that 0xAA11 messages update it.
        dialog_firmware = new Dialog(context);
        Window window = dialog_firmware.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog_firmware.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_firmware.setCancelable(false); // 设置点击屏幕Dialog不消失
        dialog_firmware.setContentView(R.layout.firmware_update_dialog_3); // 设置布局
        GlobalData.FIRM_DIALOG_PROCESS=true;
        dialog_firmware.show(); // 显示
        progressbar_firm = (ProgressBar) dialog_firmware.findViewById(R.id.progressBar);
        tvPercentage = (AppCompatTextView) dialog_firmware.findViewById(R.id.tvPercentage);


        // An IOException here, for example a missing file, is only logged and the dialog stays
        // open.
        try {
            readSDFile(FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    private void downloadFirmware() {
        // The flag is reset for each new download so that an earlier cancel does not stop this
        // one.
        isCancel = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                FileOutputStream fos = null;
                InputStream is = null;

                try {
                    URL url = new URL(spec);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // A value of -1 means the server sent no length; the progress and completion
                    // rules below change in that case.
                    long countLen = conn.getContentLength();
                    is = conn.getInputStream();

                    File file1 = new File(FILE_PATH);
                    if (!file1.exists()) {
                        file1.mkdir();
                    }

                    fos = new FileOutputStream(new File(FILE_NAME));
                    byte buf[] = new byte[1024];
                    long readLen = 0;
                    int len = 0;
                    boolean isFinished = false;

                    // Copies 1 KB at a time into the file and posts a progress message after each
                    // chunk.
                    while ((len = is.read(buf)) != (-1)) {
                        // 检查当前下载是否被取消
                        if (isCancel) {
                            break;
                        }
                        fos.write(buf, 0, len);
                        readLen += len;

                        // Progress is a percentage of the known length; for example 512 of 2048
                        // bytes gives 25. With no length it stays at its last value.
                        if (countLen > 0) {
                            curProgress = (int) ((((float) readLen) / countLen) * 100);
                        }

                        handler.sendEmptyMessage(UPDARE_TOKEN); // 更新下载

                        // With a known length, the loop stops as soon as that many bytes arrive,
                        // even if the stream has more.
                        if (countLen > 0 && readLen >= countLen) {
                            dialog.dismiss();
                            isFinished = true;
                            break;
                        }
                    }
                    // With no length, reaching end of stream counts as success unless the user
                    // cancelled.
                    if (countLen <= 0 && !isCancel) {
                        dialog.dismiss();
                        isFinished = true;
                    }
                    fos.flush();
                    // Only a finished download moves on to the BLE transfer; a cancelled one ends
                    // here silently.
                    if (isFinished) {
                        handler.sendEmptyMessage(INSTALL_TOKEN); // 安装文件
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleanup is posted to the handler so the dialog is dismissed from the
                    // handler's thread rather than the download thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            PrefUtils.setBoolean(context, "notify", false);
                        }
                    });

                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }

                }
            }
        }).start();
    }

    /**
     * @param fileName
     * @throws IOException
     *             读取SD卡中固件文件
     */
    public void readSDFile(String fileName) throws IOException {
        // Reads the whole image into memory, checks its MD5 and, on a match, runs the full BLE
        // transfer on a new thread; every outcome is reported to the handler.
        File file = new File(fileName);
        FileInputStream fis = new FileInputStream(file);
        length = (int) file.length();
        // An empty file sends nothing and posts no message, so the transfer dialog stays open.
        if (length == 0) {
            fis.close();
        } else {
            // Splits the file into full 20-byte frames plus a tail; the fields are shared with
            // sendFirmware2BleData and sendFirmware2BleEnd.
            lengthint = length/20;
            lengthdoc = length%20;

            byte[] buffer = new byte[length];
            // A single read call fills the buffer; the MD5 below is computed over whatever it
            // returned.
            fis.read(buffer);

            // The digest is compared as lowercase hex with the expected value and then sent as raw
            // bytes in sendMD52ble.
            final byte[] digest =checkMD5(buffer);
            String a = bytesToHexString(digest);
            Log.d(TAG,"a = " + a);
            Log.d(TAG,"b = " + md5.toLowerCase());
            Log.i(TAG,"a = " + a);
            Log.i(TAG,"b = " + md5.toLowerCase());
            Log.v(TAG,"a = " + a);
            Log.v(TAG,"b = " + md5.toLowerCase());
            if (md5.toLowerCase().equals(a)) {
                new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each stage runs only if the one before it succeeded: MD5 frames, then the
                    // start frame, then the data frames, then the end frame. Each failing stage
                    // posts its own code.
                    if (sendMD52ble(digest)) {
                        if (sendFirmware2BleStart(versionCore, appType)) {
                            count = 0;
                            count20 = 0;
                            // Each call sends one frame and advances count; the loop also stops if
                            // the link drops mid-transfer.
                            while (count < length && GlobalData.status_Connected) {
                                sendFirmware2BleData(buffer);
                                // For example, 40 bytes sent of a 45-byte file gives 88.
                                curProgress_firm = (int) ((float) count / length * 100);
                                handler.sendEmptyMessage(0xAA11); // 更新传输进度
                            }
                            // A dropped link skips the end frame; sendFirmware2BleData may already
                            // have posted 0xAA12, so the message can arrive twice.
                            if (!GlobalData.status_Connected){
                                handler.sendEmptyMessage(0xAA12);
                                return;
                            }

                            // Success broadcasts the completion action with a true extra and then
                            // closes the dialog through 0xAA23.
                            if (sendFirmware2BleEnd(buffer)) {
                                Blebroadcast("com.braveto.w22.utils.UpdataFirmwareUpdata.ACTION_UP_FIRMWARE_COMPLETE",true);
                                handler.sendEmptyMessage(0xAA23);
                            } else {
                                handler.sendEmptyMessage(0xAA22); // 取消更新
                            }

                        } else {
                            handler.sendEmptyMessage(0xAA21); // 取消更新
                        }
                    } else {
                        handler.sendEmptyMessage(0xAA20); // 取消更新
                    }

                }
            }).start();
        }else {
            // The file on disk is left as is; only the dialog closes and the "notify" flag is
            // cleared.
            handler.sendEmptyMessage(0xAA30); // 校验失败
        }
            fis.close();
        }
    }

    // 发送固件结束指令，附带所有数据的校验和
    protected boolean sendFirmware2BleEnd(byte[] buffer) {
        // Builds and sends the 15-byte end frame: five fixed leading bytes, the 4-byte byte total,
        // a 4-byte checksum and two fixed trailing bytes.
        boolean writeStatus = false;
        count20 = 0;

        sum = 0;
        byte[] cc;
        // Walks the buffer in the same 20-byte frames as the data transfer, so the total covers
        // exactly the bytes that were sent.
        for (int countdate = 0 ;countdate < length ;){
            cc = new byte[20];
            byte[] dd = new byte[lengthdoc];
            // The tail is copied into a zero-filled 20-byte array, so the padding adds nothing to
            // the total.
            if (count20<lengthint){
                for (int i = 0 ;i < 20 ;i++){
                    cc[i] = buffer[countdate];
                    countdate++;
                }
                count20++;
            } else if (count20 == lengthint){
                for (int i = 0 ;i < lengthdoc ;i++){
                    cc[i] = buffer[countdate];
                    dd[i] = cc[i];
                    countdate++;
                }
            }
            String b1 = bytesToHexString(cc);

            // Adds the 20 unsigned byte values of the frame, so sum ends up as the unsigned total
            // of all file bytes; for bytes 0x01 and 0xFF it is 256.
            sum =  sum + Integer.parseInt(b1.substring(0, 2), 16)+Integer.parseInt(b1.substring(2, 4), 16)
                    +Integer.parseInt(b1.substring(4, 6), 16)+Integer.parseInt(b1.substring(6, 8), 16)
                    +Integer.parseInt(b1.substring(8, 10), 16) +Integer.parseInt(b1.substring(10, 12), 16)
                    +Integer.parseInt(b1.substring(12, 14), 16) +Integer.parseInt(b1.substring(14, 16), 16)
                    +Integer.parseInt(b1.substring(16, 18), 16) +Integer.parseInt(b1.substring(18, 20), 16)
                    +Integer.parseInt(b1.substring(20, 22), 16) +Integer.parseInt(b1.substring(22, 24), 16)
                    +Integer.parseInt(b1.substring(24, 26), 16) +Integer.parseInt(b1.substring(26, 28), 16)
                    +Integer.parseInt(b1.substring(28, 30), 16) +Integer.parseInt(b1.substring(30, 32), 16)
                    +Integer.parseInt(b1.substring(32, 34), 16) +Integer.parseInt(b1.substring(34, 36), 16)
                    +Integer.parseInt(b1.substring(36, 38), 16) +Integer.parseInt(b1.substring(38), 16);

        }
        // intToBytes is little-endian, so the total goes into frame bytes 5 to 8 with the lowest
        // byte first.
        byte[] bb = intToBytes(sum);
        byte[] aa = new byte[15];
        aa[0] = 0x12;
        aa[1] = 0x34;
        aa[2] = 0x0b;
        aa[3] = 0x16;
        aa[4] = 0x04;
        aa[5] = bb[0];
        aa[6] = bb[1];
        aa[7] = bb[2];
        aa[8] = bb[3];
        Log.d(TAG,"checkout2byte = " + bytesToInt(bb,0));


        // Checksum of the end frame: the unsigned values of bytes 2 to 8, where the three fixed
        // bytes are added as literals. It is stored little-endian in bytes 9 to 12.
        int CHKSUM = Integer.parseInt(bytesToHexString(aa).substring(10,12),16)+Integer.parseInt(bytesToHexString(aa).substring(12,14),16)
                +Integer.parseInt(bytesToHexString(aa).substring(14,16),16)+Integer.parseInt(bytesToHexString(aa).substring(16,18),16)
                +Integer.parseInt("0b",16)+Integer.parseInt("16",16)
                +Integer.parseInt("04",16);
        Log.d(TAG,"CHKSUM = " + CHKSUM);
        byte[] chksum= intToBytes(CHKSUM);
        aa[9] = chksum[0];
        aa[10] = chksum[1];
        aa[11] = chksum[2];
        aa[12] = chksum[3];

        aa[13] = 0x43;
        aa[14] = 0x21;

        Log.d(TAG,"chksum = " + bytesToInt(chksum,0));
        Log.d(TAG,"bb = " + bytesToHexString(aa));

        // Retries until the write succeeds, with no attempt limit, and gives up only if the link
        // drops.
        while (!writeStatus && GlobalData.status_Connected) {
            writeStatus = instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa",
                    "facebead-ffff-eeee-0100-facebeadaaaa", aa);
            if (!writeStatus) {
                sleep(sleeptime);
            }
        }


        return writeStatus;
    }

    // 固件数据发送

    protected void sendFirmware2BleData(byte[] buffer) {
        // Sends the next frame starting at count and advances count and count20. The caller must
        // reset both to 0 before the first call.
        boolean writeStatus = false;
        byte[] cc = new byte[20];
        byte[] dd = new byte[lengthdoc];
        boolean islastdata =false;
        // Full frames are copied 20 bytes at a time; once count20 reaches lengthint, the tail is
        // copied into dd at its exact length.
        if (count20<lengthint){
            for (int i = 0 ;i < 20 ;i++){
                cc[i] = buffer[count];
                count++;
            }
            count20++;
        } else if (count20 == lengthint){
            for (int i = 0 ;i < lengthdoc ;i++){
                cc[i] = buffer[count];
                dd[i] = cc[i];
                count++;
                islastdata=true;
            }
        }

        // Each attempt is repeated until it succeeds or the link drops; the short sleep runs after
        // successful writes too, which paces consecutive frames.
        while (!writeStatus&&GlobalData.status_Connected) {
            Log.d(TAG, "bbwriteStatus" + writeStatus);
                // The last frame is sent from dd so that no zero padding reaches the device.
                if (islastdata){
                    writeStatus = instance.setDataWriteUDCharacteristic("eca95120-f940-11e4-9ed0-0002a5d5c51b",
                            "c1c8a4a0-f941-11e4-a534-0002a5d5c51b", dd);
                }else {
                    writeStatus = instance.setDataWriteUDCharacteristic("eca95120-f940-11e4-9ed0-0002a5d5c51b",
                            "c1c8a4a0-f941-11e4-a534-0002a5d5c51b", cc);
                }
            sleep(10);
        }
        // On a dropped link this posts 0xAA12 and returns; the caller's loop also sees the flag
        // and stops.
        if (!GlobalData.status_Connected){
            handler.sendEmptyMessage(0xAA12);
            return;
        }
    }

    /**
     * 升级指令发送
     */


    protected boolean sendFirmware2BleStart(int versionCode, int appType) {
        // Builds the 16-byte start frame: five fixed bytes, the little-endian versionCode in bytes
        // 5 to 8 and appType in byte 9. A checksum follows in bytes 10 to 13, then two fixed
        // trailing bytes.
        byte[] aa = intToBytes(versionCode);
        byte[] bb = new byte[16];
        int i = 0;
        boolean writeStatus = false;
        bb[0] = 0x12;
        bb[1] = 0x34;
        bb[2] = 0x0b;
        bb[3] = 0x15;
        bb[4] = 0x05;
        bb[5] = aa[0];
        bb[6] = aa[1];
        bb[7] = aa[2];
        bb[8] = aa[3];
        // Only the low 8 bits of appType fit in the frame.
        bb[9] = (byte)appType;
        // Checksum of the start frame: the unsigned values of bytes 2 to 9, where the fixed bytes
        // 2 to 4 are added as literals.
        int CHKSUM = Integer.parseInt(bytesToHexString(bb).substring(10,12),16)+Integer.parseInt(bytesToHexString(bb).substring(12,14),16)
        +Integer.parseInt(bytesToHexString(bb).substring(14,16),16)+Integer.parseInt(bytesToHexString(bb).substring(16,18),16)
        +Integer.parseInt(bytesToHexString(bb).substring(18,20),16)
        +Integer.parseInt("0b",16)+Integer.parseInt("15",16)
                +Integer.parseInt("05",16);
        Log.d(TAG,"CHKSUM==" + CHKSUM);
        byte[] chksum= intToBytes(CHKSUM);
        bb[10] = chksum[0];
        bb[11] = chksum[1];
        bb[12] = chksum[2];
        bb[13] = chksum[3];


        bb[14] = 0x43;
        bb[15] = 0x21;
        Log.d(TAG,"sendFirmware2BleStartchksum==" + bytesToInt(chksum,0));
        Log.d(TAG,"bb = " + bytesToHexString(bb));
        String a = bytesToHexString(bb);
        // Up to 500000 attempts, sleeping 300 ms and 100 ms in turn after each failure, and
        // stopping early if the link drops.
        while (!writeStatus && ++i <= 500000 && GlobalData.status_Connected) {
            writeStatus = instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa",
                    "facebead-ffff-eeee-0100-facebeadaaaa", bb);
            if (!writeStatus){
                if (i%2 == 0){
                    sleep(300);
                }else {
                    sleep(100);
                }
            }
        }
        return writeStatus;
    }

    /**
     * 使用i ，条件，5000，尝试MD5指令,
     */

    protected boolean sendMD52ble(byte[] digest) {
        // Splits the 16-byte digest into two 20-byte frames that differ in byte 5 (1, then 2).
        // Each frame carries eight digest bytes in positions 6 to 13 and its own checksum in 14 to
        // 17.
        byte[] bb = new byte[20];
        byte[] cc = new byte[20];
        int i = 0;
        int j = 0;
        boolean writeStatus = false;
        boolean writeStatus1 = false;
        bb[0] = 0x12;
        cc[0] = 0x12;
        bb[1] = 0x34;
        cc[1] = 0x34;
        bb[2] = 0x0b;
        cc[2] = 0x0b;
        bb[3] = 0x18;
        cc[3] = 0x18;
        bb[4] = 0x09;
        cc[4] = 0x09;
        bb[5] = 0x01;
        cc[5] = 0x02;
        bb[6] = digest[0];
        bb[7] = digest[1];
        bb[8] = digest[2];
        bb[9] = digest[3];
        bb[10] = digest[4];
        bb[11] = digest[5];
        bb[12] = digest[6];
        bb[13] = digest[7];

        cc[6] = digest[8];
        cc[7] = digest[9];
        cc[8] = digest[10];
        cc[9] = digest[11];
        cc[10] = digest[12];
        cc[11] = digest[13];
        cc[12] = digest[14];
        cc[13] = digest[15];
        Log.i(TAG,"md5:" + bytesToHexString(digest));
        Log.i(TAG,"bb:" + bytesToHexString(bb));
        Log.i(TAG,"cc:" +bytesToHexString(cc));

        String a = bytesToHexString(bb);
        String b = bytesToHexString(cc);

        // Hex offsets 12 to 28 are frame bytes 6 to 13, the digest half. The fixed bytes and the
        // byte-5 marker (+1 or +2) are added as literals.
        int CHKSUMa = Integer.parseInt(a.substring(12,14),16) +Integer.parseInt(a.substring(14,16),16)
                +Integer.parseInt(a.substring(16,18),16) +Integer.parseInt(a.substring(18,20),16)
                +Integer.parseInt(a.substring(20,22),16) +Integer.parseInt(a.substring(22,24),16)
                +Integer.parseInt(a.substring(24,26),16) +Integer.parseInt(a.substring(26,28),16)
                +Integer.parseInt("0b",16)+Integer.parseInt("18",16)
                +Integer.parseInt("09",16) + 1;

        int CHKSUMc = Integer.parseInt(b.substring(12,14),16) +Integer.parseInt(b.substring(14,16),16)
                +Integer.parseInt(b.substring(16,18),16) +Integer.parseInt(b.substring(18,20),16)
                +Integer.parseInt(b.substring(20,22),16) +Integer.parseInt(b.substring(22,24),16)
                +Integer.parseInt(b.substring(24,26),16) +Integer.parseInt(b.substring(26,28),16)
                +Integer.parseInt("0b",16)+Integer.parseInt("18",16)
                +Integer.parseInt("09",16) + 2;

        Log.d(TAG,"CHKSUMa = " + CHKSUMa);
        byte[] chksuma= intToBytes(CHKSUMa);
        bb[14] = chksuma[0];
        bb[15] = chksuma[1];
        bb[16] = chksuma[2];
        bb[17] = chksuma[3];

        Log.d(TAG,"CHKSUMc = " + CHKSUMc);
        byte[] chksumc= intToBytes(CHKSUMc);
        cc[14] = chksumc[0];
        cc[15] = chksumc[1];
        cc[16] = chksumc[2];
        cc[17] = chksumc[3];


        bb[18] = 0x43;
        cc[18] = 0x43;        bb[19] = 0x21;
        cc[19] = 0x21;
        Log.d(TAG,"sendFirmware2BleStartchksumaa = " + bytesToInt(chksuma,0));
        Log.d(TAG,"bb" + bytesToHexString(bb));
        Log.d(TAG,"sendFirmware2BleStartchksumcc = " + bytesToInt(chksumc,0));
        Log.d(TAG,"cc" + bytesToHexString(cc));

        // The first frame is tried up to 5000 times with a 100 ms pause after each failure. Unlike
        // the other senders, this loop does not check the connection flag.
        while (!writeStatus && i++ < 5000) {
            Log.d(TAG,"88888888888888888888888");
            writeStatus = instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa",
                    "facebead-ffff-eeee-0100-facebeadaaaa", bb);
            if (!writeStatus) {
                sleep(100);
            }
        }
        // The second frame is sent only after the first succeeds, up to 10000 attempts; the method
        // returns true only if both were written.
        if (writeStatus){
            while (!writeStatus1 && j++ < 10000) {
                Log.d(TAG,"999999999999999999999999999");
                writeStatus1 = instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa",
                        "facebead-ffff-eeee-0100-facebeadaaaa", cc);
                if (!writeStatus1) {
                    sleep(100);
                }
            }
            if (writeStatus1){
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Little-endian encoding: 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}.
     */
    private byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * Inverse of intToBytes: reads four bytes from offset, lowest first, back into an int.
     */
    private int bytesToInt(byte[] src, int offset) {
        int value;
        value = (int) ((src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24));
        return value;
    }

    /**
     * Lowercase hex with two digits per byte, which the fixed substring offsets in the frame
     * builders rely on. It returns null for a null or empty array.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }



    /**
     * Waits on this object's monitor instead of Thread.sleep; the method must be synchronized
     * because wait throws IllegalMonitorStateException without the lock. An interrupt ends the
     * wait early and is only logged.
     */
    public synchronized void sleep(long x){
        try {
            this.wait(x);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * 取文件md5值
     */

    private byte[] checkMD5(byte[] updateFile){
        // The result is expected to hold at least 16 bytes, since sendMD52ble reads digest[0] to
        // digest[15].
        MD5 md = new MD5();
        md.update(updateFile);
        return md.digest();
    }

    /**
     * send广播
     */
    private void Blebroadcast(String action,boolean bool){
        // The action string also serves as the extra's key, so receivers read the boolean back
        // under the action name.
        Intent intent = new Intent(action);
        intent.putExtra(action,bool);
        BroadcastHelper.sendBroadcast(context, intent);
    }
}
