/*
 * Backs an expandable list of sleep records grouped by week. Groups come from a vector of week
 * headers. Each header's week number is the key into a map that holds that week's records, which
 * become the children. Group and child rows are inflated once and reused through a ViewHolder kept
 * in the row's tag.
 */
package com.braveto.w22.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.DateUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

public class SleepExpandListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private Vector<NewSleepDataHeader> expandableListTitle;
    /**
     * Keyed by week number, not by group position. Every header's week must have an entry, or
     * getChild and getChildrenCount throw NullPointerException.
     */
    private LinkedHashMap<Integer,Vector<NewSleepData>> expandableListDetail;

    LayoutInflater infalInflater;

    public SleepExpandListAdapter(Context context, Vector<NewSleepDataHeader> expandableListTitle,
                                     LinkedHashMap<Integer, Vector<NewSleepData>> expandableListDetail) {
        this.context = context;
        infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Two-step lookup: the header at listPosition supplies the week key, then
        // expandedListPosition indexes that week's records.
        return this.expandableListDetail.get(expandableListTitle.get(listPosition).getWeekNum())
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Positions serve as ids, which matches hasStableIds returning false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {



        NewSleepData sleepData=(NewSleepData)getChild(listPosition,expandedListPosition);
        ViewHolder holder;
        // Inflates and caches the three text views only for a new row; a recycled row brings its
        // holder in its tag.
        if(convertView==null)
        {
            convertView=infalInflater.inflate(R.layout.list_sleepmenu_new,parent,false);
            holder=new ViewHolder(convertView,new int[]{R.id.txt_time1,R.id.txt_time2,
                        R.id.durationtime});
            convertView.setTag(holder);

        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
        TextView txt_time1 = (TextView) holder.findViewById(R.id.txt_time1);
        TextView txt_time2= (TextView) holder.findViewById(R.id.txt_time2);
        TextView durationtime = (TextView) holder.findViewById(R.id.durationtime);

        txt_time1.setText(sleepData.getTime1());
        txt_time2.setText(sleepData.getTime2());
        durationtime.setText(sleepData.getDuration());

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableListDetail.get(expandableListTitle.get(listPosition).getWeekNum())
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        NewSleepDataHeader headerTitle = (NewSleepDataHeader) getGroup(listPosition);
        ViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.sleep_header_item_new, parent, false);
            // Only these ids are cached, and holder.findViewById returns null for any other id.
            holder = new ViewHolder(convertView, new int[]{R.id.txt_week, R.id.txt_avg,
                    R.id.txt_daterange, R.id.txt_timeavg, R.id.submenu_sleep, R.id.txt_lightsleep
                    , R.id.txt_wakeup});
            // Fonts are set once at inflation, and recycled rows keep them.
            holder.applyFont(MyApplication.sRegular, R.id.txt_daterange);
            holder.applyFont(MyApplication.sBold, R.id.txt_timeavg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TextView txt_week = (TextView) holder.findViewById(R.id.txt_week);
        TextView txt_avg = (TextView) holder.findViewById(R.id.txt_avg);
        TextView txt_daterange = (TextView) holder.findViewById(R.id.txt_daterange);
        TextView txt_timeavg = (TextView) holder.findViewById(R.id.txt_timeavg);
        TextView submenu_sleep = (TextView) holder.findViewById(R.id.submenu_sleep);
        TextView txt_lightsleep = (TextView) holder.findViewById(R.id.txt_lightsleep);
        TextView txt_wakeup = (TextView) holder.findViewById(R.id.txt_wakeup);
        ImageView imgExpand=(ImageView)holder.findViewById(R.id.imgExpand);


        // Only the average time and the week label are filled; e.g. week 12 shows "Week 12". The
        // other cached views keep their layout text.
        txt_timeavg.setText(DateUtils.getHHmm(headerTitle.getAvgTime()));
        txt_week.setText("Week "+headerTitle.getWeekNum());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Maps view ids to views found once in the row, so rebinding a recycled row skips the
     * hierarchy search.
     */
    class ViewHolder {
        HashMap<Integer, View> viewHashMap = new HashMap<>();

        ViewHolder(View convertView, int[] ids) {
            for (int i = 0; i < ids.length; i++) {
                viewHashMap.put(ids[i], convertView.findViewById(ids[i]));
            }
        }

        /**
         * Ids missing from the cache give null and are skipped.
         */
        public void applyFont(Typeface font, Integer... ids) {
            for (Integer id : ids) {
                TextView textView = (TextView) findViewById(id);
                if (textView != null) {
                    textView.setTypeface(font);
                }
            }
        }

        /**
         * Unchecked cast to whatever type the caller expects; a wrong type only fails where the
         * result is used.
         */
        public <T extends View> T findViewById(Integer id) {
            return (T) viewHashMap.get(id);
        }

    }

}
