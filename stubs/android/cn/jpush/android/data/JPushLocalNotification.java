// Stand-in for JPush's JPushLocalNotification: setters only; local notifications are not scheduled.
package cn.jpush.android.data;

import java.util.Date;

public class JPushLocalNotification {

    /**
     * Each setter discards its argument; JPush's own keeps it.
     */
    public void setBuilderId(long builderId) {
    }

    public void setTitle(String title) {
    }

    public void setContent(String content) {
    }

    public void setExtras(String extras) {
    }

    public void setBroadcastTime(long time) {
    }

    public void setBroadcastTime(Date date) {
    }

    public void setBroadcastTime(int year, int month, int day, int hour, int minute, int second) {
    }

    public void setNotificationId(long notificationId) {
    }
}
