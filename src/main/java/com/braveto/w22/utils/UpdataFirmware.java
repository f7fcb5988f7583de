/*
 * Downloads a firmware image over HTTP into a folder on external storage, checks it against an
 * expected MD5, and streams it to a connected Bluetooth LE device. A caller gets an object from
 * newInstance and calls checkUpdateInfo. Either the prompt dialog or the direct download dialog
 * then starts downloadFirmware on a worker thread, which posts progress and, once the file is
 * complete, a message that makes the handler open showTranslateDialog and call readSDFile.
 * readSDFile starts a second worker thread that sends two MD5 packets, a start packet, the file in
 * 20-byte chunks and an end packet carrying a byte sum, retrying each write with sleeps. The
 * handler turns the codes those threads send into progress updates, dialog dismissals, toasts and
 * a reset of the "notify" preference.
 */
package com.braveto.w22.utils;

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
import com.braveto.w22.activity.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdataFirmware {

    /**
     * Receives the codes posted by the download and transfer threads, so progress bars, dialogs
     * and toasts are changed in handleMessage rather than on those threads.
     */
    private final MyHandler handler;
    private Context context;
    private int appType;
    private String spec;
    /**
     * Static, so a later checkUpdateInfo on any instance replaces the version used by every
     * instance.
     */
    private static String versionName;
    private int versionCore;
    /**
     * Full path of the downloaded image, built by checkUpdateInfo; both the download writer and
     * readSDFile use it. Static like versionName.
     */
    private static String FILE_NAME;
    private static final String FILE_SEPARATOR = "/";
    /**
     * Folder "Helo" under the external storage root; firmwareFile rejects any target that is not
     * inside it.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/Helo/";
    /**
     * Download percentage 0 to 100, written by the download thread and read by the handler on
     * UPDARE_TOKEN.
     */
    private int curProgress;
    /**
     * Transfer percentage, written by the send thread and shown by the handler on message 43537.
     */
    private int curProgress_firm;
    private Dialog dialog, dialog_firmware;
    private ProgressBar progressBar, progressbar_firm;
    private AppCompatTextView tvPercentage;
    /**
     * Set by a cancel button; the download loop checks it before each 1024-byte chunk is written
     * and stops without posting INSTALL_TOKEN.
     */
    private boolean isCancel;
    /**
     * Number of full 20-byte chunks sent so far; once it equals lengthint, the next chunk is the
     * short remainder.
     */
    private int count20;
    /**
     * File length divided by 20, i.e. the number of full chunks, set by readSDFile.
     */
    private int lengthint;
    /**
     * Bytes left over after the full chunks (file length modulo 20), sent as one shorter final
     * packet.
     */
    private int lengthdoc;
    private String md5;
    /**
     * Index of the next file byte to send, advanced by sendFirmware2BleData and used by
     * readSDFile's loop to stop and to compute progress.
     */
    private int count = 0;
    /**
     * Size of the firmware file in bytes, set by readSDFile.
     */
    private int length = 0;
    /**
     * Sum of every unsigned file byte, built by sendFirmware2BleEnd and placed in the end packet.
     */
    private int sum = 0;
    private LinkBleDevice instance;
    private static String LOCK = "lock";
    private boolean isEnable = false;
    private static UpdataFirmware updataFirmwareInstance;
    /**
     * Handler code for a download progress update.
     */
    private static final int UPDARE_TOKEN = 41;
    /**
     * Handler code sent when the download completes; it triggers the device transfer if still
     * connected.
     */
    private static final int INSTALL_TOKEN = 49;
    /**
     * Base retry delay in milliseconds between failed Bluetooth writes.
     */
    private static final int sleeptime = 100;

    /**
     * Answer from the prompt dialog: -1 after "later", 1 after "download"; it stays 0 until one of
     * them is clicked.
     */
    private int result = 0;
    private static final String TAG = UpdataFirmware.class.getSimpleName();
    /**
     * Private so instances come only from newInstance; it builds the message handler first and
     * then stores the context and the shared Bluetooth link object.
     */
    private UpdataFirmware(Context context) {
        handler = new MyHandler(this.context) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDARE_TOKEN:
                        // Refreshes the download bar and label from curProgress, e.g. 37 shows
                        // "37%".
                        progressBar.setProgress(curProgress);
                        tvPercentage.setText(curProgress + "%");
                        break;
                    case INSTALL_TOKEN:
                        // The transfer dialog opens only if the device is still connected when the
                        // download finishes; otherwise the "notify" flag is cleared and an error
                        // toast is shown instead.
                        if (GlobalData.status_Connected) {
                            showTranslateDialog();
                        } else {

                            PrefUtils.setBoolean(UpdataFirmware.this.context, "notify", false);
                            UIToastUtil.setToast(UpdataFirmware.this.context, UpdataFirmware.this.context.getString(R.string.blelink_error));
                        }
                        break;
                    // firmware transfer progress
                    case 43537:
                        progressbar_firm.setProgress(curProgress_firm);
                        tvPercentage.setText(curProgress_firm + "%");
                        break;
                    // connection lost during transfer
                    case 43538:
                        UIToastUtil.setToast(UpdataFirmware.this.context, UpdataFirmware.this.context.getString(R.string.blelink_error));
                        // The toast is shown first; the dismissal below is skipped when the
                        // context is not a live Activity, since isContextValid returns false for
                        // any other context.
                        if (!isContextValid()) {
                            return;
                        }
                        // The null check covers a disconnect that arrives before
                        // showTranslateDialog has created dialog_firmware.
                        if (dialog_firmware != null) {
                            dialog_firmware.dismiss();
                        }
                        break;
                    // MD5 could not be sent
                    case 43552:
                        if (!isContextValid()) {
                            return;
                        }
                        // The failure and finish cases below all close the transfer dialog and
                        // clear "notify"; only the MD5 mismatch case shows a different toast text.
                        dialog_firmware.dismiss();
                        UIToastUtil.setToast(UpdataFirmware.this.context, UpdataFirmware.this.context.getString(R.string.blelink_error));
                        PrefUtils.setBoolean(UpdataFirmware.this.context, "notify", false);
                        break;
                    // start packet could not be sent
                    case 43553:
                        if (!isContextValid()) {
                            return;
                        }
                        dialog_firmware.dismiss();
                        UIToastUtil.setToast(UpdataFirmware.this.context, UpdataFirmware.this.context.getString(R.string.blelink_error));
                        PrefUtils.setBoolean(UpdataFirmware.this.context, "notify", false);
                        break;
                    // end packet could not be sent
                    case 43554:

                        if (!isContextValid()) {
                            return;
                        }
                        UIToastUtil.setToast(UpdataFirmware.this.context, UpdataFirmware.this.context.getString(R.string.blelink_error));
                        PrefUtils.setBoolean(UpdataFirmware.this.context, "notify", false);
                        dialog_firmware.dismiss();
                        break;
                    // transfer finished
                    case 43555:

                        if (!isContextValid()) {
                            return;
                        }
                        dialog_firmware.dismiss();
                        PrefUtils.setBoolean(UpdataFirmware.this.context, "notify", false);
                        break;
                    // downloaded file does not match its MD5
                    case 43568:
                        if (!isContextValid()) {
                            return;
                        }
                        dialog_firmware.dismiss();
                        PrefUtils.setBoolean(UpdataFirmware.this.context, "notify", false);
                        UIToastUtil.setToast(UpdataFirmware.this.context, UpdataFirmware.this.context.getString(R.string.Firmwarefile_error));
                        break;
                    default:
                        break;
                }
            }
        };
        // The context is stored after the handler is built; handleMessage reads it through
        // UpdataFirmware.this, so it sees this value when messages arrive.
        this.context = context;
        instance = LinkBleDevice.getInstance(context);
    }

    /**
     * Creates a new object on each call and replaces the static reference, so each update starts
     * with its counters, flags and progress at zero.
     */
    public static UpdataFirmware newInstance(Context context) {

        updataFirmwareInstance = new UpdataFirmware(context);
        updataFirmwareInstance.updateContext(context);
        return updataFirmwareInstance;
    }

    private void updateContext(Context context) {
        this.context = context;
    }


    /**
     * Stores the download URL, version data, expected MD5 and app type, then shows the prompt
     * dialog. For versionName "1.2" and versionCore 7 the file becomes FILE_PATH +
     * "1.2_firmware_7.bin". Returns what showNoticeDialog returns.
     */
    public int checkUpdateInfo(String spec, String versionName, int versionCore, String md5, int appType) {
        this.spec = spec;
        this.versionName = versionName;
        this.versionCore = versionCore;
        this.appType = appType;

        this.FILE_NAME = FILE_PATH + this.versionName + "_firmware_" + versionCore+".bin";
        this.md5 = md5;
        return showNoticeDialog(context);
    }

    /**
     * True only when the context is an Activity that has not been destroyed; an application or
     * service context always yields false, so handler cases guarded by it then do nothing.
     */
    public boolean isContextValid() {
        if (context instanceof Activity) {
            return !((Activity) context).isDestroyed();
        } else {
            return false;
        }
    }

    /**
     * Same setup as the five-argument form but skips the prompt and opens the download dialog at
     * once; it always returns 1.
     */
    public int checkUpdateInfo(String spec, String versionName, int versionCore, String md5, int appType,int FirmwareType) {
        this.spec = spec;
        this.versionName = versionName;
        this.versionCore = versionCore;
        this.appType = appType;

        this.FILE_NAME = FILE_PATH + this.versionName + "_firmware_" + versionCore+".bin";
        this.md5 = md5;

        showDownloadDialog(context,FirmwareType);
        return 1;
    }

    /**
     * Returns 0 without showing anything when the context is the application, when the prompt is
     * already showing while GlobalData.FIRM_DIALOG_PROCESS is false, when MainActivity reports its
     * own update dialog as showing, or when the context is not a live Activity. Otherwise it shows
     * the prompt and returns result as it stands at that moment, because the buttons only set it
     * after a later click.
     */
    private synchronized int showNoticeDialog(final Context context) {
        if (context instanceof MyApplication||context.getClass().getName()==MyApplication.class.getName()) {
            Log.i(TAG,"154 context.getClass().getName() == MyApplication.class.getName()");
            return 0;
        } else {
            if (null != dialog && dialog.isShowing()&&!GlobalData.FIRM_DIALOG_PROCESS) {
                return 0;
            } else if (context instanceof MainActivity && ((MainActivity) context).upDialogshowing()) {
                return 0;
            } else {
                if (!isContextValid()) {
                    return 0;
                }
                dialog = new Dialog(context);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.firmware_update_dialog_1);
                dialog.setCancelable(false);
                dialog.show();
                // Marks that an update dialog is in progress, which the duplicate check above
                // reads on the next call.
                GlobalData.FIRM_DIALOG_PROCESS = true;
                AppCompatButton btnLater = dialog.findViewById(R.id.btnLater);
                AppCompatButton btnDownload = dialog.findViewById(R.id.btnDownload);
                // Turns on notifications for this characteristic while the prompt is open; the
                // download button turns them off again.
                MyApplication.linkDevice.setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", true);

                btnLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        result = -1;
                        PrefUtils.setBoolean(context, "notify", false);
                        //判断版本号是否大于5124
                        String version_firmware = PrefUtils.getString(context, "version_firmware", "");

                        // The stored version string must be non-empty before parseInt; then the
                        // human-detect call runs only when it is at least 5124 and
                        // GlobalData.ISCHECKFORUPDATES is 0.
                        if (!"".equals(version_firmware) && Integer.parseInt(version_firmware) >= 5124 && GlobalData.ISCHECKFORUPDATES == 0) {
                            LoggingManager.ble().log("版本号>5124 && !=0");
                            WriteToDevice.openHumanDetect(context, 0, "00000000", "00000000");
                        }
                    }
                });

                btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The download dialog is opened before result is set to 1, and it starts
                        // the download thread itself.
                        showDownloadDialog(context);
                        result = 1;
                        MyApplication.linkDevice.setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", false);

                    }
                });
                return result;
            }
        }
    }

    /**
     * Returns without doing anything for the application context. Otherwise it shows the progress
     * dialog with the cancel button hidden, so this download cannot be stopped from the dialog,
     * and starts downloadFirmware.
     */
    private void showDownloadDialog(Context context) {
        if (context.getClass().getName() == MyApplication.class.getName()) {
            Log.i(TAG,"context.getClass().getName() == MyApplication.class.getName()");
            return;
        } else {
            ViewGroup viewGroup = new ViewGroup(context) {
                @Override
                protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

                }
            };
            dialog = new Dialog(context);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.firmware_update_dialog_2);
            GlobalData.FIRM_DIALOG_PROCESS = true;
            dialog.show();
            // progressBar and tvPercentage must be assigned before downloadFirmware runs, since
            // its first UPDARE_TOKEN message makes the handler write to both.
            progressBar = dialog.findViewById(R.id.progressBar);
            tvPercentage = dialog.findViewById(R.id.tvPercentage);
            AppCompatButton btnCancel = dialog.findViewById(R.id.btnCancel);
            btnCancel.setVisibility(View.GONE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    isCancel = true;
                    PrefUtils.setBoolean(context, "notify", false);
                }
            });

            downloadFirmware();
        }
    }


    /**
     * Differs from the one-argument form in that the cancel button stays visible and
     * GlobalData.FIRM_DIALOG_PROCESS is not set; cancelling sets isCancel and clears "notify".
     */
    private void showDownloadDialog(Context context,int FirmwareType) {
        if (context.getClass().getName() == MyApplication.class.getName()) {
            Log.i(TAG,"context.getClass().getName() == MyApplication.class.getName()");
            return;
        } else {
            ViewGroup viewGroup = new ViewGroup(context) {
                @Override
                protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

                }
            };
            dialog = new Dialog(context);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.firmware_update_dialog_2);
            dialog.show();
            progressBar = dialog.findViewById(R.id.progressBar);
            tvPercentage = dialog.findViewById(R.id.tvPercentage);
            AppCompatButton btnCancel = dialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    isCancel = true;
                    PrefUtils.setBoolean(context, "notify", false);
                }
            });

            downloadFirmware();
        }
    }

    // Shows the transfer progress dialog and sends the downloaded file to the device
    private void showTranslateDialog() {
        ViewGroup viewGroup = new ViewGroup(context) {
            @Override
            protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

            }
        };
        // dialog_firmware is the dialog the handler dismisses on every transfer outcome, so it
        // must exist before readSDFile starts the send thread.
        dialog_firmware = new Dialog(context);
        dialog_firmware.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_firmware.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_firmware.setCancelable(false);
        dialog_firmware.setContentView(R.layout.firmware_update_dialog_3);
        GlobalData.FIRM_DIALOG_PROCESS = true;
        dialog_firmware.show();
        progressbar_firm = dialog_firmware.findViewById(R.id.progressBar);
        // tvPercentage is repointed to this dialog's label, so message 43537 updates the transfer
        // percentage here.
        tvPercentage = dialog_firmware.findViewById(R.id.tvPercentage);
        try {
            readSDFile(FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be opened, or a path rejected by firmwareFile, is reported the
            // same way as an MD5 mismatch.
            handler.sendEmptyMessage(43568);
        }
    }

    /**
     * Runs the HTTP download on a new thread, writing into FILE_NAME in 1024-byte reads and
     * posting UPDARE_TOKEN after each one. Any exception posts a runnable that closes the dialog,
     * clears "notify" and shows a file error toast; the stream, file and connection are closed in
     * every case.
     */
    private void downloadFirmware() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;

                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(spec);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length; the progress
                    // and completion checks below test for that.
                    long length = conn.getContentLength();
                    is = conn.getInputStream();
                    File file = new File(FILE_PATH);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // The output path goes through firmwareFile, so a FILE_NAME resolving outside
                    // FILE_PATH throws and ends in the error toast.
                    fos = new FileOutputStream(firmwareFile(FILE_NAME));
                    byte[] buffer = new byte[1024];
                    int len;
                    long total = 0;
                    boolean flag = false;
                    // When cancelled, len still holds the last read count rather than -1, so the
                    // unknown-length completion check below also fails.
                    while ((len = is.read(buffer)) != -1 && !isCancel) {
                        fos.write(buffer, 0, len);
                        total += len;
                        if (length > 0) {
                            // Percentage of bytes received, e.g. 512 of 2048 bytes gives 25.
                            curProgress = (int) (((float) total / length) * 100);
                        }
                        handler.sendEmptyMessage(UPDARE_TOKEN);
                        // With a known length the download counts as complete once the byte total
                        // reaches it, without waiting for end of stream.
                        if (length > 0 && total >= length) {
                            dialog.dismiss();
                            flag = true;
                            break;
                        }
                    }
                    fos.flush();
                    // With an unknown length, completion is only reached by reading to end of
                    // stream.
                    if (length <= 0 && len == -1) {
                        dialog.dismiss();
                        flag = true;
                    }
                    if (flag) {
                        // Only a completed download leads the handler to the device transfer.
                        handler.sendEmptyMessage(INSTALL_TOKEN);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isContextValid()) {
                                return;
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            PrefUtils.setBoolean(context, "notify", false);
                            UIToastUtil.setToast(context, context.getString(R.string.Firmwarefile_error));
                        }
                    });
                } finally {
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != is) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != conn) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Resolves both the folder and the file to canonical paths and requires the file path to start
     * with the folder path plus a separator, so a name that climbs out with ".." or resolves
     * elsewhere throws IOException instead of being written.
     */
    private static File firmwareFile(String fileName) throws IOException {
        String basePath = new File(FILE_PATH).getCanonicalPath();
        File target = new File(fileName).getCanonicalFile();
        if (!target.getPath().startsWith(basePath + File.separator)) {
            throw new IOException("Firmware file is outside " + FILE_PATH);
        }
        return target;
    }

    //升级
    public void readSDFile(final String fileName) throws IOException {
        File file = new File(fileName);
        FileInputStream in = new FileInputStream(file);
        length = (int) file.length();
        if (length == 0) {
            in.close();
            return;
        }

        // Splits the length into full 20-byte chunks and a remainder, e.g. 1005 bytes gives 50
        // full chunks and 5 left over, so 51 data writes.
        lengthint = length / 20;
        lengthdoc = length % 20;
        final byte[] buffer = new byte[length];
        in.read(buffer);
        // The same digest bytes are hex-compared here and then sent by sendMD52ble, which reads
        // the first sixteen of them.
        final byte[] bb = checkMD5(buffer);
        String a = bytesToHexString(bb);
        Log.d(TAG, "a = " + a);
        Log.d(TAG, "b = " + md5.toLowerCase());
        Log.i(TAG, "a = " + a);
        Log.i(TAG, "b = " + md5.toLowerCase());

        Log.v(TAG, "a = " + a);
        Log.v(TAG, "b = " + md5.toLowerCase());
        // bytesToHexString yields lowercase hex, so lowering md5 makes the comparison ignore case.
        if (md5.toLowerCase().equals(a)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (sendMD52ble(bb)) {
                        if (sendFirmware2BleStart(versionCore, appType)) {
                            // Each pass sends one chunk and advances count; the loop ends when
                            // every byte is sent or the link drops.
                            while (count < length && GlobalData.status_Connected) {
                                sendFirmware2BleData(buffer);
                                // Transfer percentage, e.g. count 500 of length 1005 gives 49.
                                curProgress_firm = (int) (((float) count / length) * 100);
                                handler.sendEmptyMessage(43537);
                            }
                            if (!GlobalData.status_Connected) {
                                handler.sendEmptyMessage(43538);
                            } else {
                                if (sendFirmware2BleEnd(buffer)) {
                                    Blebroadcast("com.braveto.w22.utils.UpdataFirmwareUpdata.ACTION_UP_FIRMWARE_COMPLETE", true);
                                    handler.sendEmptyMessage(43555);
                                } else {
                                    handler.sendEmptyMessage(43554);
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(43553);
                        }
                    } else {
                        handler.sendEmptyMessage(43552);
                    }
                }
            }).start();
        } else {
            handler.sendEmptyMessage(43568);
        }
        in.close();
    }

    /**
     * Walks the buffer again in the same 20-byte steps, resetting count20 and using a local count,
     * and adds every chunk byte to sum. The short last chunk leaves the rest of its 20-byte array
     * at zero, so sum is the plain total of the file's unsigned bytes, e.g. bytes 0xFF and 0x01
     * give 256. It then builds a 15-byte packet and retries the write every 100 ms while
     * connected.
     */
    protected boolean sendFirmware2BleEnd(byte[] buffer) {
        boolean writeStatus = false;

        count20 = 0;
        sum = 0;
        int count = 0;
        while (count < length) {

            byte[] bb = new byte[20];
            byte[] dd = new byte[lengthdoc];
            if ((count20 < lengthint)) {

                for (int i = 0; i < bb.length; i++) {
                    bb[i] = buffer[count++];
                }
                count20++;
            } else if ((count20 == lengthint)) {
                for (int i = 0; i < dd.length; i++) {
                    bb[i] = buffer[count++];
                    dd[i] = bb[i];
                }

            }

            // Each two-character slice of the hex string is one byte read back as 0 to 255, so
            // checkoutpy is the unsigned sum of the 20 chunk bytes.
            String a = bytesToHexString(bb);
            int opcode18 = Integer.parseInt(a.substring(0, 2), 16);
            int opcode34 = Integer.parseInt(a.substring(2, 4), 16);
            int opcode0b = Integer.parseInt(a.substring(4, 6), 16);
            int opcode15 = Integer.parseInt(a.substring(6, 8), 16);
            int opcode4 = Integer.parseInt(a.substring(8, 10), 16);
            int opcode7 = Integer.parseInt(a.substring(10, 12), 16);
            int opcode8 = Integer.parseInt(a.substring(12, 14), 16);
            int opcode9 = Integer.parseInt(a.substring(14, 16), 16);
            int opcode10 = Integer.parseInt(a.substring(16, 18), 16);
            int opcode11 = Integer.parseInt(a.substring(18, 20), 16);
            int opcode12 = Integer.parseInt(a.substring(20, 22), 16);
            int opcode13 = Integer.parseInt(a.substring(22, 24), 16);
            int opcode14 = Integer.parseInt(a.substring(24, 26), 16);
            int opcode15s = Integer.parseInt(a.substring(26, 28), 16);
            int opcode16= Integer.parseInt(a.substring(28, 30), 16);
            int opcode17= Integer.parseInt(a.substring(30, 32), 16);
            int opcode18s = Integer.parseInt(a.substring(32, 34), 16);
            int opcode18u = Integer.parseInt(a.substring(34, 36), 16);
            int opcode19 = Integer.parseInt(a.substring(36, 38), 16);
            int opcode20 = Integer.parseInt(a.substring(38), 16);

            int checkoutpy = opcode18 + opcode34 + opcode0b + opcode15 + opcode4 + opcode7+opcode8
                    + opcode9 + opcode10 + opcode11 + opcode12 + opcode13 + opcode14 + opcode15s+opcode16
                    + opcode17 + opcode18s + opcode18u + opcode19 + opcode20;

            sum += checkoutpy;

        }

        // The sum goes into packet bytes 5 to 8, least significant byte first.
        byte[] checkout2 = intToBytes(sum);

        byte[] cc = new byte[15];
        cc[0] = 0x12;
        cc[1] = 0x34;
        cc[2] = 0x0b;
        cc[3] = 0x16;
        cc[4] = 0x04;
        cc[5] = checkout2[0];
        cc[6] = checkout2[1];
        cc[7] = checkout2[2];
        cc[8] = checkout2[3];
        Log.d(TAG, "checkout2byte = " + bytesToInt(checkout2, 0));
        String aa = bytesToHexString(cc);
        int opcode07 = Integer.parseInt(aa.substring(10, 12), 16);
        int opcode08 = Integer.parseInt(aa.substring(12, 14), 16);
        int opcode09 = Integer.parseInt(aa.substring(14, 16), 16);
        int opcode010 = Integer.parseInt(aa.substring(16, 18), 16);
        int opcode0b = Integer.parseInt("0b", 16);
        int opcode16 = Integer.parseInt("16", 16);
        int opcode04 = Integer.parseInt("04", 16);
        // The checksum is the unsigned sum of packet bytes 2 to 8: the three constants add 0x0b +
        // 0x16 + 0x04 = 37, plus the four sum bytes read back from the hex string.
        int CHKSUM = opcode07 + opcode08 + opcode09 + opcode010 + opcode0b + opcode16 + opcode04;

        Log.d(TAG, "CHKSUM = " + CHKSUM);
        byte[] chksum = intToBytes(CHKSUM);
        cc[9] = chksum[0];
        cc[10] = chksum[1];
        cc[11] = chksum[2];
        cc[12] = chksum[3];

        cc[13] = (byte) 0x43;
        cc[14] = (byte) 0x21;
        Log.d(TAG, "chksum = " + bytesToInt(chksum, 0));
        Log.d(TAG, "bb = " + bytesToHexString(cc));



        // No attempt limit: it keeps trying until a write succeeds or the connection flag turns
        // false, in which case it returns false.
        while (!writeStatus && GlobalData.status_Connected){

            writeStatus = instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa","facebead-ffff-eeee-0100-facebeadaaaa",cc);
            if (!writeStatus) {
                sleep(UpdataFirmware.sleeptime);
            }
        }


        return writeStatus;
    }

    /**
     * Copies the next 20 bytes from buffer at count, or only the lengthdoc leftover bytes once all
     * full chunks are sent, and writes that array until a write succeeds or the device
     * disconnects. It advances the shared count and count20 fields, which readSDFile's loop
     * depends on to stop.
     */
    protected void sendFirmware2BleData(byte[] buffer) {
        boolean writeStatus = false;
        byte[] bb = new byte[20];
        byte[] dd = new byte[lengthdoc];
        boolean writeStatus2 = false;
        if (count20 < lengthint) {

            for (int i = 0; i < bb.length; i++) {
                bb[i] = buffer[count++];
            }
            count20++;
        } else if (count20 == lengthint) {
            for (int i = 0; i < dd.length; i++) {
                bb[i] = buffer[count++];
                dd[i] = bb[i];
                // Set inside the copy loop, so it stays false when lengthdoc is 0 and the full
                // 20-byte array is written.
                writeStatus2 = true;
            }
        }
        while (!writeStatus && GlobalData.status_Connected) {
            Log.d(TAG, "bbwriteStatus" + writeStatus);
            if (writeStatus2) {
                writeStatus = instance.setDataWriteUDCharacteristic("eca95120-f940-11e4-9ed0-0002a5d5c51b", "c1c8a4a0-f941-11e4-a534-0002a5d5c51b", dd);
            } else {
                writeStatus = instance.setDataWriteUDCharacteristic("eca95120-f940-11e4-9ed0-0002a5d5c51b", "c1c8a4a0-f941-11e4-a534-0002a5d5c51b", bb);
            }
            // The 10 ms pause follows every attempt, including the one that succeeds, so each
            // chunk takes at least that long.
            sleep(10);
        }

        if (!GlobalData.status_Connected) {
            handler.sendEmptyMessage(43538);
            return;
        }
    }

    /**
     * Builds a 16-byte start packet with versionCore in bytes 5 to 8 (least significant first) and
     * the low byte of appType in byte 9, followed by a checksum and a fixed trailer, then retries
     * the write up to 500000 times while connected.
     */
    protected boolean sendFirmware2BleStart(int versionCore, int appType) {
        boolean writeStatus = false;
        byte[] write = intToBytes(versionCore);
        byte[] bb = new byte[16];
        bb[0] = 0x12;
        bb[1] = 0x34;
        bb[2] = 0x0b;
        bb[3] = 0x15;
        bb[4] = 0x05;

        bb[5] = write[0];
        bb[6] = write[1];
        bb[7] = write[2];
        bb[8] = write[3];
        bb[9] = (byte) appType;
        String a = bytesToHexString(bb);
        int opcode07 = Integer.parseInt(a.substring(10, 12), 16);
        int opcode08 = Integer.parseInt(a.substring(12, 14), 16);
        int opcode09 = Integer.parseInt(a.substring(14, 16), 16);

        int opcode010 = Integer.parseInt(a.substring(16, 18), 16);
        int opcode011 = Integer.parseInt(a.substring(18, 20), 16);
        int opcode0b = Integer.parseInt("0b", 16);
        int opcode15 = Integer.parseInt("15", 16);
        int opcode05 = Integer.parseInt("05", 16);
        // The checksum is the unsigned sum of packet bytes 2 to 9, e.g. versionCore 1 and appType
        // 2 give 0x0b + 0x15 + 0x05 + 1 + 2 = 40.
        int CHKSUM = opcode07 + opcode08 + opcode09 + opcode010 + opcode011 + opcode0b + opcode15 + opcode05;
        Log.d(TAG, "CHKSUM" + "==" + CHKSUM);
        byte[] chksum = intToBytes(CHKSUM);
        bb[10] = chksum[0];
        bb[11] = chksum[1];
        bb[12] = chksum[2];
        bb[13] = chksum[3];

        bb[14] = 0x43;
        bb[15] = 0x21;
        Log.d(TAG, "sendFirmware2BleStart" + "chksum" + "==" + bytesToInt(chksum, 0));
        Log.d(TAG, "bb = " + bytesToHexString(bb));


        int m = 0;
        bytesToHexString(bb);
        while (!writeStatus && GlobalData.status_Connected && ++m <= 500000) {
            writeStatus = instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa","facebead-ffff-eeee-0100-facebeadaaaa",bb);
            if (!writeStatus) {
                // Retry pauses alternate between 100 ms and 300 ms, starting with 100 ms after the
                // first failure.
                if (m % 2 == 0) {
                    sleep(UpdataFirmware.sleeptime * 3);
                } else {
                    sleep(UpdataFirmware.sleeptime);
                }
            }
        }

        return writeStatus;
    }

    /**
     * Sends the 16-byte digest as two 20-byte packets: the first carries digest bytes 0 to 7 with
     * index byte 0x01, the second bytes 8 to 15 with index 0x02. Each packet gets the unsigned sum
     * of its bytes 2 to 13 in bytes 14 to 17, least significant first. Returns true only if both
     * writes succeed.
     */
    protected boolean sendMD52ble(byte[] bb) {
        boolean writeStatus = false;
        boolean writeStatus2 = false;

        byte[] write = new byte[20];
        byte[] write2 = new byte[20];
        write[0] = 0x12;
        write2[0] = 0x12;
        write[1] = 0x34;
        write2[1] = 0x34;
        write[2] = 0x0b;
        write2[2] = 0x0b;
        write[3] = 0x18;
        write2[3] = 0x18;
        write[4] = 0x09;
        write2[4] = 0x09;
        write[5] = 0x01;
        write2[5] = 0x02;
        write[6] = bb[0];
        write[7] = bb[1];
        write[8] = bb[2];
        write[9] = bb[3];
        write[10] = bb[4];
        write[11] = bb[5];
        write[12] = bb[6];
        write[13] = bb[7];
        write2[6] = bb[8];
        write2[7] = bb[9];
        write2[8] = bb[10];
        write2[9] = bb[11];
        write2[10] = bb[12];
        write2[11] = bb[13];
        write2[12] = bb[14];
        write2[13] = bb[15];


        Log.i(TAG, "md5:" + bytesToHexString(bb));

        Log.i(TAG, "bb:" + bytesToHexString(write));
        Log.i(TAG, "cc:" + bytesToHexString(write2));
        String a = bytesToHexString(write);
        String c = bytesToHexString(write2);
        int opcode07 = Integer.parseInt(a.substring(12, 14), 16);
        int opcode08 = Integer.parseInt(a.substring(14, 16), 16);
        int opcode09 = Integer.parseInt(a.substring(16, 18), 16);
        int opcode010 = Integer.parseInt(a.substring(18, 20), 16);
        int opcode011 = Integer.parseInt(a.substring(20, 22), 16);
        int opcode012 = Integer.parseInt(a.substring(22, 24), 16);
        int opcode013 = Integer.parseInt(a.substring(24, 26), 16);
        int opcode014 = Integer.parseInt(a.substring(26, 28), 16);
        int opcode0b = Integer.parseInt("0b", 16);
        int opcode18 = Integer.parseInt("18", 16);
        int opcode09a = Integer.parseInt("09", 16);
        int opcode01a = Integer.parseInt("01", 16);
        // Sum of packet bytes 2 to 13: the constants give 0x0b + 0x18 + 0x09 + 0x01 = 45, plus the
        // eight digest bytes parsed back from the hex string.
        int CHKSUMa = opcode07 + opcode08 + opcode09 + opcode010 + opcode011
                + opcode0b + opcode18 + opcode09a + opcode01a + opcode012 + opcode013 + opcode014;

        int opcode07c = Integer.parseInt(c.substring(12, 14), 16);
        int opcode08c = Integer.parseInt(c.substring(14, 16), 16);
        int opcode09c = Integer.parseInt(c.substring(16, 18), 16);
        int opcode010c = Integer.parseInt(c.substring(18, 20), 16);
        int opcode011c = Integer.parseInt(c.substring(20, 22), 16);
        int opcode012c = Integer.parseInt(c.substring(22, 24), 16);
        int opcode013c = Integer.parseInt(c.substring(24, 26), 16);
        int opcode014c = Integer.parseInt(c.substring(26, 28), 16);
        int opcode0bc = Integer.parseInt("0b", 16);
        int opcode18c = Integer.parseInt("18", 16);
        int opcode09ac = Integer.parseInt("09", 16);
        // Index byte of the second packet, so its constants add up to 46.
        int opcode01ac = 02;

        int CHKSUMc = opcode07c + opcode08c + opcode09c + opcode010c + opcode011c + opcode0bc
                + opcode18c + opcode09ac + opcode01ac + opcode012c + opcode013c + opcode014c;

        Log.d(TAG, "CHKSUMa" + " = " + CHKSUMa);
        byte[] chksuma = intToBytes(CHKSUMa);
        write[14] = chksuma[0];
        write[15] = chksuma[1];
        write[16] = chksuma[2];
        write[17] = chksuma[3];

        Log.d(TAG, "CHKSUMc" + " = " + CHKSUMc);
        byte[] chksumc = intToBytes(CHKSUMc);
        write2[14] = chksumc[0];
        write2[15] = chksumc[1];
        write2[16] = chksumc[2];
        write2[17] = chksumc[3];

        write[18] = 0x43;
        write2[18] = 0x43;
        write[19] = 0x21;
        write2[19] = 0x21;


        Log.d(TAG, "sendFirmware2BleStart" + "chksumaa" + " = " + bytesToInt(chksuma, 0));
        Log.d(TAG, "bb" + bytesToHexString(write));
        Log.d(TAG, "sendFirmware2BleStart" + "chksumcc" + " = " + bytesToInt(chksumc, 0));
        Log.d(TAG, "cc" + bytesToHexString(write2));


        int m = 0;
        // The first packet gets at most 5000 attempts 100 ms apart; unlike the start and end
        // writes, these loops do not check the connection flag.
        while (!writeStatus && (m++) < 5000) {
            Log.d(TAG, "88888888888888888888888");
            writeStatus = instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa","facebead-ffff-eeee-0100-facebeadaaaa",write);
            if (!writeStatus) {
                sleep(UpdataFirmware.sleeptime);
            }
        }

        // The second packet is tried only after the first succeeds, up to 10000 attempts.
        if (writeStatus) {
            m = 0;
            while (!writeStatus2 && (m++) < 10000) {
                Log.d(TAG, "999999999999999999999999999");
                writeStatus2 = instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa","facebead-ffff-eeee-0100-facebeadaaaa",write2);
                if (!writeStatus2){
                    sleep(UpdataFirmware.sleeptime);
                }
            }
        }
        return writeStatus2;
    }

    /**
     * Little-endian split of an int, e.g. 300 (0x012C) becomes {0x2C, 0x01, 0x00, 0x00}.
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
     * Inverse of intToBytes, reading four bytes from offset with the least significant first; used
     * here only for logging.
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
     * Lowercase hex with two characters per byte, e.g. {0x0A, 0xFF} gives "0aff"; returns null for
     * a null or empty array.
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
     * Pauses the calling thread for up to time milliseconds with Object.wait, which releases this
     * object's monitor while waiting. An interrupt is printed and swallowed, so the caller simply
     * continues.
     */
    public synchronized void sleep(long time) {
        try {
            this.wait(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Digest of the whole file, computed in one update call.
     */
    private byte[] checkMD5(byte[] fileByte) {

        MD5 m = new MD5();
        m.update(fileByte);
        byte[] digest = m.digest();
        return digest;
    }

    /**
     * Sends an intent whose boolean extra is stored under the same string as its action, so a
     * receiver must read the extra by the action name.
     */
    private void Blebroadcast(String mAction, boolean mMessage) {
        Intent intent = new Intent(mAction);
        intent.putExtra(mAction, mMessage);
        BroadcastHelper.sendBroadcast(context, intent);
    }
}
