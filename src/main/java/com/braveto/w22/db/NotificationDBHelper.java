/*
 * Stores, lists and deletes notifications in table_notification through one process-wide instance
 * built on the application context. Each database operation takes the LOCK monitor, opens the
 * writable database from DBTableHelper, does its work and closes it again. Operations therefore
 * run one at a time and none keeps a connection open between calls. Inserting a notification also
 * raises the count in NotificationFragment and triggers its update.
 */
package com.braveto.w22.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.fragment.NotificationFragment;
import com.braveto.w22.utils.NotificationModel;

import java.util.ArrayList;

/**
 * 将通知存如DB
 */
public class NotificationDBHelper {
    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile NotificationDBHelper instance = null;
    private DBTableHelper dbHelper = null;

    /**
     * The monitor used both for creating the singleton and for every database operation below.
     */
    public static String LOCK = "dblock";


    private NotificationDBHelper() {
        dbHelper = new DBTableHelper(MyApplication.getInstance());
    }

    public static NotificationDBHelper getInstance() {

        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads from both creating one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NotificationDBHelper();
                }
            }
        }

        return instance;
    }

    public void cleardb() {
        synchronized (LOCK) {
            SQLiteDatabase dbObj = getdb();
            dbObj.close();
        }
    }

    public SQLiteDatabase getdb() {
        SQLiteDatabase dbObj = dbHelper.getWritableDatabase();
        dbObj.setLockingEnabled(true);
        return dbObj;
    }

    public void testDb() {
        synchronized (LOCK) {
            SQLiteDatabase dbObj = getdb();
            dbObj.close();
        }
    }

    public long insert(String tableName, ContentValues values) {
        synchronized (LOCK) {
            long result;
            SQLiteDatabase dbObj = getdb();
            // Holds the new row id, or -1 if the insert fails, as SQLiteDatabase.insert reports.
            result = dbObj.insert(tableName, null, values);
            dbObj.close();
            return result;
        }
    }

    public void insertNotifications(final String content, final int type) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("type", type);
        long now = System.currentTimeMillis();
        // Stored in milliseconds; loadNotifications orders by this value, newest first.
        values.put("timeStamp", now);
        insert("table_notification", values);
        // The fragment is notified after insert returns, outside the lock, and even when the
        // insert reported -1.
        NotificationFragment.increase_notification_count();
        NotificationFragment.sendNotification_update();
    }

    public ArrayList<NotificationModel> loadNotifications() {
        ArrayList<NotificationModel> arrModel = new ArrayList<>();
        synchronized (LOCK) {
            SQLiteDatabase dbObj = getdb();
            Cursor cur = dbObj.query("table_notification", null, null, null,
                    null, null, "timeStamp DESC");
            NotificationModel model = null;
            long _id = -1;
            String content = "";
            int type = -1;
            long timeStamp = -1;
            while (cur.moveToNext()) {
                _id = cur.getLong(cur.getColumnIndex("_id"));
                content = cur.getString(cur
                        .getColumnIndex("content"));
                type = cur.getInt(cur.getColumnIndex("type"));
                timeStamp = cur.getLong(cur.getColumnIndex("timeStamp"));
                model = new NotificationModel(_id, type, timeStamp, content);
                arrModel.add(model);
            }
            if (!cur.isClosed())
                cur.close();
            dbObj.close();
        }

        return arrModel;
    }

    public void deleteNotification(final long _id) {
        String BY_ID = "_id=?";
        String[] whereArgs = {
                String.valueOf(_id)
        };
        synchronized (LOCK) {
            SQLiteDatabase dbObj = getdb();
            // _id is the primary key, so at most one row is removed; an unknown id removes
            // nothing.
            dbObj.delete("table_notification", BY_ID, whereArgs);
            dbObj.close();
        }
    }
}
