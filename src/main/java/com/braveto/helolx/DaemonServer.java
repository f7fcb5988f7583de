/*
 * Keeps the app cycling in the background: on creation it schedules a wake-up alarm that
 * broadcasts to BootReceiver every 5 s and registers a receiver for clock ticks and screen
 * changes. Each of those events, and the service's own destruction, sends a broadcast with the
 * action com.braveto.DaemonServer.
 */
package com.braveto.helolx;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.braveto.w22.utils.BroadcastHelper;

public class DaemonServer extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        // 每5秒唤醒设备并向BootReceiver发送一次广播
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent clockintent = new Intent(this, BootReceiver.class);
        clockintent.setAction("com.example.clock");
        // Request code 0 and flags 0 give the same PendingIntent on each onCreate, so setRepeating
        // replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                clockintent, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(),5000,pendingIntent);

        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK fires once a minute; it and the screen actions reach only receivers
        // registered at runtime like this one.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);//开屏
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);//锁屏
        registerReceiver(mScreenOReceiver, intentFilter);
        super.onCreate();
        Log.d("un","Service onCreate");
    }

    private BroadcastReceiver mScreenOReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                System.out.println("—— SCREEN_ON ——");
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                System.out.println("—— SCREEN_OFF ——");
            }
            // 发送广播
            BroadcastHelper.sendBroadcast(context, new Intent("com.braveto.DaemonServer"));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("un","Service onDestory");
        BroadcastHelper.sendBroadcast(this, new Intent("com.braveto.DaemonServer"));
        unregisterReceiver(mScreenOReceiver);
        super.onDestroy();
    }
}
