/*
 * Checks internet reach by first requiring an available active network and then pinging one host
 * once. The host depends on marker files in external storage, and the ping runs as a child process
 * watched by a Worker thread for at most 5 s. A missing network, non-zero exit, timeout or caught
 * exception yields false, and the process is destroyed whenever it was created.
 */
package com.braveto.helolx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import com.braveto.w22.utils.HttpUtil;

import java.io.File;
import java.io.IOException;

public class CheckInternetStatus {

    public static boolean isPingOK() {

        ConnectivityManager connManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        File file_dev = null, file_stg = null;
        Process process = null;
        String ip;

        if (connManager == null) {
            Log.i("CheckInternetStatus", "hx: connManager null exit, ping not ok");
            return false;
        }
        // No active network, or one reported unavailable, returns false without spawning a ping.
        if (connManager.getActiveNetworkInfo() == null || !connManager.getActiveNetworkInfo().isAvailable()) {
            Log.i("CheckInternetStatus", "hx: exception exit, ping not ok");
            return false;
        }

        try {
            file_dev = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt");

        } catch (Exception e) {
            file_dev = null;
            Log.i("CheckInternetStatus", "File(/storage/sdcard0/helo_dev.txt) Exception");
        }

        try {
            file_stg = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_stg.txt");

        } catch (Exception e) {
            file_stg = null;
            Log.i("CheckInternetStatus", "File(/storage/sdcard0/helo_stg.txt) Exception");
        }

        // Either marker file present selects HTTPURL_IP_Ali; neither selects HTTPURL_IP_Italy.
        if (file_dev.exists() || file_stg.exists()) {
            ip = HttpUtil.HTTPURL_IP_Ali;

        } else {
            ip = HttpUtil.HTTPURL_IP_Italy;
        }
        Log.i("CheckInternetStatus", "ip ============================  " + ip);

        try {
            // -c 1 sends one packet and -w 10 lets ping run up to 10 s, but the join below waits
            // only 5 s, so a slower reply counts as failure.
            String command = "ping -c 1 -w 10 " + ip;
            process = Runtime.getRuntime().exec(command);
            Worker w = new Worker(process);
            w.start();
            w.join(5000);
            if (w.exit != null) {
                if (w.exit == 0) {
                    Log.i("CheckInternetStatus", "hx: ping ok");
                    return true;
                } else {
                    Log.i("CheckInternetStatus", "hx: ping not ok");
                    return false;
                }

            } else {
                Log.i("CheckInternetStatus", "hx: worker.exit=null, ping not ok");
                return false;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // exec may fail before a process exists
            if (process != null) {
                process.destroy();
            }
        }

        // Reached only when an exception was caught above.
        Log.i("CheckInternetStatus", "hx: exception exit, ping not ok");
        return false;
    }

}
