package com.braveto.w22.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends raw records from the device to text files under external storage, one record per line
 * behind its local time.
 */
public class AppendFile {

    private static final String DIR_NAME = "heka_plus";
    private static final String FILE_SLEEP_RAW = "sleep_raw.txt";

    /**
     * Called from a worker thread for every sleep record. A null record or a failed write is
     * skipped without an exception.
     */
    public static synchronized void saveSleepRawData(String data) {
        if (data == null) {
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(new File(dir, FILE_SLEEP_RAW), true));
            out.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())).append("  ").append(data);
            out.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
