/*
 * Shows timed health readings in an expandable list grouped under titles. Group rows come from
 * expandableListTitle, and each title keys a vector of Child entries in expandableListDetail.
 * getChildView binds one Child to a list_submenu row in three passes: first the generic name,
 * image, time and value, then a rating of its quality string, then a per-type rewrite of the unit,
 * caption, icon and tag after mapping the measurement-type string to a number. Mood, fatigue and
 * sleep values go through private helpers that turn raw values into display strings.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.FontHelper;

import java.util.LinkedHashMap;
import java.util.Vector;

public class CustomExpandListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private Vector<String> expandableListTitle;
    /**
     * Keyed by the strings in expandableListTitle, and every title needs an entry; otherwise child
     * lookups for that group get null and throw.
     */
    private LinkedHashMap<String, Vector<Child>> expandableListDetail;

    public CustomExpandListAdapter(Context context, Vector<String> expandableListTitle,
                                   LinkedHashMap<String, Vector<Child>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Resolves in two steps: the group position picks a title, the title picks that group's
        // vector, and the child position indexes into that vector.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are positions within the group, which is why hasStableIds reports false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Child expandedListTextString = (Child) getChild(listPosition, expandedListPosition);
        // Rows are recycled, so the layout is inflated only when no old row is passed in, and
        // every line below must set each view's state again.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_submenu, parent, false);
        }

        TextView expandedListTextView = convertView.findViewById(R.id.submenu);
        final TextView tv = convertView.findViewById(R.id.submenu1);

        TextView bpTV = (TextView) convertView.findViewById(R.id.tvBp);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        TextView tvTag = (TextView) convertView.findViewById(R.id.tvTag);
        ImageView imgTime = (ImageView) convertView.findViewById(R.id.img);
        // Reset on every bind because the ECG case hides this caption and shows the alert icon,
        // and a recycled row would otherwise keep that state.
        bpTV.setVisibility(View.VISIBLE);

        ImageView imgAlert = (ImageView) convertView.findViewById(R.id.img1);
        imgAlert.setVisibility(View.GONE);

        final RelativeLayout ppg_lay = (RelativeLayout) convertView.findViewById(R.id.ppg_lay);
        TextView tvQuality = (TextView) convertView.findViewById(R.id.tvQuality);
        ImageView ivQuality = (ImageView) convertView.findViewById(R.id.ivQuality);

        FontHelper.setViewFont(MyApplication.sRegular, convertView, R.id.submenu, R.id.tvBp, R.id.tvTime, R.id.txtPoor
                , R.id.tvQuality);
        expandedListTextView.setText(expandedListTextString.getName());
        imgTime.setImageResource(expandedListTextString.getImage());
        tvTime.setText((expandedListTextString.getTime()));

        bpTV.setText(expandedListTextString.getBp());
        // Quality "0" shows the dark primary colour with the good text and "1" shows orange with
        // average. Any other value, null or the empty string shows red with poor; for example "2"
        // ends up poor.
        if (expandedListTextString.getQuality() != null && !expandedListTextString.getQuality().equals("")) {

            if (expandedListTextString.getQuality().equals("0")) {
                ivQuality.setImageResource(R.color.colorPrimaryDark);
                tvQuality.setText(context.getResources().getString(R.string.good));
            } else if (expandedListTextString.getQuality().equals("1")) {
                ivQuality.setImageResource(R.color.orange);
                tvQuality.setText(context.getResources().getString(R.string.avg));
            } else {
                ivQuality.setImageResource(R.color.red);
                tvQuality.setText(context.getResources().getString(R.string.poor));
            }
        } else {
            ivQuality.setImageResource(R.color.red);
            tvQuality.setText(context.getResources().getString(R.string.poor));
        }

        // Stays -1 when the type matches none of the listed strings, so the second switch then
        // runs no case and the row keeps the generic bindings set above.
        int nTimeTracker = -1;
        String type = expandedListTextString.getMeasureType();
        // A switch on a String throws NullPointerException when the value is null, so every Child
        // shown here needs a measure type.
        switch (type) {
            case "Blood Pressure":
                nTimeTracker = 0;
                break;
            case "Breath Rate":
                nTimeTracker = 1;
                break;
            case "Heart Rate":
                nTimeTracker = 2;
                break;
            case "ECG":
                nTimeTracker = 3;
                break;
            case "Mood":
                nTimeTracker = 4;
                break;
            case "Oxygen":
                nTimeTracker = 5;
                break;
            case "Sleep":
                nTimeTracker = 6;
                break;
            case "Steps":
                nTimeTracker = 7;
                break;
            case "Distance":
                nTimeTracker = 8;
                break;
            case "UV":
                nTimeTracker = 9;
                break;
            case "Fatigue":
                nTimeTracker = 10;
                break;
        }
        // Each case sets the unit suffix in submenu1, the caption in tvBp, a type icon that
        // replaces the child's own image, a short tag, and whether ppg_lay is shown.
        switch (nTimeTracker) {
            case 1:
                ppg_lay.setVisibility(View.VISIBLE);
                expandedListTextView.setText(expandedListTextString.getName());
                tv.setText(" Breaths");
                bpTV.setText("per minute");
                imgTime.setImageResource(R.drawable.timeline_breath_rate);
                tvTag.setText("br");
                break;
            case 2:
                ppg_lay.setVisibility(View.VISIBLE);
                expandedListTextView.setText(expandedListTextString.getName());
                tv.setText(" beats");
                bpTV.setText("per minute");
                imgTime.setImageResource(R.drawable.timeline_heart_beat);
                tvTag.setText("hr");
                break;
            case 3:
                // ECG has no value caption, so tvBp is emptied and hidden and the alert icon is
                // shown; both are restored at the top of the next bind.
                ppg_lay.setVisibility(View.GONE);
                expandedListTextView.setText(expandedListTextString.getName());
                tv.setText(" status");
                bpTV.setText("");
                bpTV.setVisibility(View.GONE);
                imgTime.setImageResource(R.drawable.timeline_heart_rate_graph);
                tvTag.setText("ecg");
                imgAlert.setVisibility(View.VISIBLE);
                break;
            case 4:
                ppg_lay.setVisibility(View.VISIBLE);
                // Raw mood names are replaced by display words before being shown; for example
                // "Excitement" becomes "Anxious".
                String mood = getMoodString(expandedListTextString.getName());
                expandedListTextView.setText(mood);
                tv.setText(" trend");
                bpTV.setText("Mood");
                imgTime.setImageResource(R.drawable.timeline_mood);
                tvTag.setText("mood");
                break;
            case 5:
                ppg_lay.setVisibility(View.VISIBLE);
                expandedListTextView.setText((expandedListTextString.getName()));
                tv.setText((" percent"));
                bpTV.setText("Oxygen");
                imgTime.setImageResource(R.drawable.timeline_o2);
                tvTag.setText("oxygen");
                break;
            case 7:
                ppg_lay.setVisibility(View.GONE);
                expandedListTextView.setText((expandedListTextString.getName()));
                tv.setText((" steps"));
                bpTV.setText("completed");
                imgTime.setImageResource(R.drawable.timeline_steps);
                tvTag.setText("steps");
                break;
            case 8:
                ppg_lay.setVisibility(View.GONE);
                expandedListTextView.setText((expandedListTextString.getName()));
                // Distance takes its unit and caption from string resources through the
                // application instance rather than from literals like the other cases.
                tv.setText((MyApplication.getInstance().getResources().getString(R.string.mainclick_utils_mtext)));
                bpTV.setText((MyApplication.getInstance().getResources().getString(R.string.main_Diastance)));
                imgTime.setImageResource(R.drawable.ic_timeline_disatance);
                tvTag.setText("Distance");
                break;
            case 9:
                ppg_lay.setVisibility(View.GONE);
                expandedListTextView.setText((expandedListTextString.getName()));
                tv.setText((" w/m2"));
                bpTV.setText("UV");
                imgTime.setImageResource(R.drawable.timeline_uv);
                tvTag.setText("uv");
                break;
            case 6:
                ppg_lay.setVisibility(View.GONE);
                expandedListTextView.setText((expandedListTextString.getName()));
                long d = (expandedListTextString.getDeepSleep());
                String l = String.valueOf(expandedListTextString.getLightSleep());
                String w = String.valueOf(expandedListTextString.getWakeUp());
                String sD = String.valueOf(expandedListTextString.getDate());
                // Only deep sleep decides the label; getSleep also receives light sleep but does
                // not read it.
                String sS = getSleep(d, expandedListTextString.getLightSleep(), MyApplication.getInstance());
                tv.setText((" " + sS));
                bpTV.setText("Slept");
                imgTime.setImageResource(R.drawable.timeline_sleep);
                tvTag.setText("sleep");
                break;
            case 10:
                ppg_lay.setVisibility(View.VISIBLE);
                // Fatigue values are renamed the same way; for example "Tired" shows as "Low
                // energetic".
                String flag = getFatigueString(expandedListTextString.getName());
                expandedListTextView.setText(flag);
                tv.setText(" trend");
                bpTV.setText("Energy");
                imgTime.setImageResource(R.drawable.energy_dash);
                tvTag.setText("fatigue");
                break;
            // Blood pressure shows the alert icon, which ECG is the only other case to do.
            case 0:
                expandedListTextView.setText((expandedListTextString.getName()));
                tv.setText(" mmHg");
                ppg_lay.setVisibility(View.VISIBLE);
                bpTV.setText("Systolic/ Diastolic");
                imgTime.setImageResource(R.drawable.timeline_bp_trend);
                tvTag.setText("bp");
                imgAlert.setVisibility(View.VISIBLE);
                break;

        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Counts the children with the same title-to-vector lookup as getChild, under the same
        // rule that the title must be a key in the map.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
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

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A group's data is only its title string. The row's end drawable switches between minus
        // when expanded and plus when collapsed, and it is set on every bind because header rows
        // are recycled too.
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_header_item, parent, false);
        }
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.submenu);
        FontHelper.setViewFont(MyApplication.sRegular, convertView, R.id.submenu);
        listTitleTextView.setText(listTitle);
        if (isExpanded) {
            listTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.leftbar_minus, 0);
        } else {
            listTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.leftbar_plus, 0);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Every child row reports itself selectable, whatever its type.
        return true;
    }

    /**
     * Maps the three raw fatigue names to display text and passes any other value through
     * unchanged; a null input throws in the switch.
     */
    private String getFatigueString(String x) {
        switch (x) {
            case "Normal":
                return "Energetic";
            case "Very_Tired":
                return "Very tired";
            case "Tired":
                return "Low energetic";
            default:
                return x;
        }

    }

    /**
     * Follows the same pattern for mood: "Calm" stays, "Excitement" and "Depression" become
     * "Anxious" and "Low", and other values pass through.
     */
    private String getMoodString(String x) {
        switch (x) {
            case "Calm":
                return "Calm";
            case "Excitement":
                return "Anxious";
            case "Depression":
                return "Low";
            default:
                return x;
        }
    }

    /**
     * Picks a label from the deep-sleep value alone, in steps of 60: below 60 is level1, below 120
     * is level2, below 180 is level3, and 180 or more is level4. For example, 150 gives level3.
     */
    private String getSleep(long deepval, long lightval, Context context) {
        String sleep = "";
        long deepSleepVal = deepval;
        long lightSleepVal = lightval;
        if (deepSleepVal < 60) {
            sleep = context.getResources().getString(R.string.text_share_sleeplight_level1);
        } else if (deepSleepVal < 120) {
            sleep = context.getResources().getString(R.string.text_share_sleeplight_level2);
        } else if (deepSleepVal < 180) {
            sleep = context.getResources().getString(R.string.text_share_sleeplight_level3);
        } else if (deepSleepVal < 240) {
            sleep = context.getResources().getString(R.string.text_share_sleeplight_level4);
        } else {
            sleep = context.getResources().getString(R.string.text_share_sleeplight_level4);
        }
        return sleep;
    }

}
