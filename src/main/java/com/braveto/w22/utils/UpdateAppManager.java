/*
 * checkUpdateInfo stores the URL, the version and the forced flag, then shows the prompt. Its
 * positive button calls startDownload, which enqueues the request and starts pollTask on the main
 * handler. Each poll updates the progress bar and, on a final status, calls install or
 * onDownloadFailed. downloadId and progressDialog are shared by pollTask, the cancel button and
 * install. Each optional path ends in one sendAnswer; a failed forced update reopens the prompt
 * instead.
 */
package com.braveto.w22.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.WelcomeActivity;

/**
 * Offers a new app version, downloads the APK through DownloadManager and opens the system
 * installer. WelcomeActivity waits for the user's answer: "no" (later, or a failed optional
 * download) or "ok" (installer opened) is sent as its SELECT_UPDATA_APP broadcast.
 */
public class UpdateAppManager {
    private static final String TAG = "UpdateAppManager";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final int POLL_INTERVAL_MS = 500;

    private final Activity activity;
    /**
     * Bound to the main looper, so pollTask runs on the UI thread and may touch progressDialog
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String apkUrl;
    private String versionName;
    private boolean forced;
    /**
     * Stays -1 until enqueue returns, and startDownload sets it before the first poll is posted,
     * because pollTask, the cancel button and install all query by it.
     */
    private long downloadId = -1;
    private ProgressDialog progressDialog;

    public UpdateAppManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Optional update: the user may choose later.
     */
    public void checkUpdateInfo(String apkUrl, String versionName) {
        checkUpdateInfo(apkUrl, versionName, 0);
    }

    /**
     * updateFlag 1 is a forced update: the prompt has no "later" and cannot be dismissed.
     */
    public void checkUpdateInfo(String apkUrl, String versionName, int updateFlag) {
        this.apkUrl = apkUrl;
        this.versionName = versionName;
        // Any value other than 1, including the 0 passed by the two-argument overload, makes the
        // update optional.
        this.forced = updateFlag == 1;
        showNoticeDialog();
    }

    private void showNoticeDialog() {
        // When the activity is finishing, the prompt is skipped and no answer is broadcast.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_update_title_own2);
        builder.setMessage(activity.getString(forced ? R.string.app_update_forced_message_own2
                : R.string.app_update_message_own2, versionName));
        // Back cannot close the prompt, so the buttons are the only way out; for a forced update
        // that leaves only "update now".
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.app_update_now_own2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDownload();
            }
        });
        if (!forced) {
            builder.setNegativeButton(R.string.app_update_later_own2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Every optional "no" path (later, cancel, failed download) writes the same
                    // "notify" pref before answering.
                    PrefUtils.setBoolean(activity, "notify", false);
                    sendAnswer("no");
                }
            });
        }
        builder.show();
    }

    private void startDownload() {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            request.setMimeType(APK_MIME_TYPE);
            request.setTitle(activity.getString(R.string.app_update_title_own2));
            // The file name carries the version, e.g. "2.1" gives app_2.1.apk in the app's
            // external Downloads folder.
            request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS,
                    "app_" + versionName + ".apk");
            downloadId = dm.enqueue(request);
        } catch (Exception e) {
            // A missing or non-http(s) URL, or no external storage.
            Log.e(TAG, "download not started", e);
            // Failing before enqueue leaves downloadId unchanged and no progress dialog open, so
            // onDownloadFailed only toasts and then re-prompts or answers "no".
            onDownloadFailed();
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.app_update_downloading_own2));
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        if (!forced) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel_own2),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The pending poll is removed first. Otherwise, after dm.remove, it
                            // would find no row, treat it as FAILED and send a second "no".
                            handler.removeCallbacks(pollTask);
                            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                            dm.remove(downloadId);
                            PrefUtils.setBoolean(activity, "notify", false);
                            sendAnswer("no");
                        }
                    });
        }
        progressDialog.show();
        // The first poll waits the same 500 ms used between later polls.
        handler.postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor == null) {
                return;
            }
            // Starting from FAILED makes an empty cursor, such as for a removed download, count as
            // a failure.
            int status = DownloadManager.STATUS_FAILED;
            String localUri = null;
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (total > 0 && progressDialog != null) {
                        // Percent of bytes: 3,000,000 of 12,000,000 gives 25. The product is
                        // computed in long before the cast, and a total of zero or less is
                        // skipped, so there is no division by zero.
                        progressDialog.setProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                cursor.close();
            }
            // Pending, running and paused statuses all reach the repost branch, so polling goes on
            // until a final status.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                dismissProgress();
                install(dm, localUri);
            } else if (status == DownloadManager.STATUS_FAILED) {
                dismissProgress();
                onDownloadFailed();
            } else {
                handler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };

    private void dismissProgress() {
        // The field is cleared even when the dialog is not dismissed, so the null check in
        // pollTask stops any later progress updates.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * From Android 7 on the installer gets the download's content URI with read permission; before,
     * the file itself.
     */
    private void install(DownloadManager dm, String localUri) {
        Uri apkUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 on, the URI comes from DownloadManager for downloadId, and localUri
            // is not used.
            apkUri = dm.getUriForDownloadedFile(downloadId);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = localUri == null ? null : Uri.parse(localUri);
        }
        if (apkUri == null) {
            onDownloadFailed();
            return;
        }
        intent.setDataAndType(apkUri, APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            // "ok" is sent once the installer activity starts, not when the installation finishes.
            sendAnswer("ok");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no installer", e);
            onDownloadFailed();
        }
    }

    /**
     * A forced update asks again; an optional one lets the app go on.
     */
    private void onDownloadFailed() {
        // A forced update reopens the prompt with the same URL, so the loop ends only when the
        // installer opens.
        UIToastUtil.setToast(activity, activity.getString(R.string.app_update_failed_own2));
        if (forced) {
            showNoticeDialog();
        } else {
            PrefUtils.setBoolean(activity, "notify", false);
            sendAnswer("no");
        }
    }

    private void sendAnswer(String answer) {
        Intent intent = new Intent(WelcomeActivity.SELECT_UPDATA_APP);
        // Setting the package limits the broadcast to this app's receivers; the answer goes in an
        // extra named like the action.
        intent.setPackage(activity.getPackageName());
        intent.putExtra(WelcomeActivity.SELECT_UPDATA_APP, answer);
        activity.sendBroadcast(intent);
    }
}
