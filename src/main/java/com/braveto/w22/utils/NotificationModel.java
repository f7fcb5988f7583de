/*
 * Holds one notification entry for display. The constructor takes an id, a numeric type and a
 * millisecond timestamp, and derives a localized relative-age text through getPeriode and a list
 * icon through getresIcon. The TYPE_ constants select icons in two parallel switches: getresIcon
 * loads a Drawable, while getIcon(int) returns a resource id chosen by NotificationHelper from two
 * candidates. Every string and drawable lookup goes through MyApplication.getInstance(), so that
 * instance must exist before any model is built.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NotificationModel {


    public long timestamp;
    public String time_ago;
    public int type;
    public String content;
    public long id;
   public Drawable drawable;

    public static final boolean DIFFERENT_ICON = true;

    public NotificationModel(long id,int type,long timestamp,String content)
{

    this.id = id ;
    this.type =type ;
    this.timestamp =timestamp ;
    // time_ago is computed once here, so it keeps the age as of construction and does not advance
    // on its own.
    this.time_ago=getPeriode(timestamp);
    this.content=content;
    this.drawable= getresIcon(type);

}

    /**
     * Picks the largest unit with at least one whole count and returns that count, the unit text
     * and the "ago" text. The gap is an absolute value, so a timestamp in the future gives the
     * same text as one equally far in the past.
     */
    public static String getPeriode(long mlong){

        long timestamp = mlong;
        Date createdOn = new Date(timestamp);
        Date current = new Date();

        long diffInMillies = Math.abs(current.getTime() - createdOn.getTime());

        long diff_seconds = TimeUnit.MILLISECONDS.toSeconds(diffInMillies);


        // here calculate the diff and if the diff is some minutes create below String accordingly
        double seconds_ = (double) diff_seconds;
        double minutes_ = (double) diff_seconds / 60;
        double hours_ = (double) diff_seconds / 3600;
        double day_ = (double) diff_seconds / 86400;
        // A month here is 2,628,000 s, which is 365 / 12 days or about 30.4 days; a year is 3600 *
        // 8760 = 31,536,000 s, which is 365 days.
        double month_ = (double) diff_seconds / 2628000;
        double nyear_ = (double) diff_seconds / (3600 * 8760);

        // Example: a gap of 90,000 s gives 0.0029 years and 0.034 months, which both floor to 0,
        // then 1.04 days, so the result is 1 with the day text.
        if (Math.floor(nyear_) > 0)
            return Appends(Math.floor(nyear_)," "+getString(R.string.created_on_year));

        if (Math.floor(month_) > 0)
            return Appends(Math.floor(month_)," "+getString(R.string.created_on_month));

        if (Math.floor(day_) > 0)
            return Appends(Math.floor(day_)," "+getString(R.string.created_on_day));

        if (Math.floor(hours_) > 0)
            return Appends(Math.floor(hours_)," "+getString(R.string.created_on_hour));

        if (Math.floor(minutes_) > 0)
            return Appends(Math.floor(minutes_)," "+getString(R.string.created_on_minute));

        // Under 60 s, including a gap of 0, the count is given in seconds.
        return Appends(Math.floor(seconds_), " "+getString(R.string.created_on_second));

    }
    static String getString(int id) {
        return MyApplication.getInstance().getString(id);
    }
    private static String Appends( double time, String periode) {

        // The cast only drops the fraction that Math.floor already cleared. The unit text arrives
        // with its own leading space, so the result reads: count, space, unit text, space, ago
        // text.
        return ((long) time) + periode + " " + getString(R.string.created_on_ago);
    }


    /**
     * Type codes shared by the constructor, getresIcon and getIcon. Any other value, including 0,
     * falls to the default branch of each switch.
     */
    public static final int TYPE_REGULAR = 1;
    public static final int TYPE_HR = 2;
    public static final int TYPE_BR = 3;
    public static final int TYPE_BP = 4;
    public static final int TYPE_STEPS = 5;
    public static final int TYPE_SLEEP = 6;
    public static final int TYPE_SOS = 7;
    public static final int TYPE_WE_CARE = 8;
    public static final int TYPE_GUARDIAN= 9;
    public static final int TYPE_NEW_APP = 10;
    public static final int TYPE_NEW_FW = 11;
    public static final int TYPE_LOW_BATTERY = 12;
    public static final int   TYPE_SCHEDULED_MEASUREMENT_READY = 13;


 /**
  * Maps a type to its in-list drawable and loads it through getIcon with isMenu false, so the
  * black color passed in is not applied as a tint.
  */
 public static  Drawable getresIcon(int type)
{
    int id= 0;
    switch (type){
        case TYPE_HR:
            id= R.drawable.hr_abnormal;
            break;
        case TYPE_BR:
            id= R.drawable.br_abnormal;

            break;
        case TYPE_BP:
            id= R.drawable.bp_abnormal;

            break;
        case TYPE_STEPS:
            id= R.drawable.leftbar_steps;

            break;
        case TYPE_SLEEP:
            id= R.drawable.sleep_1;

            break;
        case TYPE_SOS:
            id= R.drawable.leftbar_sos;

            break;
        case TYPE_WE_CARE:
            id= R.drawable.leftabar_we_care;

            break;
        case TYPE_GUARDIAN:
            id= R.drawable.leftbar_guardian;

            break;
        case TYPE_NEW_APP:
            id= R.drawable.new_app_icon;

            break;
        case TYPE_NEW_FW:
            id= R.drawable.check_update;
            break;
        case TYPE_LOW_BATTERY:
            id= R.drawable.low_battery;
            break;
        case TYPE_SCHEDULED_MEASUREMENT_READY:
            id= R.drawable.scheduled;
            break;
        default:
            // Unknown types get a generic pending-notifications icon here, while getIcon(int)
            // falls back to the app icon.
            id= R.drawable.ic_pending_notifications_black;

    }

    return getIcon(MyApplication.getInstance(),id,false,R.color.black);


}
    /**
     * Returns a resource id, not a drawable. For each known type, NotificationHelper.getIcon
     * receives the in-list drawable and a dedicated notification drawable, and its return value is
     * used as is.
     */
    public static  int getIcon(int type)
    {
        int id= 0;
        switch (type){
            case TYPE_HR:
                id= NotificationHelper.getIcon(R.drawable.hr_abnormal,R.drawable.ic_noti_hr_abnormal);
                break;
            case TYPE_BR:
                id= NotificationHelper.getIcon(R.drawable.br_abnormal,R.drawable.ic_noti_br_abnormal);

                break;
            case TYPE_BP:
                id= NotificationHelper.getIcon(R.drawable.bp_abnormal,R.drawable.ic_noti_bp_abnormal);

                break;
            case TYPE_STEPS:
                id= NotificationHelper.getIcon(R.drawable.leftbar_steps,R.drawable.ic_noti_steps);

                break;
            case TYPE_SLEEP:
                id= NotificationHelper.getIcon(R.drawable.sleep_1,R.drawable.ic_noti_sleep);

                break;
            case TYPE_SOS:
                id= NotificationHelper.getIcon(R.drawable.leftbar_sos,R.drawable.ic_noti_sos);

                break;
            case TYPE_WE_CARE:
                id= NotificationHelper.getIcon(R.drawable.leftabar_we_care,R.drawable.ic_notif_we_care);

                break;
            case TYPE_GUARDIAN:
                id= NotificationHelper.getIcon(R.drawable.leftbar_guardian,R.drawable.ic_noti_guardian);

                break;
            case TYPE_NEW_APP:
                id= NotificationHelper.getIcon(R.drawable.new_app_icon,R.drawable.ic_noti_new_app);

                break;
            case TYPE_NEW_FW:
                id= NotificationHelper.getIcon(R.drawable.check_update,R.drawable.ic_noti_check_updates);
                break;
            case TYPE_LOW_BATTERY:
                id= NotificationHelper.getIcon(R.drawable.low_battery,R.drawable.ic_noti_battery);
                break;
            case TYPE_SCHEDULED_MEASUREMENT_READY:
                id= NotificationHelper.getIcon(R.drawable.scheduled,R.drawable.ic_noti_scheduled);
                break;
            default:
                id= R.drawable.app_icon;

        }

        return id;

    }

    /**
     * On API 21 and later the drawable is resolved against the context theme; older versions use
     * the theme-less overload. When isMenu is true, the color resource is applied as a SRC_ATOP
     * filter, which recolors the visible pixels while keeping their alpha.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getIcon(Context context, int iconRes, boolean isMenu, int color) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(iconRes, context.getTheme());
        } else
            drawable = context.getResources().getDrawable(iconRes);
        if (isMenu) {
            drawable.setColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }
}
