/*
 * Supplies an expandable list with a single group holding a week's sleep summary, whose children
 * are one row per entry in the day list. The group row shows the week number, start and end dates,
 * total, deep and light sleep and wake-ups, and each child row shows the day label, begin and end
 * times, duration, deep and light sleep and wake count. Null day fields fall back to "--" or zero
 * text. Both row kinds inflate a layout once, cache their views in a ViewHolder stored as the
 * view's tag, and reuse that holder when a recycled view comes back.
 */
package com.braveto.w22.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.WeekDaysDatum;
import com.braveto.w22.utils.WeekSummaryObj;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class SleepExpandListAdapterNew extends BaseExpandableListAdapter {
    private Context context;
    LayoutInflater infalInflater;
    private WeekSummaryObj weekSummaryObj;
    private List<WeekDaysDatum> weekDaysDatum;


    /**
     * Both data objects are kept by reference and read on every bind, so the counts and rows
     * always reflect their current contents.
     */
    public SleepExpandListAdapterNew(Context context, WeekSummaryObj weekSummaryObj, List<WeekDaysDatum> weekDaysDatum ) {
        this.context = context;
        infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.weekSummaryObj = weekSummaryObj;
        this.weekDaysDatum = weekDaysDatum;
    }


    /**
     * groupPosition is ignored because there is only one group, so childPosition indexes the day
     * list directly.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return weekDaysDatum.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The holder is built only on first inflation; a recycled convertView must carry a ViewHolder
     * tag from this layout, or the lookups below return null.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.list_sleepmenu_new, parent, false);
            holder = new ViewHolder(convertView, new int[]{R.id.txt_day_1, R.id.txt_time1, R.id.txt_time2, R.id.durationtime, R.id.submenu_sleep, R.id.txt_lightsleep, R.id.txt_wakeup});
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TextView sleep_time1 = (TextView) holder.findViewById(R.id.txt_time1);
        final TextView sleep_day1 = (TextView) holder.findViewById(R.id.txt_day_1);
        final TextView sleep_time2 = (TextView) holder.findViewById(R.id.txt_time2);
        final TextView durationtime = (TextView) holder.findViewById(R.id.durationtime);
        final TextView submenu_sleep = (TextView) holder.findViewById(R.id.submenu_sleep);
        final TextView txt_lightsleep = (TextView) holder.findViewById(R.id.txt_lightsleep);
        final TextView txt_wakeup = (TextView) holder.findViewById(R.id.txt_wakeup);

        // A null begin timestamp shows "--"; otherwise the label uses pattern "E dd", an
        // abbreviated weekday name plus a two-digit day of month.
        if (weekDaysDatum.get(childPosition).getBeginSleepTimestamp() != null) {
            try {

                Calendar mCal = Calendar.getInstance();
                TimeZone mTimeZone = mCal.getTimeZone();
                SimpleDateFormat df = new SimpleDateFormat("E dd");
                df.setTimeZone(mTimeZone);

                // The value is narrowed to int and widened to long before the multiplication by
                // 1000 that converts seconds to milliseconds, so the product is computed in long:
                // 3,000,000 becomes 3,000,000,000 ms, which would overflow an int.
                long longsv = weekDaysDatum.get(childPosition).getBeginSleepTimestamp().intValue();
                String sdate = df.format(new Date(longsv * 1000));
                Log.e("String Date",sdate);
                sleep_day1.setText(sdate);
            } catch (Exception e) {
                Log.e("Exception",e.toString());
            }
        } else {
            sleep_day1.setText("--");
        }

        if (weekDaysDatum.get(childPosition).getBeginSleepTimestamp() != null) {
            // The raw int value is handed to DateUtils with "hh:mm a", a 12-hour clock with an
            // AM/PM marker.
            sleep_time1.setText(DateUtils.dateString(weekDaysDatum.get(childPosition).getBeginSleepTimestamp().intValue(), "hh:mm a"));
        } else {
            sleep_time1.setText("--");
        }
        if (weekDaysDatum.get(childPosition).getEndSleepTimestamp() != null) {
            sleep_time2.setText(DateUtils.dateString(weekDaysDatum.get(childPosition).getEndSleepTimestamp().intValue(), "hh:mm a"));
        } else {
            sleep_time2.setText("--");
        }

        // Duration is light plus deep sleep when both exist, or whichever one is present: light
        // 3600 and deep 1800 pass 5400 to getHHmm, light 3600 alone passes 3600.
        if (weekDaysDatum.get(childPosition).getDeepSleepTimestamp() != null && weekDaysDatum.get(childPosition).getLightSleepTimestamp() != null) {
            durationtime.setText(DateUtils.getHHmm(weekDaysDatum.get(childPosition).getLightSleepTimestamp().intValue() + weekDaysDatum.get(childPosition).getDeepSleepTimestamp().intValue()));
        } else if (weekDaysDatum.get(childPosition).getLightSleepTimestamp() != null) {
            durationtime.setText(DateUtils.getHHmm(weekDaysDatum.get(childPosition).getLightSleepTimestamp().intValue()));
        } else if (weekDaysDatum.get(childPosition).getDeepSleepTimestamp() != null) {
            durationtime.setText(DateUtils.getHHmm(weekDaysDatum.get(childPosition).getDeepSleepTimestamp().intValue()));
        } else {
            durationtime.setText("--");
        }

        // A missing deep or light value shows a literal zero string instead of calling getHHmm.
        if (weekDaysDatum.get(childPosition).getDeepSleepTimestamp() != null) {
            submenu_sleep.setText("Deep Sleep " + DateUtils.getHHmm(weekDaysDatum.get(childPosition).getDeepSleepTimestamp().intValue()));
        } else {
            submenu_sleep.setText("Deep Sleep 00h 00m");
        }

        if (weekDaysDatum.get(childPosition).getLightSleepTimestamp() != null) {
            txt_lightsleep.setText("Light Sleep " + DateUtils.getHHmm(weekDaysDatum.get(childPosition).getLightSleepTimestamp().intValue()));
        } else {
            txt_lightsleep.setText("Light Sleep 00h 00m");
        }


        // The wake count is concatenated as is, so its own toString decides the text.
        if (weekDaysDatum.get(childPosition).getWakeupCount() != null) {
            txt_wakeup.setText("Wake Up " + weekDaysDatum.get(childPosition).getWakeupCount() + " times");
        } else {
            txt_wakeup.setText("Wakeup 0 times");
        }

        return convertView;
    }

    /**
     * The argument is multiplied by 1000, so it is treated as seconds, and any exception yields
     * "--" instead of propagating.
     */
    public String getDate(long milliSeconds) {
        try {
            Calendar mCal = Calendar.getInstance();
            TimeZone mTimeZone = mCal.getTimeZone();
            SimpleDateFormat df = new SimpleDateFormat("E dd");
            df.setTimeZone(mTimeZone);

            String sdate = df.format(new Date(milliSeconds * 1000));
            return sdate;
        } catch (Exception e) {
            Log.e("Exception",e.toString());
            return "--";
        }
    }

    /**
     * Every day entry is a child of the single group, so the group position does not affect the
     * count.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return weekDaysDatum.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The single group is the week summary.
        return weekSummaryObj;
    }

    /**
     * The group count is fixed at 1, which is why the group and child methods can ignore
     * groupPosition.
     */
    @Override
    public int getGroupCount() {
        return 1;
    }

    /**
     * Ids are just positions, matching hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Fonts are applied only here, on inflation; a recycled header keeps the typefaces it
            // already has.
            convertView = infalInflater.inflate(R.layout.sleep_header_item_new, parent, false);
            holder = new ViewHolder(convertView, new int[]{R.id.txt_week, R.id.txt_avg, R.id.txt_daterange, R.id.txt_timeavg, R.id.submenu_sleep, R.id.txt_lightsleep, R.id.txt_wakeup});
            holder.applyFont(MyApplication.sRegular, R.id.txt_daterange);
            holder.applyFont(MyApplication.sBold, R.id.txt_timeavg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TextView txt_week = (TextView) holder.findViewById(R.id.txt_week);
        final TextView txt_daterange = (TextView) holder.findViewById(R.id.txt_daterange);
        final TextView txt_timeavg = (TextView) holder.findViewById(R.id.txt_timeavg);
        final TextView submenu_sleep = (TextView) holder.findViewById(R.id.submenu_sleep);
        final TextView txt_lightsleep = (TextView) holder.findViewById(R.id.txt_lightsleep);
        final TextView txt_wakeup = (TextView) holder.findViewById(R.id.txt_wakeup);
        final ImageView ivImage = (ImageView) holder.findViewById(R.id.imgExpand);

        // A null total duration throws a NullPointerException here, since intValue is called
        // without a check.
        txt_timeavg.setText(DateUtils.getHHmm(weekSummaryObj.getWeekTotalSleepDuration().intValue()));
        txt_week.setText("Week " + weekSummaryObj.getWeekNumber());

        // The start and end timestamps are stored as strings and parsed with Long.parseLong; a
        // null or non-numeric value throws NumberFormatException, which this method does not
        // catch.
        txt_daterange.setText(DateUtils.date(Long.parseLong(weekSummaryObj.getWeekStartTimestamp()), "dd/MM/yyyy") + "--" +
                DateUtils.date(Long.parseLong(weekSummaryObj.getWeekEndTimestamp()), "dd/MM/yyyy"));
        // The deep and light totals are also parsed from strings, with Integer.parseInt, and fail
        // the same way on bad input.
        submenu_sleep.setText(context.getString(R.string.deep_sleep) + " " + DateUtils.getHHmm(Integer.parseInt(weekSummaryObj.getWeekTotalDeepSleepDuration())));
        txt_lightsleep.setText(context.getString(R.string.light_sleep) + " " + DateUtils.getHHmm(Integer.parseInt(weekSummaryObj.getWeekTotallightSleepDuration())));
        txt_wakeup.setText(context.getString(R.string.wakeup) + " " + weekSummaryObj.getWeekTotalWakeups() + " times");

        return convertView;
    }

    /**
     * Returning false tells the list that ids may change with the data, so it does not rely on
     * them across changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Maps each registered view id to its view, found once at construction, so later lookups are
     * map reads instead of tree searches; an id not registered returns null.
     */
    class ViewHolder {
        HashMap<Integer, View> viewHashMap = new HashMap<>();

        ViewHolder(View v, int views[]) {
            for (int i = 0; i < views.length; i++)
                viewHashMap.put(views[i], v.findViewById(views[i]));
        }

        public void applyFont(Typeface typeface, Integer... resourceId) {
            for (Integer id : resourceId) {
                TextView textView = findViewById(id);
                if (null != textView) {
                    textView.setTypeface(typeface);
                }
            }
        }

        /**
         * The cast is unchecked, so a wrong target type fails with ClassCastException where the
         * caller assigns the result.
         */
        public <T extends View> T findViewById(Integer resId) {
            return (T) viewHashMap.get(resId);
        }
    }
}
