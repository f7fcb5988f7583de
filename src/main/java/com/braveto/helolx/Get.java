/*
 * Probes HTTP reachability by requesting one URL on a helper thread and recording the outcome
 * through MyApplication.setNetConn. The caller blocks for at most 3 s while the thread runs; a
 * status of 200 records true, another status or an I/O error records false, and a malformed URL
 * leaves the flag unchanged.
 */
package com.braveto.helolx;

import android.content.Context;
import android.util.Log;

import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Get {
    public static void checkHttpAvailable(Context context) {
        //不要在主线程中发请求，网络监测放到一个单独的线程中
        Do(context);
        Log.i("Get", "hx: checkHttpAvailable() finished");
    }

    private static void Do(final Context context) {
        try {
            GetHttpTest ght = new GetHttpTest();
            ght.start();
            // join returns after 3 s even if the request is still running; the thread then
            // continues and may update the flag later.
            ght.join(3000);
        } catch (InterruptedException e) {
            Log.i("H", "robin: e->" + e);
        }
    }

    static class GetHttpTest extends Thread {
        @Override
        public void run() {
            String path = HttpUtil.getURLWithActionNameRead("");
            Log.i("Get", "hx: http response thread start...path=" + path);
            LoggingManager.getInstance().log("Http URL: " + path);

            try {
                URL url = new URL(path);	 //定义URL地址
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();   //定义一个基础URLConnection实例
                // Bounds only the connect phase at 2 s, within the 3 s wait in Do.
                conn.setConnectTimeout(2000);   //自定义超时时间
                try {
                conn.connect();  //通过connect()方法向资源发出一个请求
                if (conn.getResponseCode() == 200) {
                    Log.i("Get", "hx: http access true");
                    MyApplication.setNetConn(true);

                } else {
                    Log.i("Get", "hx: http access false");
                    MyApplication.setNetConn(false);
                }

                } finally {
                    // Runs whether the status check finished or connect threw, before the outer
                    // catch handles any IOException.
                    conn.disconnect();
                }

            } catch (MalformedURLException e) {  //MalformedURLException 一般是指URL的格式不正确
                Log.i("Get", "hx: ioe-> " + e.toString());

            } catch (IOException e) {  //InterruptedIOException是IOException的一个子类。
                Log.i("Get", "hx: ioe-> " + e.toString());
                MyApplication.setNetConn(false);
            }

            Log.i("MyApplication", "hx: http response thread finished");
        }
    }
}
