/*
 * Fills a fixed dashboard list of health readings, one row per position, from two parallel string
 * arrays handed in at construction. data_test holds the values and time_test holds a "date|time"
 * stamp for each row. getView inflates a row and chooses the reading, icon and labels by position,
 * showing only the time part of the matching stamp through dealWith. The pulse, breath and
 * blood-pressure rows ask GuardianHelper whether the value should be flagged, and colour it red or
 * black. Helper methods turn raw strings into display text: mood and energy labels, sleep
 * descriptions and a metric/imperial distance pair, the last of which can also set kmtext.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.fragment.sos.GuardianHelper;

import java.text.DecimalFormat;

public class NewListViewAdapter extends BaseAdapter {
    /**
     * Value slots that getView reads: 0 and 1 are systolic and diastolic, 2 pulse, 3 breath, 4
     * mood, 5 energy, 6 the sleep figure fed to dealWithData, 7 sleep time, 8 steps and 9
     * distance. "--" marks a missing value where the code checks for it, and the constructor
     * replaces these defaults.
     */
    private String[] data_test = {"124", "74", "85", "35" ,"Calm","High" ,"Sufficient" ,"07:45" ,"12000" ,"988"};
    /**
     * Stamps in "date|time" form, indexed by row: 0 blood pressure, 1 pulse, 2 breath, 3 mood, 4
     * energy, 5 sleep, 6 steps, 7 distance.
     */
    private  String[] time_test = {"00/00|00:00" , "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",};
    private LayoutInflater mInflater;
    private Context context;
    /**
     * True selects the km/miles unit label for the distance row and false the m/foot label.
     * dealWithDistance sets it to true once it formats a distance of 1000 or more.
     */
    public boolean kmtext;
    /**
     * Row count reported to the list. getView fills positions 0 to 7, so any higher position shows
     * the inflated layout without data.
     */
    private int count;
    private GuardianHelper guardianHelper;

    public NewListViewAdapter(Context context, LayoutInflater mInflater , String[] data_test, String[] time_test , int count) {
        this.mInflater = mInflater;
        this.data_test = data_test;
        this.time_test = time_test;
        this.context = context;
        this.count = count;
        // guardianHelper is still null here on every construction, so each adapter builds its own
        // helper on the given context.
        if (guardianHelper == null) {
            guardianHelper = new GuardianHelper(context);
        }
    }

    @Override
    public int getCount() {
       return count;
    }
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public String[][] children;

    /**
     * Looks up the child views of one row, once per inflated row.
     */
    class ViewHolder{
        TextView tv;
        TextView tv_measuredata;
        ImageView icon;
        ImageView plugin_icon;
        TextView item_iv_desc;
        TextView state;

        public ViewHolder(View view ){
            tv = (TextView) view.findViewById(R.id.contact_list_item_name);
            tv_measuredata =  (TextView) view.findViewById(R.id.item_maindata_measureresult);
            // The icon id comes from the support library's R class rather than the app's.
            icon = (ImageView)view.findViewById(android.support.v4.R.id.icon);
            plugin_icon = (ImageView)view.findViewById(R.id.plugin);
            item_iv_desc = (TextView)view.findViewById(R.id.item_maindata_desc);
            state = (TextView)view.findViewById(R.id.cpntact_list_item_state);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the passed convertView is not reused, so each
        // row starts from the layout's defaults. That is why plugin_icon only has to be made
        // visible in case 7 and is never hidden in the others.
        convertView = NewListViewAdapter.this.mInflater.inflate(
                R.layout.main_lv_adapter_item, null);

        ViewHolder holder = new ViewHolder(convertView);

        holder.item_iv_desc.setTypeface(MyApplication.sRegular);
        holder.tv.setTypeface(MyApplication.sRegular);
        holder.tv_measuredata.setTypeface(MyApplication.sRegular);
        holder.state.setTypeface(MyApplication.sRegular);

        // Each position maps to one fixed reading; data_test and time_test list which slots each
        // row reads.
        switch (position) {
            case 0:
                holder.tv_measuredata.setText((data_test[2]));// pulse
                try {
                    // A non-numeric pulse such as "--" throws here, and the catch falls back to
                    // black text. A result of 1 from guardianCheck turns the text red; any other
                    // result leaves it black.
                    int bp = Integer.parseInt(data_test[2]);
                    int i = guardianHelper.guardianCheck(bp, 3);
                    if (1 == i) {
                        holder.tv_measuredata.setTextColor(Color.RED);//flagged by guardian check
                    } else {
                        holder.tv_measuredata.setTextColor(Color.BLACK);//normal
                    }
                } catch (Exception e) {
                    holder.tv_measuredata.setTextColor(Color.BLACK);
                }
                holder.icon.setImageResource(R.drawable.tu4);

                holder.item_iv_desc.setText(context.getResources().getString(R.string.main_beats));
                holder.tv.setText((context.getResources().getString(R.string.main_minute)));
                holder.state.setText(dealWith(time_test[1]));
                break;

            case 1:
                holder.tv_measuredata.setText(data_test[3]);//breath
                try {
                    int rr = Integer.parseInt(data_test[3]);
                    int i = guardianHelper.guardianCheck(rr, 4);
                    if (1 == i) {
                        holder.tv_measuredata.setTextColor(Color.RED);//flagged by guardian check
                    } else {
                        holder.tv_measuredata.setTextColor(Color.BLACK);//normal
                    }
                } catch (Exception e) {
                    holder.tv_measuredata.setTextColor(Color.BLACK);
                }
                holder.icon.setImageResource(R.drawable.tu3);
                holder.item_iv_desc.setText( context.getResources().getString(R.string.main_breaths));
                holder.tv.setText((context.getResources().getString(R.string.main_minute)));
                holder.state.setText(dealWith(time_test[2]));
                break;

            case 2:
                holder.icon.setImageResource(R.drawable.datu2);
                // The raw mood is first mapped to a display label. Only the Depression, Calm and
                // Excitement labels are copied into mood_state2, so any other value leaves it null
                // and the value text empty.
                String mood = dealWithMoodAndEnergy(context, data_test[4]);
                String mood_state2 = null;
                if (mood.equals(context.getResources().getString(R.string.main_Depression))) {
                    mood_state2 = context.getResources().getString(R.string.main_Depression);
                }
                if (mood.equals(context.getResources().getString(R.string.main_Calm))) {
                    mood_state2 = context.getResources().getString(R.string.main_Calm);
                }
                if (mood.equals(context.getResources().getString(R.string.main_Excitement))) {
                    mood_state2 = context.getResources().getString(R.string.main_Excitement);
                }
                holder.tv_measuredata.setText(mood_state2);//mood
                holder.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));//Change trend
                holder.tv.setText(mInflater.getContext().getString(R.string.main_Mood));//mood
                holder.state.setText(dealWith(time_test[3]));
                break;

            case 3:
                String energy = "";
                // Same pattern as the mood row: only the Tired, Very tired and Normal labels reach
                // energy_state2, and anything else shows as empty.
                energy = dealWithMoodAndEnergy(context, data_test[5]);
                holder.icon.setImageResource(R.drawable.home_energy);
                String energy_state2 = null;
                holder.tv.setText(mInflater.getContext().getString(R.string.main_Fatigue));
                if (energy.equals(context.getResources().getString(R.string.main_Tired))) {
                    energy_state2 = context.getResources().getString(R.string.main_Tired);
                }
                if (energy.equals(context.getResources().getString(R.string.main_Verytired))) {
                    energy_state2 = context.getResources().getString(R.string.main_Verytired);
                }
                if (energy.equals(context.getResources().getString(R.string.main_Normal))) {
                    energy_state2 = context.getResources().getString(R.string.main_Normal);
                }
                holder.tv_measuredata.setText(energy_state2);
                holder.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));
                holder.state.setText(dealWith(time_test[4]));
                break;

            case 4:
                holder.tv_measuredata.setText(data_test[7]);//sleep
                holder.icon.setImageResource(R.drawable.tu1);
                holder.tv.setText((context.getResources().getString(R.string.main_slept)));
                // The description line shows a sleep category derived from slot 6, while the value
                // line above shows the slept time from slot 7.
                holder.item_iv_desc.setText(dealWithData(context,data_test[6]));
                holder.state.setText(dealWith(time_test[5]));
                break;

            case 5:
                holder.tv_measuredata.setText(data_test[8]);//steps
                holder.icon.setImageResource(R.drawable.tu2);
                holder.item_iv_desc.setText(context.getString(R.string.main_Step));
                // With "--" the label keeps its inflated text. The threshold is strict: 5001 shows
                // the completed text, while 5000 still shows the 5000-steps text.
                if (!data_test[8].equals("--")) {
                    if (Integer.parseInt(data_test[8]) > 5000) {
                        holder.tv.setText((context.getResources().getString(R.string.stepscompleted)));
                    } else {
                        holder.tv.setText((context.getResources().getString(R.string.steps5000)));
                    }
                }
                holder.state.setText(dealWith(time_test[6]));
                break;

            case 6:
                String distanceValue = "";
                holder.icon.setImageResource(R.drawable.home_distance);
                // This call must come before kmtext is read below, because it sets kmtext for
                // distances of 1000 or more. It returns null for "--", which leaves the value text
                // empty.
                distanceValue = dealWithDistance(data_test[9]);
                holder.tv_measuredata.setText(distanceValue);//distance
                String km = kmtext
                        ? context.getResources().getString(
                        R.string.mainclick_utils_kmtext)
                        + "/"
                        + context.getResources().getString(
                        R.string.mainclick_utils_miles)
                        : context.getResources().getString(
                        R.string.mainclick_utils_mtext)
                        + "/"
                        + context.getResources().getString(
                        R.string.mainclick_utils_foot);
                holder.item_iv_desc.setText(km);
                holder.tv.setText((context.getResources()
                        .getString(R.string.main_Diastance)));
                holder.state.setText(dealWith(time_test[7]));
                break;

            case 7:
                holder.plugin_icon.setVisibility(View.VISIBLE);

                holder.tv_measuredata.setText((data_test[0]) + "/"
                        + (data_test[1]));//bp
                // The BP check receives the combined "systolic/diastolic" string, for example
                // "124/74" with the default data. A return of 1 colours the text red and anything
                // else black.
                String bp = data_test[0] + "/" + data_test[1];
                int i = guardianHelper.guardianCheckBP(bp);
                if (1 == i){
                    holder.tv_measuredata.setTextColor(Color.RED);
                }else{
                    holder.tv_measuredata.setTextColor(Color.BLACK);
                }
                holder.item_iv_desc.setText(context.getString(R.string.main_mgmp));
                holder.tv.setText((context.getResources().getString(R.string.bp_new_systolic)) + "/"
                        + (context.getResources().getString(R.string.bp_new_diastolic)));
                holder.icon.setImageResource(R.drawable.tu5);
                holder.state.setText(dealWith(time_test[0]));
                break;
        }

        return convertView;
    }
    /**
     * Returns "metric/imperial" text for a distance in metres, or null for "--". Below 1000 it
     * shows whole metres and whole feet: "850" gives 0.85 km × 0.621 = 0.52785 miles, × 5280 =
     * 2787.05, so the result is "850/2787". From 1000 up it shows km and miles to one decimal and
     * sets kmtext: "2500" gives 2.5 km and 1.5525 miles, so the result is "2.5/1.6".
     */
    private String dealWithDistance(String distance) {
        int dataTemp;
        String distance_china = "";
        if(!"--".equals(distance)){
            // The cast truncates toward zero, so "999.9" is treated as 999 and stays on the
            // metre/foot branch. A non-numeric value other than "--" throws NumberFormatException
            // to the caller.
            dataTemp = (int) Float.parseFloat(distance);
            double distancebymile = (Float.parseFloat(distance)/1000) * 0.621;
            double distancebyfeet=distancebymile * 5280;
            if (dataTemp < 1000) {
                distance_china = String.valueOf(dataTemp) + "/"+ String.valueOf((int)distancebyfeet);
            } else {
                distancebymile= (Float.parseFloat(distance)/1000) * 0.621;
                // The kilometre figure is built from the truncated whole metres, while the mile
                // figure uses the untruncated float.
                distance_china = new DecimalFormat("0.0").format(dataTemp / 1000f)+"/"+new DecimalFormat("0.0").format((distancebymile));
                kmtext = true;
            }
        }else{

            return null;
        }

        return distance_china;
    }

    /**
     * Returns the text after the first "|" or ",". For example, "00/00|00:00" becomes
     * "00/00,00:00", splits into two parts and yields "00:00". A stamp with no separator has no
     * second element and throws ArrayIndexOutOfBoundsException.
     */
    private String dealWith(String a){
        String b = a.replace("|",",");
        String[] c = b.split(",");

        return c[1];
    }

    /**
     * Maps each stored mood or energy label (the str_ strings) to its display counterpart (main_).
     * A value that matches none of them is returned unchanged.
     */
    private String dealWithMoodAndEnergy(Context context , String s ){

        if(context.getResources().getString(R.string.str_Depression).equals(s)){
            s = context.getResources().getString(R.string.main_Depression);
        }
        if(context.getResources().getString(R.string.str_Calm).equals(s)){
            s = context.getResources().getString(R.string.main_Calm);
        }
        if(context.getResources().getString(R.string.str_Normal).equals(s)){
            s = context.getResources().getString(R.string.main_Normal);
        }
        if(context.getResources().getString(R.string.str_Excitement).equals(s)){
            s = context.getResources().getString(R.string.main_Excitement);
        }
        if(context.getResources().getString(R.string.str_Tired).equals(s)){
            s = context.getResources().getString(R.string.main_Tired);
        }
        if(context.getResources().getString(R.string.str_Verytired).equals(s)){
            s = context.getResources().getString(R.string.main_Verytired);
        }

        return s;
    }

    /**
     * Turns the sleep figure into one of four description strings by range: below 60, 60 to below
     * 120, 120 to below 180, and 180 or more. For example, "90" picks measure7. Null, "--" or
     * unparseable text keeps dataTemp at -1, which fits no range and yields an empty string.
     */
    private String dealWithData(Context context , String s){
        float dataTemp = -1f;

        if (s != null && !"--".equals(s)) {
            try {
                dataTemp = Float.parseFloat(s);
            } catch (NumberFormatException e) {

            }
        }

        String rtnString = "";
        if (dataTemp >= 0f && dataTemp < 60f) {
            rtnString = context.getResources().getString(R.string.text_detail_sleep_measure8);
        } else if (dataTemp >= 60f && dataTemp < 120f) {
            rtnString = context.getResources().getString(R.string.text_detail_sleep_measure7);
        } else if (dataTemp >= 120f && dataTemp < 180f) {
            rtnString = context.getResources().getString(R.string.text_detail_sleep_measure6);
        } else if (dataTemp >= 180f) {
            rtnString = context.getResources().getString(R.string.text_detail_sleep_measure5);
        }

        return  rtnString;
    }
}
