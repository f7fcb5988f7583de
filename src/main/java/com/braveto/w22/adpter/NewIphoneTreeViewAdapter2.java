/*
 * Feeds an expandable list of measurement records grouped by day. Each group row shows a formatted
 * date, and each child row shows one reading such as steps, sleep, blood pressure, ECG, mood,
 * fatigue, heart rate, breath rate or oxygen. Whatever the constructor or update receives ends up
 * in two shared structures, the ordered keys vector and the key-to-rows map, and every group and
 * child method reads them by position. The adapter also serves the tree view's floating header: it
 * reports a header state per position, fills the header with the group's date and remembers a
 * click status per group. Abnormal blood pressure, heart rate and breath rate values are coloured
 * by asking the guardian helper, and the measure strip on the first group forwards clicks to an
 * optional listener.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.view.MesureRelative;
import com.braveto.w22.view.NewIphoneTreeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

public class NewIphoneTreeViewAdapter2 extends BaseExpandableListAdapter
        implements NewIphoneTreeView.IphoneTreeHeaderAdapter {
    /**
     * 底层数据 源数据
     */
    public String[][] children;
    /**
     * Parallel to children: row i, column j holds the measure type string that getChildView
     * switches on for the same child.
     */
    private String[][] datatype;
    /**
     * Parallel to children: holds each child's displayed value, and setKeys also derives the sleep
     * text from it.
     */
    private String[][] dataCount;

    ArrayList<String> groups;
    ArrayList<String> days;
    private LayoutInflater mInflater;
    private NewIphoneTreeView iphoneTreeView;
    private boolean onlyHeaderView = false;
    /**
     * Click status per group position as reported by the tree view; positions never clicked read
     * back as 0.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
    /**
     * Static, so all instances share it, and the most recently constructed adapter's context is
     * the one that dayForWeek and several getChildView branches use.
     */
    private static Context context;
    /**
     * Built once per adapter from the constructor's context and used only for the abnormal-value
     * checks in getChildView.
     */
    private GuardianHelper guardianHelper;
    /**
     * Parses a group key into a Date. The keys/map constructor sets one pattern and setKeys
     * replaces both formats, so which pattern applies depends on the last of these to run.
     */
    private SimpleDateFormat groupSourceDateFormat;
    private SimpleDateFormat groupDestinationDateFormat;
    /**
     * Set through setGoToDetailListener and may stay null, which getGroupView's click handler
     * checks.
     */
    private goToDetailListener listenerDetail;


    /**
     * Applies the font to every TextView under the given view.
     */
    private void setFonts(View v, String fontPath) {
        // A new Typeface is loaded from the assets on each call, including every recursive call
        // for nested groups.
        Typeface tfBold = Typeface.createFromAsset(
                mInflater.getContext().getAssets(), fontPath);

        // v is cast to ViewGroup without a check, so the method must be given a container;
        // recursion happens only for children that are themselves ViewGroups.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            if (child != null && child instanceof TextView) {
                ((TextView) child).setTypeface(tfBold);
            }

            if (child != null && child instanceof ViewGroup) {

                setFonts(child, fontPath);

            }
        }

    }


    /**
     * Copies days into both lists but keeps the three 2-D arrays by reference, then builds keys
     * and the map through setKeys. children, datatype and dataCount need at least days.length rows
     * with matching column counts.
     */
    public NewIphoneTreeViewAdapter2(LayoutInflater mInflater,
                                     NewIphoneTreeView iphoneTreeView, String[] days,
                                     String[][] children, String[][] datatype, String[][] dataCount,
                                     Context context) {
        this.mInflater = mInflater;
        this.iphoneTreeView = iphoneTreeView;
        this.days = new ArrayList<String>(Arrays.asList(days));
        this.children = children;
        this.datatype = datatype;
        this.dataCount = dataCount;
        this.groups = new ArrayList<String>(Arrays.asList(days));
        setKeys(days, children, datatype, dataCount);
        // Assigning the static field here changes the context seen by every other instance too.
        NewIphoneTreeViewAdapter2.context = context;
        if (null == guardianHelper) {
            guardianHelper = new GuardianHelper(context);
        }
    }

    /**
     * Builds a header-only adapter with one group keyed by the empty string and no children, so
     * the list still shows a group row, which getGroupView reduces to its measure strip.
     */
    public NewIphoneTreeViewAdapter2(LayoutInflater mInflater,
                                     NewIphoneTreeView iphoneTreeView, Context context) {
        this.mInflater = mInflater;
        this.iphoneTreeView = iphoneTreeView;
        String[] days = new String[]{""};
        this.days = new ArrayList<String>();
        onlyHeaderView = true;
        this.groups = new ArrayList<String>(Arrays.asList(days));
        // With zero columns in the single children row, setKeys never reads datatype or dataCount,
        // which is why null is accepted here.
        setKeys(days, new String[1][0], null, null);
        NewIphoneTreeViewAdapter2.context = context;
        if (null == guardianHelper) {
            guardianHelper = new GuardianHelper(context);
        }
    }

    /**
     * Data source of the list: the keys/map constructor takes it as given, the other constructors
     * and update build it from their arrays in setKeys.
     */
    private Vector<String> keys;
    private LinkedHashMap<String, Vector<Child>> expandableListDetail;

    /**
     * Takes the grouped vector and map as given without copying and skips setKeys, so the adapter
     * reads whatever the caller later puts into them.
     */
    public NewIphoneTreeViewAdapter2(LayoutInflater mInflater,
                                     NewIphoneTreeView iphoneTreeView, Context context, Vector<String> keys,
                                     LinkedHashMap<String, Vector<Child>> expandableListDetail) {
        this.mInflater = mInflater;
        this.iphoneTreeView = iphoneTreeView;
        NewIphoneTreeViewAdapter2.context = context;
        this.keys = keys;
        this.expandableListDetail = expandableListDetail;
        if (null == guardianHelper) {
            guardianHelper = new GuardianHelper(context);
        }
        // Keys for this constructor are expected in the "EEE, dd MMM yyyy" form; a key that does
        // not parse shows an empty group title.
        groupSourceDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy");
        groupDestinationDateFormat = new SimpleDateFormat("EEEE dd");
    }


    /**
     * Replaces all data and clears header-only mode; it rebuilds keys and the map but does not
     * notify the list, so a redraw is left to the caller.
     */
    public void update(String[] days, String[][] children, String[][] datatype,
                       String[][] dataCount) {
        // Cleared first so that getGroupView binds the date text and indicator again after an
        // adapter built with the header-only constructor.
        this.onlyHeaderView = false;
        this.days = new ArrayList<String>(Arrays.asList(days));
        this.children = children;
        this.datatype = datatype;
        this.dataCount = dataCount;
        this.groups = new ArrayList<String>(Arrays.asList(days));
        setKeys(days, children, datatype, dataCount);
    }

    /**
     * One key per day (its "yyyy-MM-dd" start gives the header text) and one row per child, with
     * the child's time, type and value; a sleep value shows without its last ":" part.
     */
    private void setKeys(String[] days, String[][] children, String[][] datatype, String[][] dataCount) {
        // Keys keep the order and count of days, while the map keeps one entry per distinct day:
        // with days {"d","d"}, keys has 2 entries but the map has 1, and getGroupCount reports 1.
        keys = new Vector<String>(Arrays.asList(days));
        expandableListDetail = new LinkedHashMap<String, Vector<Child>>();
        for (int i = 0; i < days.length; i++) {
            Vector<Child> items = new Vector<Child>();
            // j runs over children[i], so datatype[i] and dataCount[i] must be at least as long; a
            // null value in dataCount throws at the lastIndexOf call.
            for (int j = 0; j < children[i].length; j++) {
                Child child = new Child();
                child.setTime(children[i][j]);
                child.setMeasureType(datatype[i][j]);
                child.setName(dataCount[i][j]);
                // Example: "7:30:00" has its last colon at index 4, so the sleep text is "7:30";
                // "45" has no colon and is kept whole.
                int colon = dataCount[i][j].lastIndexOf(":");
                child.setDeepSleepTime(colon < 0 ? dataCount[i][j] : dataCount[i][j].substring(0, colon));
                items.add(child);
            }
            // A repeated day replaces the earlier rows in the map while keeping its first
            // insertion position in the iteration order.
            expandableListDetail.put(days[i], items);
        }
        // Overrides any formats set by the keys/map constructor, so after update the keys are read
        // as "yyyy-MM-dd", and any text after the date part is ignored by parse.
        groupSourceDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        groupDestinationDateFormat = new SimpleDateFormat("EEEE dd");
    }

    /**
     * The group position indexes keys, and that key selects the row list in the map; positions out
     * of range throw.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return expandableListDetail.get(keys.get(groupPosition)).get(childPosition);
    }

    public int getChildrenCount(int groupPosition) {
        return expandableListDetail.get(keys.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandableListDetail.get(keys.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        // Counts distinct map entries rather than keys, which differs only when days repeat.
        return expandableListDetail.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Caches the row's views once per inflated layout so that recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder {
        TextView tv, tv_measuredata, state;
        ImageView icon;
        ImageView plugin_icon;
        TextView item_iv_desc;

        public ViewHolder(View view) {
            tv = (TextView) view.findViewById(R.id.contact_list_item_name);
            tv_measuredata = (TextView) view.findViewById(R.id.item_maindata_measureresult);
            state = (TextView) view.findViewById(R.id.cpntact_list_item_state);
            icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
            plugin_icon = (ImageView) view.findViewById(R.id.plugin);
            item_iv_desc = (TextView) view.findViewById(R.id.item_maindata_desc);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        Resources res = mInflater.getContext().getResources();
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as the tag; a new row is inflated without
        // a parent and tagged here.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.main_lv_adapter_item,
                    null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The measure type decides every label, icon and colour below; a type that matches no
        // branch leaves a recycled row showing whatever it held before.
        Child ckild = (Child) getChild(groupPosition, childPosition);

        // The state field shows the child's time whatever its type.
        holder.state.setText(ckild.getTime());

        holder.tv_measuredata.setTypeface(MyApplication.sRegular);
        holder.state.setTypeface(MyApplication.sRegular);
        holder.item_iv_desc.setTypeface(MyApplication.sRegular);

        holder.tv.setTypeface(MyApplication.sRegular);
        if ("Steps".equals(ckild.getMeasureType())) {
            holder.plugin_icon.setVisibility(View.GONE);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.leftbar_steps);

            holder.tv_measuredata.setText(ckild.getName());
            holder.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_Step));
            holder.tv.setText(mInflater.getContext().getString(R.string.steps5000));

        } else if ("Sleep".equals(ckild.getMeasureType())) {
            holder.plugin_icon.setVisibility(View.GONE);
            res.getColorStateList(R.color.color_maindata_sleep);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.leftbar_sleep);

            holder.tv_measuredata.setText(ckild.getDeepSleepTime());
            // The description comes from the shared last deep-sleep measurement in
            // NewMainContentFramgment, not from this child, so every sleep row shows the same band
            // from dealWithData.
            holder.item_iv_desc.setText(dealWithData(mInflater.getContext(), NewMainContentFramgment.lastMeasurement.get(NewMainContentFramgment.lastDeepSleepMeasure)));
            holder.tv.setText(mInflater.getContext().getString(R.string.main_slept));

        } else if ("Blood Pressure".equals(ckild.getMeasureType())) {
            holder.plugin_icon.setVisibility(View.VISIBLE);
            res.getColorStateList(R.color.color_maindata_blood);
            // A result of exactly 1 from the guardian check marks the reading abnormal and paints
            // it in the abnormal colour; any other result keeps it white.
            if (1 == guardianHelper.guardianCheckBP(ckild.getName())) {
                holder.tv_measuredata.setTextColor(mInflater.getContext().getResources().getColor(R.color.abnormal_dash_text));
            } else {
                holder.tv_measuredata.setTextColor(Color.WHITE);
            }

            holder.icon.setImageResource(R.drawable.icon_bp2);

            holder.tv_measuredata.setText(ckild.getName());
            holder.item_iv_desc.setText(context.getString(R.string.main_mgmp));
            holder.tv.setText(context.getResources().getString(R.string.bp_new_systolic) + "/" + context.getResources().getString(R.string.bp_new_diastolic));

        } else if ("ECG".equals(ckild.getMeasureType())) {
            holder.plugin_icon.setVisibility(View.VISIBLE);
            res.getColorStateList(R.color.color_maindata_ecg);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.leftbar_hr_graph);

            // The stored value is compared with localized str_ strings and replaced by the
            // matching main_ display string; anything unmatched shows as empty text.
            if (ckild.getName().equals(mInflater.getContext().getString(R.string.str_Normal))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_NormalECG));
            } else if (ckild.getName().equals(mInflater.getContext().getString(R.string.str_Abnormal))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Abnormal));
            } else {
                holder.tv_measuredata.setText("");
            }
            holder.item_iv_desc.setText(context.getString(R.string.main_status));
            holder.tv.setText(mInflater.getContext().getString(R.string.main_ECG)); //ECG result

        } else if ("Mood".equals(ckild.getMeasureType())) {
            holder.plugin_icon.setVisibility(View.GONE);
            res.getColorStateList(R.color.color_maindata_mood);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.leftbar_mood_energy_level);

            String value = ckild.getName();
            // Same mapping scheme as ECG: each known mood string maps to its display string, and
            // unknown values show empty.
            if (value.equals(mInflater.getContext().getString(R.string.str_Depression))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Depression));
            } else if (value.equals(mInflater.getContext().getString(R.string.str_Calm))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Calm));
            } else if (value.equals(mInflater.getContext().getString(R.string.str_Excitement))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Excitement));
            } else if (value.equals(mInflater.getContext().getString(R.string.str_Invalid))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Invalid));
            } else {
                holder.tv_measuredata.setText("");
            }

            holder.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));  // Mood trend
            holder.tv.setText(mInflater.getContext().getString(R.string.main_Mood));

        } else if ("Fatigue".equals(ckild.getMeasureType())) {
            holder.plugin_icon.setVisibility(View.GONE);
            res.getColorStateList(R.color.color_maindata_fatigue);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.wecare_measure_energy);

            holder.item_iv_desc.setText(context.getResources().getString(R.string.main_Tiredtrend));
            String value = ckild.getName();
            if (value.equals(mInflater.getContext().getString(R.string.str_Normal))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Normal));
            } else if (value.equals(mInflater.getContext().getString(R.string.str_Tired))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Tired));
            } else if (value.equals(mInflater.getContext().getString(R.string.str_Verytired))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Verytired));
            } else if (value.equals(mInflater.getContext().getString(R.string.str_Very_tired))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Verytired));
            } else if (value.equals(mInflater.getContext().getString(R.string.str_Invalid))) {
                holder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Invalid));
            } else {
                holder.tv_measuredata.setText("");
            }

            holder.item_iv_desc.setText(context.getResources().getString(R.string.main_trend)); // Fatigue trend
            holder.tv.setText(mInflater.getContext().getString(R.string.main_Fatigue));

        } else if ("Heart Rate".equals(ckild.getMeasureType())) {
            holder.plugin_icon.setVisibility(View.GONE);
            res.getColorStateList(R.color.colro_maindata_hrs);
            try {
                // A non-numeric value such as "--" makes parseInt throw, and the catch then paints
                // the text white without running the guardian check.
                int value = Integer.parseInt(ckild.getName());
                if (1 == guardianHelper.guardianCheck(value, 3)) {
                    holder.tv_measuredata.setTextColor(mInflater.getContext().getResources().getColor(R.color.abnormal_dash_text));
                } else {
                    holder.tv_measuredata.setTextColor(Color.WHITE);
                }
            } catch (Exception e) {
                holder.tv_measuredata.setTextColor(Color.WHITE);
            }

            holder.icon.setImageResource(R.drawable.icon_heart_check);

            holder.tv_measuredata.setText(ckild.getName());
            holder.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_beats));
            //  HRS
            holder.tv.setText(context.getResources().getString(R.string.main_minute));

        } else if ("Breath Rate".equals(ckild.getMeasureType())) {
            holder.plugin_icon.setVisibility(View.GONE);
            res.getColorStateList(R.color.color_maindata_breathTwo);
            try {
                int value = Integer.parseInt(ckild.getName());
                // Same check as heart rate but with 4 as the second argument; the value is still
                // shown as text whatever the outcome.
                if (1 == guardianHelper.guardianCheck(value, 4)) {
                    holder.tv_measuredata.setTextColor(mInflater.getContext().getResources().getColor(R.color.abnormal_dash_text));
                } else {
                    holder.tv_measuredata.setTextColor(Color.WHITE);
                }
            } catch (Exception e) {
                holder.tv_measuredata.setTextColor(Color.WHITE);
            }

            holder.icon.setImageResource(R.drawable.leftbar_breathrate);

            holder.tv_measuredata.setText(ckild.getName());
            holder.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_breaths));
            holder.tv.setText(context.getResources().getString(R.string.main_minute));

        } else if ("Oxygen".equals(ckild.getMeasureType())) {
            holder.plugin_icon.setVisibility(View.GONE);
            res.getColorStateList(R.color.color_maindata_mood);
            holder.tv_measuredata.setTextColor(Color.WHITE);
            holder.icon.setImageResource(R.drawable.leftbar_oxygenation);

            String value = ckild.getName();
            // Oxygen shows the raw value with an empty description.
            holder.tv_measuredata.setText(value);

            holder.item_iv_desc.setText("");
            holder.tv.setText(mInflater.getContext().getString(R.string.oxygen));
        }
        return convertView;
    }

    /**
     * Turns a deep-sleep value into one of four text bands. Null, "--", a non-number, a negative
     * value or NaN either leave time at -1 or fail every range test, and all of them give "".
     */
    private String dealWithData(Context context, String data) {
        float time = -1f;
        String sleepDegree = "";

        if (data != null && (!"--".equals(data))) {
            try {
                time = Float.parseFloat(data);
            } catch (NumberFormatException e) {
            }
        }

        // Bands: [0,60) gives measure8, [60,120) gives measure7, [120,180) gives measure6, and 180
        // and above gives measure5. For example, 95 falls in the second band and gives
        // text_detail_sleep_measure7.
        if (time >= 0 && time < 60) {
            sleepDegree = context.getResources().getString(
                    R.string.text_detail_sleep_measure8);
        } else if (time >= 60 && time < 120) {
            sleepDegree = context.getResources().getString(
                    R.string.text_detail_sleep_measure7);
        } else if (time >= 120 && time < 180) {
            sleepDegree = context.getResources().getString(
                    R.string.text_detail_sleep_measure6);
        } else if (time >= 180) {
            sleepDegree = context.getResources().getString(
                    R.string.text_detail_sleep_measure5);
        }
        return sleepDegree;
    }

    /**
     * Reformats the group key with the two shared formats. parse reads only from the start of the
     * string, and any parse failure or null date yields an empty title.
     */
    private String getGroupDateTxt(int groupPosition) {
        String inputDateStr = keys.get(groupPosition);

        try {
            Date mDate = groupSourceDateFormat.parse(inputDateStr);
            if (mDate != null) {
                // "EEEE dd" gives the full weekday name and the two-digit day of month in the
                // default locale.
                return groupDestinationDateFormat.format(mDate);
            }

        } catch (Exception exp) {

        }
        return "";
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Group rows are inflated without a parent and then reused, so visibility is set
        // explicitly in both branches below rather than relying on the layout's defaults.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wecare_following_headview,
                    null);

        }
        MesureRelative dataview_maindata = (MesureRelative) convertView
                .findViewById(R.id.dataview_maindata);

        // Static flag from MyMesureFragment: only while it is set does group 0 show the clickable
        // measure strip; all other groups, and every group when the flag is clear, hide and
        // disable it.
        if (MyMesureFragment.isMyMesureFragment) {

            if (groupPosition != 0) {

                dataview_maindata.setVisibility(View.GONE);
                dataview_maindata.setEnabled(false);
            } else {
                dataview_maindata.setVisibility(View.VISIBLE);
                dataview_maindata.setEnabled(true);
                // A new click handler is attached on each bind and reads listenerDetail at click
                // time, so a listener registered after binding is still reached.
                dataview_maindata
                        .setonClickToMesure(new MesureRelative.onClickToMesure() {

                            @Override
                            public void click(int pos) {
                                if(listenerDetail != null) {
                                    listenerDetail.goToDetail(pos);
                                }
                            }
                        });
            }

        } else {

            dataview_maindata.setVisibility(View.GONE);
            dataview_maindata.setEnabled(false);

        }
        RelativeLayout r_layout_1 = (RelativeLayout) convertView
                .findViewById(R.id.r_layout_1);
        // INVISIBLE keeps the header's space; returning here skips the date and indicator, for
        // which header-only mode has no data.
        if (onlyHeaderView) {
            r_layout_1.setVisibility(View.INVISIBLE);
            return convertView;
        } else {
            r_layout_1.setVisibility(View.VISIBLE);
        }

        ImageView indicatorView = (ImageView) convertView
                .findViewById(R.id.group_indicator);

        TextView onlineCount = (TextView) convertView.findViewById(R.id.online_counts);
        onlineCount.setTypeface(MyApplication.sBold);
        // The title comes from getGroupDateTxt, so an unparsable key shows an empty title.
        String groupTxt = getGroupDateTxt(groupPosition);

        onlineCount.setText(groupTxt);

        // The minus icon marks an expanded group and the plus icon a collapsed one.
        if (isExpanded) {
            indicatorView.setImageResource(R.drawable.leftmenu_minus);
        } else {
            indicatorView.setImageResource(R.drawable.leftbar_plus);
        }

        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions within the group, matching getGroupId's use of the group
        // position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // 实现IphoneTreeHeaderAdapter接口的方法
    // Header states: 0 = gone, 1 = visible, 2 = pushed up
    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // childPosition -1 stands for the group row itself, and the last child returns 2 so the
        // floating header is pushed up. For example, with 3 children, position 2 gives 2 and
        // position 0 gives 1; with 0 children, -1 equals childCount - 1, so the group row also
        // gives 2.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1
                && !iphoneTreeView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns the localized weekday name for a "yyyy-MM-dd" string and throws if the string does
     * not parse. It reads the static context, so some adapter must have been constructed first.
     */
    public static String dayForWeek(String pTime) throws Exception {

        SimpleDateFormat formart = new SimpleDateFormat("yyyy-MM-dd");

        String temp = "";
        Calendar c = Calendar.getInstance();
        c.setTime(formart.parse(pTime));
        int int_temp = c.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 and Saturday as 7; this shifts the values to Monday 1
        // through Sunday 7, so Wednesday (4) becomes 3 and picks time_line_wens.
        if (int_temp != 1) {
            int_temp = c.get(Calendar.DAY_OF_WEEK) - 1;
        } else {
            // 周日
            int_temp = 7;
        }
        switch (int_temp) {

            case 1:
                temp = context.getResources().getString(
                        R.string.time_line_monday);
                break;
            case 2:
                temp = context.getResources().getString(
                        R.string.time_line_tuesday);
                break;
            case 3:
                temp = context.getResources().getString(R.string.time_line_wens);
                break;
            case 4:
                temp = context.getResources()
                        .getString(R.string.time_line_thurs);
                break;
            case 5:
                temp = context.getResources().getString(
                        R.string.time_line_friday);
                break;
            case 6:
                temp = context.getResources().getString(R.string.time_line_sat);
                break;
            case 7:
                temp = context.getResources().getString(R.string.time_line_sun);
                break;
        }
        return temp;
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition,
                                    int childPosition, int alpha) {
        // Fills the floating header with the same date text that the group row shows.
        String groupTxt = getGroupDateTxt(groupPosition);

        ((TextView) header.findViewById(R.id.head_online_count))
                .setText(groupTxt);

    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        // Stores the latest status per group position, replacing any earlier one; entries are kept
        // across update.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // Groups with no stored status report 0.
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;// 必须要是true才响应响应子项的点击事件
    }

    /**
     * The listener is read only when the measure strip is clicked, so it may be set before or
     * after the list binds.
     */
    public void setGoToDetailListener(goToDetailListener listener) {
        this.listenerDetail = listener;
    }

    /**
     * Receives the position reported by the measure strip's click callback on group 0.
     */
    public interface goToDetailListener {
        void goToDetail(int pos);
    }

}
